package com.synera.android.ui.fragments;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import com.crashlytics.android.Crashlytics;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Single-choice list of a listing's sort options. The options come from the sorts JSON
 * ({"key":..,"name":..,"list":[{"id":1,"name":"Popularity"},..]}); the tapped option's id goes to
 * the listener, which dismisses the dialog and reloads with "&lt;key&gt;=&lt;id&gt;".
 */
public class SortDialogFragment extends DialogFragment {

    private static final String TAG = SortDialogFragment.class.getSimpleName();
    private SortOptionClickListener mSortOptionClickListener;

    /**
     * @param selectedId id of the sort applied last (0 for none), shown as checked.
     */
    public static SortDialogFragment newInstance(String sortsJson, SortOptionClickListener listener, int selectedId) {
        SortDialogFragment fragment = new SortDialogFragment();
        Bundle args = new Bundle();
        args.putString("sorts", sortsJson);
        args.putInt("selectedId", selectedId);
        fragment.setArguments(args);
        fragment.mSortOptionClickListener = listener;
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String title = "Sort by";
        int checked = -1;
        JSONArray list = null;
        try {
            JSONObject sorts = new JSONObject(getArguments().getString("sorts"));
            title = sorts.optString("name", title);
            list = sorts.optJSONArray("list");
        } catch (Exception e) {
            Crashlytics.logException(new Throwable(TAG + " Sorts parsing issue\n" + e.toString()));
        }
        int size = list == null ? 0 : list.length();
        String[] names = new String[size];
        final int[] ids = new int[size];
        for (int i = 0; i < size; i++) {
            JSONObject option = list.optJSONObject(i);
            names[i] = option == null ? "" : option.optString("name");
            ids[i] = option == null ? i : option.optInt("id", i);
            if (ids[i] == getArguments().getInt("selectedId")) {
                checked = i;
            }
        }
        return new AlertDialog.Builder(getActivity())
                .setTitle(title)
                .setSingleChoiceItems(names, checked, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (mSortOptionClickListener != null) {
                            mSortOptionClickListener.onSortOptionClicked(ids[which]);
                        } else {
                            // The listener is lost when the dialog is recreated; the tap then only closes it.
                            dismiss();
                        }
                    }
                })
                .create();
    }

    public interface SortOptionClickListener {
        void onSortOptionClicked(int id);
    }
}
