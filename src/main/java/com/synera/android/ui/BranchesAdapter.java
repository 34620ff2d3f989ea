/*
 * Supplies list rows from a JSON array of branch names, one row per array element, reusing a
 * recycled row when the list passes one in and otherwise inflating list_item_reasons. Failures
 * while reading an element or setting its text are printed and reported to Crashlytics with the
 * whole array attached, instead of being thrown to the list.
 */
package com.synera.android.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.synera.android.R;

import org.json.JSONArray;

public class BranchesAdapter extends BaseAdapter {

    Context mContext;

    private final JSONArray mBranches;

    private final String TAG = BranchesAdapter.class.getSimpleName();

    public BranchesAdapter(Context mContext, JSONArray mBranches) {
        this.mContext = mContext;
        this.mBranches = mBranches;

    }

    @Override
    public int getCount() {
        return mBranches.length();
    }

    @Override
    public Object getItem(int position) {
        try {
            // An index outside the array or a lookup error makes this return null, which getView
            // then shows as the row's text.
            return mBranches.get(position);
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(new Throwable(TAG + " " + mBranches + "\n" + e.toString()));
            return null;
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.list_item_reasons, parent, false);
        }
        String branchName = (String) getItem(position);
        // The inflated row itself is cast to TextView, so the row layout's root must be a
        // TextView.
        try {
            ((TextView) view).setText(branchName);

        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(new Throwable(TAG + " " + mBranches + "\n" + e.toString()));
        }
        return view;
    }

}
