/*
 * Shows a fixed list of help questions in an expandable list, each opening to its answer steps.
 * onCreateView inflates the layout and fills the question and answer data with prepareListData. It
 * then gives both to the adapter and adds a click listener that swaps the two arrow icons on a
 * tapped header. The header list and the answer map are fields that the adapter receives when it
 * is built, so they must be filled before it is created.
 */
package com.zalnevan;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.adapter.ExpandableListAdapter;
import com.galdavik.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FAQ extends Fragment {

    ExpandableListView expListView;
    ExpandableListAdapter listAdapter;
    HashMap<String, List<String>> listDataChild;
    List<String> listDataHeader;
    int lastExpandedPosition = -1;

    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.faq_pop_up, container, false);
        expListView = view.findViewById(R.id.lvExp);

        // preparing list data
        prepareListData();

        // prepareListData must have run first, because it creates both collections that are passed
        // in here; building the adapter earlier would hand it null fields.
        listAdapter = new ExpandableListAdapter(getActivity(), listDataHeader, listDataChild);

        // setting list adapter
        expListView.setAdapter(listAdapter);


        expListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Both icons are looked up inside the tapped header view, so the header layout the
                // adapter inflates must contain these two ids for the visibility calls below to
                // work.
                ImageView closeArrow = v.findViewById(R.id.closeArrow);
                ImageView openArrow = v.findViewById(R.id.openArrow);
                // The swap follows whichever icon is visible in that view, not the group's
                // expanded state: a visible closed arrow turns into the open one, and any other
                // state turns back to closed.
                if (closeArrow.getVisibility() == View.VISIBLE) {
                    closeArrow.setVisibility(View.GONE);
                    openArrow.setVisibility(View.VISIBLE);
                } else {
                    closeArrow.setVisibility(View.VISIBLE);
                    openArrow.setVisibility(View.GONE);
                }
                // Returning false leaves the click unconsumed, so the list still expands or
                // collapses the group itself; returning true would swap the arrows while the group
                // never opens.
                return false;
            }
        });
        return view;

    }

    /*
     * Preparing the list data
     */
    private void prepareListData() {
        // Both collections are created anew on each call, so a recreated view starts from fresh
        // data instead of adding to earlier entries.
        listDataHeader = new ArrayList<String>();
        listDataChild = new HashMap<String, List<String>>();

        // Adding header data
        listDataHeader.add(" How to add doctor in app ?");
        listDataHeader.add("Sync is already running ?");
        listDataHeader.add("Visit can not be added since doctor is not active ?");
        listDataHeader.add(" If you want to format the phone ?");
        listDataHeader.add("If your areas are not showing while creating tour plan ?");
        listDataHeader.add("Synchronize is taking so much time ?");
        listDataHeader.add(" How to add tour plan ?");
        listDataHeader.add(" How to update the doctor?");
        listDataHeader.add(" How to go command section??");

        // Adding child data
        List<String> t1 = new ArrayList<String>();
        t1.add("Go to doctor list -> on the top right -> click on + icon");

        List<String> t2 = new ArrayList<String>();
        t2.add("1) Log out from the app then again login.");
        t2.add("2) Restart the phone");
        t2.add("3) Turn off the internet then turn on internet again.");
        t2.add("4) Call to our customer support");

        List<String> t3 = new ArrayList<String>();
        t3.add("Call to your respective head office and ask them to activate the doctor.");

        List<String> t4 = new ArrayList<String>();

        t4.add("1) Before format  Click on the commands section-> Type  cp34746 ");
        t4.add("2) Format your phone");
        t4.add("3) Download the application from google play store -https://play.google.com/store/apps/details?id=com.galdavik");
        t4.add("4) Click on\"New user ? Sign up\"");
        t4.add("5) Fill the details required in sign up form");
        t4.add("6) Login again");

        List<String> t5 = new ArrayList<String>();
        t5.add("Call to your respective head office and ask them to add the particular area to your zone.");

        List<String> t6 = new ArrayList<String>();
        t6.add("1) High speed internet otherwise it will take some time on 2G.");
        t6.add("2) Network strength is good.");
        t6.add("3) Turn on your mobile location.");


        List<String> t7 = new ArrayList<String>();
        t7.add("1) Click on calendar");
        t7.add("2) Click on the date");
        t7.add("3) Select your zone");
        t7.add("4) select your call area");
        t7.add("5) Select doctors");
        t7.add("6) Submit");


        List<String> t8 = new ArrayList<String>();
        t8.add("1)  Click on menu icon-> scroll down -> command -> CLIENT UPDATE");


        List<String> t9 = new ArrayList<String>();
        t9.add("1) Click on menu icon ->scroll down -> command");

        // Answers are linked to questions by list position: the n-th header text, leading spaces
        // included, becomes the key of the n-th answer list, and the adapter finds children by
        // that text. A new question needs both an add above and a put here. Two headers with
        // identical text would share one key, and the later put would replace the earlier answers.
        listDataChild.put(listDataHeader.get(0), t1); // Header, Child data
        listDataChild.put(listDataHeader.get(1), t2);
        listDataChild.put(listDataHeader.get(2), t3);
        listDataChild.put(listDataHeader.get(3), t4);
        listDataChild.put(listDataHeader.get(4), t5);
        listDataChild.put(listDataHeader.get(5), t6);
        listDataChild.put(listDataHeader.get(6), t7);
        listDataChild.put(listDataHeader.get(7), t8);
        listDataChild.put(listDataHeader.get(8), t9);

    }
}
