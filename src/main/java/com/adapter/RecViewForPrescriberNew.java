/*
 * Binds a list of DrugToDo rows to a RecyclerView. Each row shows a drug name, an optional
 * category label and two image toggles: one marks the drug as prescribed, the other puts it in a
 * top-five list. Marking a row prescribed goes through a category dialog, and adding it to the top
 * five goes through a rank dialog offering Rank 1 to Rank 5; both write straight into the row
 * objects. All rows share two pieces of adapter state, the list of taken rank labels and a running
 * top-five count capped at 5, and each path that sets or clears a row's top-five flag updates
 * both. Whether the row views respond to taps follows the editable flag at the time the row is
 * bound.
 */
package com.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.Stockist.DrugToDo;
import com.Stockist.Helperfunctions;
import com.galdavik.R;

import java.util.ArrayList;

public class RecViewForPrescriberNew  extends RecyclerView.Adapter<RecViewForPrescriberNew.CustomeView>{

    /**
     * Backing rows, edited in place by the click handlers and dialogs rather than copied.
     */
    ArrayList<DrugToDo> drugToDos;

    /**
     * Rank labels already in use, such as "Rank 2". The rank dialog hides these, and a label is
     * removed again whenever its row leaves the top five.
     */
    ArrayList<String> selectedRanks=new ArrayList<>();
    Activity activity;
    /**
     * Read only in onBindViewHolder, so a change through setEditable reaches a row only when that
     * row is bound again.
     */
    boolean is_editable;
    /**
     * Number of rows currently flagged top five. The checkbox handler refuses new entries once
     * this reaches 5.
     */
    int is_checked_count=0;
    /**
     * Word shown after "Select " in the category dialog header; it stays "Category" unless
     * preferences supply another.
     */
    String term = "Category";

    public RecViewForPrescriberNew(Activity activity, ArrayList<DrugToDo> drugToDos) {
        this.drugToDos = drugToDos;
        this.activity =activity;
        is_checked_count= 0;
        // Runs after activity is assigned, because getSessionData reads preferences through it.
        getSessionData();
        // Replaces the zero set just above with the first row's top count; an empty list leaves it
        // at 0.
        setCheckCount();
        // Every prescribed row's rank is taken from the start, also for rows not shown yet.
        for (DrugToDo drugToDo : drugToDos) {
            if (drugToDo.getIsPrescribed() && !selectedRanks.contains(drugToDo.getRank())) {
                selectedRanks.add(drugToDo.getRank());
            }
        }
    }

    public void setEditable(boolean is_editable)
    {
        this.is_editable = is_editable;
    }

    void setCheckCount(){
        if (drugToDos != null && !drugToDos.isEmpty()) {
            // The starting count is taken from the first row only, not counted over all rows.
            is_checked_count = drugToDos.get(0).getTopCount();
            Log.d("setCheckCount", ""+is_checked_count);

        }
    }

    private void getSessionData() {
        SharedPreferences prefs = activity.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        // The "Product Frequency" value is read only when a "dbname" entry exists; otherwise term
        // keeps its default.
        if (prefs.contains("dbname")) {
            term = prefs.getString("Product Frequency", "Category");
        }
    }

    /**
     * Swaps the list without notifying the view and without rebuilding selectedRanks or
     * is_checked_count, so both keep the values built from the earlier list.
     */
    public void setArr(ArrayList<DrugToDo> drugToDos)
    {
        this.drugToDos =  drugToDos;
    }

