/*
 * Exercises the expense form and the analytics reports through MainActivity, asserting each figure
 * against the seed data described in the tests' comments. openReport and openCustomReport reach a
 * ReportOverviewFragment from the analytics screen. tab selects one of its four ViewPager pages
 * and lays the window out so the page's view exists, and text, count, rows and profitability then
 * read that view. Dates are entered through pickDate, which drives the latest DatePickerDialog.
 * The expense form's picked date also passes through the static Common.expense_time, which saving
 * clears. Money is expected as "KES" with thousands separators and two decimals.
 */
package com.galdenor.dukacare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Recording an expense, the period reports (Sales, Expenses, Profitability, Credits) and a
 * custom period, against the figures of stubs/seed.json.
 */
public class ReportsTest extends AppTest {

    @Test
    public void anExpenseIsStoredAndShowsInItsPeriod() {
        MainActivity activity = start();
        // A custom-report date pick, cancelled, leaves nothing behind for the expense's date pick.
        MainActivity.switchContent(R.id.frag_container, "AnalyticsCategoryFragment", activity, MainActivity.AnimationType.SLIDE_LEFT, null);
        settle();
        activity.findViewById(R.id.card_customdate_sales).performClick();
        settle();
        activity.findViewById(R.id.txt_customreport_pickstart).performClick();
        settle();
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        settle();
        MainActivity.switchContent(R.id.frag_container, "ExpenseFragment", activity, MainActivity.AnimationType.SLIDE_LEFT, null);
        settle();
        ((Spinner) activity.findViewById(R.id.spinner_expense_type)).setSelection(3); // Transport
        EditText amount = (EditText) activity.findViewById(R.id.ed_expense_amount);
        EditText description = (EditText) activity.findViewById(R.id.txt_expense_description);
        amount.setText("450");
        description.setText("Delivery van hire");
        // with(MONDAY) moves to the Monday of the current Monday-to-Sunday week, on or before
        // today, and minusWeeks(1) moves back one more week: on a Sunday that is thirteen days
        // back, on a Monday exactly seven.
        LocalDate monday = LocalDate.now().with(DayOfWeek.MONDAY).minusWeeks(1); // always in last week
        activity.findViewById(R.id.txt_expense_date).performClick();
        pickDate(monday);
        // The picked date shows in ISO form, the output of LocalDate.toString, in
        // R.id.dateselected, and the same string is held in Common.expense_time for the save.
        assertEquals(monday.toString(), text(activity.findViewById(android.R.id.content), R.id.dateselected));
        assertEquals(monday.toString(), Common.expense_time);

        activity.findViewById(R.id.btn_place_expense).performClick();
        settle();
        // The save's reply is the latest dialog, a MaterialDialog with the success text; by this
        // point the form has been emptied and Common.expense_time reset to an empty string.
        MaterialDialog reply = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(reply.isShowing());
        assertEquals("Expense recorded successfully", reply.getContentView().getText().toString());
        assertEquals("", amount.getText().toString());
        assertEquals("", description.getText().toString());
        assertEquals("", Common.expense_time);
        reply.dismiss();

        // Tab 1 of the last-week report lists expenses; the new one must appear there because its
        // date is last week's Monday.
        View expenses = tab(openReport(activity, R.id.card_last_week_sales), 1);
        List<String> rows = rows(expenses, R.id.recycler_view_my_expenses,
                R.id.tvOrderID_ex_type, R.id.txt_expense_amount_list_ex, R.id.txtExpenseDescription, R.id.txtExpenseDate);
        // anyMatch allows other expenses in that week, and startsWith allows the date cell to hold
        // more after the ISO date; the whole row list serves as the failure message.
        assertTrue(rows.toString(), rows.stream().anyMatch(row ->
                row.startsWith("Category : Transport | KES 450.00 | Delivery van hire | " + monday)));
    }

