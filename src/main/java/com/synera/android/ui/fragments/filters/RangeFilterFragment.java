/*
 * Shows one range filter's entries as a single-choice list whose selection can also be cleared.
 * The filter and the currency symbol come from the arguments. An entry without a name gets a label
 * built from its bounds, and the entry saved as selected starts checked. mCheckedPosition tracks
 * the checked row between taps. A tap sets each entry's selected flag so that at most one is true,
 * updates the row, and passes the tapped entry to the host.
 */
package com.synera.android.ui.fragments.filters;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.synera.android.R;
import com.synera.android.Utils.Utils;
import com.synera.android.managers.EventManager;
import com.synera.android.models.searchResults.List;
import com.synera.android.models.searchResults.RangeFilter;
import com.synera.android.ui.activities.FiltersColumnActivity;

import java.util.ArrayList;

/**
 * Single-choice list of one range filter (argument "rangeFilter", RangeFilter JSON, plus the
 * currency arguments). Tapping an entry selects it, tapping the selected one clears it; the entry
 * goes with its position to FiltersColumnActivity.setRangeFilters, which deselects the others.
 */
public class RangeFilterFragment extends Fragment {

    private ListView mListView;
    /**
     * INVALID_POSITION (-1) means that no entry is selected.
     */
    private int mCheckedPosition = ListView.INVALID_POSITION;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_range_filter, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle args = getArguments();
        RangeFilter rangeFilter = new Gson().fromJson(args.getString("rangeFilter"), RangeFilter.class);
        // Resolves one display symbol from the three currency arguments; it is used only for
        // labels built from bounds.
        String symbol = Utils.getCurrencySymbol(args.getString("KEY_HEX_VALUE"), args.getString("STR_CURRENCY_SYMBOL"),
                args.getString("CURRENCY_SYMBOL"));
        // A filter without a list shows an empty list.
        final java.util.List<List> entries = rangeFilter.getList() != null ? rangeFilter.getList() : new ArrayList<List>();
        java.util.List<String> names = new ArrayList<>();
        for (int i = 0; i < entries.size(); i++) {
            List entry = entries.get(i);
            // An entry without a name is shown from its bounds, e.g. "Rs 500 - Rs 1000".
            names.add(!TextUtils.isEmpty(entry.getName()) || entry.getValues() == null ? entry.getName()
                    : symbol + " " + entry.getValues().getMin() + " - " + symbol + " " + entry.getValues().getMax());
            // When several entries are saved as selected, the last one is checked.
            if (Boolean.TRUE.equals(entry.getSelected())) {
                mCheckedPosition = i;
            }
        }
        mListView = (ListView) view.findViewById(R.id.rangeFilterListView);
        mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        mListView.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_single_choice, names));
        mListView.setItemChecked(mCheckedPosition, true);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                // Trace: with row 2 checked, tapping row 2 gives select=false, so every entry is
                // cleared and mCheckedPosition becomes -1. Tapping row 3 instead gives
                // select=true, so only entry 3 is selected and becomes the checked row.
                boolean select = position != mCheckedPosition;
                for (int i = 0; i < entries.size(); i++) {
                    entries.get(i).setSelected(select && i == position);
                }
                mCheckedPosition = select ? position : ListView.INVALID_POSITION;
                // Set explicitly, because single-choice mode would otherwise leave a re-tapped row
                // checked.
                mListView.setItemChecked(position, select);
                // The tapped entry goes to the host whether it was selected or cleared; its
                // selected flag shows which.
                if (getActivity() instanceof FiltersColumnActivity) {
                    ((FiltersColumnActivity) getActivity()).setRangeFilters(entries.get(position), position);
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        EventManager.tagAppFlow("Range Filter Screen");
    }
}
