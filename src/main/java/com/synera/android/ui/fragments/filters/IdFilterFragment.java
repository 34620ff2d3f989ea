/*
 * Shows one id filter's entries as a checkable list and keeps each entry's selected flag in step
 * with its row. The filter is parsed from the arguments with Gson, its entries' names fill an
 * ArrayAdapter in the same order, and the saved flags set the initial checks. A row tap writes the
 * row's new checked state into its entry and passes the entry to the host.
 */
package com.synera.android.ui.fragments.filters;

import android.os.Bundle;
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
import com.synera.android.managers.EventManager;
import com.synera.android.models.searchResults.IdFilter;
import com.synera.android.models.searchResults.List_;
import com.synera.android.ui.activities.FiltersColumnActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Multi-choice list of one id filter (argument "idFilter", IdFilter JSON). Each tap toggles the
 * entry and hands it with its position to FiltersColumnActivity.setIdFilters.
 */
public class IdFilterFragment extends Fragment {

    private ListView mListView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_id_filter, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Expects the "idFilter" argument to hold IdFilter JSON.
        IdFilter idFilter = new Gson().fromJson(getArguments().getString("idFilter"), IdFilter.class);
        // A filter without a list shows an empty list instead of failing.
        final List<List_> entries = idFilter.getList() != null ? idFilter.getList() : new ArrayList<List_>();
        List<String> names = new ArrayList<>();
        for (List_ entry : entries) {
            names.add(entry.getName());
        }
        mListView = (ListView) view.findViewById(R.id.idFilterListView);
        mListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        // Row positions match the entries' indices, which the click handler relies on.
        mListView.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_multiple_choice, names));
        for (int i = 0; i < entries.size(); i++) {
            // Only an explicit TRUE checks a row; null or FALSE leaves it unchecked.
            mListView.setItemChecked(i, Boolean.TRUE.equals(entries.get(i).getSelected()));
        }
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                List_ entry = entries.get(position);
                // In multiple-choice mode the ListView toggles the row before calling this
                // listener, so isItemChecked already returns the new state.
                entry.setSelected(mListView.isItemChecked(position));
                // Under any other host, only the local entry is updated.
                if (getActivity() instanceof FiltersColumnActivity) {
                    ((FiltersColumnActivity) getActivity()).setIdFilters(entry, position);
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Tags the app flow each time the screen resumes.
        EventManager.tagAppFlow("Id Filter Screen");
    }
}
