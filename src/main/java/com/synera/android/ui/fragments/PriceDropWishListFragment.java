/*
 * Shows one wishlisted product built from a notification's arguments, and lets the user open it or
 * remove it from the wishlist. onViewCreated keeps the arguments and calls showNotification. That
 * method turns the arguments into a single PushWishList, binds it to a one-item grid, and then
 * marks the notification read or cancels it. A heart tap builds a DELETE request and runs it on
 * DeleteWishListItemAsync through deleteWishListItem; the task reports back to
 * onDeleteWishListItemSuccess or onDeleteWishListItemFailure. On success the removal is broadcast
 * locally, the stored notification row is removed and the host activity finishes; a running delete
 * is cancelled in onDestroy.
 */
package com.synera.android.ui.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;
import com.synera.android.R;
import com.synera.android.Utils.Utils;
import com.synera.android.async.UserProfile.DeleteWishListItemAsync;
import com.synera.android.database.NotificationsManager;
import com.synera.android.models.Wishlist.PushWishList;
import com.synera.android.network.Headers;
import com.synera.android.network.Request;
import com.synera.android.network.Response;
import com.synera.android.sharedresources.Logger;
import com.synera.android.ui.activities.ProductDetailActivity;
import com.synera.android.ui.adapters.userProfile.PriceDropWishListAdapter;
import com.synera.android.ui.adapters.userProfile.WishlistAdapter;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The wishlisted product of a price or stock drop notification ("type" Price_Dropped_Wishlist or
 * Quantity_Dropped_Wishlist). The notification fields in the arguments are read as one
 * PushWishList; "design_id" opens the product, and the heart removes it from the wishlist
 * (DELETE user/wishlists/<wishlist_id>), after which the notification is dropped and the screen
 * closes.
 */