    /** The reply to a save comes after the screen is left: the app goes on and the expense is stored. */
    @Test
    public void anExpenseSavedWhileLeavingTheScreenIsStored() {
        MainActivity activity = start();
        MainActivity.switchContent(R.id.frag_container, "ExpenseFragment", activity, MainActivity.AnimationType.SLIDE_LEFT, null);
        settle();
        ((Spinner) activity.findViewById(R.id.spinner_expense_type)).setSelection(1); // Rent
        ((EditText) activity.findViewById(R.id.ed_expense_amount)).setText("2000");
        // With no settle between the click and the switch, the save's reply is handled only after
        // ExpenseFragment has been replaced; executePendingTransactions commits the switch at
        // once.
        activity.findViewById(R.id.btn_place_expense).performClick();
        MainActivity.switchContent(R.id.frag_container, "AnalyticsCategoryFragment", activity, MainActivity.AnimationType.SLIDE_LEFT, null);
        activity.getSupportFragmentManager().executePendingTransactions();
        settle();
        // Today's total is expected to be the seeded 300 plus the new 2,000 = 2,300, so an expense
        // saved with no date picked counts as today's.
        assertEquals("TOTAL: KES 2,300.00", text(tab(openReport(activity, R.id.card_today_sales), 1), R.id.grantTotalExpenses));
    }

    @Test
    public void todaysReportShowsItsFourTabs() {
        ReportOverviewFragment report = openReport(start(), R.id.card_today_sales);

        assertEquals(Arrays.asList("Sales", "Expenses", "Profitability", "Credits"), tabTitles(report));
        // Sales 101 (180), 102 (540) and 103 (500 + 100 delivery); their buying prices 134, 465 and 418.
        View sales = tab(report, 0);
        assertEquals(3, count(sales, R.id.recycler_view_my_orders));
        // grantTotal and the sale amount both hold 180 + 540 + 600 (500 plus 100 delivery) =
        // 1,320, so delivery counts in sales.
        assertEquals("KES 1,320.00", text(sales, R.id.grantTotal));
        assertEquals("KES 1,320.00", text(sales, R.id.txt_order_sale_amount));
        // Cost of sales is 134 + 465 + 418 = 1,017, and profit is 1,320 − 1,017 = 303.
        assertEquals("KES 1,017.00", text(sales, R.id.txt_order_c_sale));
        assertEquals("KES 303.00", text(sales, R.id.txt_order_profit));
        View expenses = tab(report, 1);
        assertEquals(Arrays.asList("Category : Transport | KES 300.00 | Restock trip to the wholesaler"),
                rows(expenses, R.id.recycler_view_my_expenses, R.id.tvOrderID_ex_type, R.id.txt_expense_amount_list_ex, R.id.txtExpenseDescription));
        assertEquals("TOTAL: KES 300.00", text(expenses, R.id.grantTotalExpenses));
        // Profitability subtracts the day's 300 expense from the gross 303, leaving KES 3.00.
        assertEquals(Arrays.asList("KES 1,320.00", "KES 1,017.00", "KES 300.00", "KES 3.00"), profitability(tab(report, 2)));
        // Only 102 still owes: 540 less the 300 paid.
        View credits = tab(report, 3);
        assertEquals(1, count(credits, R.id.recycler_view_my_orders));
        // Pending total: 540 − 300 = 240.
        assertEquals("TOTAL PENDING: KES 240.00", text(credits, R.id.grantTotal));
    }

    @Test
    public void eachPeriodCardOpensItsOwnPeriod() {
        MainActivity activity = start();
        // The three arrays line up by index: card i must give the title "Analysis For " +
        // labels[i] and pass types[i] as the "type" argument.
        int[] cards = {R.id.card_today_sales, R.id.card_this_week_sales, R.id.card_last_week_sales, R.id.card_this_month_sales,
                R.id.card_last_month_sales, R.id.card_this_year_sales, R.id.card_last_year_sales};
        String[] types = {"today", "thisweek", "lastweek", "thismonth", "lastmonth", "thisyear", "lastyear"};
        String[] labels = {"Today", "This Week", "Last Week", "This Month", "Last Month", "This Year", "Last Year"};
        for (int i = 0; i < cards.length; i++) {
            ReportOverviewFragment report = openReport(activity, cards[i]);
            // The first tab is selected and the window laid out before the title is read, so the
            // title is checked on a report whose first page is in place.
            tab(report, 0);
            assertEquals("Analysis For " + labels[i], activity.getSupportActionBar().getTitle().toString());
            for (int t = 0; t < 4; t++) {
                // All four pages of one report must carry the same period type; the label is the
                // failure message.
                assertEquals(labels[i], types[i], page(report, t).getArguments().getString("type"));
            }
        }
    }

