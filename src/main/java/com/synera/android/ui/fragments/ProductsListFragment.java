/*
 * Lists the returned-order line items passed in the "Products List" argument in a vertical
 * RecyclerView, and opens the product detail screen when one is tapped. The fragment registers
 * itself as the adapter's click listener, so taps come back to onProductClicked as list positions.
 */
package com.synera.android.ui.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.synera.android.R;
import com.synera.android.models.OrderReturns.LineItem;
import com.synera.android.sharedresources.Logger;
import com.synera.android.ui.activities.ProductDetailActivity;
import com.synera.android.ui.adapters.ProductsListAdapter;

import java.util.ArrayList;

public class ProductsListFragment extends Fragment implements ProductsListAdapter.ProductClickListener{

    private String TAG = ProductsListFragment.class.getSimpleName();
    private RecyclerView mRecyclerView;
    private LinearLayoutManager mLinearLayoutManager;
    private View mView;
    private ProductsListAdapter mProductsListAdapter;
    /**
     * Read from the arguments in onViewCreated, and handed as the same list to the adapter.
     */
    private ArrayList<LineItem> mProductsList;


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        Logger.d("debuglogging", TAG + " : onCreate()");
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_order_details, container, false);
        return mView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This is read on every view creation, so the list is restored from the arguments after
        // the fragment is recreated.
        mProductsList = getArguments().getParcelableArrayList("Products List");
        initViews();
    }

    private void initViews(){
        initRecyclerView();
    }

    private void initRecyclerView(){
        mRecyclerView = (RecyclerView) mView.findViewById(R.id.recycler_view_order_details);
        mLinearLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLinearLayoutManager);
        mProductsListAdapter = new ProductsListAdapter(mProductsList, this);
        mRecyclerView.setAdapter(mProductsListAdapter);
        mProductsListAdapter.notifyDataSetChanged();
    }

    @Override
    public void onProductClicked(int position) {
        Logger.d("debuglogging", TAG + " : onProductClicked() : position : " + position);
        // A position at or past the end of the list is ignored, for example a stale position after
        // the list changed.
        if (position < mProductsList.size()) {
            Long designId = mProductsList.get(position).getDesignId();
            String productTitle = mProductsList.get(position).getTitle();


            Bundle data = new Bundle();
            // The design id is sent as text, so a null id becomes the string "null". The extras
            // also carry the title and a fixed listing type for the detail screen.
            data.putString("productId", String.valueOf(designId));
            data.putString("productTitle", productTitle);
            data.putString("listingType", "Order Details Listing");


            Intent intent = new Intent(getActivity(), ProductDetailActivity.class);
            intent.putExtras(data);
            startActivity(intent);
        }
    }
}
