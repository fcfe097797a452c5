/*
 * RecyclerView adapter that shows each string of the given array as one adap_tags row. The array
 * is kept by reference, and its length is the item count.
 */
package com.tallevex.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tallevex.tv.R;

public class tags_adapter extends RecyclerView.Adapter<tags_adapter.MyViewHolder> {
    private String[] mDataset;

    public static class MyViewHolder extends RecyclerView.ViewHolder {
        public View view_;

        public MyViewHolder(View v) {
            super(v);
            view_ = v;
        }
    }

    public tags_adapter(String[] myDataset) {
        mDataset = myDataset;
    }


    @Override
    public tags_adapter.MyViewHolder onCreateViewHolder(ViewGroup parent,
                                                            int viewType) {

        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adap_tags, parent, false);
        tags_adapter.MyViewHolder vh = new tags_adapter.MyViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(tags_adapter.MyViewHolder holder, final int position) {
        // The tag TextView is looked up again on every bind because the holder only keeps the root
        // view.
        TextView tags = holder.view_.findViewById(R.id.tags);
        tags.setText(mDataset[position]);
    }

    @Override
    public int getItemCount() {
        // Each entry is one row, so an empty array shows no rows.
        return mDataset.length;
    }
}