    @Test
    public void aCustomPeriodAfterAnotherReportShowsExactlyItsDates() {
        MainActivity activity = start();
        // A today report is opened first, so the custom report must show figures for its own dates
        // and not figures left over from the earlier report.
        tab(openReport(activity, R.id.card_today_sales), 0);

        // Days -10 to -7: sales 108 (380, bp 320) and 107 (460 + 100 delivery, bp 350, 200 paid: owes 260 plus the delivery); expense 3 (250).
        LocalDate start = LocalDate.now().minusDays(10), end = LocalDate.now().minusDays(7);
        ReportOverviewFragment report = openCustomReport(activity, start, end);
        View sales = tab(report, 0);
        assertEquals(2, count(sales, R.id.recycler_view_my_orders));
        // 940 = 380 + 460 + 100 delivery; 670 = 320 + 350; profit is 940 − 670 = 270.
        assertEquals("KES 940.00", text(sales, R.id.txt_order_sale_amount));
        assertEquals("KES 670.00", text(sales, R.id.txt_order_c_sale));
        assertEquals("KES 270.00", text(sales, R.id.txt_order_profit));
        assertEquals("TOTAL: KES 250.00", text(tab(report, 1), R.id.grantTotalExpenses));
        // Net profit is the 270 gross less the 250 expense, which leaves 20.
        assertEquals(Arrays.asList("KES 940.00", "KES 670.00", "KES 250.00", "KES 20.00"), profitability(tab(report, 2)));
        // Pending is sale 107's 560 less the 200 paid, 360; sale 108 adds nothing.
        assertEquals("TOTAL PENDING: KES 360.00", text(tab(report, 3), R.id.grantTotal));
    }

    @Test
    public void aPeriodWithNoDataLeavesEachTabAtItsZeroText() {
        MainActivity activity = start();
        // January 2001 holds no seeded sales or expenses, going by the zero totals asserted below.
        ReportOverviewFragment report = openCustomReport(activity, LocalDate.of(2001, 1, 1), LocalDate.of(2001, 1, 31));

        View sales = tab(report, 0);
        assertEquals(0, count(sales, R.id.recycler_view_my_orders));
        assertEquals("TOTAL: KES 0.00", text(sales, R.id.grantTotal));
        // In an empty period the sale amount field stays an empty string rather than KES 0.00,
        // while the totals read zero.
        assertEquals("", text(sales, R.id.txt_order_sale_amount));
        View expenses = tab(report, 1);
        assertEquals(0, count(expenses, R.id.recycler_view_my_expenses));
        assertEquals("TOTAL: KES 0.00", text(expenses, R.id.grantTotalExpenses));
        assertEquals(Arrays.asList("KES 0.00", "KES 0.00", "KES 0.00", "KES 0.00"), profitability(tab(report, 2)));
        View credits = tab(report, 3);
        assertEquals(0, count(credits, R.id.recycler_view_my_orders));
        assertEquals("TOTAL PENDING: KES 0.00", text(credits, R.id.grantTotal));
    }

    /**
     * Unlike the start() of MainScreenTest, this neither sets touch mode nor clears the cart.
     */
    private static MainActivity start() {
        signIn();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        return activity;
    }

    /** Opens the analytics screen and taps one of its period cards. */
    private static ReportOverviewFragment openReport(MainActivity activity, int card) {
        MainActivity.switchContent(R.id.frag_container, "AnalyticsCategoryFragment", activity, MainActivity.AnimationType.SLIDE_LEFT, null);
        settle();
        activity.findViewById(card).performClick();
        settle();
        // The cast requires the tapped card to have placed a ReportOverviewFragment in
        // frag_container.
        return (ReportOverviewFragment) activity.getSupportFragmentManager().findFragmentById(R.id.frag_container);
    }

