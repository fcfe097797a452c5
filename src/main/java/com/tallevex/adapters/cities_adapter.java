package com.tallevex.adapters;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tallevex.tv.R;
import com.tallevex.tv.RadioActivity;

/**
 * Lists city names, each with a checkbox. Checking one filters radio by that city's id and
 * dismisses the dialog. names, ids and dialog are static, so every holder uses the data of the last
 * adapter built.
 */
public class cities_adapter extends RecyclerView.Adapter<cities_adapter.MyViewHolder> {
    public static String[] names, ids;
    private Context conn;
    public static Dialog dialog;


    public cities_adapter(Context context, String[] c_name, String[] id_cate, Dialog dia) {
        conn = context;
        names = c_name;
        ids = id_cate;
        dialog = dia;

    }


    // Create new views (invoked by the layout manager)
    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adap_select_categorias, parent, false);

        return new MyViewHolder(v);
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        TextView ct_name = holder.view_.findViewById(R.id.c_name);
        ct_name.setText(names[position]);
        CheckBox chk = holder.view_.findViewById(R.id.checkBox);
        // The tag holds the bound position, and the checkbox listener uses it to index ids.
        chk.setTag(position);
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return names.length;
    }

    // Provide a reference to the views for each data item
    // Complex data items may need more than one view per item, and
    // you provide access to all the views for a data item in a view holder
    public static class MyViewHolder extends RecyclerView.ViewHolder {
        public View view_;

        public MyViewHolder(View v) {
            super(v);
            view_ = v;


            CheckBox chk = v.findViewById(R.id.checkBox);
            chk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Only checking a box acts. Unchecking does nothing.
                    if (isChecked) {
                        int position = (int) buttonView.getTag();
                        Log.d("REDM", "Position" + Integer.toString(position));
                        RadioActivity radioActivity = new RadioActivity();
                        // names and ids must be parallel arrays, because the shown name and the
                        // filtered id share this position.
                        radioActivity.filterByCity(ids[position]);
                        dialog.dismiss();
                    }
                }
            });

        }
    }


}
