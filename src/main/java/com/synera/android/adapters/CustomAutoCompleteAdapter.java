package com.synera.android.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;

/**
 * Drop-down of an AutoCompleteTextView whose list could not be loaded: it shows action rows such
 * as "Load Banks List" whatever is typed, and a tap on a row calls the listener (which loads the
 * list again).
 */
public class CustomAutoCompleteAdapter extends ArrayAdapter<String> {

    private OnPermissionClickListener mOnPermissionClickListener;

    public CustomAutoCompleteAdapter(Context context, String[] items) {
        super(context, android.R.layout.simple_spinner_dropdown_item, items);
    }

    public void setOnPermissionClickListener(OnPermissionClickListener onPermissionClickListener) {
        mOnPermissionClickListener = onPermissionClickListener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnPermissionClickListener != null)
                    mOnPermissionClickListener.onPermissionClicked();
            }
        });
        return view;
    }

    /**
     * Typed text never hides the action rows.
     */
    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                results.count = getCount();
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                notifyDataSetChanged();
            }
        };
    }

    public interface OnPermissionClickListener {
        void onPermissionClicked();
    }
}
