/*
 * Supplies list rows for a fixed list of add-on option values, one text row per value showing its
 * getPName text. Rows are reused through a ViewHolder stored in each row's tag, so inflation and
 * the view lookup happen only when a new row is built.
 */
package com.synera.android.ui.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.synera.android.R;
import com.synera.android.models.productDetail.AddonOptionValue;

import java.util.List;

public class AddonChildAdapter extends BaseAdapter {
    /**
     * Held by reference and read on every getCount and getView call.
     */
    private List<AddonOptionValue> mAddonOptionValues;

    public AddonChildAdapter(List<AddonOptionValue> addonOptionValues) {
        this.mAddonOptionValues = addonOptionValues;
    }

    public int getCount() {
        return this.mAddonOptionValues.size();
    }

    /**
     * Returns the position boxed as an Integer, not the option value, so callers must index the
     * list themselves.
     */
    public Object getItem(int i) {
        return Integer.valueOf(i);
    }

    public long getItemId(int i) {
        return (long) i;
    }

    public View getView(int i, View view, ViewGroup viewGroup) {
        View rowView;
        AddonOptionValue addonOptionValue = this.mAddonOptionValues.get(i);
        ViewHolder viewHolder;
        // A null view means there is no row to reuse, so one is inflated and its holder cached in
        // the tag; otherwise the holder stored earlier comes back from that tag.
        if (view == null) {
            rowView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.stitching_spiner_layout, viewGroup, false);
            viewHolder = new ViewHolder();
            viewHolder.addonTextView = (TextView) rowView.findViewById(R.id.addtextView);
            rowView.setTag(viewHolder);
        } else {
            rowView = view;
            viewHolder = (ViewHolder) view.getTag();
        }
        viewHolder.addonTextView.setText(addonOptionValue.getPName());
        return rowView;
    }

    public static class ViewHolder {
        public TextView addonTextView;
    }
}
