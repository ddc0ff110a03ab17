/*
 * Shows the report screen as four tabs, Sales, Expenses, Profitability and Credits, each backed by
 * its own child fragment in a ViewPager. onCreateView reads the report type from the fragment
 * arguments and takes the category name and ID from static fields of MainActivity. It then fills
 * two index-aligned lists of tab titles and subcategory IDs and calls setUpUi. setUpUi builds the
 * pager through setupViewPager, which turns each list entry into a child fragment carrying that ID
 * and the type, and then ties the tab strip to the pager.
 */
package com.galdenor.dukacare;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public class ReportOverviewFragment extends Fragment {

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private Bitmap bitmap;
    /**
     * Tab titles. Entry j pairs with entry j of subCategoryID, so both lists must be filled in the
     * same order.
     */
    private ArrayList<String> tabNames;
    private String categoryName;
    private ArrayList<String> subCategoryID;
    private String categoryID;
    /**
     * Report type from the "type" argument. It is copied into every child fragment's arguments.
     */
    public String type;
    public Bundle bundle1;
    PrefManager prefManager;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_report_details, container, false);
        bundle1 = this.getArguments();
        // getArguments must not be null here, so the caller has to supply a Bundle. A missing
        // "type" key just leaves type null.
        this.type = bundle1.getString("type");
        // Any failure while reading MainActivity's fields or its action bar is swallowed, so the
        // title may stay unchanged and the category fields may stay null.
        try {
            this.categoryName = MainActivity.categoryName;
            this.categoryID = MainActivity.categoryID;
            ((MainActivity) getActivity()).getSupportActionBar().setTitle(categoryName);
        }
        catch (Exception e) {
        }
        prefManager = new PrefManager(getActivity());
       tabNames = new ArrayList<String>();
       subCategoryID = new ArrayList<String>();;
        viewPager = (ViewPager) view.findViewById(R.id.htab_viewpager_report);
        tabLayout = (TabLayout) view.findViewById(R.id.htab_tabs_report);

        MainActivity.relativeLayout.setVisibility(View.VISIBLE);
        view.setFocusableInTouchMode(true);
        view.requestFocus();

            // These entries must exist before setUpUi runs, because setupViewPager creates one
            // page per entry. For example, index 2 pairs "Profitability" with ID "3".
            tabNames.add("Sales");
            subCategoryID.add("1");
            tabNames.add("Expenses");
            subCategoryID.add("2");
            tabNames.add("Profitability");
            subCategoryID.add("3");
            tabNames.add("Credits");
            subCategoryID.add("4");

        setUpUi();
        MainActivity.tvCheckout.setText(getActivity().getResources().getString(R.string.view_cart));
        return view;
    }

    private void showHome() {
        MainActivity.switchContent(R.id.frag_container, "HomeFragment", getActivity(), MainActivity.AnimationType.SLIDE_RIGHT,
                null);
    }
    private void setUpUi() {
        try {
            setupViewPager(viewPager);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        // Runs after setupViewPager so the tab strip is built from the adapter's pages. If
        // building the adapter failed, the pager has no adapter and no tabs appear.
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setOnTabSelectedListener(
                new TabLayout.OnTabSelectedListener() {
                    @Override
                    public void onTabSelected(TabLayout.Tab tab) {
                        // Moves the pager to the tapped tab so the visible page follows the tab
                        // strip.
                        viewPager.setCurrentItem(tab.getPosition());
                        final int pos = tab.getPosition();
                        switch(pos){
                        }
                    }
                    @Override
                    public void onTabUnselected(TabLayout.Tab tab) {
                    }
                    @Override
                    public void onTabReselected(TabLayout.Tab tab) {

                    }
                }
        );
    }

    private void setupViewPager(ViewPager viewPager) {
        try {
            // Uses the child fragment manager because the pages live inside this fragment rather
            // than directly in the activity.
            ProductOverViewPagerAdapter adapter = new ProductOverViewPagerAdapter(getChildFragmentManager());
            for (int j = 0; j < tabNames.size(); j++) {

                AnalyseFragment analysefrag = new AnalyseFragment();
                MyExpensesFragment expensefrag = new MyExpensesFragment();
                MyProfitabilityFragment profitabilityfrag = new MyProfitabilityFragment();
                MyPendings pendings = new MyPendings();
                Bundle bundle = new Bundle();
                // Chooses the page class by subcategory ID: "1" uses AnalyseFragment, "2"
                // MyExpensesFragment, "3" MyProfitabilityFragment and "4" MyPendings. Each page
                // gets a fresh Bundle holding "subcategory" and "type". An ID that matches none of
                // the four adds no page.
                if (subCategoryID.get(j).toString() == "1") {
                    bundle.putString("subcategory", subCategoryID.get(j));
                    bundle.putString("type", this.type);
                    analysefrag.setArguments(bundle);
                    adapter.addFrag(analysefrag, tabNames.get(j));
                } else if (subCategoryID.get(j).toString() == "2") {
                    bundle.putString("subcategory", subCategoryID.get(j));
                    bundle.putString("type", this.type);

                    expensefrag.setArguments(bundle);
                    adapter.addFrag(expensefrag, tabNames.get(j));
                }
                else if (subCategoryID.get(j).toString() == "3") {
                    bundle.putString("subcategory", subCategoryID.get(j));
                    bundle.putString("type", this.type);
                    profitabilityfrag.setArguments(bundle);
                    adapter.addFrag(profitabilityfrag, tabNames.get(j));
                }
                else if (subCategoryID.get(j).toString() == "4") {
                    bundle.putString("subcategory", subCategoryID.get(j));
                    bundle.putString("type", this.type);
                    pendings.setArguments(bundle);
                    adapter.addFrag(pendings, tabNames.get(j));
                }
            }
            viewPager.setAdapter(adapter);
        }
        catch (NullPointerException e) {
        }
    }

}
