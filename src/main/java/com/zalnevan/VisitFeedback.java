/*
 * Shows two tabs, DETAILS and FEEDBACK, in a ViewPager linked to a TabLayout. The layout carries a
 * drawer, which is locked closed here. It also carries a toolbar whose own text view shows the
 * title, so the action bar's title is blanked. The up arrow finishes the activity.
 */
package com.zalnevan;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.galdavik.R;
import com.google.android.material.tabs.TabLayout;

/** A closed visit's feedback, for the visit named by the "id" extra: its details and its products. */
public class VisitFeedback extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_for_visits);
        ((DrawerLayout) findViewById(R.id.drawer)).setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.findViewById(R.id.progress_spinner).setVisibility(View.GONE);
        ((TextView) toolbar.findViewById(R.id.txt)).setText("Visit Feedback");
        setTitle("");
        // Shows the up arrow, which arrives in onOptionsItemSelected as android.R.id.home.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The fragments are built once here and returned by getItem. pages and titles are parallel
        // arrays, so they must keep the same order and length.
        final Fragment[] pages = {new FeddbackVisitDetails_new(), new Fragment_Feedback_data()};
        final String[] titles = {"DETAILS", "FEEDBACK"};
        ViewPager viewPager = findViewById(R.id.tabanim_viewpager);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return pages[position];
            }

            @Override
            public int getCount() {
                return pages.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles[position];
            }
        });
        ((TabLayout) findViewById(R.id.tabanim_tabs)).setupWithViewPager(viewPager);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return true;
    }
}
