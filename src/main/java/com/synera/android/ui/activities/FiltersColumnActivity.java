/*
 * Shows a column of filter titles built from a JSON "filters" extra and swaps in a COD, range or
 * id detail fragment for the title that is clicked. The fragments report changes through
 * setRangeFilters, setIdFilters and setCodFilter, which edit the shared mFilters and set
 * mShouldLoad. The next click on a different title then calls loadFilters, which asks the server
 * again using the current selection. onFiltersLoaded carries the old selection over to the new
 * filters by name and rebuilds the titles. Apply returns RESULT_OK with "filterQueryParams" and a
 * "filters" JSON; home and back return RESULT_CANCELED. Title positions map to list indexes
 * through codPosition and mRangeFilterSize, so getFilterTitles must run before any index is used.
 */
package com.synera.android.ui.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.andexert.library.RippleView;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.synera.android.R;
import com.synera.android.Utils.StringUtils;
import com.synera.android.async.LoadFiltersAsync;
import com.synera.android.managers.EventManager;
import com.synera.android.models.searchResults.CodFilter;
import com.synera.android.models.searchResults.Filters;
import com.synera.android.models.searchResults.FiltersParent;
import com.synera.android.models.searchResults.IdFilter;
import com.synera.android.models.searchResults.List_;
import com.synera.android.models.searchResults.RangeFilter;
import com.synera.android.network.NetworkUtil;
import com.synera.android.network.Request;
import com.synera.android.network.Response;
import com.synera.android.ui.adapters.FiltersTitleAdapter;
import com.synera.android.ui.fragments.filters.CodFilterFragment;
import com.synera.android.ui.fragments.filters.IdFilterFragment;
import com.synera.android.ui.fragments.filters.RangeFilterFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The ripple views call onComplete, the title adapter calls onFilterTitleClicked, and the async
 * loader calls loadFilters, onFiltersLoaded and onFiltersLoadFailed.
 */
