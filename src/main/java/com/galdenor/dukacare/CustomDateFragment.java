/*
 * Custom date-range screen. It inflates content_customdate, but it finds the picker labels, the
 * card and the search button in the host activity's view tree. The card is shown on create and
 * hidden again on pause, stop and destroy. Tapping the start or end label opens a
 * DatePickerFragment and records which end is being picked in Common.typeofdate. Search sets
 * Common's analysis period to "custom" and opens ReportOverviewFragment. onDateSet formats the
 * picked date and shows it in a toast.
 */
package com.galdenor.dukacare;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.text.DateFormat;
import java.util.Calendar;

public class CustomDateFragment extends Fragment implements OnStartDragListener, DatePickerDialog.OnDateSetListener {
    public CardView card_customdate;
    public EditText custom_reportstart,custom_reportend;
    private static FrameLayout noItemDefault;
    private ItemTouchHelper mItemTouchHelper;
    public Button btn_search;
    private TextView mTvCaptionFilter,dateselected;
    private TextView txt_pickstartdate;
    private TextView txt_pickenddate;


    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.content_customdate, container, false);


        // Looked up through getActivity(), not the inflated view v, so these ids must be in the
        // host activity's layout; a missing one leaves a null field and the following
        // setOnClickListener throws.
        txt_pickstartdate = (TextView) getActivity().findViewById(R.id.txt_customreport_pickstart);
        txt_pickenddate = (TextView) getActivity().findViewById(R.id.txt_customreport_pickend);

        card_customdate = (CardView)getActivity().findViewById(R.id.card_customdate);
        btn_search = (Button)getActivity().findViewById(R.id.btn_checkcustomreport);

        // Shown here and hidden in onPause, onStop and onDestroy, so the card does not stay
        // visible after leaving this screen.
        card_customdate.setVisibility(View.VISIBLE);


        /**
         * define start date
         */
        txt_pickstartdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogFragment datepicker = new DatePickerFragment();
                datepicker.show(getFragmentManager(), "Date Picker");
                // Marks the start date ("cs") as the one being picked.
                Common.typeofdate = "cs";
            }
        });

        // open ReportOverviewFragment for the chosen dates
        btn_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("type", "custom");
                // Uses the same two Common fields as the analysis cards, with the label "Date
                // Chosen".
                Common.filetranalysistime = "custom";
                Common.filelabelanalysis = "Date Chosen";
                MainActivity.switchContent(R.id.frag_container, "ReportOverviewFragment", (MainActivity) v.getContext(), MainActivity.AnimationType.SLIDE_DOWN, bundle);
            }
        });


            /**
             * define end date
             */
        txt_pickenddate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogFragment datepicker = new DatePickerFragment();
                datepicker.show(getFragmentManager(), "Date Picker");
                // Marks the end date ("ce") as the one being picked.
                Common.typeofdate = "ce";
            }
        });

        return v;
    }


    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {

        // Starts from the current moment and replaces only year, month and day, so the time of day
        // stays at now.
        Calendar c = Calendar.getInstance();

        c.set(Calendar.YEAR, year);
        // The month is zero-based, as DatePicker supplies it and Calendar.MONTH expects; e.g.
        // March arrives as 2 and is stored as 2.
        c.set(Calendar.MONTH, month);
        c.set(Calendar.DAY_OF_MONTH, day);

        // Formatted with the default locale's date style; the result is only shown in the toast
        // and is not stored in Common.
        String currentDateString = DateFormat.getDateInstance().format(c.getTime());

        Toast.makeText(getContext(), "Today "+ currentDateString , Toast.LENGTH_SHORT).show();

    }

    @Override
    public void onPause() {
        super.onPause();
        // Each of the three lifecycle methods hides the card; setting GONE again when it is
        // already hidden changes nothing.
        card_customdate.setVisibility(View.GONE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        card_customdate.setVisibility(View.GONE);
    }

    @Override
    public void onStop() {
        super.onStop();
        card_customdate.setVisibility(View.GONE);
    }
}
