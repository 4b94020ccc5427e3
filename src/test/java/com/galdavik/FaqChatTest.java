/*
 * Drives the home activity's navigation drawer under Robolectric to check two screens it swaps
 * into the frame container: an expandable FAQ list and a chat list built from rows inserted into
 * the app's database. A third test checks the helper that broadcasts a message. Each screen test
 * stores a signed-in session first, then builds the activity. The open helper clicks a drawer
 * entry, drains the main looper and returns the view of the fragment now in R.id.frame. Chat rows
 * are built through the adapter's getView, so a row can be handed back as convertView to test
 * reuse.
 */
package com.galdavik;

import static com.galdavik.TestSupport.insert;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FaqChatTest {

    /**
     * The entry index is passed as both position and id; in these tests entry 7 gives the FAQ and
     * entry 6 the chat.
     */
    private static View open(MainActivityDrawer home, int entry) {
        ((ListView) home.findViewById(R.id.drawer_list)).performItemClick(null, entry, entry);
        // The drawer click leaves the fragment transaction queued on the main looper; without
        // idling, findFragmentById returns null and getView throws.
        shadowOf(Looper.getMainLooper()).idle();
        return home.getSupportFragmentManager().findFragmentById(R.id.frame).getView();
    }

    @Test
    public void faqQuestionOpensToItsAnswerAndClosesAgain() {
        TestSupport.signedIn();
        ActivityController<MainActivityDrawer> controller = Robolectric.buildActivity(MainActivityDrawer.class).setup();
        // Nine question groups are expected.
        ExpandableListView faq = open(controller.get(), 7).findViewById(R.id.lvExp);
        assertEquals(9, faq.getExpandableListAdapter().getGroupCount());
        // An ExpandableListView has no child views until it is measured and laid out, so
        // getChildAt would return null; 3000 pixels of height leaves room for the second group.
        faq.measure(0, 0);
        faq.layout(0, 0, 1000, 3000);
        // Nothing is expanded and the list starts at the top, so child 1 is group 1.
        View question = faq.getChildAt(1);
        assertEquals("Sync is already running ?", ((TextView) question.findViewById(R.id.header)).getText().toString());
        assertEquals(View.VISIBLE, question.findViewById(R.id.closeArrow).getVisibility());

        // A tap expands the group and swaps its arrows, with openArrow shown and closeArrow gone
        // on the same header view.
        faq.performItemClick(question, 1, 1);
        assertTrue(faq.isGroupExpanded(1));
        assertEquals(View.VISIBLE, question.findViewById(R.id.openArrow).getVisibility());
        assertEquals(View.GONE, question.findViewById(R.id.closeArrow).getVisibility());
        // Child 3 is the fourth answer line of group 1.
        assertEquals("4) Call to our customer support", faq.getExpandableListAdapter().getChild(1, 3));

        // A second tap on the same header collapses the group and restores closeArrow.
        faq.performItemClick(question, 1, 1);
        assertTrue(!faq.isGroupExpanded(1));
        assertEquals(View.VISIBLE, question.findViewById(R.id.closeArrow).getVisibility());

        // turning the phone keeps the FAQ on screen
        controller.recreate();
        // After recreation the frame stays visible and the home section stays hidden, so the
        // restored screen is still the FAQ.
        assertEquals(View.VISIBLE, controller.get().findViewById(R.id.frame).getVisibility());
        assertEquals(View.GONE, controller.get().findViewById(R.id.home).getVisibility());
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void chatShowsOwnMessagesRightOthersLeftWithDayHeadersAndTwelveHourTimes() {
        TestSupport.signedIn();
        insert("chat", "from_id", "11", "to_id", "12", "message", "Reached the clinic", "date", "2026-12-16 00:15:00");
        insert("chat", "from_id", "12", "to_id", "0", "message", "Meeting at noon", "name_sender", "Ravi", "date", "2026-12-16 12:05:00");
        insert("chat", "from_id", "13", "to_id", "11", "message", "Noted", "date", "2026-12-17 18:40:00");
        // An empty message with a file_url makes a document row, which shows an image view instead
        // of text.
        insert("chat", "from_id", "13", "to_id", "11", "message", "", "file_url", "http://127.0.0.1/files/report.pdf", "date", "2026-12-17 18:41:00");
        insert("chat", "from_id", "11", "to_id", "13", "message", "", "my_image", "http://127.0.0.1:9/files/photo.png", "date", "2026-12-17 18:45:00");
        MainActivityDrawer home = Robolectric.buildActivity(MainActivityDrawer.class).setup().get();
        ListView chat = (ListView) open(home, 6);
        // Adapter positions follow the order of the inserted rows here, so 0, 1 and 2 are the
        // first three inserts.
        View mine = chat.getAdapter().getView(0, null, chat);
        View group = chat.getAdapter().getView(1, null, chat);
        View direct = chat.getAdapter().getView(2, null, chat);

        assertEquals(View.VISIBLE, mine.findViewById(R.id.Right_layout).getVisibility());
        assertEquals(View.INVISIBLE, mine.findViewById(R.id.left_layout).getVisibility());
        assertEquals("Reached the clinic", text(mine, R.id.RightTextView));
        assertEquals("12:15 AM", text(mine, R.id.RightTime));
        // The first message of a day carries the date header.
        assertEquals("16 Dec 2026", text(mine, R.id.Date));

        assertEquals(View.VISIBLE, group.findViewById(R.id.left_layout).getVisibility());
        assertEquals("~Ravi", text(group, R.id.leftsenderName));
        assertEquals("12:05 PM", text(group, R.id.leftTime));
        // The group message falls on the same day as row 0, so its header is hidden.
        assertEquals(View.GONE, group.findViewById(R.id.Date).getVisibility());
        // the group message's row, reused for a direct document, shows no sender
        View document = chat.getAdapter().getView(3, group, chat);
        assertEquals(View.GONE, document.findViewById(R.id.leftsenderName).getVisibility());

        assertEquals(View.GONE, direct.findViewById(R.id.leftsenderName).getVisibility());
        assertEquals("6:40 PM", text(direct, R.id.leftTime));
        // Row 2 is the first message of 17 Dec, so it shows a new header.
        assertEquals("17 Dec 2026", text(direct, R.id.Date));

        assertEquals(View.VISIBLE, document.findViewById(R.id.leftimageView).getVisibility());
        assertEquals(View.GONE, document.findViewById(R.id.leftTextView).getVisibility());

        // an own image shows its loader on its own (right) side while it loads
        View photo = chat.getAdapter().getView(4, null, chat);
        assertEquals(View.VISIBLE, photo.findViewById(R.id.RightimageView).getVisibility());
        assertEquals(View.VISIBLE, photo.findViewById(R.id.lapR).getVisibility());
    }

    @Test
    public void displayMessageBroadcastsTheMessage() {
        // Needs no session or activity, since only the application context is used.
        CommonUtilities.displayMessage(RuntimeEnvironment.getApplication(), "New tour plan");
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // The shadow records every broadcast in order, so the last entry is the one just sent.
        Intent last = sent.get(sent.size() - 1);
        assertEquals(CommonUtilities.DISPLAY_MESSAGE_ACTION, last.getAction());
        assertEquals("New tour plan", last.getStringExtra(CommonUtilities.EXTRA_MESSAGE));
    }
}
