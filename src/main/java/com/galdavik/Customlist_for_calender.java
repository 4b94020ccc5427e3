/*
 * Fills a calendar list of Employee entries. It inflates a fresh list_item_for_calender_list row
 * for each position and shows the name, a status flag, the start time, the zone name and a
 * qualification line.
 */
package com.galdavik;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class Customlist_for_calender extends ArrayAdapter<Employee> {
    private final Activity context;
    ArrayList<Employee> arrayList;
    ArrayList<String> searchList;

    public Customlist_for_calender(Activity context, ArrayList<Employee> arrayList) {
        super(context, R.layout.list_item_for_calender_list, arrayList);
        this.context = context;
        this.arrayList = arrayList;

    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        LayoutInflater inflater = context.getLayoutInflater();

        View rowView = inflater.inflate(R.layout.list_item_for_calender_list, null, true);
        ImageView imageView_left = rowView.findViewById(R.id.flag);
        TextView txtTitle = rowView.findViewById(R.id.DrName);
        TextView qualfication = rowView.findViewById(R.id.qualification);
        TextView dateTime = rowView.findViewById(R.id.DateTime);
        TextView zone_name = rowView.findViewById(R.id.locationValue);


        txtTitle.setText(arrayList.get(position).getName());
        // The statuses "10", "30", "50" and "40" each map to one flag drawable. Any other status
        // leaves the image as inflated, and because rows are never reused, no reset is needed.
        if (arrayList.get(position).getStatus().equals("10")) {
            imageView_left.setImageResource(R.drawable.g_flag);
        }

        if (arrayList.get(position).getStatus().equals("30")) {
            imageView_left.setImageResource(R.drawable.y_flag);
        }

        if (arrayList.get(position).getStatus().equals("50")) {
            imageView_left.setImageResource(R.drawable.grey_flag);
        }

        if (arrayList.get(position).getStatus().equals("40")) {
            imageView_left.setImageResource(R.drawable.r_flag);
        }
        dateTime.setText(arrayList.get(position).getStart_time());
        zone_name.setText(arrayList.get(position).getZone_name_dr());
        String up_wo_id = arrayList.get(position).getUp_wo_id();
        // The qualification line shows the qualification only when up_wo_id is the string "no";
        // any other value is shown in its place, and a null up_wo_id throws here.
        if (up_wo_id.equals("no")) {
            qualfication.setText(arrayList.get(position).getQualification());
        } else {
            qualfication.setText(up_wo_id);
        }
        return rowView;

    }

}
