/*
 * Shows a visit screen with a locked-closed drawer, a toolbar titled "Visit" and three swipeable
 * tabs, PRESCRIBED, PROMOTED and ALL. Each tab is a fragment held by an inner pager adapter, and
 * the TabLayout reads its titles from that adapter. A self-reposting Runnable polls three shared
 * CommonUtilities counters to hide the toolbar spinner, and onPause cancels it and hides the
 * spinner. The toolbar's home button acts as back.
 */
package com.adapter;

import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.galdavik.CommonUtilities;
import com.galdavik.R;
import com.zalnevan.AllDrugs;
import com.zalnevan.Prescribeddrugs;
import com.zalnevan.PromotedDrugs;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

public class CloseVisitDrawer extends AppCompatActivity {
    private Toolbar toolbar;
    ViewPager viewPager;
    private ProgressBar progressBar;
    ActionBar actionBar;
    Handler mHandler;
    String show_wall;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_for_visits);
        mHandler = new Handler();

        DrawerLayout dLayout = findViewById(R.id.drawer);
        // Locked closed so the drawer cannot be opened by swiping on this screen.
        dLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        viewPager = findViewById(R.id.tabanim_viewpager);
        setupViewPager(viewPager);

        TabLayout tabLayout = findViewById(R.id.tabanim_tabs);
        // Called after setupViewPager so the adapter is already attached and the tabs are built
        // from its page titles in insertion order.
        tabLayout.setupWithViewPager(viewPager);
        progressBar = toolbar.findViewById(R.id.progress_spinner);
        TextView textView = toolbar.findViewById(R.id.txt);
        textView.setVisibility(View.VISIBLE);
        if(getResources().getBoolean(R.bool.isTablet)){
            // getDimension returns pixels already scaled for density, so the size is applied in PX
            // units to avoid scaling it twice.
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.pop_up_header_text_size));
            textView.setText("Visit");
        } else{
            textView.setText("Visit");
        }

        setTitle("");
        actionBar = getSupportActionBar();
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);

    }

    private void setupViewPager(ViewPager viewPager) {
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        adapter.addFrag(new Prescribeddrugs(), "PRESCRIBED");
        adapter.addFrag(new PromotedDrugs(), "PROMOTED");
        adapter.addFrag(new AllDrugs(), "ALL");
        viewPager.setAdapter(adapter);
    }

    @Override
    public void onPause() {
        progressBar.setVisibility(View.GONE);
        // Removing the pending callback ends the five-second loop, since run only continues by
        // re-posting itself.
        mHandler.removeCallbacks(m_Runnable);
        super.onPause();
    }
    // Re-posts itself every 5 seconds and hides the spinner once all three counters are set
    private final Runnable m_Runnable = new Runnable() {
        public void run() {
            // Re-posting first keeps the loop alive whatever the check finds; it ends only through
            // removeCallbacks.
            mHandler.postDelayed(m_Runnable, 5000);
            // Only the exact value 1 in all three counters matches. The reset to 0 means the
            // spinner is hidden once per such round, until all three are set to 1 again.
            if (CommonUtilities.pendingCount == 1 && CommonUtilities.totalCount == 1 && CommonUtilities.unreadCount == 1) {
                progressBar.setVisibility(View.GONE);
                CommonUtilities.pendingCount = 0;
                CommonUtilities.unreadCount = 0;
                CommonUtilities.totalCount = 0;
            }
        }
    };

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
        }
        // Returning true for every item marks all menu selections as handled.
        return true;
    }

    class ViewPagerAdapter extends FragmentPagerAdapter {
        /**
         * Two parallel lists kept index-aligned by addFrag, so position n gives both the nth
         * fragment and its tab title.
         */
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

    }
}
