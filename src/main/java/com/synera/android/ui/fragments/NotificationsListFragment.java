/*
 * Lists stored notifications in a RecyclerView, reading them from the database on a background
 * task and showing an empty-state layout when there are none. Reads start on each resume and on
 * every "notification_received" local broadcast, while a logout broadcast clears the table
 * instead. Both paths go through an onPre* method, which prepares the progress and empty views and
 * then starts an async task. That task's callback, onNotificationTableReadComplete or
 * onNotificationTableClearComplete, rebuilds the list or shows the empty state. When the page
 * becomes visible it removes the launcher badge, marks notifications as seen and sets the host
 * activity's unread count to zero. One AnimationSet collects the fades for all these steps.
 */
package com.synera.android.ui.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationSet;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;

import androidx.core.app.NotificationManagerCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.crashlytics.android.Crashlytics;
import com.synera.android.Synera;
import com.synera.android.R;
import com.synera.android.Utils.AnimationUtil;
import com.synera.android.Utils.SharedPreferencesManager;
import com.synera.android.async.ClearNotificationsTableAsync;
import com.synera.android.async.GetNotificationsTableAsync;
import com.synera.android.database.NotificationsManager;
import com.synera.android.managers.EventManager;
import com.synera.android.managers.NotificationPermissionManager;
import com.synera.android.sharedresources.Logger;
import com.synera.android.ui.activities.TabbedHomeActivity;
import com.synera.android.ui.adapters.NotificationsAdapter;
import com.synera.android.ui.widgets.MaterialProgressBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import me.leolin.shortcutbadger.ShortcutBadgeException;
import me.leolin.shortcutbadger.ShortcutBadger;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationsListFragment extends Fragment implements GetNotificationsTableAsync.NotificationsLoader, ClearNotificationsTableAsync.NotificationsDeleteLoader {

    private final String TAG = NotificationsListFragment.class.getSimpleName();
    /**
     * Shared by the permission, read and clear steps, several of which reset it before adding
     * fades built by AnimationUtil, so fades queued earlier are dropped.
     */
    AnimationSet mAnimationSet;
    RecyclerView mNotificationsRecyclerView;
    LinearLayout mProgressBarContainer;
    NestedScrollView mNestedScrollView;
    RelativeLayout mNoNotificationsRelativeLayout;
    Button mStartShoppingButton;
    /**
     * Both task fields hold the latest task started, so onDestroy can cancel a read or a clear
     * that is still running.
     */
    GetNotificationsTableAsync mGetNotificationsFromDBAsync;
    ClearNotificationsTableAsync mClearNotificationsTableAsync;
    RelativeLayout mNotificationPermissionRL;
    Switch mNotificationSwitch;
    /**
     * Kept from onAttach so onDestroy unregisters the receivers through the same activity they
     * were registered with.
     */
    private Activity mActivity;
    private SharedPreferencesManager mSharedPreferencesManager;
    private ImageView mNotificationImage;
    private int mRetries = 0;
    /**
     * Used to ask whether notifications are enabled for this app, which decides whether the
     * permission banner fades in or out.
     */
    private NotificationManagerCompat mNotificationManager;
    private Boolean mNotificationCountChange = false;

    /**
     * This is the broadcast reciever that handles updating views when a new notification reaches the device
     * This will read the DB and then update the views
     */
    private BroadcastReceiver mNotificationReceivedBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onPreNotificationTableRead(); // read the db table and show on screen
        }
    };

    /**
     * This broadcast receiver will listen to any login success and also any logout
     * If logout happens, clear the table and show the no notifications layout
     */
    private BroadcastReceiver mLoginBroadcastReciever = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // Only a "logout" status triggers a clear. Any other status, such as a login, leaves
            // the list untouched.
            String login_status = intent.getStringExtra("login_status");
            if (login_status.equalsIgnoreCase("logout")) {
                onPreNotificationTableClear(); // clear the db based on user's logout info
            }
        }
    };
    private BroadcastReceiver mNotificationReadFromStatusBar = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onPreNotificationTableRead(); // run read db from async task
        }
    };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Stored for onDestroy, where the receivers registered in onCreate are removed.
        mActivity = activity;
    }

    public static NotificationsListFragment newInstance() {
        Bundle args = new Bundle();
        NotificationsListFragment fragment = new NotificationsListFragment();
        // An empty Bundle is attached, so getArguments() is non-null for this fragment.
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mSharedPreferencesManager = new SharedPreferencesManager(getActivity());
        mAnimationSet = new AnimationSet(false);

        mNotificationManager = NotificationManagerCompat.from(getActivity());

        // Registered here and unregistered in onDestroy, so both receivers stay active for the
        // fragment's whole lifetime rather than only while it is resumed.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mNotificationReceivedBroadcastReceiver, new IntentFilter("notification_received"));
        // The logout receiver listens on the "login_success" action and tells login from logout by
        // the "login_status" extra.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mLoginBroadcastReciever, new IntentFilter("login_success"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_notification_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initViews(view);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume rechecks the permission, which can change in system settings while the app
        // is away, and then reloads the table.
        checkNotificationPermission();
        onPreNotificationTableRead();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Called by a pager adapter as this page is shown or hidden. Only the shown case does any
        // work.
        if (isVisibleToUser) {
            Logger.d("notificationcount", "NotificationsListFragment : visible");
            EventManager.tagAppFlow("Notification Screen");
            removeNotificationCount();

            // Stored notifications are marked as seen in the database, and the host's unread count
            // is then set to 0 to match.
            new NotificationsManager().updateNotificationStatusAsSeen();

            if (getActivity() instanceof TabbedHomeActivity) {
                ((TabbedHomeActivity) getActivity()).setUnreadNotificationCount(0);
            }
        }
    }

    private void removeNotificationCount() {

        Logger.d("debuglogging", TAG + " : removeNotificationCount() : should remove badge : " + mSharedPreferencesManager.getShouldRemoveNotificationBadge());

        // The flag is cleared after success and after failure alike, so the badge removal is tried
        // once each time the flag is set.
        if (mSharedPreferencesManager.getShouldRemoveNotificationBadge()) {
            try {
                // removeCountOrThrow raises ShortcutBadgeException when the launcher cannot remove
                // the badge, which leads to the failure event below.
                ShortcutBadger.removeCountOrThrow(Synera.getAppContext());
                // Keeps the counter held in EventManager in line with the cleared launcher badge.
                EventManager.NOTIFICATION_COUNT = 0;

                HashMap<String, String> eventParams = new HashMap<>();
                eventParams.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());
                Logger.d("doublenotificationfix", "badge remove success");
                EventManager.tagEvent("Notification Badge Removed Successfully", eventParams);
                mSharedPreferencesManager.setShouldRemoveNotificationBadge(false);
            } catch (ShortcutBadgeException e) {
                e.printStackTrace();

                HashMap<String, String> eventParams = new HashMap<>();
                eventParams.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());
                Logger.d("doublenotificationfix", "badge remove failed " + e.toString());
                EventManager.tagEvent("Notification Badge Removed Failed", eventParams);
                mSharedPreferencesManager.setShouldRemoveNotificationBadge(false);
            }
        }
    }

    /**
     * Every view field used by onResume is assigned here, and that is possible because
     * onViewCreated runs before onResume.
     */
    private void initViews(View view) {
        initNotificationPermissionsView(view);
        initProgressBarContainer(view);
        initRecyclerView(view);
        initNoNotificationsContainer(view);
        initNestedScrollView(view);
    }

    private void initNestedScrollView(View view) {
        mNestedScrollView = (NestedScrollView) view.findViewById(R.id.notificationsNestedSrollView);
    }

    private void initProgressBarContainer(View view) {
        mProgressBarContainer = (LinearLayout) view.findViewById(R.id.progress_bar_container);
        ((MaterialProgressBar) view.findViewById(R.id.progress_bar)).setColorSchemeResources(R.color.progress_wheel_color);
        // Starts hidden, as do the list, the empty state and the permission banner.
        // onPreNotificationTableRead decides what appears first.
        mProgressBarContainer.setVisibility(View.GONE);
    }

    private void initNoNotificationsContainer(View view) {
        mNoNotificationsRelativeLayout = (RelativeLayout) view.findViewById(R.id.no_notifications_container);
        mStartShoppingButton = (Button) view.findViewById(R.id.startShoppingButton);
        mStartShoppingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // The button leaves this screen through the host's back navigation. A failure,
                    // for example when the fragment is detached, is logged rather than thrown.
                    getActivity().onBackPressed();
                } catch (Exception e) {
                    e.printStackTrace();
                    Crashlytics.logException(new Throwable(TAG + " " + "\n" + e.toString()));
                }
            }
        });

        mNoNotificationsRelativeLayout.setVisibility(View.GONE);
    }

    private void initRecyclerView(View view) {
        mNotificationsRecyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        // A one-column grid lays out the items as a single vertical list.
        mNotificationsRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 1));
        // Because the list starts hidden, the first read takes the progress-bar branch in
        // onPreNotificationTableRead.
        mNotificationsRecyclerView.setVisibility(View.GONE);
    }

    private void initNotificationPermissionsView(View view) {
        mNotificationPermissionRL = (RelativeLayout) view.findViewById(R.id.notification_permission_rl);
        mNotificationSwitch = (Switch) view.findViewById(R.id.notification_permission_switch);
        mNotificationImage = (ImageView) view.findViewById(R.id.notification_icon);


        mNotificationPermissionRL.setVisibility(View.GONE);

        mNotificationSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Only turning the switch on opens the system notification settings, and turning
                // it off does nothing. checkNotificationPermission sets it back to off while
                // notifications stay disabled.
                if (isChecked) {
                    NotificationPermissionManager.goToNotificationSettings(getActivity());
                }
            }
        });
    }

    private void checkNotificationPermission() {

        mAnimationSet.reset();

        Logger.d(TAG, "Notification Manager : " + String.valueOf(mNotificationManager.areNotificationsEnabled()));

        // When notifications are disabled, the switch is forced off and the permission banner
        // fades in. When they are enabled, the banner fades out.
        if (!mNotificationManager.areNotificationsEnabled()) {
            mNotificationSwitch.setChecked(false);
            mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mNotificationPermissionRL));
        } else {
            mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mNotificationPermissionRL));
        }
    }

    @Override
    public void onPreNotificationTableRead() {

        // The progress bar is hidden first and shown again only while the list is not yet visible.
        // A refresh of a list already on screen therefore runs without a spinner.
        mProgressBarContainer.setVisibility(View.GONE);

        if (mNotificationsRecyclerView.getVisibility() != View.VISIBLE) {
            Logger.d("debuglogging", TAG + " : onPreNotificationTableRead() : recyclerview not visible");

            mAnimationSet.reset();

            mProgressBarContainer.setVisibility(View.VISIBLE);
            mNoNotificationsRelativeLayout.setVisibility(View.GONE);

            mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mNestedScrollView));
        }
        readNotificationTable(); // read from DB
    }

    @Override
    public void onPreNotificationTableClear() {

        // The list and the empty state are both hidden while the clear runs, and
        // onNotificationTableClearComplete fades the empty state in afterwards.
        mNotificationsRecyclerView.setVisibility(View.GONE);
        mNoNotificationsRelativeLayout.setVisibility(View.GONE);

        mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mNestedScrollView));

        // The progress fade is added only if the bar is not already showing.
        if (mProgressBarContainer.getVisibility() == View.GONE) {
            mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mProgressBarContainer));
        }

        clearNotificationTable();
    }

    @Override
    public void readNotificationTable() {

        Logger.d("debuglogging", TAG + " : readNotificationTable()");

        // A new task is created for each read because an AsyncTask instance can execute only once.
        mGetNotificationsFromDBAsync = new GetNotificationsTableAsync(this);
        mGetNotificationsFromDBAsync.execute();
    }

    @Override
    public void onNotificationTablePostRead() {

    }

    @Override
    public void onNotificationTableReadComplete(Cursor cursor) {

        Logger.d("debuglogging", TAG + " : onNotificationTableReadComplete()");

        // Resetting here drops any fades still queued from onPreNotificationTableRead before the
        // new result is shown.
        mAnimationSet.reset();

        List<Bundle> messages = new ArrayList<>(); // declare an empty arraylist for adapter's data
        if (cursor != null) {
            // Rows are walked from the first to past the last. An empty cursor is past the last
            // row at once, which gives an empty list.
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                // Each row's "bundle" column holds a JSON object. Rows where that column is empty
                // are skipped.
                String bundleString = cursor.getString(cursor.getColumnIndex("bundle"));
                if (!TextUtils.isEmpty(bundleString)) {
                    Bundle bundle = new Bundle();
                    JSONObject json = null;
                    try {
                        json = new JSONObject(bundleString);
                        Iterator<String> iterator = json.keys();
                        while (iterator.hasNext()) {
                            String key = iterator.next();
                            // Every value is stored as a string through String.valueOf, so numbers
                            // and booleans reach the adapter as text. For example, {"count":3}
                            // becomes "3".
                            bundle.putString(key, String.valueOf(json.get(key)));
                        }

                        // Add the row id of the notification to its bundle
                        bundle.putInt("rowId", Integer.parseInt(cursor.getString(cursor.getColumnIndex("_id"))));
                        messages.add(bundle);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Crashlytics.logException(new Throwable(TAG + " getting Notifications issue\n" + e.toString()));
                    }
                }
                cursor.moveToNext();
            }
        }
        onNotificationTableReadSuccess(messages); // show the parsed notifications
    }

    @Override
    public void onNotificationTableReadSuccess(List<Bundle> messages) {

        Logger.d("debuglogging", TAG + " : onNotificationTableReadSuccess()");

        // The progress fades added here are dropped by the reset further down.
        if (mProgressBarContainer.getVisibility() == View.VISIBLE) {
            mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mProgressBarContainer));
            mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mNestedScrollView));
        }

        // get count and do accordingly

        int count = new NotificationsManager().getUnseenCount();

        // The unseen count comes from the database, not from the parsed messages, and is passed to
        // the host activity.
        if (getActivity() instanceof TabbedHomeActivity) {
            ((TabbedHomeActivity) getActivity()).setUnreadNotificationCount(count);
        }

        // This reset discards the progress fades queued above before the list or empty-state fades
        // are added.
        mAnimationSet.reset();
        // An empty result swaps in the empty-state layout, and any rows replace the list's
        // adapter.
        if (messages.size() == 0) {
            mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mNotificationsRecyclerView));
            mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mNestedScrollView));
            mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mNoNotificationsRelativeLayout));
        } else if (messages.size() > 0) {

            // Passing false to swapAdapter discards the old adapter's views instead of reusing
            // them for the new items.
            mNotificationsRecyclerView.swapAdapter(new NotificationsAdapter(messages, getActivity()), false);


            // isShown is true only if the view and all its ancestors are visible, so the
            // placeholder views are hidden only while the scroll container is actually on screen.
            if (mNestedScrollView.isShown()) {
                mNoNotificationsRelativeLayout.setVisibility(View.GONE);
                mProgressBarContainer.setVisibility(View.GONE);
                mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mNestedScrollView));
            }
            if (!mNotificationsRecyclerView.isShown()) {
                mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mNotificationsRecyclerView));
            }
        }
    }

    private int findCountOfUnreadNotifications(List<Bundle> messages) {

        int unreadCount = 0;

        if (messages.size() == 0) {
            return unreadCount;
        }

        for (int i = 0; i < messages.size(); i++) {
            if (messages.get(i).containsKey("status") && messages.get(i).getString("status") != null && messages.get(i).getString("status").equalsIgnoreCase("unread")) {
                unreadCount++;
            }
        }
        return unreadCount;
    }

    private void startTimer() {
    }

    @Override
    public void couldNotReadNotificationTable() {

    }

    @Override
    public void clearNotificationTable() {

        mClearNotificationsTableAsync = new ClearNotificationsTableAsync(this);
        mClearNotificationsTableAsync.execute();

    }

    @Override
    public void onNotificationTableClearComplete() {

        // The empty state follows a clear, since the table has no rows left to show.
        mAnimationSet.reset();
        mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mNestedScrollView));

        if (mProgressBarContainer.getVisibility() == View.VISIBLE) {
            mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mProgressBarContainer));
        }
        mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mNoNotificationsRelativeLayout));

        // After a logout clear the launcher badge is removed too, subject to the same preference
        // flag.
        removeNotificationCount();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Stops a read or clear still in flight as the fragment is destroyed.
        if (mGetNotificationsFromDBAsync != null)
            mGetNotificationsFromDBAsync.cancel(true);

        if (mClearNotificationsTableAsync != null)
            mClearNotificationsTableAsync.cancel(true);

        // Uses mActivity rather than getActivity(), so the same context that registered the
        // receivers in onCreate removes them.
        LocalBroadcastManager.getInstance(mActivity).unregisterReceiver(mNotificationReceivedBroadcastReceiver);
        LocalBroadcastManager.getInstance(mActivity).unregisterReceiver(mLoginBroadcastReciever);
    }
}
