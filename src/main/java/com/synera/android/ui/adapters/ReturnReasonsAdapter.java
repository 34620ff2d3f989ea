/*
 * Feeds a JSONArray of reason strings to an AdapterView, one TextView row per entry. getView
 * reuses or inflates a row, fetches the entry through getItem and sets it as the text. Errors in
 * the lookup and in the text step are reported to Crashlytics instead of being thrown, and the
 * count follows the array's length.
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

/**
 * Adapter for Return reasons.
 */
public class ReturnReasonsAdapter extends BaseAdapter{

    /**
     * Held by reference, so the count and the items read the array live.
     */
    JSONArray mReasons;
    Context mContext;
    private final String TAG = ReturnReasonsAdapter.class.getSimpleName();

    public ReturnReasonsAdapter(Context context, JSONArray reasons){
        mContext = context;
        mReasons = reasons;
    }

    @Override
    public int getCount() {
        return mReasons.length();
    }

    @Override
    public Object getItem(int i) {
        try {
            // JSONArray.get throws JSONException for an index with no value; that case is reported
            // and null is returned.
            return mReasons.get(i);
        } catch (Exception e){
            e.printStackTrace();
            Throwable throwable = new Throwable(TAG+" "+mReasons+"\n"+e.toString());
            Crashlytics.logException(throwable);
        }
        return null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as is, and only a missing one is inflated.
        if(convertView == null){
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService
                    (Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.list_item_reasons, parent, false);
        }

        String reason = (String) getItem(position);

        try {
            // The inflated layout's root view must itself be the TextView; otherwise the cast
            // fails and is only reported.
            TextView reasonView = (TextView) convertView;
            reasonView.setText(reason);
        } catch (Exception e){
            e.printStackTrace();
            Throwable throwable = new Throwable(TAG+" "+mReasons+"\n"+e.toString());
            Crashlytics.logException(throwable);
        }

        return convertView;
    }
}
