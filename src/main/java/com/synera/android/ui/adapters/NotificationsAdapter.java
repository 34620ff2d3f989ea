/*
 * Fills notification cards from a list of Bundles and handles a tap on a card once its ripple
 * animation ends. Binding reads string keys from each bundle to set the unread dot, the title, the
 * body and an optional image whose size and scaling depend on the notification type. It also
 * stores the row position as the ripple view's tag. On tap, the holder reads that tag back to find
 * the bundle, has NotificationsManager mark notifications seen and act on the bundle, and logs a
 * click event. For unread items it then flips the bundle to read and runs
 * ChangeNotificationStatusAsync on its rowId, decrementing the home screen's unread count when
 * exactly one row was updated. The bundle list is static, so every instance and holder shares the
 * one most recently passed to a constructor.
 */
package com.synera.android.ui.adapters;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.andexert.library.RippleView;
import com.facebook.drawee.drawable.ScalingUtils;
import com.synera.android.R;
import com.synera.android.Utils.DensityUtils;
import com.synera.android.Utils.Utils;
import com.synera.android.async.ChangeNotificationStatusAsync;
import com.synera.android.database.NotificationsManager;
import com.synera.android.managers.CrashReportManager;
import com.synera.android.managers.EventManager;
import com.synera.android.sharedresources.Logger;
import com.synera.android.ui.activities.TabbedHomeActivity;
import com.synera.android.ui.widgets.WrapContentDraweeView;

import java.util.HashMap;
import java.util.List;

/**
 * <h1>
 * NotificationsAdapter
 * </h1>
 * <p>
 * The <b>NotificationsAdapter</b> class
 * populates notification cards from a list
 * of notification bundles.
 * </p>
 */
public class NotificationsAdapter extends RecyclerView.Adapter<NotificationsAdapter.ViewHolder> {
    private static final String TAG = NotificationsAdapter.class.getSimpleName();
    /**
     * Created afresh for each tap on an unread card in onComplete and started by
     * changeNotificationStatus; until the first such tap it is null and nothing runs.
     */
    private ChangeNotificationStatusAsync mChangeNotificationStatusAsync;
    private Activity mActivity;


    /**
     * This is used to hold the notifications data.
     */
    private static List<Bundle> sNotificationBundleList;

    /**
     * Constructor of the NotificationsAdapter class.
     *
     * @param notificationBundleList The notifications to show.
     * @param activity               The activity.
     */
    public NotificationsAdapter(List<Bundle> notificationBundleList, FragmentActivity activity) {
        // Replaces the shared static list, so an adapter built earlier now reads this list too.
        sNotificationBundleList = notificationBundleList;
        mActivity = activity;
    }

