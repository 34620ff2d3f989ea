/*
 * Shows a two-column grid of blocks fetched for the key/value pair in the fragment's arguments,
 * and opens a web view or a product listing when a block is tapped. onCreate reads the pair,
 * onViewCreated binds the views, and loadSubCategory sends a GET request through SubCategoryAsync.
 * That task reports back through subCategoryLoadSuccess or subCategoryLoadFailed. Success parses
 * the body with Gson into mSubCategoryBlocks, which the click handler later indexes, while
 * failures show a retry view whose ripple calls loadSubCategory again. One AnimationSet is shared
 * by every view-state change and is reset before each one, and onDestroy cancels the pending task.
 */
package com.synera.android.ui.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationSet;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.andexert.library.RippleView;
import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;
import com.synera.android.R;
import com.synera.android.Utils.AnimationUtil;
import com.synera.android.Utils.Utils;
import com.synera.android.async.SubCategoryAsync;
import com.synera.android.managers.EventManager;
import com.synera.android.managers.NewEventManager;
import com.synera.android.models.subcategory.Block;
import com.synera.android.models.subcategory.SubCategory;
import com.synera.android.network.NetworkUtil;
import com.synera.android.network.Request;
import com.synera.android.network.Response;
import com.synera.android.ui.activities.ProductListingActivity;
import com.synera.android.ui.adapters.SubCategoryAdapter;
import com.synera.android.ui.widgets.CustomRecyclerView;
import com.synera.android.ui.widgets.MaterialProgressBar;

import java.util.HashMap;
import java.util.List;

