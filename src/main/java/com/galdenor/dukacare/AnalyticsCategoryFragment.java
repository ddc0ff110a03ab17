/*
 * Shows one card per reporting period. Each card's click handler stores that period in Common's
 * shared static fields and asks MainActivity.switchContent to replace the main container with the
 * next screen. For fixed periods the key goes both into a bundle under "type" and into
 * Common.filetranalysistime, with a display label in Common.filelabelanalysis, and
 * ReportOverviewFragment is opened. The custom card opens CustomDateFragment instead, where the
 * dates are chosen.
 */
package com.galdenor.dukacare;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class AnalyticsCategoryFragment extends Fragment implements OnStartDragListener {


    private RecyclerView recyclerView;
    private FrameLayout noItemDefault;
    /**
     * Assigned in onCreateView from the analytics_main_order layout; each id must exist there, or
     * findViewById returns null and the setOnClickListener call on it throws.
     */
    private CardView today,thisweek,lastweek,thismont,lastmont,thisyear,lastyear,custom;

    private ItemTouchHelper mItemTouchHelper;

    /**
     * No-op implementation required by OnStartDragListener.
     */
    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        View v = inflater.inflate(R.layout.analytics_main_order, container, false);
        today = (CardView)v.findViewById(R.id.card_today_sales);
        thisweek = (CardView)v.findViewById(R.id.card_this_week_sales);
        lastweek = (CardView)v.findViewById(R.id.card_last_week_sales);
        thismont = (CardView)v.findViewById(R.id.card_this_month_sales);
        lastmont = (CardView)v.findViewById(R.id.card_last_month_sales);
        thisyear = (CardView)v.findViewById(R.id.card_this_year_sales);
        lastyear = (CardView)v.findViewById(R.id.card_last_year_sales);
        custom = (CardView)v.findViewById(R.id.card_customdate_sales);

        // The cast to MainActivity or the action bar lookup may fail; any exception is swallowed
        // so the cards are still wired up without a title.
        try {
            ((MainActivity) getActivity()).getSupportActionBar().setTitle("Analyse :");
        }catch (Exception e){}

        // Every card handler follows the same order: build the bundle, write both Common fields,
        // then request the switch, so the shared fields already hold the new period when the
        // switch is requested.
        today.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("type", "today");
                Common.filetranalysistime = "today";
                Common.filelabelanalysis = "Today";
                // v.getContext() is cast to MainActivity, so the card must be shown inside a
                // MainActivity or the click throws ClassCastException.
                MainActivity.switchContent(R.id.frag_container, "ReportOverviewFragment", (MainActivity) v.getContext(), MainActivity.AnimationType.SLIDE_DOWN, bundle);
            }

        });
        thisweek.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("type", "thisweek");
                // The bundle key and the Common key are the same string for each fixed period,
                // e.g. "thisweek" in both, while the label holds the user-facing text "This Week".
                Common.filetranalysistime = "thisweek";
                Common.filelabelanalysis = "This Week";
                MainActivity.switchContent(R.id.frag_container, "ReportOverviewFragment", (MainActivity) v.getContext(), MainActivity.AnimationType.SLIDE_DOWN, bundle);
            }

        });
        lastweek.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("type", "lastweek");
                Common.filetranalysistime = "lastweek";
                Common.filelabelanalysis = "Last Week";
                MainActivity.switchContent(R.id.frag_container, "ReportOverviewFragment", (MainActivity) v.getContext(), MainActivity.AnimationType.SLIDE_DOWN, bundle);
            }

        });
        thismont.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("type", "thismonth");
                Common.filetranalysistime = "thismonth";
                Common.filelabelanalysis = "This Month";
                MainActivity.switchContent(R.id.frag_container, "ReportOverviewFragment", (MainActivity) v.getContext(), MainActivity.AnimationType.SLIDE_DOWN, bundle);
            }

        });
        lastmont.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("type", "lastmonth");
                Common.filetranalysistime = "lastmonth";
                Common.filelabelanalysis = "Last Month";
                MainActivity.switchContent(R.id.frag_container, "ReportOverviewFragment", (MainActivity) v.getContext(), MainActivity.AnimationType.SLIDE_DOWN, bundle);
            }

        });
        thisyear.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("type", "thisyear");
                Common.filetranalysistime = "thisyear";
                Common.filelabelanalysis = "This Year";
                MainActivity.switchContent(R.id.frag_container, "ReportOverviewFragment", (MainActivity) v.getContext(), MainActivity.AnimationType.SLIDE_DOWN, bundle);
            }

        });
        lastyear.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("type", "lastyear");
                Common.filetranalysistime = "lastyear";
                Common.filelabelanalysis = "Last Year";
                MainActivity.switchContent(R.id.frag_container, "ReportOverviewFragment", (MainActivity) v.getContext(), MainActivity.AnimationType.SLIDE_DOWN, bundle);
            }
        });

        // Unlike the other cards, this one routes to CustomDateFragment, setting the period key to
        // "custom" before the dates are picked.
        custom.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("type", "lastyear");
                Common.filetranalysistime = "custom";
                Common.filelabelanalysis = "Custom Year";
                MainActivity.switchContent(R.id.frag_container, "CustomDateFragment", (MainActivity) v.getContext(), MainActivity.AnimationType.SLIDE_DOWN, bundle);
            }
        });

        // Returns the inflated root; the fragment keeps no reference to it beyond the card fields.
        return v;
    }


}