    /**
     * Creates a notification card view holder.
     *
     * @param parent   The parent view group.
     * @param viewType The view type.
     * @return The created view holder.
     */
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View surveyGlideIntroView = LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_notification, parent, false);
        return new ViewHolder(surveyGlideIntroView);
    }

    /**
     * Fills a notification card with the data at the given position.
     *
     * @param holder   The holder of the notification card.
     * @param position Position of the notification in the list.
     */
    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        // Each bundle needs "status" and "type" strings, since both are compared without a null
        // check. Only "read" and "unread" change the dot; any other status leaves whatever
        // visibility a recycled view had.
        if (sNotificationBundleList.get(position).getString("status").equalsIgnoreCase("read"))
            holder.mNotificationStatusIndicator.setVisibility(View.GONE);
        else if (sNotificationBundleList.get(position).getString("status").equalsIgnoreCase("unread"))
            holder.mNotificationStatusIndicator.setVisibility(View.VISIBLE);

        String textTitle = sNotificationBundleList.get(position).getString("notificationMainTitle");

        // Setting a currency symbol in front of a price
        if (sNotificationBundleList.get(position).getString("type").equalsIgnoreCase("Rate_Dropped_Cart")) {
            // Only Rate_Dropped_Cart gets a currency prefix, built by Utils.getCurrencySymbol from
            // the bundle's hex_symbol and symbol values and joined to the title with nothing
            // between them.
            String hex_symbol = sNotificationBundleList.get(position).getString("hex_symbol");
            String symbol = sNotificationBundleList.get(position).getString("symbol");
            String currencySymbol = Utils.getCurrencySymbol(hex_symbol, null, symbol);
            holder.mNotificationTitle.setText(currencySymbol + textTitle);
        } else {
            holder.mNotificationTitle.setText(textTitle);
        }

        holder.mNotificationMessageBody.setText(sNotificationBundleList.get(position).getString("message"));

        String imageUrl = sNotificationBundleList.get(position).getString("PushImageHandler");
        // A null or empty image URL hides the image view entirely.
        if (!TextUtils.isEmpty(imageUrl)) {
            holder.mNotificationImageView.setVisibility(View.VISIBLE);

            // these notification types get a fixed-height, centered image
            if (sNotificationBundleList.get(position).getString("type").equalsIgnoreCase("mostLikelyToBuyCategory") ||
                    sNotificationBundleList.get(position).getString("type").equalsIgnoreCase("mostLikelyToBuyProduct") ||
                    sNotificationBundleList.get(position).getString("type").equalsIgnoreCase("followers_wishlist") ||
                    sNotificationBundleList.get(position).getString("type").equalsIgnoreCase("followers_ratings") ||
                    sNotificationBundleList.get(position).getString("type").equalsIgnoreCase("Price_Dropped_Cart") ||
                    sNotificationBundleList.get(position).getString("type").equalsIgnoreCase("Price_Dropped_Wishlist") ||
                    sNotificationBundleList.get(position).getString("type").equalsIgnoreCase("Quantity_Dropped_Cart") ||
                    sNotificationBundleList.get(position).getString("type").equalsIgnoreCase("Quantity_Dropped_Wishlist") ||
                    sNotificationBundleList.get(position).getString("type").equalsIgnoreCase("Cart") ||
                    sNotificationBundleList.get(position).getString("type").equalsIgnoreCase("mostLikelyToBuyDesigner")) {

                // Listed types show the image in a full-width box 150 dp tall, scaled to fit
                // inside it without distortion. The scale type is set on both the view and the
                // Fresco hierarchy that draws the image.
                holder.mNotificationImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                holder.mNotificationImageView.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);

                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.getPxFromDp(150));

                // New layout params replace the inflated ones, so the BELOW rule must be added
                // again on each bind to keep the image under the message body.
                lp.addRule(RelativeLayout.BELOW, R.id.notification_message_body);

                holder.mNotificationImageView.setLayoutParams(lp);

                holder.mNotificationImageView.setAdjustViewBounds(true);

            } else {
                // All other types take full width and wrapped height, with the image stretched to
                // fill the view.
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                lp.addRule(RelativeLayout.BELOW, R.id.notification_message_body);

                holder.mNotificationImageView.setLayoutParams(lp);

                holder.mNotificationImageView.setScaleType(ImageView.ScaleType.FIT_XY);
                holder.mNotificationImageView.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_XY);
            }
            // A scheme is added when the URL lacks one, so the parsed Uri always carries a scheme.
            Uri imageUri = Uri.parse(Utils.addHttpSchemeIfMissing(imageUrl));
            holder.mNotificationImageView.setCallingClass(TAG);
            holder.mNotificationImageView.setImageURI(imageUri);
        } else {
            holder.mNotificationImageView.setVisibility(View.GONE);
        }

        // onComplete casts this tag back to Integer to index the shared list, so it must be set
        // again on every bind for recycled views.
        holder.mNotificationRippleContainer.setTag(position);
    }

    /**
     * Gets the count of the notifications.
     *
     * @return Integer Size of the notification list.
     */
    @Override
    public int getItemCount() {
        return sNotificationBundleList.size();
    }

    /**
     * Holds the view references of a notification card.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements RippleView.OnRippleCompleteListener, ChangeNotificationStatusAsync.ChangeNotificationStatusLoader {
        TextView mNotificationTitle;
        TextView mNotificationMessageBody;
        WrapContentDraweeView mNotificationImageView;
        ImageView mNotificationStatusIndicator;
        RippleView mNotificationRippleContainer;
        /**
         * Taken from the inflating view's context, which must be an Activity for the cast in the
         * constructor to succeed; it is used to update the unread count.
         */
        Activity mActivity;

        /**
         * Obtaining references for the notification card.
         *
         * @param view The converted view.
         */
        public ViewHolder(View view) {
            super(view);
            mNotificationTitle = view.findViewById(R.id.notification_title);
            mNotificationMessageBody = view.findViewById(R.id.notification_message_body);
            mNotificationImageView = view.findViewById(R.id.notification_image);
            mNotificationStatusIndicator = view.findViewById(R.id.notification_status);
            mNotificationRippleContainer = view.findViewById(R.id.notification_ripple_container);
            // Listen for the end of the ripple animation
            mNotificationRippleContainer.setOnRippleCompleteListener(this);
            mActivity = (Activity) view.getContext();

        }

        /**
         * Runs after the ripple on a card finishes. Every step sits in one try block, so a failure
         * in any of them, such as a missing bundle key, is logged, reported through
         * CrashReportManager and skips the steps after it.
         */
        @Override
        public void onComplete(final RippleView rippleView) {

            NotificationsManager notificationsManager = new NotificationsManager();
            Logger.d("debuglogging", TAG + " : ViewHolder : onComplete()");

            try {
                // Notifications are marked seen before the tapped bundle goes to
                // parseNotificationData along with the ripple view's context.
                notificationsManager.updateNotificationStatusAsSeen();
                notificationsManager.parseNotificationData(sNotificationBundleList.get((Integer) rippleView.getTag()), rippleView.getContext());

                // Tag the notification click event
                tagEventForNotificationClickFromNotificationFragment(sNotificationBundleList.get((Integer) rippleView.getTag()));

                // Only unread cards go on to the status update; taps on read cards stop after the
                // click event is logged.
                if (sNotificationBundleList.get((Integer) rippleView.getTag()).getString("status").equalsIgnoreCase("unread")) {
                    // A Handler built with no looper argument uses the calling thread's looper,
                    // here the one running the ripple callback. The dot hides after 1500 ms, not
                    // at once.
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            rippleView.findViewById(R.id.notification_status).setVisibility(View.GONE);
                        }

                    }, 1500);

                    // Getting the bundle from the list, and then changing the status from unread to read
                    Bundle oldBundle = sNotificationBundleList.get((Integer) rippleView.getTag());
                    Logger.d("debuglogging", TAG + " : ViewHolder : onComplete() : bundle : " + oldBundle.toString());
                    // The status is changed in the bundle object itself, so a later bind of this
                    // row hides the dot.
                    oldBundle.putString("status", "read");
                    // then saving that bundle in its original spot in the list, which is tracked by the
                    // Integer rippleView.getTag(), which is just the position number
                    sNotificationBundleList.set((Integer) rippleView.getTag(), oldBundle);
                    // change the status from unread to read
                    mChangeNotificationStatusAsync = new ChangeNotificationStatusAsync(this);
                    // onPreChangeNotificationStatus passes straight to changeNotificationStatus,
                    // which starts the task with the bundle's rowId, read as an int and widened to
                    // long. A missing rowId reads as 0. The result comes back through
                    // onChangeNotificationStatusComplete.
                    onPreChangeNotificationStatus(sNotificationBundleList.get((Integer) rippleView.getTag()).getInt("rowId"));
                }
            } catch (Exception e) {
                e.printStackTrace();
                Logger.d("debuglogging", TAG + " : ViewHolder : onComplete() : exception : " + e.toString());
                CrashReportManager.logException(TAG + " : ViewHolder : onComplete()" + "\n" + e.toString());
            }


        }

        // Tag the notification click event from the notification screen
        private void tagEventForNotificationClickFromNotificationFragment(Bundle bundle) {
            HashMap<String, String> eventData = new HashMap<>();
            eventData = putNotificationDataToHashMap(bundle);
            // The email key and value from EventManager are added to whatever the bundle supplied,
            // so the event carries them even when no other fields were copied.
            eventData.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());
            EventManager.tagEvent("Notification click from Notification screen", eventData);
        }

        // storing notification data to a hash map
        private HashMap<String, String> putNotificationDataToHashMap(Bundle bundle) {
            HashMap<String, String> eventData = new HashMap<>();
            // Fields are copied only when bundleFrom is localytics or Clevertap, in any letter
            // case. Any other source, or any type other than the four handled below, gives a map
            // with no fields.
            if (bundle.getString("bundleFrom") != null && (bundle.getString("bundleFrom").equalsIgnoreCase("localytics") ||
                    bundle.getString("bundleFrom").equalsIgnoreCase("Clevertap"))) {

                // Each type copies only its own keys; ProductListing carries the most, and Cart
                // carries only its type.
                if (bundle.getString("type").equalsIgnoreCase("ProductListing")) {
                    eventData.put("type", bundle.getString("type"));
                    eventData.put("PushImageHandler", bundle.getString("PushImageHandler"));
                    eventData.put("value", bundle.getString("value"));
                    eventData.put("key", bundle.getString("key"));
                    eventData.put("title", bundle.getString("title"));
                    eventData.put("message", bundle.getString("message"));
                } else if (bundle.getString("type").equalsIgnoreCase("ProductDetail")) {
                    eventData.put("type", bundle.getString("type"));
                    eventData.put("productId", bundle.getString("productId"));
                    eventData.put("productTitle", bundle.getString("productTitle"));
                } else if (bundle.getString("type").equalsIgnoreCase("Cart")) {
                    eventData.put("type", bundle.getString("type"));
                } else if (bundle.getString("type").equalsIgnoreCase("Web")) {
                    eventData.put("type", bundle.getString("type"));
                    eventData.put("webLink", bundle.getString("webLink"));
                }
            }
            return eventData;
        }

        @Override
        public void onPreChangeNotificationStatus(long rowID) {
            changeNotificationStatus(rowID);
        }

        /**
         * Changing a notification status,
         * that is, from unread to read.
         */
        @Override
        public void changeNotificationStatus(long id) {
            // Does nothing if no task has been created yet.
            if (mChangeNotificationStatusAsync != null)
                mChangeNotificationStatusAsync.execute(id);
        }

        @Override
        public void onChangeNotificationStatusComplete(Integer noOfUpdatedNotifications) {
            // Only one updated notification counts as success. Anything else leaves the unread count
            // unchanged.
            if (noOfUpdatedNotifications == 1) {
                onChangeNotificationStatusSuccess();
            }
        }

        @Override
        public void onChangeNotificationStatusSuccess() {
            // The count drops only when the holder's activity is a TabbedHomeActivity; otherwise
            // the status change still succeeded but nothing on screen is updated.
            if (mActivity instanceof TabbedHomeActivity)
                ((TabbedHomeActivity) mActivity).decrementOnceUnreadNotificationCount();
        }
    }
}
