/*
 * Lists DoctorToDo entries in a RecyclerView, one row per entry with name, city, an optional
 * status text and an optional update button. The constructor's flags set visibility:
 * fromClientConversion is read once when each holder is created, while showUpdateRx is read on
 * every bind. Status text is looked up in hashMap_data by the row's client id. A tap on the button
 * checks the network, then packs the row's fields into extras and starts CloseVisitNew through the
 * given fragment with request code 101, so that fragment receives the result.
 */
package com.adapter;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.galdavik.ConnectionDetector;
import com.galdavik.DataBaseHelper;
import com.galdavik.DoctorToDo;
import com.galdavik.R;

import java.util.ArrayList;
import java.util.HashMap;

public class ClientProductConversionAdapter extends RecyclerView.Adapter<ClientProductConversionAdapter.custome> {

    Activity mContext;
    boolean showUpdateRx ;
    ArrayList<DoctorToDo> arrayList;
    Fragment fragment;
    boolean fromClientConversion ;
    /**
     * Maps client id to the status text shown in each row. It may be null, and then binding leaves
     * the status text untouched.
     */
    HashMap<String, String> hashMap_data;
    public ClientProductConversionAdapter(ArrayList<DoctorToDo> arrayList, Activity mContext, boolean showUpdateRx, Fragment fragment, boolean fromClientConversion, HashMap<String, String> hashMap_data) {
        this.mContext = mContext;
        this.arrayList = arrayList;
        this.showUpdateRx = showUpdateRx;
        this.fragment = fragment;
        this.fromClientConversion =fromClientConversion;
        this.hashMap_data = hashMap_data;
    }
    @Override
    public custome onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with a null parent drops the root layout params from the XML, so explicit
        // full-width, wrap-height params are set before the holder is built.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.conversion_updaterx_layout, null);
        RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        view.setLayoutParams(lp);
        return new custome(view);
    }

    @Override
    public void onBindViewHolder(custome holder, int position) {

        holder.name.setText(arrayList.get(position).getName());
        holder.location.setText(arrayList.get(position).getCity());
        if(showUpdateRx){
            holder.updaterx.setVisibility(View.VISIBLE);

        }else
            holder.updaterx.setVisibility(View.GONE);


        if(hashMap_data != null){
            // A client id with no entry yields null, which TextView shows as empty text.
            holder.status.setText(hashMap_data.get(arrayList.get(position).getClient_id()));
        }
    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    class custome extends RecyclerView.ViewHolder {

        TextView name, location, status;
        Button updaterx;


        public custome(View itemView) {
            super(itemView);

            updaterx = itemView.findViewById(R.id.updaterx);
            name = itemView.findViewById(R.id.name);
            status = itemView.findViewById(R.id.status);
            location = itemView.findViewById(R.id.location);

            // Visibility is fixed here rather than in bind, since this flag is the same for every
            // row of the adapter.
            if(fromClientConversion){
                status.setVisibility(View.VISIBLE);

            }else
                status.setVisibility(View.GONE);

            updaterx.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Without a network connection the launch stops after the message call, so no
                    // activity is started.
                    if(!ConnectionDetector.checkNetworkStatus(mContext)){
                        DataBaseHelper.open_alert_dialog(mContext,"","Please connect your internet to continue to Update Rx.");
                        return;
                    }
                    Intent closeVisit = new Intent(mContext, CloseVisitNew.class);
                    closeVisit.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    closeVisit.putExtra("detail", "");
                    closeVisit.putExtra("WoID",  "0");
                    // getAdapterPosition is read at click time, so the extras come from the row's
                    // current item even after earlier rows have been inserted or removed.
                    closeVisit.putExtra("Client_id", arrayList.get(getAdapterPosition()).getClient_id());
                    closeVisit.putExtra("order",  "0");
                    closeVisit.putExtra("TableName", "");
                    closeVisit.putExtra("name", arrayList.get(getAdapterPosition()).getName());
                    closeVisit.putExtra("prescribed", arrayList.get(getAdapterPosition()).getDrug_prescribed_json());
                    closeVisit.putExtra("promoted", "");
                    closeVisit.putExtra("top5",arrayList.get(getAdapterPosition()).getTop5());
                    closeVisit.putExtra("drug_frequency", arrayList.get(getAdapterPosition()).getDrug_frequency());
                    closeVisit.putExtra("is_promote_available", false );
                    closeVisit.putExtra("typeofuser",arrayList.get(getAdapterPosition()).getDoc_type() );
                    closeVisit.putExtra("typeofuserid",arrayList.get(getAdapterPosition()).getDoc_type_id() );
                    closeVisit.putExtra("from_code",101);
                    Log.d("AlreadyPrescribedDrugs",""+arrayList.get(getAdapterPosition()).getDrug_prescribed_json());
                    // Started from the fragment rather than mContext, so the fragment's
                    // onActivityResult receives request code 101.
                    fragment.startActivityForResult(closeVisit, 101);

                }
            });
        }
    }
}