public class PriceDropWishListFragment extends Fragment implements WishlistAdapter.WishlistProductClickListener,
        DeleteWishListItemAsync.DeleteWishListItemLoader {

    private static final String TAG = PriceDropWishListFragment.class.getSimpleName();

    /**
     * Set in onAttach. It is the context for the layout manager, the intents, the delete task and
     * the broadcast, and it is the activity that finish() closes.
     */
    private Activity mActivity;
    /**
     * Falls back to an empty Bundle when there are no arguments, so the later getString calls
     * return null and the getInt calls return 0 instead of failing.
     */
    private Bundle mBundle;
    /**
     * Holds at most one item, because showNotification clears the list before adding.
     */
    private List<PushWishList> mItems = new ArrayList<>();
    private RecyclerView mRecyclerView;
    private TextView mEmptyTextView;
    private PriceDropWishListAdapter mAdapter;
    /**
     * Kept so that deleteWishListItem, which is also a loader callback, can run the same request
     * again; it stays null until the first heart tap.
     */
    private Request mDeleteRequest;
    private DeleteWishListItemAsync mDeleteWishListItemAsync;

    public static PriceDropWishListFragment newInstance(Bundle args) {
        PriceDropWishListFragment fragment = new PriceDropWishListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast requires the host to be an Activity; any other Context throws
        // ClassCastException.
        mActivity = (Activity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_price_drop_wishlist, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mBundle = getArguments() != null ? getArguments() : new Bundle();
        mRecyclerView = (RecyclerView) view.findViewById(R.id.wishlistRecyclerView);
        mRecyclerView.setLayoutManager(new GridLayoutManager(mActivity, 2));
        mEmptyTextView = (TextView) view.findViewById(R.id.emptyWishlistTextView);
        showNotification();
    }

    /**
     * Maps the notification fields onto PushWishList with Gson; a null value is left out.
     */
    private void showNotification() {
        try {
            JSONObject object = new JSONObject();
            // Every non-null argument is stored as its toString() text. Keys that match
            // PushWishList's Gson field names fill those fields, and Gson ignores the rest. A null
            // argument is skipped, so its field keeps its default value.
            for (String key : mBundle.keySet()) {
                if (mBundle.get(key) != null) object.put(key, mBundle.get(key).toString());
            }
            // Clearing first keeps a second call, such as a retry, from adding a duplicate item.
            mItems.clear();
            mItems.add(new Gson().fromJson(object.toString(), PushWishList.class));
            // "type" defaults to "", so the adapter never receives a null type; the three currency
            // arguments may be null.
            mAdapter = new PriceDropWishListAdapter(mItems, mBundle.getString("hex_symbol"), this,
                    mBundle.getString("type", ""), mBundle.getString("currency_symbol"), mBundle.getString("string_symbol"));
            mRecyclerView.setAdapter(mAdapter);
            mEmptyTextView.setVisibility(View.GONE);
            // Runs only after the item is shown; an exception above skips it, so the notification
            // stays unread.
            markNotificationRead();
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(new Throwable(TAG + " notification issue\n" + e.toString()));
            mRecyclerView.setVisibility(View.GONE);
            mEmptyTextView.setVisibility(View.VISIBLE);
        }
    }

    private void markNotificationRead() {
        String fromStatusBar = mBundle.getString("onNotificationClickFromStatusBar");
        // When the key is absent, nothing is marked or cancelled.
        if (fromStatusBar == null) return;
        // "true" in any case marks the stored row read. Any other value cancels the status-bar
        // notification whose id is rowId, which is 0 when the argument is missing.
        if (fromStatusBar.equalsIgnoreCase("true")) {
            new NotificationsManager().updateNotificationStatusAsRead(mBundle, mBundle.getInt("rowId"));
        } else {
            Utils.getNotificationManager().cancel(mBundle.getInt("rowId"));
        }
    }

    @Override
    public void onWishlistProductClicked(int position) {
        // The tap is ignored for a position outside the list or when there is no design_id to
        // open.
        if (position < 0 || position >= mItems.size() || mBundle.getString("design_id") == null) return;
        Intent intent = new Intent(mActivity, ProductDetailActivity.class);
        intent.putExtra("productId", mBundle.getString("design_id"));
        intent.putExtra("productTitle", mItems.get(position).getTitle());
        intent.putExtra("listingType", "Price Drop Wishlist");
        startActivity(intent);
    }

    @Override
    public void onWishlistProductDeleteClicked(int position) {
        // Without a wishlist id there is nothing to delete, so the heart tap does nothing.
        if (position < 0 || position >= mItems.size() || mItems.get(position).getWishlistId() == null) return;
        mDeleteRequest = new Request.RequestBuilder("https://api.shop.example/api/v1/user/wishlists/"
                + mItems.get(position).getWishlistId(), Request.RequestTypeEnum.DELETE)
                .setHeaders(Headers.getRequestHeaders())
                .build();
        deleteWishListItem();
    }

    @Override
    public void deleteWishListItem() {
        // Nothing has been built before the first heart tap, so this call returns without starting
        // a task.
        if (mDeleteRequest == null) return;
        mDeleteWishListItemAsync = new DeleteWishListItemAsync(this, mActivity);
        mDeleteWishListItemAsync.execute(mDeleteRequest);
    }

    @Override
    public void onDeleteWishListItemSuccess(Response response) {
        // A completed call with any code other than 200 is handled as a failure. For example, 404
        // shows the server-error message.
        if (response.getResponseCode() != 200) {
            onDeleteWishListItemFailure(response);
            return;
        }
        // This check comes after the response-code check, so a failure is still sent on and checks
        // isAdded itself.
        if (!isAdded()) return;
        Logger.d(TAG, "wishlist item removed");
        // Local receivers of "wishlist_removed" get the product's design_id to update their own
        // views.
        Intent wishlistRemoved = new Intent("wishlist_removed");
        wishlistRemoved.putExtra("id", mBundle.getString("design_id"));
        LocalBroadcastManager.getInstance(mActivity).sendBroadcast(wishlistRemoved);
        new NotificationsManager().removeNotificationById(mBundle.getInt("rowId"));
        mActivity.finish();
    }

    /**
     * The heart goes back to its wishlisted state.
     */
    @Override
    public void onDeleteWishListItemFailure(Response response) {
        if (!isAdded()) return;
        // Code 0 shows the no-internet message and every other code shows the server-error
        // message. notifyDataSetChanged rebinds the item so its heart is redrawn.
        Utils.showSnackbar(getString(response.getResponseCode() == 0 ? R.string.no_internet : R.string.internal_server_error), mActivity);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * There is no share action on this screen.
     */
    @Override
    public void onShareButton() {
    }

    @Override
    public void onRetryButton() {
        // Rebuilds the single item from the same arguments.
        showNotification();
    }

    @Override
    public void onDestroy() {
        if (mDeleteWishListItemAsync != null) mDeleteWishListItemAsync.cancel(true);
        super.onDestroy();
    }
}
