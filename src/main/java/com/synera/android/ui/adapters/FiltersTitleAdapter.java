/*
 * Shows a list of filter titles and marks each one as selected or not through its background
 * colour, read from the matching entry in a Filters object. Positions follow the Filters order:
 * the COD filter at position 0 when it exists, then the range filters, then the id filters, and
 * the filter at a position must also carry the shown title's name for its colour to be set. Taps
 * report the tapped position to the FiltersTitleClickListener given at construction.
 */
package com.synera.android.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.synera.android.R;
import com.synera.android.models.searchResults.Filters;
import com.synera.android.models.searchResults.IdFilter;
import com.synera.android.models.searchResults.RangeFilter;

import java.util.ArrayList;

public class FiltersTitleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    Filters mFilters;
    private Integer mSelectedPosition = -1;
    /**
     * Becomes 1 once a COD filter exists, shifting range and id filter indices past position 0.
     */
    private int codFilterPosition = 0;
    FiltersTitleClickListener mFiltersTitleClickListener;

    public FiltersTitleAdapter(ArrayList<String> filterTitles, Filters filters, FiltersTitleClickListener filterTitleClickListener) {
        mFilterTitles = filterTitles;
        mFilters = filters;
        mFiltersTitleClickListener = filterTitleClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View filterTitleView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_filter_title, parent, false);
        return new TitleViewHolder(filterTitleView);    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Only the part before the first "~" is shown and compared with filter names, e.g.
        // "Size~3" shows "Size".
        String filterTitle = mFilterTitles.get(position).split("~")[0];

        Context context = ((TitleViewHolder)holder).mTitleTextView.getContext();
        ((TitleViewHolder)holder).mTitleTextView.setText(filterTitle);

        ((TitleViewHolder)holder).mTitleTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reports the position captured at bind time, then stores it as the selected
                // position. This listener replaces the one set in the holder's constructor.
                mFiltersTitleClickListener.onFilterTitleClicked(position);
                mSelectedPosition = position;
            }
        });

        if(mFilters.getCodFilter() != null)
            codFilterPosition = 1;

        // The COD filter is matched by name at any position; otherwise the position is mapped into
        // range filters, then id filters. With a COD filter and two range filters, position 2 maps
        // to range index 2 - 1 = 1 and position 3 to id index 3 - 2 - 1 = 0. If no branch matches,
        // the background is left unchanged.
        if(mFilters.getCodFilter() != null && mFilters.getCodFilter().getName().equalsIgnoreCase(filterTitle)) {
            // Selected filters get the dark window background and unselected ones white.
            if(mFilters.getCodFilter().getSelected())
                ((TitleViewHolder) holder).mTitleTextView.setBackgroundColor(context.getResources().getColor(R.color.windowDarkBackground));
            else
                ((TitleViewHolder) holder).mTitleTextView.setBackgroundColor(context.getResources().getColor(R.color.white));

        }else if(position < mFilters.getRangeFilters().size() + codFilterPosition && mFilters.getRangeFilters().get(position - codFilterPosition).getName().equalsIgnoreCase(filterTitle)) {
            if(mFilters.getRangeFilters().get(position - codFilterPosition).getSelected())
                ((TitleViewHolder) holder).mTitleTextView.setBackgroundColor(context.getResources().getColor(R.color.windowDarkBackground));
            else
                ((TitleViewHolder) holder).mTitleTextView.setBackgroundColor(context.getResources().getColor(R.color.white));

        }else if(position < mFilters.getIdFilters().size() + mFilters.getRangeFilters().size() + codFilterPosition && mFilters.getIdFilters().get(position - mFilters.getRangeFilters().size() - codFilterPosition).getName().equalsIgnoreCase(filterTitle)) {
            if(mFilters.getIdFilters().get(position - mFilters.getRangeFilters().size() - codFilterPosition).getSelected())
                ((TitleViewHolder) holder).mTitleTextView.setBackgroundColor(context.getResources().getColor(R.color.windowDarkBackground));
            else
                ((TitleViewHolder) holder).mTitleTextView.setBackgroundColor(context.getResources().getColor(R.color.white));
        }
    }


    private void changeViewBackground(Integer selectedPosition, RecyclerView.ViewHolder holder) {
        Integer totalItems = getItemCount();
        Context context = ((TitleViewHolder)holder).mTitleTextView.getContext();

        for(int i=0; i<totalItems; i++){
            if(i == selectedPosition)
                ((TitleViewHolder)holder).mTitleTextView.setBackgroundColor(context.getResources().getColor(R.color.green_color));
            else
                ((TitleViewHolder)holder).mTitleTextView.setBackgroundColor(context.getResources().getColor(R.color.windowDarkBackground));
        }
    }

    /**
     * Each entry is a title, optionally followed by "~" and more text; its size is the item count.
     */
    ArrayList<String> mFilterTitles;

    @Override
    public int getItemCount() {
        return mFilterTitles.size();
    }

    class TitleViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView mTitleTextView;

        public TitleViewHolder(View itemView) {
            super(itemView);
            mTitleTextView = (TextView) itemView.findViewById(R.id.titleTextView);

            // Once bound, onBindViewHolder sets its own listener on this view, which replaces this
            // one because a view keeps only one click listener.
            mTitleTextView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            mFiltersTitleClickListener.onFilterTitleClicked(getPosition());
        }
    }

    /**
     * Receives the adapter position of the tapped title, which includes the COD offset when a COD
     * filter exists.
     */
    public interface FiltersTitleClickListener {
        void onFilterTitleClicked(Integer position);
    }
}