    /** Taps the custom card, picks both dates on the activity's card, checks that they show, and taps "check". */
    private static ReportOverviewFragment openCustomReport(MainActivity activity, LocalDate start, LocalDate end) {
        MainActivity.switchContent(R.id.frag_container, "AnalyticsCategoryFragment", activity, MainActivity.AnimationType.SLIDE_LEFT, null);
        settle();
        activity.findViewById(R.id.card_customdate_sales).performClick();
        settle();
        View card = activity.findViewById(R.id.card_customdate);
        // The custom card becomes visible only after the custom report card is tapped; the check
        // button hides it again, as the end of this helper asserts.
        assertEquals(View.VISIBLE, card.getVisibility());
        activity.findViewById(R.id.txt_customreport_pickstart).performClick();
        pickDate(start);
        activity.findViewById(R.id.txt_customreport_pickend).performClick();
        pickDate(end);
        // Both fields show the picked dates in ISO form, the string LocalDate.toString produces.
        assertEquals(start.toString(), text(card, R.id.txt_customreport_pickstart));
        assertEquals(end.toString(), text(card, R.id.txt_customreport_pickend));
        activity.findViewById(R.id.btn_checkcustomreport).performClick();
        settle();
        assertEquals(View.GONE, card.getVisibility());
        return (ReportOverviewFragment) activity.getSupportFragmentManager().findFragmentById(R.id.frag_container);
    }

    /** Sets the date in the DatePickerFragment's dialog that a tap just opened, and confirms it. */
    private static void pickDate(LocalDate date) {
        // settle() runs first so that the dialog opened by the caller's click exists when
        // getLatestDialog reads it.
        settle();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog counts months from 0, so LocalDate's month, which starts at 1, is
        // reduced by one: March, month 3, is passed as 2.
        dialog.updateDate(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
        // The positive button hands the date to the dialog's listener; updateDate alone only moves
        // the picker.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }

    private static List<String> tabTitles(ReportOverviewFragment report) {
        TabLayout tabs = (TabLayout) report.getView().findViewById(R.id.htab_tabs_report);
        List<String> titles = new ArrayList<>();
        // Titles are read in tab order, which is also the page order used by tab and page: 0
        // Sales, 1 Expenses, 2 Profitability, 3 Credits.
        for (int i = 0; i < tabs.getTabCount(); i++) titles.add(tabs.getTabAt(i).getText().toString());
        return titles;
    }

    /** Taps the tab and returns the view of the page it shows, once its requests are answered. */
    private static View tab(ReportOverviewFragment report, int position) {
        ((TabLayout) report.getView().findViewById(R.id.htab_tabs_report)).getTabAt(position).select();
        settle();
        View root = report.getActivity().getWindow().getDecorView();
        // The window is measured and laid out at 1080 by 1920 because ViewPager adds its pages
        // while measuring; the second settle() comes after that layout.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        settle();
        // The view returned belongs to the fragment the adapter gives for that position; it is
        // null if that fragment has no view.
        return page(report, position).getView();
    }

    private static Fragment page(ReportOverviewFragment report, int position) {
        ViewPager pager = (ViewPager) report.getView().findViewById(R.id.htab_viewpager_report);
        return ((ProductOverViewPagerAdapter) pager.getAdapter()).getItem(position);
    }

    private static List<String> profitability(View page) {
        // Returns sales, cost of sales, expenses and profit, in the order the tests list their
        // expected figures.
        return Arrays.asList(text(page, R.id.txt_profitability_sales), text(page, R.id.txt_profitability_costofsales),
                text(page, R.id.txt_profitability_expenses), text(page, R.id.txt_profitability_profit));
    }

    private static String text(View parent, int id) {
        // Throws if the id is absent under parent or names a view that is not a TextView.
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static int count(View page, int listId) {
        RecyclerView list = (RecyclerView) page.findViewById(listId);
        // A list with no adapter counts as empty, so a page whose list never received data reads
        // as zero rows.
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    /** Each row of the list as its texts joined by " | ". */
    private static List<String> rows(View page, int listId, int... textIds) {
        RecyclerView list = (RecyclerView) page.findViewById(listId);
        // The list is laid out 8000 pixels tall so that every row has a view holder before the
        // loop reads them.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 8000);
        List<String> rows = new ArrayList<>();
        // count re-reads the adapter on each pass; a row outside the laid-out area would give a
        // null view holder here.
        for (int i = 0; i < count(page, listId); i++) {
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            List<String> texts = new ArrayList<>();
            for (int id : textIds) texts.add(text(row, id));
            // Example: Transport, KES 300.00 and its description join into "Category : Transport |
            // KES 300.00 | Restock trip to the wholesaler".
            rows.add(String.join(" | ", texts));
        }
        return rows;
    }
}
