/*
 * Shows a list of designers, rendered by DesignerProductsAdapter, from a JSON object passed in the
 * fragment arguments, and turns adapter taps into activity launches. getArrayList parses the
 * "designer_ids" string into one JSONObject per key. The ProductsLoader callbacks then use a list
 * position, or a product id, to open the designer page, a product page or a listing filtered by
 * designer. Each callback catches failures and sends them to Crashlytics, and product and "more"
 * taps are also tagged as EventManager events that include the email id value.
 */
package com.synera.android.ui.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.crashlytics.android.Crashlytics;
import com.synera.android.R;
import com.synera.android.managers.CrashReportManager;
import com.synera.android.managers.EventManager;
import com.synera.android.sharedresources.Logger;
import com.synera.android.ui.activities.DesignerActivity;
import com.synera.android.ui.activities.ProductDetailActivity;
import com.synera.android.ui.activities.ProductListingActivity;
import com.synera.android.ui.adapters.DesignerProductsAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class DesignerProductsFragment extends Fragment implements DesignerProductsAdapter.ProductsLoader {

    private final String TAG = DesignerProductsFragment.class.getSimpleName();
    /**
     * This field outlives the view, so initViews clears it before refilling.
     */
    ArrayList<JSONObject> mDesignersArrayList = new ArrayList<>();
    private RecyclerView mDesignerRecyclerView;
    DesignerProductsAdapter mDesignerProductsAdapter;
    LinearLayoutManager mLinearLayoutManager;

    public DesignerProductsFragment() {
    }

    public static DesignerProductsFragment newInstance(Bundle bundle) {
        DesignerProductsFragment fragment = new DesignerProductsFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_designer_products, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    private void initViews(View view) {
        // Clearing first stops entries from doubling when the view is recreated on the same
        // fragment instance.
        mDesignersArrayList.clear();
        getArrayList();
        initRecyclerView(view);
    }

    private void getArrayList() {
        Bundle bundle = getArguments();
        // Expects an object whose values are JSON strings, e.g. {"a":"{\"id\":5,\"name\":\"X\"}"}
        // yields one entry with id 5 and name X.
        String jsonString = bundle.getString("designer_ids");
        Logger.d(TAG, jsonString);
        try {
            JSONObject object = new JSONObject(jsonString);
            Logger.d(TAG, object.toString());
            // List order follows the iteration order of keys(), which the adapter positions then
            // rely on.
            Iterator keys = object.keys();
            while (keys.hasNext()) {
                String key = (String) keys.next();
                Logger.d(TAG, key + "  value: " + object.getString(key));
                // A value that fails to parse stops the loop; entries added before it are kept.
                mDesignersArrayList.add(new JSONObject(object.getString(key)));
            }
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(new Throwable(TAG + " \n" + e.toString()));
        }
    }

    private void initRecyclerView(View view) {
        mDesignerRecyclerView = (RecyclerView) view.findViewById(R.id.designerRecyclerView);
        mLinearLayoutManager = new LinearLayoutManager(getActivity());
        mDesignerRecyclerView.setLayoutManager(mLinearLayoutManager);
        // The adapter gets this same list instance, so callback positions index
        // mDesignersArrayList directly.
        mDesignerProductsAdapter = new DesignerProductsAdapter(mDesignersArrayList, this);
        mDesignerRecyclerView.setAdapter(mDesignerProductsAdapter);
    }

    @Override
    public void onDesignerClicked(int position) {
        try {
            JSONObject designer = mDesignersArrayList.get(position);
            // getLong and getString throw JSONException for a missing field, which is caught
            // below, so nothing is launched.
            long designerId = designer.getLong("id");
            String designerName = designer.getString("name");
            Bundle bundle = new Bundle();
            bundle.putLong("designer_id", designerId);
            bundle.putString("designer_name", designerName);
            bundle.putString("Source", "Designer Products");
            Intent intent = new Intent(getActivity(), DesignerActivity.class);
            intent.putExtras(bundle);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(new Throwable(TAG + " \n" + e.toString()));
        }
    }

    @Override
    public void onProductClicked(int productId) {
        try {
            Intent intent = new Intent(getActivity(), ProductDetailActivity.class);
            Bundle bundle = new Bundle();
            // The product id is sent to ProductDetailActivity as a String.
            bundle.putString("productId", String.valueOf(productId));
            bundle.putString("listingType", "Designer New Products");
            intent.putExtras(bundle);
            startActivity(intent);
            // Tagged only after startActivity returns; if the launch throws, no event is sent.
            tagOnProductClicked(productId);
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(new Throwable(TAG + " \n" + e.toString()));
        }
    }

    private void tagOnProductClicked(int productId) {
        final Map<String, String> properties = new HashMap<String, String>();
        properties.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());
        properties.put("productId", String.valueOf(productId));
        EventManager.tagEvent("Designer New Products Product Clicked", properties);
    }

    @Override
    public void onMoreClicked(int position) {
        try {
            Intent intent = new Intent(getActivity(), ProductListingActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("key", "designer_id");
            // The key/value pair tells ProductListingActivity to filter by this designer's id, and
            // the title is the designer's name.
            bundle.putString("value", String.valueOf(mDesignersArrayList.get(position).getInt("id")));
            bundle.putString("title", mDesignersArrayList.get(position).getString("name"));
            bundle.putString("Source", "Designer");
            intent.putExtras(bundle);
            startActivity(intent);
            tagOnMoreClicked(position);
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(new Throwable(TAG + " \n"+e.toString()));
        }
    }

    private void tagOnMoreClicked(int position) {
        final Map<String, String> properties = new HashMap<String, String>();
        properties.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());
        // If the id can't be read, the error goes to both crash reporters and the event is still
        // tagged without the Designer Id property.
        try {
            properties.put("Designer Id", String.valueOf(mDesignersArrayList.get(position).getInt("id")));
        } catch (Exception e) {
            e.printStackTrace();
            CrashReportManager.logException(Integer.valueOf(0), TAG, "Designer ID issue", e);
            Crashlytics.logException(new Throwable(TAG + " Designer ID issue\n" + e.toString()));
        }
        EventManager.tagEvent("Designer New Products More Clicked", properties);
    }
}
