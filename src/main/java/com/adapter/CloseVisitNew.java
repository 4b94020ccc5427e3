/*
 * Opens a visit screen that reads the visit's ids from the launching intent and the user's profile
 * from the "MyPrefs" preferences. It then hides the tab strip, pager and save button and shows a
 * single PrescribedNew fragment in the frame. That fragment is placed by one back-stack
 * transaction in onCreate, and both the toolbar home button and back rely on that back-stack count
 * of 1 to close the activity.
 */
package com.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.galdavik.R;
import com.zalnevan.PrescribedNew;
import com.zalnevan.PromoteNew;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

public class CloseVisitNew extends AppCompatActivity implements View.OnClickListener {
    public Toolbar toolbar;
    ActionBar actionBar;
    ViewPager viewPager;
    ViewPagerAdapter adapter;
    Button saveClient;
    String Wo_id, order_no, client_id;
    String supervised_emp,empidd,division_id,Emp_id,Customer_id,User_name,dbname;
    /**
     * Defaults to true only when the intent has no extras. With extras present, a missing key
     * makes getBoolean return false.
     */
    boolean is_promote_available = true ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_for_visits);


        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // getString gives null for any missing key; for example, order_no stays null when no
            // "order" extra is sent.
            Wo_id = extras.getString("WoID");
            order_no = extras.getString("order");
            client_id = extras.getString("Client_id");
            is_promote_available = extras.getBoolean("is_promote_available");
            Log.d("WorkingWith", "" + Wo_id + "," + order_no);

        }
        final SharedPreferences sharedPreferences = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);

        // Profile values are read only when a dbname entry exists; otherwise every one of these
        // fields stays null.
        if (sharedPreferences.contains("dbname")) {

            User_name = sharedPreferences.getString("username", null);
            supervised_emp = sharedPreferences.getString("supervised_emp", "");
            division_id = sharedPreferences.getString("division_id", "");
            Customer_id = sharedPreferences.getString("customerId", "");
            Emp_id = sharedPreferences.getString("userId", "");
            empidd = sharedPreferences.getString("empID", null);
            dbname = sharedPreferences.getString("dbname", "");

        }

        // Only supervised_emp is turned into an empty string. User_name and empidd can still be
        // null even when dbname is present, since their defaults are null.
        if (supervised_emp == null)
            supervised_emp = "";

        DrawerLayout dLayout = findViewById(R.id.drawer);
        dLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        saveClient = toolbar.findViewById(R.id.saveClient);
        saveClient.setVisibility(View.GONE);
        saveClient.setOnClickListener(this);

        viewPager = findViewById(R.id.tabanim_viewpager);

        TabLayout tabLayout = findViewById(R.id.tabanim_tabs);
        // Tabs and pager are hidden because this screen shows its fragment in R.id.frame instead.
        tabLayout.setVisibility(View.GONE);
        viewPager.setVisibility(View.GONE);

        TextView textView = toolbar.findViewById(R.id.txt);
        textView.setVisibility(View.VISIBLE);
        if (getResources().getBoolean(R.bool.isTablet)) {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.pop_up_header_text_size));
            textView.setText("Visits");
        } else {
            textView.setText("Visits");
        }

        Log.d("WorkingWith", "Set PrescribedNew fragment");
        Fragment fragment_prescribe = new PrescribedNew();
        String backStateName = fragment_prescribe.getClass().getName();
        FragmentManager manager = getSupportFragmentManager();
        // addToBackStack makes the support back-stack count 1 after this commit, which is the
        // value onBackPressed and the home button test to finish the activity.
        manager.beginTransaction().replace(R.id.frame, fragment_prescribe).addToBackStack(backStateName).commit();
        setTitle("");
        actionBar = getSupportActionBar();
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);


    }

    private void setupViewPager(ViewPager viewPager) {
        // Kept in the adapter field. The pager shows PrescribedNew then PromoteNew, titled
        // PRESCRIBE and PROMOTE.
        adapter = new ViewPagerAdapter(getSupportFragmentManager());
        adapter.addFrag(new PrescribedNew(), "PRESCRIBE");
        adapter.addFrag(new PromoteNew(), "PROMOTE");
        viewPager.setAdapter(adapter);

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.saveClient:

                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case android.R.id.home:
                Log.d("fragmentCount", "" + getSupportFragmentManager().getBackStackEntryCount());
                // With the single PrescribedNew entry, home finishes the activity instead of
                // popping back to an empty frame.
                if (getSupportFragmentManager().getBackStackEntryCount() == 1) {
                    onBackPressed();
                    finish();
                } else if (getSupportFragmentManager().getBackStackEntryCount() == 1) {
                    finish();
                } else if (getFragmentManager().getBackStackEntryCount() > 1) {
                    getFragmentManager().popBackStack();
                } else {
                    super.onBackPressed();
                }
                break;
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        Log.d("fragmentCount", "" + getSupportFragmentManager().getBackStackEntryCount());
        // A count of 1 means only the fragment from onCreate remains. Finishing here avoids the
        // default pop, which would leave the frame blank while the activity stays open.
        if (getSupportFragmentManager().getBackStackEntryCount() == 1) {
            finish();
        } else if (getSupportFragmentManager().getBackStackEntryCount() == 1) {
            finish();
        } else if (getFragmentManager().getBackStackEntryCount() > 1) {
            // Past the count-of-1 case, more than one entry in the framework fragment manager's
            // stack is popped one at a time; otherwise the default back handling runs.
            getFragmentManager().popBackStack();
        } else {
            super.onBackPressed();
        }
    }

    class ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        public void addFrag(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }

        /**
         * Builds the tag in the form android:switcher:<id>:<position>; for example, pager id 7 and
         * position 1 give "android:switcher:7:1".
         */
        private String getFragmentTag(int viewPagerId, int fragmentPosition) {
            return "android:switcher:" + viewPagerId + ":" + fragmentPosition;
        }
    }
}
