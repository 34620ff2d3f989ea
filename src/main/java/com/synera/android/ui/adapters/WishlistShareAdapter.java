/*
 * Shows each share string as one text row in an AdapterView. Rows come straight from the list
 * passed in, which is held by reference, so its size sets the row count.
 */
package com.synera.android.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.synera.android.R;

import java.util.ArrayList;

public class WishlistShareAdapter extends BaseAdapter {

    private final String TAG = WishlistShareAdapter.class.getSimpleName();

    ArrayList<String> shareStrings;
    Context mContext;

    public WishlistShareAdapter(ArrayList<String> shareStrings, Context mContext) {
        this.shareStrings = shareStrings;
        this.mContext = mContext;
    }

    @Override
    public int getCount() {
        return shareStrings.size();
    }

    @Override
    public Object getItem(int position) {
        return shareStrings.get(position);
    }

    /**
     * Every row reports id 0, so ids do not tell rows apart.
     */
    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Inflates only when no recycled view is offered; a recycled row is reused and just gets
        // new text.
        if (convertView == null) {
            LayoutInflater mInflater = (LayoutInflater)
                    mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = mInflater.inflate(R.layout.list_item_reasons, parent, false);
        }

        String shareString = (String) getItem(position);

        // The cast assumes the row layout's root is a TextView. If it fails, the error is logged
        // and the row is returned without new text.
        try {
            ((TextView) convertView).setText(shareString);
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(new Throwable(TAG + " \n" + e.toString()));
        }

        return convertView;
    }

}
