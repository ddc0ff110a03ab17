/*
 * Shows a form for recording an expense: an amount, a description, a category from a fixed spinner
 * list, and a date label that opens a picker. A button posts these fields to the addexpense
 * endpoint through the shared Volley queue, together with the user id and access token from
 * PrefManager and the date held in Common.expense_time. On success it shows a dialog and clears
 * the inputs and that shared date; on failure it only shows a toast. While the form is on screen
 * it makes a date label in the host activity's layout visible, and it hides that label again on
 * pause or stop.
 */
package com.galdenor.dukacare;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ExpenseFragment extends Fragment implements OnStartDragListener,
        DatePickerDialog.OnDateSetListener {
    private static FrameLayout noItemDefault;
    private ItemTouchHelper mItemTouchHelper;
    private PrefManager prefManager;
    private Spinner spinner;
    /**
     * Despite the name this is a TextView; tapping it opens the date picker.
     */
    public TextView edt_datepicker;
    public EditText edt_amount;
    public EditText edt_description;
    /**
     * Belongs to the host activity's layout, not this fragment's, so its visibility must be reset
     * when the fragment leaves the screen.
     */
    public TextView txt_date;
    public Button btn_placeexpense;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_expenses, container, false);
        edt_datepicker = (TextView) view.findViewById(R.id.txt_expense_date);
        btn_placeexpense = (Button) view.findViewById(R.id.btn_place_expense);
        edt_amount = (EditText) view.findViewById(R.id.ed_expense_amount);
        edt_description = (EditText) view
                .findViewById(R.id.txt_expense_description);
        txt_date = (TextView) getActivity().findViewById(R.id.dateselected);
        txt_date.setVisibility(View.VISIBLE);
        btn_placeexpense.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                StringRequest request = new StringRequest(
                        Request.Method.POST, BaseUrl.getBaseUrl2() + "analytics/addexpense",
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                // The reply can arrive after the fragment is detached, when
                                // getActivity() is null and getResources() throws, so nothing is
                                // shown then.
                                if (!isAdded()) return;
                                // Any reply Volley treats as a success gets this dialog; the
                                // response body is not read.
                                new MaterialDialog.Builder(getActivity())
                                        .title("Service reply")
                                        .backgroundColor(getResources().getColor(R.color.colorPrimary))
                                        .contentColor(getResources().getColor(R.color.white))
                                        .titleColor(getResources().getColor(R.color.white))
                                        .positiveColor(getResources().getColor(R.color.white))
                                        .negativeColor(getResources().getColor(R.color.white))
                                        .content("Expense recorded successfully")
                                        .cancelable(false)
                                        .positiveText("OK")
                                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                                            @Override
                                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                                dialog.dismiss();
                                            }
                                        }).show();

                                // Clearing the inputs and resetting the shared date keeps the next
                                // submission from resending the same values; the category choice
                                // stays.
                                edt_amount.setText("");
                                edt_description.setText("");
                                Common.expense_time = "";
                            }

                        }, new Response.ErrorListener() {

                    // On failure a toast says so and the form keeps what was typed.
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (isAdded()) Toast.makeText(getActivity(), "Unable to record expense. Check your network", Toast.LENGTH_LONG).show();
                    }
                }) {
                    // Volley calls this when it builds the request body, so the values sent are
                    // those in the views at that moment, not at the click.
                    @Override
                    protected Map<String, String> getParams()
                            throws AuthFailureError {


                        Map<String, String> params = new HashMap<String, String>();
                        params.put("retailer_id", prefManager.getUserID()+"");
                        // Sends the label text of the selected entry, which is the prompt "Select
                        // Expense Category" if the user picked nothing else.
                        params.put("type", spinner.getSelectedItem()+"");
                        params.put("amount", edt_amount.getText() + "");
                        params.put("description", edt_description.getText() + "");
                        // Concatenating with "" makes a null date go out as the text "null".
                        params.put("date", Common.expense_time + "");
                        params.put("access_token", prefManager.getAccessToken());
                        return params;
                    }
                };
                // Each click uses the app's one RequestQueue.
                RequestQueue queue = Common.getRequestQueue(getActivity());
                // Sets a 250000 ms (250 s) timeout with 0 retries. Volley never resends this POST,
                // so the client sends each expense once even when the server is slow.
                request.setRetryPolicy(new DefaultRetryPolicy(250000,
                        0,
                        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                queue.add(request);
            }
        });


        edt_datepicker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogFragment datepicker = new DatePickerFragment();
                datepicker.show(getFragmentManager(), "Date Picker");
            }

        });

        // Setting the title needs the host to be MainActivity with an action bar. If the cast or
        // the call fails, the exception is dropped and the form still loads without a title.
        try {
            ((MainActivity) getActivity()).getSupportActionBar().setTitle("Add Expense :");
        } catch (Exception e) {
        }
        spinner = (Spinner) view.findViewById(R.id.spinner_expense_type);
        // Index 0 is a prompt, not a category. The other entries are sent to the server as their
        // label text, spelling included.
        List<String> categories = new ArrayList<>();
        categories.add("Select Expense Category");
        categories.add("Rent");
        categories.add("Air Time");
        categories.add("Transport");
        categories.add("Food");
        categories.add("Misceleneous");
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>((MainActivity)getActivity(), android.R.layout.simple_spinner_item, categories);

        // Drop down layout style - list view with radio button
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(dataAdapter);

        return view;
    }

    /**
     * Required by OnStartDragListener; nothing in this form drags, so it does nothing.
     */
    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
    }

    /**
     * The date label belongs to the activity, so without hiding it here it would stay on top of
     * whichever screen comes next.
     */
    @Override
    public void onPause() {
        txt_date.setVisibility(View.GONE);
        super.onPause();
    }

    @Override
    public void onStop() {
        txt_date.setVisibility(View.GONE);
        super.onStop();
    }

    /**
     * The month arrives zero-based, the same as Calendar.MONTH, so it is set unchanged: picking 5
     * March gives month 2 and the calendar still reads March. Only a toast shows the formatted
     * date; nothing is stored, so the form still sends Common.expense_time.
     */
    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        // Do something with the date chosen by the user
        Calendar c = Calendar.getInstance();
        c.set(Calendar.YEAR, year);
        c.set(Calendar.MONTH, month);
        c.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        String currentDateString = DateFormat.getDateInstance().format(c.getTime());
        Toast.makeText(getContext(), "Today " + currentDateString, Toast.LENGTH_SHORT).show();
    }

}
