/*
 * Reads every chat row from the local database into chatAdapter objects and shows them in a
 * ListView built in code, with ChatCustomListView drawing each row. The rows are read again each
 * time the view is created.
 */
package com.zalnevan;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.galdavik.ChatCustomListView;
import com.galdavik.DataBaseHelper;
import com.galdavik.chatAdapter;

import java.util.ArrayList;

/** The chat's messages, oldest first. */
public class ChatFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ArrayList<chatAdapter> messages = new ArrayList<>();
        SQLiteDatabase db = new DataBaseHelper(getActivity()).getReadableDatabase();
        // date is stored as "yyyy-MM-dd HH:mm:ss" text, which sorts in time order; id breaks ties
        // between messages stored within the same second.
        Cursor c = db.rawQuery("SELECT from_id, to_id, message, file_url, my_image, name_sender, date FROM chat ORDER BY date, id", null);
        while (c.moveToNext()) {
            messages.add(new chatAdapter(c.getString(0), c.getString(1), c.getString(2), c.getString(3), c.getString(4),
                    c.getString(5), c.getString(6)));
        }
        c.close();
        db.close();
        ListView list = new ListView(getActivity());
        list.setDivider(null);
        list.setAdapter(new ChatCustomListView(getActivity(), messages));
        return list;
    }
}
