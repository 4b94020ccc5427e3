/*
 * Renders each string of the given list as one calender_weekdays cell with white text, for use as
 * a row of day headers.
 */
package com.galdavik;

import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class Cal_adapter extends ArrayAdapter<String> {
    LinearLayout ll = new LinearLayout(getContext());
    ArrayList<String> arr = new ArrayList<String>();
    private Context mContext;

    public Cal_adapter(Context context, ArrayList<String> dateTitle) {
        super(context, R.layout.calender_weekdays, dateTitle);
        mContext = context;
        ll.setBackgroundResource(R.drawable.calender_week_background);
        ll.setOrientation(LinearLayout.HORIZONTAL);
        ll.setGravity(Gravity.CENTER);
        this.arr = dateTitle;
    }

    /**
     * Inflates a fresh view for every position instead of reusing convertView, and logs each
     * label. arr is the list passed to the constructor, so position indexes it directly.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View myview = inflater.inflate(R.layout.calender_weekdays, null);
        TextView d = myview.findViewById(
                R.id.dayname
        );
        d.setTextColor(mContext.getResources().getColor(R.color.white));
        d.setText(arr.get(position));
        Log.d("text view ", arr.get(position) + "");
        return myview;
    }

}