public class FiltersColumnActivity extends AppCompatActivity implements
        RippleView.OnRippleCompleteListener, FiltersTitleAdapter.FiltersTitleClickListener, LoadFiltersAsync.FiltersLoader {
    private static final String TAG = "FiltersColumnActivity";
    public static final String FILTER_URL = "Filter Url";
    public static final int FILTER_REQ_CODE = 1001;
    public static final int FILTER_WISHLIST_REQ_CODE = 1002;
    public static final int FILTER_RECENT_REQ_CODE = 1003;
    public static final int FILTER_HOME_REQ_CODE = 1004;
    /**
     * Click times of the three kinds of title; clickFilter compares them to re-show whichever kind
     * was clicked last.
     */
    Long mRangeFilterSelectedTime, mIdFilterSelectedTime, mCodFilterSelectedTime;
    /**
     * True once a fragment or Clear changes the selection. A click on a different title then
     * reloads the filters, and onFiltersLoaded sets it back to false.
     */
    Boolean mShouldLoad;
    String mSelectedRangeFilters;
    private String mStringCurrencySymbol;
    private String mFilterUrl;
    private RecyclerView mTitleRecyclerView;
    RippleView mClearRippleView, mApplyRippleView;
    private Filters mFilters;
    ArrayList<String> mFilterTitles;
    FiltersTitleAdapter mFiltersTitleAdapter;
    private Bundle mBundle;
    private ProgressDialog mProgressDialog;
    /**
     * Index inside the range list, not a title position; the title position is this value plus
     * codPosition.
     */
    Integer mRangeFilterSelectedPosition;
    Integer mRangeFilterSize;
    /**
     * Index inside the id list; the title position is this value plus mRangeFilterSize plus
     * codPosition. With COD present and two range filters, id index 1 is title 4.
     */
    Integer mIdFilterSelectedPosition;
    Integer mIdFilterSize;
    /**
     * Read by tagEventForAppliedFilters to name the id values it logs; filled by getIdFilters.
     */
    List<String> idFilterName = new ArrayList<>();
    Integer mCodFilterClickedPosition;
    /**
     * Starts at -1 so that it never equals a real title position.
     */
    Integer mPreviousClickedPosition = -1;
    private String mPincode;
    private String mHexValue = "";
    private String mCurrencyCode;
    private int codPosition = 0;

    /**
     * The boxed fields get values here because onFilterTitleClicked and clickFilter unbox them in
     * conditions, and a null would throw there.
     */
    public FiltersColumnActivity() {
        mRangeFilterSelectedTime = 0L;
        mIdFilterSelectedTime = 0L;
        mCodFilterSelectedTime = 0L;
        mShouldLoad = false;
        mSelectedRangeFilters = "";
        mFilterUrl = "";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filters_column);
        // Kept in a field because loadFilters later reads FILTER_URL from the same extras.
        mBundle = getIntent().getExtras();
        String filtersJson = mBundle.getString("filters");
        mHexValue = mBundle.getString("KEY_HEX_VALUE");
        mCurrencyCode = mBundle.getString("CURRENCY_SYMBOL");
        mStringCurrencySymbol = mBundle.getString("STR_CURRENCY_SYMBOL");

        initViews();

        setUpTitles(filtersJson);
        // Shows the first title's fragment. mShouldLoad is still false, so nothing is loaded, and
        // an empty title list is skipped by the bounds check.
        onFilterTitleClicked(0);
    }

    private void initViews() {
        initToolbar();
        initRecyclerView();
        initClearApplyButtons();
    }

    private void initToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // setSupportActionBar has just run, so the action bar exists here.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("Filters");
    }

    private void initRecyclerView() {
        mTitleRecyclerView = findViewById(R.id.titleRecyclerView);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this,
                LinearLayoutManager.VERTICAL, false);
        mTitleRecyclerView.setLayoutManager(linearLayoutManager);

    }

    private void setUpTitles(final String json) {
        // Needs initRecyclerView to have run, since the adapter goes onto mTitleRecyclerView.
        mFilters = new Gson().fromJson(json, Filters.class);
        mFilterTitles = getFilterTitles();
        mFiltersTitleAdapter = new FiltersTitleAdapter(mFilterTitles, mFilters, FiltersColumnActivity.this);
        mTitleRecyclerView.setAdapter(mFiltersTitleAdapter);
    }

    /**
     * Builds the title list: the COD filter first (if any), then range filters, then id filters,
     * each tagged with a "~cod", "~range" or "~id" suffix.
     */
    private ArrayList<String> getFilterTitles() {
        final ArrayList<String> filterTitles = new ArrayList<>();
        final CodFilter codFilter = mFilters.getCodFilter();
        if (codFilter != null) {
            // codPosition is set here, and it is the COD title's offset for every other title.
            codPosition = 1;
            filterTitles.add(codFilter.getName() + "~cod");
        } else {
            codPosition = 0;
        }
        final List<RangeFilter> rangeFilters = mFilters.getRangeFilters();
        if (rangeFilters != null) {
            // When the range list is null it becomes an empty one; when the id list is null,
            // mIdFilterSize keeps whatever value it had before.
            mRangeFilterSize = rangeFilters.size();
            // Example: COD present, range filters Price and Discount, id filter Brand gives titles
            // at 0 to 3 in the order COD, Price, Discount, Brand, with codPosition 1,
            // mRangeFilterSize 2 and mIdFilterSize 1.
            for (int i = 0; i < mRangeFilterSize; i++) {
                filterTitles.add(rangeFilters.get(i).getName() + "~range");
            }
        } else {
            mRangeFilterSize = 0;
            mFilters.setRangeFilters(new ArrayList<RangeFilter>());
        }
        final List<IdFilter> idFilters = mFilters.getIdFilters();
        if (idFilters != null) {
            mIdFilterSize = idFilters.size();
            for (int i = 0; i < mIdFilterSize; i++) {
                filterTitles.add(idFilters.get(i).getName() + "~id");
            }
        }

        return filterTitles;
    }

    private void initClearApplyButtons() {
        mClearRippleView = findViewById(R.id.clearRippleView);
        mApplyRippleView = findViewById(R.id.applyRippleView);
        mClearRippleView.setOnRippleCompleteListener(this);
        mApplyRippleView.setOnRippleCompleteListener(this);
    }

    @Override
    public void onComplete(RippleView rippleView) {
        // Apply returns the result. Clear resets every selection, redraws the titles, and then
        // re-clicks the last title so the filters reload.
        switch (rippleView.getId()) {
            case R.id.applyRippleView: {
                applyFilters();
                break;
            }
            case R.id.clearRippleView: {
                clearFilters();
                mTitleRecyclerView.getAdapter().notifyDataSetChanged();
                // With -1 here and mShouldLoad true, the re-click made by clickFilter always
                // differs from the previous position and so calls loadFilters.
                mPreviousClickedPosition = -1;
                mShouldLoad = true;
                clickFilter();
                break;
            }
        }
    }

    private void clearFilters() {
        clearCodFilter();
        EventManager.log("Clear Filter Clicked");
        clearRangeFilters();
        clearIdFilters();
    }

    private void clearIdFilters() {
        // Clears the applied flag and every value's selected flag, but leaves each IdFilter's own
        // highlight flag alone.
        for (int i = 0; i < mFilters.getIdFilters().size(); i++) {
            final IdFilter idFilter = mFilters.getIdFilters().get(i);
            idFilter.setFilterApplied(false);
            for (int k = 0; k < idFilter.getList().size(); k++) {
                idFilter.getList().get(k).setSelected(false);
            }
        }
    }

    private void clearCodFilter() {
        if (mFilters.getCodFilter() != null) {
            mFilters.getCodFilter().setFilterApplied(false);
            mFilters.getCodFilter().setSelected(false);
            // An empty value makes getCodFilterQueryParams return an empty string.
            mFilters.getCodFilter().setValue("");
        }
    }


    private void clearRangeFilters() {
        // Bounded by mRangeFilterSize, which getFilterTitles keeps equal to the range list's size.
        for (int i = 0; i < mRangeFilterSize; i++) {
            final Integer listSize = mFilters.getRangeFilters().get(i).getList().size();
            for (int j = 0; j < listSize; j++) {
                mFilters.getRangeFilters().get(i).getList().get(j).setSelected(false);
            }
        }
    }

    private void applyFilters() {
        // The params are built first because the tagging below needs them. finish only asks the
        // activity to close, so the code after it still runs.
        final String filterQueryParams = getSelectedFilterQueryParams();

        final Intent intent = new Intent();
        intent.putExtra("filterQueryParams", filterQueryParams);
        // Also fills idFilterName through getIdFilters, which the tagging on the next lines needs.
        intent.putExtra("filters", getFilters());
        setResult(RESULT_OK, intent);
        finish();

        tagEventForAppliedFilters(filterQueryParams);
    }

    /**
     * Range params (min/max) are logged as-is; id filter values are logged per value under the
     * id filter's name, which is found from the pair's offset after the last range param.
     */
    private void tagEventForAppliedFilters(final String filterQueryParams) {
        EventManager.log("Filter Applied");
        HashMap<String, String> dataMap = new HashMap<>();
        dataMap.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());
        // Example: "&p_min=100&p_max=500&brand=3,7" splits into an empty first pair, which is
        // skipped, then two range pairs that leave lastRangeIndex at 2, then the brand pair at
        // index 3. Its values are logged as idFilterName.get(0) plus " 0" for 3 and plus " 1" for
        // 7.
        String[] query = filterQueryParams.split("&");
        int lastRangeIndex = 0;
        for (int i = 0; i < query.length; i++) {
            String pair = query[i];
            if (pair.length() > 0) {
                final String[] split = pair.split("=");
                // A pair counts as a range pair when its key contains "max" or "min". Range pairs
                // come first in the query string, so id pairs follow the last one.
                if (split[0].contains("max") || split[0].contains("min")) {
                    dataMap.put(split[0], split[1]);
                    lastRangeIndex = i;
                } else if (split[0].contains("pincode")) {
                    dataMap.put(split[0], split[1]);
                } else {
                    String[] values = split[1].split(",");
                    for (int k = 0; k < values.length; k++) {
                        dataMap.put(idFilterName.get(i - lastRangeIndex - 1) + " " + k, values[k]);
                    }
                }
            }
        }
        EventManager.tagEvent("Applied Filters", dataMap);
    }

    /**
     * The new Filters gets new lists holding the same filter objects, serialized with their
     * current selection.
     */
    private String getFilters() {
        Gson gson = new Gson();
        Filters filters = new Filters();
        filters.setCodFilter(getCodFilter());
        filters.setRangeFilters(getRangeFilters());
        filters.setIdFilters(getIdFilters());
        return gson.toJson(filters, Filters.class);
    }

    private CodFilter getCodFilter() {
        return mFilters.getCodFilter();
    }

    private List<RangeFilter> getRangeFilters() {
        final List<RangeFilter> rangeFiltersList = new ArrayList<>();
        // Copies the references into a new list; the RangeFilter objects themselves are not
        // copied.
        for (int i = 0; i < mFilters.getRangeFilters().size(); i++) {
            rangeFiltersList.add(mFilters.getRangeFilters().get(i));
        }
        return rangeFiltersList;
    }

    private List<IdFilter> getIdFilters() {
        final List<IdFilter> idFiltersList = new ArrayList<>();
        for (int i = 0; i < mFilters.getIdFilters().size(); i++) {
            idFiltersList.add(mFilters.getIdFilters().get(i));
            // Appends the name of every id filter that adds a query param, so idFilterName grows
            // each time getFilters runs.
            if (hasSelectedValue(mFilters.getIdFilters().get(i))) {
                idFilterName.add(mFilters.getIdFilters().get(i).getName());
            }
        }
        return idFiltersList;
    }

    /**
     * True only when the applied flag is set and at least one value is selected.
     * getIdFilterQueryParams emits a param under the same condition, so idFilterName lines up with
     * the id pairs in order.
     */
    private boolean hasSelectedValue(final IdFilter idFilter) {
        if (!idFilter.getFilterApplied()) {
            return false;
        }
        for (int j = 0; j < idFilter.getList().size(); j++) {
            if (idFilter.getList().get(j).getSelected()) {
                return true;
            }
        }
        return false;
    }

    private String getSelectedFilterQueryParams() {
        // The order is range, then id, then COD. Each segment starts with "&", so the result is
        // empty or begins with "&", which lets loadFilters append it straight after a query.
        return getRangeFilterQueryParams() + getIdFilterQueryParams() + getCodFilterQueryParams();
    }

    private String getCodFilterQueryParams() {
        // Emits key=value only for a non-null, non-empty value, so a cleared COD filter adds
        // nothing.
        return mFilters.getCodFilter() != null && mFilters.getCodFilter().getValue() != null &&
                !mFilters.getCodFilter().getValue().equalsIgnoreCase("") ? "&" + mFilters.getCodFilter().getKey() + "=" +
                mFilters.getCodFilter().getValue() : "";
    }

    private String getIdFilterQueryParams() {
        StringBuilder filterParams = new StringBuilder();
        for (int i = 0; i < mFilters.getIdFilters().size(); i++) {
            final IdFilter idFilter = mFilters.getIdFilters().get(i);
            if (idFilter.getFilterApplied()) {
                Boolean isFilterSelected = false;
                final Integer listSize = idFilter.getList().size();
                String filterValue = "";
                // Selected values are joined with commas in list order. Selecting the values 3 and
                // 7 gives "&<key>=3,7".
                for (int j = 0; j < listSize; j++) {
                    final List_ list_ = idFilter.getList().get(j);
                    if (list_.getSelected()) {
                        isFilterSelected = true;
                        if (filterValue.equalsIgnoreCase(""))
                            filterValue = String.valueOf(list_.getValue());
                        else {
                            filterValue += ("," + list_.getValue());
                        }
                    }
                }
                if (isFilterSelected) {
                    filterParams.append("&" + idFilter.getKey() + "=");
                    filterParams.append(filterValue);
                }
            }
        }
        return filterParams.toString();
    }

    private String getRangeFilterQueryParams() {
        String filterParams = "";
        // Each selected option adds both its min and its max pair, for example
        // "&<minKey>=100&<maxKey>=500".
        for (int i = 0; i < mRangeFilterSize; i++) {
            final Integer listSize = mFilters.getRangeFilters().get(i).getList().size();
            for (int j = 0; j < listSize; j++) {
                final com.synera.android.models.searchResults.List list = mFilters.getRangeFilters().get(i).getList().get(j);
                if (list.getSelected()) {
                    filterParams += ("&" + mFilters.getRangeFilters().get(i).getKeys().getMin() + "=" + mFilters.getRangeFilters().get(i).getList().get(j).getValues().getMin() + "&" + mFilters.getRangeFilters().get(i).getKeys().getMax() + "=" + mFilters.getRangeFilters().get(i).getList().get(j).getValues().getMax());
                }
            }
        }

        return filterParams;
    }

    @Override
    public void onFilterTitleClicked(Integer position) {
        // Positions past the end of the title list are ignored.
        if (position < mFilterTitles.size()) {
            final String filterName = mFilterTitles.get(position);
            // The reload starts before the new fragment is shown and uses the selection made in
            // the fragment just left. The fragment below is built from the current mFilters, and
            // onFiltersLoaded re-shows it with the loaded data.
            if (mShouldLoad && mPreviousClickedPosition != position) {
                loadFilters();
            }
            mPreviousClickedPosition = position;
            if (filterName.contains("~cod")) {
                CodFilter codFilter = mFilters.getCodFilter();
                // The COD title is always at position 0 and codPosition is then 1, so this stores
                // 0.
                mCodFilterClickedPosition = position - codPosition;
                mCodFilterSelectedTime = System.currentTimeMillis();
                replaceFragmentWithCodFilter(codFilter);
                changeViewBackground(mCodFilterClickedPosition + codPosition);
            } else if (filterName.contains("~range")) {
                RangeFilter rangeFilter = mFilters.getRangeFilters().get(position - codPosition);
                mRangeFilterSelectedPosition = position - codPosition;
                mRangeFilterSelectedTime = System.currentTimeMillis();
                replaceFragmentWithRangeFilter(rangeFilter);
                changeViewBackground(mRangeFilterSelectedPosition + codPosition);
            } else if (filterName.contains("~id")) {
                // Using the titles from the example above, position 3 gives id index 3 - 2 - 1 =
                // 0.
                IdFilter idFilter = mFilters.getIdFilters().get(position - mRangeFilterSize - codPosition);
                mIdFilterSelectedPosition = position - mRangeFilterSize - codPosition;
                mIdFilterSelectedTime = System.currentTimeMillis();
                replaceFragmentWithIdFilter(idFilter);
                changeViewBackground(mIdFilterSelectedPosition + mRangeFilterSize + codPosition);
            }
            // Keeps the clicked title visible in the column.
            mTitleRecyclerView.scrollToPosition(position);
        }
    }


    /**
     * Single choice per range filter: the option at position gets the incoming selected flag and
     * every other option is cleared. It acts on the range filter from the latest range title
     * click.
     */
    public void setRangeFilters(final com.synera.android.models.searchResults.List list, Integer position) {
        if (mRangeFilterSelectedPosition < mFilters.getRangeFilters().size()) {
            final Integer rangeLength = mFilters.getRangeFilters().get(mRangeFilterSelectedPosition).getList().size();
            for (int i = 0; i < rangeLength; i++) {
                if (i == position) {
                    mFilters.getRangeFilters().get(mRangeFilterSelectedPosition).getList().get(i).setSelected(list.getSelected());
                    mShouldLoad = true;
                } else {
                    mFilters.getRangeFilters().get(mRangeFilterSelectedPosition).getList().get(i).setSelected(false);
                }
            }
        }
    }

    /**
     * Multi choice: only the value at position changes and the others keep their state. The
     * applied flag is set even when a value is deselected.
     */
    public void setIdFilters(final List_ list, final Integer position) {
        if (mIdFilterSelectedPosition < mFilters.getIdFilters().size()) {
            mFilters.getIdFilters().get(mIdFilterSelectedPosition).setFilterApplied(true);
            final Integer idLength = mFilters.getIdFilters().get(mIdFilterSelectedPosition).getList().size();
            for (int j = 0; j < idLength; j++) {
                if (j == position) {
                    mFilters.getIdFilters().get(mIdFilterSelectedPosition).getList().get(j).setSelected(list.getSelected());
                    mShouldLoad = true;
                }
            }
        }
    }

    /**
     * Expects a non-null pincode, since equalsIgnoreCase is called on it.
     */
    public void setCodFilter(final String pincode) {
        if (mFilters.getCodFilter() != null) {
            // An empty pincode clears the COD filter. The value is stored either way and later sent
            // as its query value.
            if (!pincode.equalsIgnoreCase("")) {
                mFilters.getCodFilter().setFilterApplied(true);
                mFilters.getCodFilter().setSelected(true);
            } else {
                mFilters.getCodFilter().setFilterApplied(false);
                mFilters.getCodFilter().setSelected(false);
            }
            mFilters.getCodFilter().setValue(pincode);
            mShouldLoad = true;
        }
    }

    /**
     * Marks only the filter at the given title position as selected so the adapter highlights it.
     */
    private void changeViewBackground(final Integer position) {
        final String filterName = mFilterTitles.get(position);
        if (filterName.contains("~cod")) {
            // Reached only for a "~cod" title, which getFilterTitles adds only when the COD filter
            // is non-null.
            mFilters.getCodFilter().setSelected(true);
            final Integer idFilterSize = mFilters.getIdFilters().size();
            for (int i = 0; i < idFilterSize; i++) {
                mFilters.getIdFilters().get(i).setSelected(false);
            }
            final Integer rangeFilterSize = mFilters.getRangeFilters().size();
            for (int i = 0; i < rangeFilterSize; i++) {
                mFilters.getRangeFilters().get(i).setSelected(false);
            }
        } else if (filterName.contains("~range")) {
            final Integer rangeFilterSize = mFilters.getRangeFilters().size();
            for (int i = 0; i < rangeFilterSize; i++) {
                // Converts the title position back into a range index.
                if (i == position - codPosition)
                    mFilters.getRangeFilters().get(i).setSelected(true);
                else
                    mFilters.getRangeFilters().get(i).setSelected(false);
            }
            if (mFilters.getCodFilter() != null) {
                mFilters.getCodFilter().setSelected(false);
            }
            final Integer idFilterSize = mFilters.getIdFilters().size();
            for (int i = 0; i < idFilterSize; i++) {
                mFilters.getIdFilters().get(i).setSelected(false);
            }
        } else if (filterName.contains("~id")) {
            if (mFilters.getCodFilter() != null) {
                mFilters.getCodFilter().setSelected(false);
            }
            final Integer rangeFilterSize = mFilters.getRangeFilters().size();
            for (int i = 0; i < rangeFilterSize; i++) {
                mFilters.getRangeFilters().get(i).setSelected(false);
            }
            final Integer idFilterSize = mFilters.getIdFilters().size();
            for (int i = 0; i < idFilterSize; i++) {
                if (i == position - mRangeFilterSize - codPosition)
                    mFilters.getIdFilters().get(i).setSelected(true);
                else
                    mFilters.getIdFilters().get(i).setSelected(false);
            }
        }
        // Redraws the titles so the adapter shows the new highlight.
        mTitleRecyclerView.getAdapter().notifyDataSetChanged();
    }

    private void replaceFragmentWithCodFilter(final CodFilter codFilter) {
        Bundle bundle = new Bundle();
        // The fragment gets a JSON copy of the filter, so its edits reach mFilters only through
        // the public setters.
        bundle.putString("codFilter", new Gson().toJson(codFilter));
        CodFilterFragment fragment = new CodFilterFragment();
        fragment.setArguments(bundle);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // replace leaves a single detail fragment in the container.
        transaction.replace(R.id.container, fragment);
        transaction.commit();
    }

    private void replaceFragmentWithRangeFilter(final RangeFilter rangeFilter) {
        Bundle bundle = new Bundle();
        bundle.putString("rangeFilter", new Gson().toJson(rangeFilter));
        // Passes the display extras from the launching intent through to the range fragment.
        bundle.putString("KEY_HEX_VALUE", mHexValue);
        bundle.putString("CURRENCY_SYMBOL", mCurrencyCode);
        bundle.putString("STR_CURRENCY_SYMBOL", mStringCurrencySymbol);
        RangeFilterFragment fragment = new RangeFilterFragment();
        fragment.setArguments(bundle);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.container, fragment);
        transaction.commit();
    }

    private void replaceFragmentWithIdFilter(final IdFilter idFilter) {
        Bundle bundle = new Bundle();
        bundle.putString("idFilter", new Gson().toJson(idFilter));
        IdFilterFragment fragment = new IdFilterFragment();
        fragment.setArguments(bundle);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.container, fragment);
        transaction.commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home: {
                // Returns RESULT_CANCELED with an empty intent, so the selection made here is not
                // returned.
                setResult(RESULT_CANCELED, new Intent());
                finish();
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        setResult(RESULT_CANCELED, new Intent());
        finish();
    }

    @Override
    public void finish() {
        super.finish();
        // Every exit goes through finish, so each one plays the slide-down animation, with no
        // enter animation.
        overridePendingTransition(0, R.anim.slide_down_to_bottom);
    }

    /**
     * Reloads the filters for the first query parameter of the original filter url plus the
     * currently selected filters.
     */
    @Override
    public void loadFilters() {
        // Expects the launching intent to carry FILTER_URL.
        final Uri uri = Uri.parse(mBundle.getString(FILTER_URL));
        final String query = uri.getQuery();
        Integer index = -1;
        if (query != null) {
            index = StringUtils.ordinalIndexOf(query, "&", 1);
        }
        // Keeps part of the original query and appends the current selection. When no "&" is
        // found, the whole query is kept.
        mFilterUrl = "https://api.shop.example/api/v1/filters?" + (index != -1 ? query.substring(0, index) : query) + getSelectedFilterQueryParams();
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Device-ID", NetworkUtil.getDeviceId(this));
        headers.put("Token", getString(R.string.token));
        headers.put("app_source", NetworkUtil.getSource());
        headers.put("app_version", NetworkUtil.getAppVersion());
        Request request = new Request.RequestBuilder(mFilterUrl, Request.RequestTypeEnum.GET).setHeaders(headers).build();
        // The dialog is dismissed in onFiltersLoaded and in onFiltersLoadFailed.
        mProgressDialog = ProgressDialog.show(this, "", getResources().getString(R.string.loading_filters), true);
        mProgressDialog.show();
        // The activity is passed in as the FiltersLoader, so the result comes back to
        // onFiltersLoaded or onFiltersLoadFailed.
        LoadFiltersAsync loadFiltersAsync = new LoadFiltersAsync(this);
        loadFiltersAsync.execute(request);
    }

    @Override
    public void onFiltersLoaded(Response response) {
        // Errors are printed and reported as a failed load; the dialog is dismissed first so it
        // never stays up after a response.
        try {
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
            }
            // Set to false before clickFilter below, so the re-click does not start another load.
            mShouldLoad = false;
            final FiltersParent filtersParent = new Gson().fromJson(response.getBody(), FiltersParent.class);
            // Must run before mFilters is overwritten, because it reads the old selection from
            // mFilters.
            checkForAppliedFilters(filtersParent.getFilters());
            mFilters.setCodFilter(filtersParent.getFilters().getCodFilter());
            mFilters.setRangeFilters(filtersParent.getFilters().getRangeFilters());
            mFilters.setIdFilters(filtersParent.getFilters().getIdFilters());

            // Recomputes codPosition and the list sizes for the new filters before any title
            // position is used again.
            mFilterTitles = getFilterTitles();
            mFiltersTitleAdapter = new FiltersTitleAdapter(mFilterTitles, mFilters, FiltersColumnActivity.this);
            // Passing true to swapAdapter drops the views made by the old adapter.
            mTitleRecyclerView.swapAdapter(mFiltersTitleAdapter, true);

            // Re-shows the last viewed kind of filter with the fresh data. If the server returned
            // different filters, its title position may now point elsewhere.
            clickFilter();
        } catch (Exception e) {
            e.printStackTrace();
            // Set back to true so the next click on a different title tries the load again.
            mShouldLoad = true;
            onFiltersLoadFailed(response);
        }
    }

    /**
     * Carries the current selection state over to the freshly loaded filters, matching by name.
     */
    private void checkForAppliedFilters(final Filters filters) {
        checkForAppliedCodFilter(filters);
        checkForAppliedRangeFilters(filters);
        checkForAppliedIdFilters(filters);
    }

    private void checkForAppliedCodFilter(Filters filters) {
        final CodFilter codFilter = filters.getCodFilter();
        // Names are compared ignoring case. If the response has no COD filter, mFilters loses its
        // COD filter through the set below.
        if (codFilter != null && mFilters.getCodFilter() != null
                && codFilter.getName().equalsIgnoreCase(mFilters.getCodFilter().getName())) {
            codFilter.setFilterApplied(mFilters.getCodFilter().getFilterApplied());
            codFilter.setSelected(mFilters.getCodFilter().getSelected());
            codFilter.setValue(mFilters.getCodFilter().getValue());
        }
        mFilters.setCodFilter(codFilter);
    }

    private void checkForAppliedRangeFilters(final Filters filters) {
        final List<RangeFilter> rangeFilterList = filters.getRangeFilters();
        final int size = rangeFilterList != null ? rangeFilterList.size() : 0;
        for (int i = 0; i < size; i++) {
            final int size1 = mFilters.getRangeFilters().size();
            for (int j = 0; j < size1; j++) {
                // Matches range filters by name, then options by name. Options that are new in the
                // response keep their loaded state, and old options that are gone lose their
                // selection.
                if (rangeFilterList.get(i).getName().equalsIgnoreCase(mFilters.getRangeFilters().get(j).getName())) {
                    rangeFilterList.get(i).setSelected(mFilters.getRangeFilters().get(j).getSelected());
                    final int size2 = rangeFilterList.get(i).getList().size();
                    for (int k = 0; k < size2; k++) {
                        final int size3 = mFilters.getRangeFilters().get(j).getList().size();
                        for (int l = 0; l < size3; l++) {
                            if (rangeFilterList.get(i).getList().get(k).getName().equalsIgnoreCase(mFilters.getRangeFilters().get(j).getList().get(l).getName())) {
                                rangeFilterList.get(i).getList().get(k).setSelected(mFilters.getRangeFilters().get(j).getList().get(l).getSelected());
                            }
                        }
                    }
                }
            }
        }
        mFilters.setRangeFilters(rangeFilterList);
    }

    private void checkForAppliedIdFilters(final Filters filters) {
        final List<IdFilter> idFilterList = filters.getIdFilters();
        // Unlike the range list, the id list from the response must not be null here.
        final int size = idFilterList.size();
        for (int i = 0; i < size; i++) {
            final int size1 = mFilters.getIdFilters().size();
            for (int j = 0; j < size1; j++) {
                if (idFilterList.get(i).getName().equalsIgnoreCase(mFilters.getIdFilters().get(j).getName())) {
                    idFilterList.get(i).setSelected(mFilters.getIdFilters().get(j).getSelected());
                    // Also carries the applied flag over, which getIdFilterQueryParams and
                    // hasSelectedValue need.
                    idFilterList.get(i).setFilterApplied(mFilters.getIdFilters().get(j).getFilterApplied());
                    final int size2 = idFilterList.get(i).getList().size();
                    for (int k = 0; k < size2; k++) {
                        final int size3 = mFilters.getIdFilters().get(j).getList().size();
                        for (int l = 0; l < size3; l++) {
                            if (idFilterList.get(i).getList().get(k).getName().equalsIgnoreCase(mFilters.getIdFilters().get(j).getList().get(l).getName())) {
                                idFilterList.get(i).getList().get(k).setSelected(mFilters.getIdFilters().get(j).getList().get(l).getSelected());
                            }
                        }
                    }
                }
            }
        }
        mFilters.setIdFilters(idFilterList);
    }

    @Override
    public void onFiltersLoadFailed(Response response) {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
        // The snackbar stays until it is dismissed, and Retry starts a new load with the same
        // selection.
        Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content), getResources().getString(R.string.loading_filters_failed), Snackbar.LENGTH_INDEFINITE).setAction("Retry", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadFilters();
            }
        });
        snackbar.getView().setBackgroundColor(getResources().getColor(R.color.light_white));
        snackbar.getView().setPadding(0, 10, 0, 10);
        snackbar.show();
    }


    /**
     * Re-selects whichever filter title was clicked most recently.
     */
    private void clickFilter() {
        // Example: with COD clicked at 1000, range at 0 and id at 2000, neither of the first two
        // tests passes, so the id title is re-clicked. When the range and id times are equal, the
        // id branch wins.
        if (mCodFilterSelectedTime > mRangeFilterSelectedTime && mCodFilterSelectedTime > mIdFilterSelectedTime) {
            onFilterTitleClicked(mCodFilterClickedPosition + codPosition);
        } else if (mRangeFilterSelectedTime > mIdFilterSelectedTime) {
            onFilterTitleClicked(mRangeFilterSelectedPosition + codPosition);
        } else {
            onFilterTitleClicked(mRangeFilterSize + mIdFilterSelectedPosition + codPosition);
        }
    }
}
