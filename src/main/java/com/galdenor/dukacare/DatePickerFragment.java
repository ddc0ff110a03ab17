package com.galdenor.dukacare;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.DatePicker;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Locale;

/**
 * Picks a date (yyyy-MM-dd). With Common.typeofdate "cs" or "ce" it is the start or end of a
 * custom report period (Common.startdate / Common.enddate, shown in the activity's pick texts);
 * otherwise it is the date of the expense being entered (Common.expense_time, shown in the
 * activity's dateselected text).
 */
public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Calendar c = Calendar.getInstance();
        return new DatePickerDialog(getActivity(), this, c.get(Calendar.YEAR),
                c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        // month is 0-based, as in Calendar
        String date = String.format(Locale.US, "%04d-%02d-%02d", year, month + 1, dayOfMonth);
        if ("cs".equals(Common.typeofdate)) {
            Common.startdate = date;
            ((TextView) getActivity().findViewById(R.id.txt_customreport_pickstart)).setText(date);
        } else if ("ce".equals(Common.typeofdate)) {
            Common.enddate = date;
            ((TextView) getActivity().findViewById(R.id.txt_customreport_pickend)).setText(date);
        } else {
            Common.expense_time = date;
            ((TextView) getActivity().findViewById(R.id.dateselected)).setText(date);
        }
        // The report screen sets the type before each pick; a later pick elsewhere is an expense date.
        Common.typeofdate = "";
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // a cancelled pick leaves nothing behind either
        Common.typeofdate = "";
        super.onCancel(dialog);
    }
}