    @NonNull
    @Override
    public CustomeView onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflating with a null parent drops the layout's own size params, so full width and
        // wrap-content height are set explicitly on the next lines.
        View layout = LayoutInflater.from(parent.getContext()).inflate(R.layout.prescribed_items_layout,null);
        RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
        layout.setLayoutParams(lp);
        return new CustomeView(layout);
    }

    @Override
    public void onBindViewHolder(@NonNull CustomeView holder, int position) {
        holder.product.setText(drugToDos.get(position).getDrugName());
        // Both images are set in every branch because holders are reused, and a recycled view
        // would otherwise keep the previous row's state.
        if(drugToDos.get(position).getIsPrescribed()) {
            holder.toggleButton1.setImageDrawable(activity.getResources().getDrawable(R.drawable.check_box_fill));
        }
        else {
            holder.toggleButton1.setImageDrawable(activity.getResources().getDrawable(R.drawable.check_box));
        }

        if (drugToDos.get(position).getIsTopFive()){
            holder.checkbox.setImageDrawable(activity.getResources().getDrawable(R.drawable.check_box_fill));
        }
        else {
            holder.checkbox.setImageDrawable(activity.getResources().getDrawable(R.drawable.check_box));
        }

        // A bound prescribed row's rank is also added to the taken-rank set used by the rank
        // dialog.
        if (drugToDos.get(position).getIsPrescribed()){
            if (!selectedRanks.contains(drugToDos.get(position).getRank())) {
                selectedRanks.add(drugToDos.get(position).getRank());

            }
        }

        // A category of "0" means none chosen: the label is emptied and removed from layout. For
        // example, "Once" is shown, while "0" hides the label.
        if (!drugToDos.get(position).getCategory().equalsIgnoreCase("0")){
            holder.product_category.setText(drugToDos.get(position).getCategory());
            holder.product_category.setVisibility(View.VISIBLE);
        }else {
            holder.product_category.setText("");
            holder.product_category.setVisibility(View.GONE);
        }

        holder.toggleButton1.setClickable(is_editable);
        holder.checkbox.setClickable(is_editable);
        holder.product_category.setClickable(is_editable);
    }

    @Override
    public int getItemCount() {
        return drugToDos.size();
    }

    public class CustomeView extends RecyclerView.ViewHolder{

        ImageView toggleButton1,checkbox;
        TextView product,product_category;

        public CustomeView(@NonNull View itemView) {
            super(itemView);

            toggleButton1 = itemView.findViewById(R.id.toggleButton1);
            checkbox = itemView.findViewById(R.id.checkbox);
            product = itemView.findViewById(R.id.product);
            product_category = itemView.findViewById(R.id.product_category);

            // This handler opens the category dialog only when the row is unprescribed and has
            // category "0". An unprescribed row that still has some other category does nothing
            // here.
            toggleButton1.setOnClickListener(v -> {
                Log.d("toggleButton1","Clicked "+is_checked_count);
                if (!drugToDos.get(getAdapterPosition()).getIsPrescribed()){
                    if (drugToDos.get(getAdapterPosition()).getCategory().equalsIgnoreCase("0")){
                        // The box is filled before a category is chosen; the dialog's cancel
                        // button turns it back to empty.
                        toggleButton1.setImageDrawable(activity.getResources().getDrawable(R.drawable.check_box_fill));
                        openPopUp(getAdapterPosition(),toggleButton1,checkbox,product_category);
                    }
                }
                // The dialog does not block, so a row that just opened it is still unprescribed
                // here and is not reverted. Only a row that was already prescribed is cleared: its
                // category goes to "0", and if it was top five its rank is released and the count
                // drops.
                if (drugToDos.get(getAdapterPosition()).getIsPrescribed()){
                    drugToDos.get(getAdapterPosition()).setIsPrescribed(false);
                    drugToDos.get(getAdapterPosition()).setCategory("0");
                    product_category.setText("");
                    product_category.setVisibility(View.GONE);
                    if (drugToDos.get(getAdapterPosition()).getIsTopFive()){
                        checkbox.setImageDrawable(activity.getResources().getDrawable(R.drawable.check_box));
                        drugToDos.get(getAdapterPosition()).setIsTopFive(false);
                        selectedRanks.remove(drugToDos.get(getAdapterPosition()).getRank());
                        drugToDos.get(getAdapterPosition()).setRank("0");
                        is_checked_count--;
                    }
                    toggleButton1.setImageDrawable(activity.getResources().getDrawable(R.drawable.check_box));
                }

            });

            checkbox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!drugToDos.get(getAdapterPosition()).getIsTopFive()){
                        // Limit check. With the count at 5, any unflagged row gets a toast,
                        // whether or not it is prescribed.
                        if (is_checked_count >= 5){
                            Toast.makeText(activity,"Top 5 already selected",Toast.LENGTH_LONG).show();
                        }else {
                            // A row must be prescribed before it can be ranked. The rank dialog is
                            // opened with check true, so on OK the row stays prescribed and
                            // becomes top five.
                            if(drugToDos.get(getAdapterPosition()).getIsPrescribed()) {
                                checkbox.setImageDrawable(activity.getResources().getDrawable(R.drawable.check_box_fill));
                                openPopUpRank(getAdapterPosition(),toggleButton1,true,checkbox);
                            }else {
                                Helperfunctions.open_alert_dialog(activity,"","Please select 'Is Prescribing' first to add product in Top 5");
                            }
                        }
                    }else {
                        // The outer else already means the row is top five, so this test always
                        // passes. Unchecking releases the rank label, sets the rank to "0" and
                        // lowers the count by one.
                        if (drugToDos.get(getAdapterPosition()).getIsTopFive()){
                            checkbox.setImageDrawable(activity.getResources().getDrawable(R.drawable.check_box));
                            drugToDos.get(getAdapterPosition()).setIsTopFive(false);
                            selectedRanks.remove(drugToDos.get(getAdapterPosition()).getRank());
                            drugToDos.get(getAdapterPosition()).setRank("0");
                            is_checked_count--;
                        }
                    }
                }
            });
        }

        /**
         * Builds a new rank dialog on each call. adapterPosition is captured when the dialog opens
         * and used when OK is pressed.
         */
        private void openPopUpRank(int adapterPosition, ImageView toggleButton1, boolean check,ImageView checkbox) {
            Dialog dialog = new Dialog(activity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.product_rank_layout);
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            dialog.show();
            // With cancelable off, the back key and outside taps do not close the dialog; only OK
            // with a rank chosen, or Cancel, dismiss it.
            dialog.setCancelable(false);
            Button ok = dialog.findViewById(R.id.ok);
            Button cancel = dialog.findViewById(R.id.cancel);
            RadioGroup rg = dialog.findViewById(R.id.feedRadio);
            RadioButton rank1 = dialog.findViewById(R.id.rank1);
            RadioButton rank2 = dialog.findViewById(R.id.rank2);
            RadioButton rank3 = dialog.findViewById(R.id.rank3);
            RadioButton rank4 = dialog.findViewById(R.id.rank4);
            RadioButton rank5 = dialog.findViewById(R.id.rank5);

            rank1.setChecked(false);
            rank2.setChecked(false);
            rank3.setChecked(false);
            rank4.setChecked(false);
            rank5.setChecked(false);

            // Hide ranks that are already taken by other products
            if (selectedRanks.contains("Rank 1")){
                rank1.setVisibility(View.GONE);
            }
            if (selectedRanks.contains("Rank 2")){
                Log.d("selectedRanksIn","ffff");
                rank2.setVisibility(View.GONE);
            }
            if (selectedRanks.contains("Rank 3")){
                rank3.setVisibility(View.GONE);
            }
            if (selectedRanks.contains("Rank 4")){
                rank4.setVisibility(View.GONE);
            }
            if (selectedRanks.contains("Rank 5")){
                rank5.setVisibility(View.GONE);
            }

            ok.setOnClickListener(v -> {
                if (rank1.isChecked() || rank2.isChecked() || rank3.isChecked() || rank4.isChecked() || rank5.isChecked() ){
                    dialog.dismiss();
                    RadioButton rbsl = rg.findViewById(rg.getCheckedRadioButtonId());
                    // The rank stored is the visible text of the chosen radio button, which is
                    // also the label later removed from selectedRanks.
                    drugToDos.get(adapterPosition).setRank(rbsl.getText().toString());
                    if (!selectedRanks.contains(rbsl.getText().toString())){
                        selectedRanks.add(rbsl.getText().toString()+"");
                        Log.d("selectedRanks",rbsl.getText().toString()+"Rak "+selectedRanks.size());
                    }

                    // The count rises only if the row was not already top five, so a row is never
                    // counted twice. Example: count 4, choose "Rank 3", count becomes 5, and the
                    // next checkbox tap on another row shows the toast.
                    if (!drugToDos.get(adapterPosition).getIsTopFive()){
                        is_checked_count++;
                    }
                    drugToDos.get(adapterPosition).setIsTopFive(check);
                    // check also sets the prescribed flag, and the toggle image on the next lines
                    // is redrawn to match.
                    drugToDos.get(adapterPosition).setIsPrescribed(check);
                    if(check) {
                        toggleButton1.setImageDrawable(activity.getResources().getDrawable(R.drawable.check_box_fill));
                    }else {
                        toggleButton1.setImageDrawable(activity.getResources().getDrawable(R.drawable.check_box));
                    }
                    Log.d("is_checked_count",""+is_checked_count);
                }
                else {
                    Helperfunctions.open_alert_dialog(activity,"","Please select at least one rank.");
                }
            });

            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    // Only the image is reset on cancel; no row field changed before OK, so
                    // nothing else needs undoing.
                    checkbox.setImageDrawable(activity.getResources().getDrawable(R.drawable.check_box));
                }
            });

        }

        /**
         * Category dialog for an unprescribed row. Confirming sets the category and marks the row
         * prescribed; cancelling leaves the row unprescribed.
         */
        private void openPopUp(int adapterPosition, ImageView toggleButton1,ImageView checkbox,TextView product_category) {
            Dialog dialog = new Dialog(activity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.prescribe_categories_layout);
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            dialog.show();
            dialog.setCancelable(false);
            Button ok = dialog.findViewById(R.id.ok);
            Button cancel = dialog.findViewById(R.id.cancel);
            RadioGroup rg = dialog.findViewById(R.id.feedRadio);
            RadioButton consistent = dialog.findViewById(R.id.Consistent);
            RadioButton onoff = dialog.findViewById(R.id.onoff);
            RadioButton once = dialog.findViewById(R.id.Once);
            TextView header = dialog.findViewById(R.id.header);
            header.setText("Select "+term);

            // Preselects the radio button whose category text matches, ignoring case. An unmatched
            // category leaves nothing selected.
            if (!drugToDos.get(adapterPosition).getCategory().equalsIgnoreCase("0")){
                if (drugToDos.get(adapterPosition).getCategory().equalsIgnoreCase("Consistent")){
                    consistent.setChecked(true);
                }
                if (drugToDos.get(adapterPosition).getCategory().equalsIgnoreCase("On & Off")){
                    onoff.setChecked(true);
                }
                if (drugToDos.get(adapterPosition).getCategory().equalsIgnoreCase("Once")){
                    once.setChecked(true);
                }
            }

            ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int selectedId = rg.getCheckedRadioButtonId();

                    // -1 is the RadioGroup's value when nothing is chosen. OK then does nothing
                    // and the non-cancelable dialog stays open until a choice is made or Cancel is
                    // pressed.
                    if (selectedId != -1) {
                        RadioButton radioButton = dialog.findViewById(selectedId);
                        // The category saved is the chosen button's label, and the row label below
                        // shows the same text.
                        drugToDos.get(adapterPosition).setCategory(radioButton.getText().toString());
                        product_category.setText(drugToDos.get(adapterPosition).getCategory());
                        product_category.setVisibility(View.VISIBLE);
                        drugToDos.get(adapterPosition).setIsPrescribed(true);
                        toggleButton1.setImageDrawable(activity.getResources().getDrawable(R.drawable.check_box_fill));
                        dialog.dismiss();
                    }
                }
            });

            cancel.setOnClickListener(view -> {
                dialog.dismiss();
                toggleButton1.setImageDrawable(activity.getResources().getDrawable(R.drawable.check_box));
                // A row still flagged top five when the category dialog is cancelled has its rank
                // label freed, its rank set to "0" and the count lowered, just like the other
                // unchecking paths.
                if (drugToDos.get(adapterPosition).getIsTopFive()){
                    checkbox.setImageDrawable(activity.getResources().getDrawable(R.drawable.check_box));
                    drugToDos.get(adapterPosition).setIsTopFive(false);
                    selectedRanks.remove(drugToDos.get(adapterPosition).getRank());
                    drugToDos.get(adapterPosition).setRank("0");
                    is_checked_count--;
                }

            });

        }
    }
}
