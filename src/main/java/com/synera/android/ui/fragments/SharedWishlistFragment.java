/*
 * Hosts a paged product list for a shared wishlist, with a progress wheel and a no-internet panel
 * that has a retry ripple. newInstance stores the given filter map as a Serializable argument
 * under "map". onViewCreated looks up the list, progress and retry views, then asks for the first
 * page. loadProductListing creates a GetProductListingAsync that reports back through this
 * fragment's ProductListingLoader callbacks, then requests the next page.
 */
package com.synera.android.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.andexert.library.RippleView;
import com.synera.android.R;
import com.synera.android.async.GetProductListingAsync;
import com.synera.android.interfaces.PaginatedDataLoader;
import com.synera.android.network.Response;
import com.synera.android.ui.widgets.MaterialProgressBar;

import java.util.HashMap;

public class SharedWishlistFragment extends Fragment implements RippleView.OnRippleCompleteListener, PaginatedDataLoader,
        View.OnClickListener, GetProductListingAsync.ProductListingLoader {

    private String TAG = SharedWishlistFragment.class.getSimpleName();
    private GetProductListingAsync mProductListingAsync;
    private LinearLayout mProgressWheelLL;
    private MaterialProgressBar mProgressWheel;
    private RelativeLayout mConnectionContainer;
    private LinearLayout mNoInternetLL;

    private RecyclerView mRecyclerView;
    private StaggeredGridLayoutManager mStaggeredGridLayoutManager;
    int mLastClickedDesignPosition;

    public static SharedWishlistFragment newInstance(HashMap<String, String> filterMap) {
        Bundle args = new Bundle();
        // HashMap is Serializable, so the filter map can travel in the argument bundle and is kept
        // when the fragment is recreated.
        args.putSerializable("map", filterMap);
        SharedWishlistFragment fragment = new SharedWishlistFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_shared_wishlist, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views are looked up before the first page is requested, so the loading callbacks find
        // them in place.
        initViews(view);
        getFirstPageData();
    }

    private void initViews(View view) {
        initRecyclerView(view);
        initProgressWheel(view);
        initNoInternetView(view);
    }

    private void initProgressWheel(View v) {
        mProgressWheelLL = (LinearLayout) v.findViewById(R.id.progressWheelLL);
        mProgressWheel = (MaterialProgressBar) v.findViewById(R.id.progressWheel);
        // The wheel's colour comes from the progress_wheel_color resource.
        mProgressWheel.setColorSchemeResources(R.color.progress_wheel_color);
    }

    private void initNoInternetView(View v) {
        mConnectionContainer = (RelativeLayout) v.findViewById(R.id.connectionContainer);
        mNoInternetLL = (LinearLayout) v.findViewById(R.id.noInternetLL);

        RippleView retryButtonRipple = (RippleView) v.findViewById(R.id.retry_button_ripple_container);
        // The retry ripple reports to this fragment's onComplete once its animation ends.
        retryButtonRipple.setOnRippleCompleteListener(this);
    }

    @Override
    public void loadProductListing() {
        // Each call makes a new loader with this fragment as its callback, replacing the one held
        // in mProductListingAsync rather than reusing it.
        mProductListingAsync = new GetProductListingAsync(this);
        getNextPage();
    }

    @Override
    public void couldNotLoadProductListing() {
    }

    private void initRecyclerView(View v) {
    }

    @Override
    public void getFirstPageData() {

    }

    @Override
    public void getNextPage() {

    }

    @Override
    public void onComplete(RippleView rippleView) {

    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onProductListingLoaded(Response response) {

    }

    @Override
    public void onProductListingLoadFailed(Response response) {

    }

    @Override
    public void onProductListingPostLoad() {

    }

    @Override
    public void onNoInternet() {

    }

    @Override
    public void setFirstPageData(String data) {

    }

    @Override
    public void setNextPage() {

    }
    /**
     * pastVisiblesItems is an int array, the type StaggeredGridLayoutManager uses for per-span
     * positions; the threshold starts at 4 and loading starts true.
     */
    static int sThreshHold = 4;
    boolean loading = true;
    int[] pastVisiblesItems;
    int visibleItemCount;
    int totalItemCount;
}
