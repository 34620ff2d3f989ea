/*
 * Adapts a JSONArray of bank names into a list of single-text rows built from the
 * list_item_reasons layout. getView fetches each entry through getItem and writes it into the row.
 * Failures in either step are printed and sent to Crashlytics with the whole array attached.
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

import org.json.JSONArray;

public class BankNamesAdapter extends BaseAdapter{

    private final String TAG = BankNamesAdapter.class.getSimpleName();
    Context mContext;
    JSONArray mBanks;

    public BankNamesAdapter(Context mContext, JSONArray mBanks) {
        this.mContext = mContext;
        this.mBanks = mBanks;
    }

    @Override
    public int getCount() {
        return mBanks.length();
    }

    @Override
    public Object getItem(int position) {
        Object object = null;
        try{
            // An index outside the array or a failed lookup leaves object null, and getView then
            // passes that null to setText.
            object = mBanks.get(position);
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(new Throwable(TAG + " " + mBanks + "\n" + e.toString()));
        }

        return object;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        View newView = view;

        // Reuses the recycled row when one is given and inflates only when none exists.
        if(view == null){
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            newView = inflater.inflate(R.layout.list_item_reasons, parent, false);
        }
        // Each entry is expected to be a JSON string; any other type fails this cast.
        String reason = (String)getItem(position);
        try {
            // The inflated row layout is itself a TextView
            ((TextView) newView).setText(reason);
        }catch (Exception e){
            e.printStackTrace();
            Crashlytics.logException(new Throwable(TAG +" "+ mBanks +"\n"+ e.toString()));
        }
        return newView;
    }

}
