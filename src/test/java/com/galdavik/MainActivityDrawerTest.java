/*
 * Checks the home screen's visit list, which is filled at activity creation from Workoder_today
 * rows inserted beforehand, and the activities its taps start. Only rows dated today should
 * appear. Status 10 is treated as an open visit, with a green flag, and a tap that starts
 * CloseVisitDrawer with the work, order and client ids. Status 50 is treated as closed, with a
 * grey flag. Drawer entry 4 is expected to start a separate activity rather than fill the frame.
 */
package com.galdavik;

import static com.galdavik.TestSupport.insert;
import static com.galdavik.TestSupport.today;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.adapter.CloseVisitDrawer;
import com.zalnevan.TargetAchFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityDrawerTest {

    @Test
    public void homeListsTodaysVisitsAndOpensAnOpenOne() {
        TestSupport.signedIn();
        insert("Workoder_today", "work_id", "W1", "order_no", "O1", "client_id", "C1", "client_name", "Dr. Mehta",
                "date", today(), "status", "10", "start_time", "09:30", "zone_name", "Andheri", "qualification", "MBBS");
        // W2 has no qualification but an up_wo_id, which the row is expected to show in the
        // qualification field instead.
        insert("Workoder_today", "work_id", "W2", "order_no", "O2", "client_id", "C2", "client_name", "Dr. Shah",
                "date", today(), "status", "50", "start_time", "11:00", "zone_name", "Bandra", "up_wo_id", "Replanned");
        // Dated 2020-01-01, so it is filtered out and the list holds two rows.
        insert("Workoder_today", "work_id", "W3", "order_no", "O3", "client_id", "C3", "client_name", "Dr. Old",
                "date", "2020-01-01", "status", "10", "start_time", "10:00");

        MainActivityDrawer home = Robolectric.buildActivity(MainActivityDrawer.class).setup().get();
        ListView visits = home.findViewById(R.id.visits);
        assertEquals(2, visits.getAdapter().getCount());
        View open = visits.getAdapter().getView(0, null, visits);
        View closed = visits.getAdapter().getView(1, null, visits);
        assertEquals("Dr. Mehta", ((TextView) open.findViewById(R.id.DrName)).getText().toString());
        assertEquals("MBBS", ((TextView) open.findViewById(R.id.qualification)).getText().toString());
        assertEquals("Replanned", ((TextView) closed.findViewById(R.id.qualification)).getText().toString());
        // getCreatedFromResId identifies which drawable resource was put on the flag image.
        assertEquals(R.drawable.g_flag, shadowOf(((ImageView) open.findViewById(R.id.flag)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.grey_flag, shadowOf(((ImageView) closed.findViewById(R.id.flag)).getDrawable()).getCreatedFromResId());

        // The three extras use the keys CloseVisitDrawer reads, as CloseVisitTest shows by
        // building it the same way.
        visits.performItemClick(open, 0, 0);
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(CloseVisitDrawer.class.getName(), started.getComponent().getClassName());
        assertEquals("W1", started.getStringExtra("WoID"));
        assertEquals("O1", started.getStringExtra("order"));
        assertEquals("C1", started.getStringExtra("Client_id"));

        ((ListView) home.findViewById(R.id.drawer_list)).performItemClick(null, 4, 4);
        // Entry 4 launches an activity, so it is checked through the next started intent and not
        // through the fragment frame.
        assertEquals(TargetAchFragment.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }
}
