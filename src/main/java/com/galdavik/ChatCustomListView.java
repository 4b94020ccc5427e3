/*
 * Binds chat messages to rows that put the current user's messages on the right and everyone
 * else's on the left. The constructor reads the user id once from the MyPrefs preferences, and
 * each row compares it with the message's sender id. Each bind turns the message time into a
 * 12-hour label and shows a date header on the first row and wherever the day differs from the row
 * above. It then shows either text or an attachment, and LoadImages either loads an image through
 * Glide or picks a document icon by whether the file is already in the download folder.
 */
package com.galdavik;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.io.File;
import java.util.ArrayList;

public class ChatCustomListView extends ArrayAdapter<chatAdapter> {
    ArrayList<chatAdapter> res;
    Activity activity;
    /**
     * Null when no user id is stored; equalsIgnoreCase(null) returns false, so every message then
     * goes to the left side.
     */
    String myId;

    public ChatCustomListView(Activity activity, ArrayList<chatAdapter> res1) {
        super(activity, R.layout.chat_list_row, res1);
        this.activity = activity;
        this.res = res1;
        SharedPreferences sharedPrefs = activity.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
         myId=sharedPrefs.getString("userId",null);
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {

        // Each date must hold a day part and a time part separated by a space, with the hour
        // before the first colon; without the space, arr2[1] throws.
        String date = res.get(position).getDate();
        String arr2[] = date.split(" ");
        String date1 = arr2[0];
        String time = arr2[1];

        String arr3[] = time.split(":");
        String timetext = null;
        int val = Integer.parseInt(arr3[0]);
        // convert the 24 hour value to a 12 hour clock
        if (val >= 12) {
            // Hour 12 stays 12 PM, and hours 13 to 23 lose 12, so "13:05" reads 1:05 PM.
            if (val > 12) {
                val = val - 12;
            }
            timetext = val + ":" + arr3[1] + " PM";
        } else {
            // Midnight shows as 12 AM; hours 1 to 11 keep their value.
            if (val == 0) {
                val = 12;
            }
            timetext = val + ":" + arr3[1] + " AM";
        }
        ViewHolder holder;
        View rowView = convertView;
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Views are inflated once and reused through the ViewHolder tag, so every field set below
        // must be set on each bind, or a recycled row would keep another message's state. The lapL
        // and lapR loading layouts are hidden only here, at creation.
        if (convertView == null) {
            holder = new ViewHolder();
            rowView = inflater.inflate(R.layout.chat_list_row, parent, false);
            holder.DateTime = rowView.findViewById(R.id.Date);

            holder.myMsg = rowView.findViewById(R.id.RightTextView);
            holder.other_msg = rowView.findViewById(R.id.leftTextView);
            holder.leftTime = rowView.findViewById(R.id.leftTime);
            holder.rightTime = rowView.findViewById(R.id.RightTime);
            holder.leftName = rowView.findViewById(R.id.leftsenderName);
            holder.rightName = rowView.findViewById(R.id.righttsenderName);
            holder.ll_left = rowView.findViewById(R.id.left_layout);
            holder.ll_ri = rowView.findViewById(R.id.Right_layout);
            holder.rightimage = rowView.findViewById(R.id.RightimageView);
            holder.leftimage = rowView.findViewById(R.id.leftimageView);
            holder.progressBar_right=rowView.findViewById(R.id.progressRight);
            holder.progressBar_left=rowView.findViewById(R.id.progressLeft);
            holder.lapR=rowView.findViewById(R.id.lapR);
            holder.lapL=rowView.findViewById(R.id.lapL);
            holder.lapL.setVisibility(View.GONE);
            holder.lapR.setVisibility(View.GONE);


            rowView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }


        // Images and the date header are hidden first and shown again only by the branches that
        // need them, which undoes state left over from a recycled row.
        holder.rightimage.setVisibility(View.GONE);
        holder.leftimage.setVisibility(View.GONE);

        holder.DateTime.setVisibility(View.GONE);
        // The header compares this row's day with the previous message's day; row 0 compares
        // against itself and always shows the header.
        int pos = position - 1;
        String date2 = "d";
        if (position != 0) {
            date2 = res.get(pos).getDate();
        } else {
            date2 = res.get(position).getDate();
        }

        String[] arr_date2 = date2.split(" ");
        String compare_date = arr_date2[0];
        if (position != 0) {
            if (!date1.equalsIgnoreCase(compare_date)) {
                holder.DateTime.setText(DataBaseHelper.convert_date_yyyy_MM_dd(date1));
                holder.DateTime.setVisibility(View.VISIBLE);
            } else {
                holder.DateTime.setVisibility(View.GONE);
            }
        } else {
            holder.DateTime.setText(DataBaseHelper.convert_date_yyyy_MM_dd(date1));
            holder.DateTime.setVisibility(View.VISIBLE);
        }


        // For own messages, fileUrl "0" means no file, and then myImage "0" means plain text.
        // Otherwise myImage or fileUrl is passed to LoadImages, and the time is set in every
        // branch.
        if (res.get(position).getFromId().equalsIgnoreCase(myId)) {

            holder.ll_ri.setVisibility(View.VISIBLE); // right LinearLayout is VISIBLE
            holder.ll_left.setVisibility(View.INVISIBLE); // left LinearLayout is INVISIBLE
            if(res.get(position).getFileUrl().equals("0")){
                if(res.get(position).getMyImage().equals("0")) {
                    String msgnew = res.get(position).getMessage();


                    holder.rightName.setVisibility(View.GONE);
                    holder.rightTime.setText(timetext);
                    holder.myMsg.setText(msgnew);
                    holder.rightimage.setVisibility(View.GONE);
                    holder.myMsg.setVisibility(View.VISIBLE);
                }else {
                    holder.myMsg.setVisibility(View.GONE);
                    holder.rightimage.setVisibility(View.VISIBLE);
                    LoadImages(holder.rightimage, res.get(position).getMyImage(),holder.lapR);
                    holder.rightTime.setText(timetext);
                }
            }else{
                holder.rightTime.setText(timetext);
                holder.myMsg.setVisibility(View.GONE);
                holder.rightimage.setVisibility(View.VISIBLE);
                LoadImages(holder.rightimage, res.get(position).getFileUrl(),holder.lapR);
            }
        } else {
            holder.ll_left.setVisibility(View.VISIBLE); // left LinearLayout is VISIBLE
            holder.ll_ri.setVisibility(View.INVISIBLE); // right LinearLayout is INVISIBLE
            if(res.get(position).getFileUrl().equals("0")) {
                String msg = res.get(position).getMessage();
                holder.leftTime.setText(timetext);
                holder.other_msg.setText(msg);
                // The sender's name, prefixed with ~, shows only when toid is "0"; other text
                // messages hide it.
                if (res.get(position).getToid().equals("0")) {
                    holder.leftName.setVisibility(View.VISIBLE);
                    holder.leftName.setText("~" + res.get(position).getNameSender());
                } else {
                    holder.leftName.setVisibility(View.GONE);
                }
                holder.other_msg.setVisibility(View.VISIBLE);
                holder.leftimage.setVisibility(View.GONE);
            }else{
                holder.other_msg.setVisibility(View.GONE);
                holder.leftName.setVisibility(View.GONE);
                holder.leftTime.setText(timetext);
                LoadImages(holder.leftimage, res.get(position).getFileUrl(),holder.lapL);
                holder.leftimage.setVisibility(View.VISIBLE);
            }
        }
        return rowView;

    }


    /**
     * Caches a row's child views so that a recycled row skips findViewById; both message sides
     * exist in every row and are switched on or off by visibility.
     */
    private static class ViewHolder {
        LinearLayout ll_ri, ll_left;
        TextView rightName, leftName, myMsg, other_msg, DateTime, rightTime, leftTime;
        ImageView rightimage, leftimage;
        ProgressBar progressBar_right,progressBar_left;
        LinearLayout lapL,lapR;
    }

    /**
     * Shows the loading layout, then chooses a path by the text after the last dot of the url,
     * compared case-insensitively. With no dot, the whole url counts as the extension, so it takes
     * the document path.
     */
    void LoadImages(final ImageView imag, String url, LinearLayout progressBar) {
        Log.d("insideLoad", ",," + url);
        String ext = url.substring(url.lastIndexOf(".") + 1);
        progressBar.setVisibility(View.VISIBLE);
        if (ext.equalsIgnoreCase("png") || ext.equalsIgnoreCase("jpg") || ext.equalsIgnoreCase("jpeg")) {
            Glide.with(activity)
                    .load(url).listener(new RequestListener<Drawable>() {
                        // Both callbacks hide the loading layout and return false, leaving Glide
                        // to set the image or handle the failure just as it would without a
                        // listener.
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            progressBar.setVisibility(View.GONE);
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            progressBar.setVisibility(View.GONE);
                            return false;
                        }
                    })
                    .into(imag);
        } else {
            // Non-image files show no loading layout. The icon depends on whether a file named
            // after the url's last path segment exists in CuztomiseDownloads under external
            // storage, a folder created here if missing.
            progressBar.setVisibility(View.GONE);

            // documents show a downloaded or a download icon
            int index = url.lastIndexOf('/');
            String fileName = url.substring(index + 1);
            File root = Environment.getExternalStorageDirectory();
            File dir = new File(root.getAbsolutePath() + "/CuztomiseDownloads");
            if (dir.exists() == false) {
                dir.mkdirs();
            }

            try {
                File file = new File(dir, fileName);
                if (file.exists()) {
                    Glide.with(activity)
                            .load(R.drawable.docchat)
                            .into(imag);
                } else {
                    Glide.with(activity)
                            .load(R.drawable.downloadchat)
                            .into(imag);
                }
            } catch (Exception e) {
            }

        }

    }
}