public class SubCategoryFragment extends Fragment implements RippleView.OnRippleCompleteListener,
        SubCategoryAsync.SubCategoryLoader, SubCategoryAdapter.SubCategoryClickListener {
    private final String TAG = SubCategoryFragment.class.getSimpleName();
    /**
     * Null until the first successful load; replaced on each later success.
     */
    List<Block> mSubCategoryBlocks;
    SubCategory mSubCategory;
    SubCategoryAdapter mSubCategoryAdapter;
    private CustomRecyclerView mSubCategoryRecyclerView;
    private LinearLayout mProgressWheelLL;
    private MaterialProgressBar mProgressWheel;
    private RelativeLayout mConnectionContainer;
    private LinearLayout mNoInternetLL;
    private SubCategoryAsync mSubCategoryAsync;
    /**
     * Copied from the "key" and "value" arguments in onCreate and joined into the request query.
     * With no arguments they stay null, and string concatenation writes them as the text null.
     */
    String mKey;
    String mValue;
    /**
     * Built in onCreate with false, so each added animation keeps its own interpolator; reset and
     * refilled by each state change.
     */
    AnimationSet mAnimationSet;

    public SubCategoryFragment() {
    }

    /**
     * A null bundle sets no arguments, so onCreate leaves mKey and mValue unset.
     */
    public static SubCategoryFragment newInstance(Bundle arguments) {
        SubCategoryFragment subCategoryFragment = new SubCategoryFragment();
        if(arguments!=null) {
            subCategoryFragment.setArguments(arguments);
        }
        return subCategoryFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAnimationSet = new AnimationSet(false);
        Bundle arguments = getArguments();
        if(arguments != null){
            // The casts throw ClassCastException if the bundle holds a non-String under either
            // key.
            mKey = (String) arguments.get("key");
            mValue = (String) arguments.get("value");
        }
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_sub_category, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        loadSubCategory();
    }

    private void initViews(View view) {
        initRecyclerView(view);
        initProgressWheel(view);
        initNoInternetView(view);
    }

    private void initRecyclerView(View view) {
        mSubCategoryRecyclerView = (CustomRecyclerView) view.findViewById(R.id.subCategoryRecyclerView);
        // Two vertical spans, so blocks flow down in two columns.
        StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        // The grid's own size does not depend on adapter contents, so RecyclerView can skip
        // relayout of itself when the data changes.
        mSubCategoryRecyclerView.setHasFixedSize(true);
        mSubCategoryRecyclerView.setLayoutManager(staggeredGridLayoutManager);
    }

    private void initProgressWheel(View view) {
        mProgressWheelLL = (LinearLayout) view.findViewById(R.id.progressWheelLL);
        mProgressWheel = (MaterialProgressBar) view.findViewById(R.id.progressWheel);
        mProgressWheel.setColorSchemeResources(R.color.progress_wheel_color);
    }

    private void initNoInternetView(View view) {
        mConnectionContainer = (RelativeLayout) view.findViewById(R.id.connectionContainer);
        mNoInternetLL = (LinearLayout) view.findViewById(R.id.noInternetLL);
        // Hidden at start; onNoInternet brings it in with a fade.
        mNoInternetLL.setVisibility(View.GONE);

        RippleView rippleView = (RippleView) view.findViewById(R.id.retry_button_ripple_container);
        rippleView.setOnRippleCompleteListener(this);
    }

    /**
     * Fades in the error views, and fades out the grid and progress wheel only when they are
     * visible, so views that are already hidden are not animated again.
     */
    private void onNoInternet() {
        mAnimationSet.reset();
        mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mNoInternetLL));
        mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mConnectionContainer));
        if (mSubCategoryRecyclerView.getVisibility() == View.VISIBLE) {
            mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mSubCategoryRecyclerView));
        }
        if (mProgressWheelLL.getVisibility() == View.VISIBLE) {
            mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mProgressWheelLL));
        }

    }

    @Override
    public void onComplete(RippleView rippleView) {
        onRetryButtonClicked();
    }

    /**
     * Brings the progress wheel back, hides the error view if shown, then sends a fresh request.
     */
    private void onRetryButtonClicked() {
        mAnimationSet.reset();
        mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mProgressWheelLL));

        if (mNoInternetLL.getVisibility() == View.VISIBLE) {
            mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mNoInternetLL));
        }
        loadSubCategory();
    }

    /**
     * Each call builds a new SubCategoryAsync and replaces the field, so onDestroy reaches only
     * the latest task. If building the URL, headers or request throws, the error is logged to
     * Crashlytics and neither load callback is called from here.
     */
    @Override
    public void loadSubCategory() {
        try{
            mSubCategoryAsync = new SubCategoryAsync(this);

            String url = "https://api.shop.example/api/v1/landing?" + mKey + "=" + mValue;
            HashMap<String, String> headers = new HashMap<>();
            headers.put("Device-ID", NetworkUtil.getDeviceId(getActivity()));
            headers.put("Token", getString(R.string.token));
            headers.put("app_source", NetworkUtil.getSource());
            headers.put("app_version", NetworkUtil.getAppVersion());

            Request subCategoryRequest = new Request.RequestBuilder(url, Request.RequestTypeEnum.GET).setHeaders(headers).build();

            // executeTask takes an array; this request is its only element.
            mSubCategoryAsync.executeTask(new Request[]{subCategoryRequest});
        }catch (Exception e){
            Crashlytics.logException(new Throwable(TAG + " Load Sub Category URL issue\n" + e.toString()));
        }
    }

    @Override
    public void subCategoryLoadSuccess(Response response) {
        try {
            String body = response.getBody();

            // Gson returns null for a null or empty body, so getBlocks then throws and the catch
            // routes the response to the failure path. For example, a 200 with an unparsable body
            // ends in couldNotLoadBlocks, with its toast.
            mSubCategory = new Gson().fromJson(body, SubCategory.class);
            mSubCategoryBlocks = mSubCategory.getBlocks();

            mSubCategoryAdapter = new SubCategoryAdapter(mSubCategoryBlocks, this);
            // A new adapter is made per load rather than updating the old one.
            mSubCategoryRecyclerView.setAdapter(mSubCategoryAdapter);

            onPostSubCategoryLoad();
            tagEventForSubCategoryLoadSuccess(response);
        } catch (Exception e) {
            Crashlytics.logException(new Throwable(TAG + " Response Issue \n" + e.toString()));
            subCategoryLoadFailed(response);
        }
    }

    /**
     * Fades the grid in and fades out the progress wheel and connection container only if they are
     * still visible.
     */
    private void onPostSubCategoryLoad() {
        mAnimationSet.reset();
        mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mSubCategoryRecyclerView));

        if (mProgressWheelLL.getVisibility() == View.VISIBLE) {
            mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mProgressWheelLL));
        }
        if (mConnectionContainer.getVisibility() == View.VISIBLE) {
            mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mConnectionContainer));

        }
    }

    private void tagEventForSubCategoryLoadSuccess(Response response) {
        HashMap<String, String> map = new HashMap<>();
        EventManager.log("Sub Category Loaded " + response.getResponseCode());
        map.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());
        map.put("Response Code", String.valueOf(response.getResponseCode()));
        // A null or empty body is logged as an empty string.
        if (!TextUtils.isEmpty(response.getBody())) {
            map.put("Response", response.getBody());
        } else {
            map.put("Response", "");
        }
        EventManager.tagEvent("Sub Category Block Load Success", map);
    }

    /**
     * Code 0 goes straight to the no-internet view. Any other code, such as a server error or a
     * 200 that failed parsing, shows a toast first through couldNotLoadBlocks. Both cases are then
     * tagged.
     */
    @Override
    public void subCategoryLoadFailed(Response response) {
        // Sub Category loaded failed.
        if (response.getResponseCode() == 0) {
            onNoInternet();
        } else {
            couldNotLoadBlocks();
        }

        tagEventForSubCategoryLoadFailed(response);
    }

    private void tagEventForSubCategoryLoadFailed(Response response) {
        HashMap<String, String> map = new HashMap<>();
        EventManager.log("Sub Category Loaded " + response.getResponseCode());
        map.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());
        map.put("Response Code", String.valueOf(response.getResponseCode()));
        // The body is put in as is, so a null body is stored as a null value in the map.
        map.put("Response", response.getBody());
        EventManager.tagEvent("Sub Category Block Load Failed", map);
    }

    /**
     * Reuses the no-internet view after the toast, so the retry button is offered for server-side
     * failures too.
     */
    public void couldNotLoadBlocks() {
        Toast.makeText(getActivity(), "Problem loading data", Toast.LENGTH_LONG).show();
        onNoInternet();
    }

    @Override
    public void onSubCategoryBlockClicked(int adapterPosition) {
        // Clicks past the end of the list are ignored. isAdded makes sure getActivity and
        // startActivity have a host.
        if (adapterPosition < mSubCategoryBlocks.size() && isAdded()) {
            Block selectedBlock = mSubCategoryBlocks.get(adapterPosition);
            String title = selectedBlock.getName();
            String key = selectedBlock.getKey();
            String value = selectedBlock.getValue();

            // A "webview" key, in any letter case, means the block's value is opened as a web
            // link. Every other key is passed as title/key/value extras to ProductListingActivity.
            if (key.equalsIgnoreCase("webview")) {
                Bundle bundle = new Bundle();
                bundle.putString("type", "Web");
                bundle.putString("webLink", selectedBlock.getValue());
                bundle.putString("Source", "Sub Category Block");
                Utils.openWebView(getActivity(), bundle, selectedBlock.getName());
            } else {
                Bundle bundle = new Bundle();
                bundle.putString("title", title);
                bundle.putString("key", key);
                bundle.putString("value", value);
                bundle.putString("Source", "Sub Category Block");

                Intent productListingIntent = new Intent(getActivity(), ProductListingActivity.class);
                productListingIntent.putExtras(bundle);
                startActivity(productListingIntent);
            }

            tagEventForSubCategoryBlockClicked(selectedBlock, adapterPosition);
        }
    }

    /**
     * Sends the click to both event managers. "Cell Number" is the adapter position as text, so
     * the third block gives "2".
     */
    private void tagEventForSubCategoryBlockClicked(Block selectedBlock, int adapterPosition) {
        String title = selectedBlock.getName();
        String key = selectedBlock.getKey();
        String value = selectedBlock.getValue();
        HashMap<String, String> map = new HashMap<>();
        EventManager.log("Sub Category Clicked " + title);
        map.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());
        map.put("title", title);
        map.put("key", key);
        map.put("value", value);
        EventManager.tagEvent("Sub Category Block Clicked", map);

        HashMap<String, String> newMap = new HashMap<>();
        newMap.put("Email Id", NewEventManager.getEmailId());
        newMap.put("type", "Sub Category Block");
        newMap.put("Block Name", selectedBlock.getName());
        newMap.put("Source", TAG);
        newMap.put("key", selectedBlock.getKey());
        newMap.put("value", selectedBlock.getValue());
        newMap.put("Cell Number", String.valueOf(adapterPosition));

        NewEventManager.tagNewEvent("Category Clicked", newMap);

    }

    /**
     * Cancels only the task started by the latest loadSubCategory call.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mSubCategoryAsync != null) {
            mSubCategoryAsync.cancel(true);
        }
    }
}
