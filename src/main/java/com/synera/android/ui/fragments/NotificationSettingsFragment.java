/*
 * Loads, shows and saves the user's choice of push notification kinds as nine switches. KEYS,
 * LABELS and mSwitches are parallel arrays, where index i names the JSON key, the label and the
 * switch, so adding a kind needs an entry in all three and in showSettings' getter list. When the
 * view is created, the stored copy is drawn, then a GET refreshes it. A good answer replaces the
 * stored copy, and a bad one puts back what was on screen. Save sends the switch states as a PUT
 * and writes them to the preferences only after a 200.
 */
package com.synera.android.ui.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

import com.andexert.library.RippleView;
import com.crashlytics.android.Crashlytics;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.synera.android.R;
import com.synera.android.Utils.SharedPreferencesManager;
import com.synera.android.Utils.Utils;
import com.synera.android.async.NotificationSettings.NotificationSettingsAsync;
import com.synera.android.async.NotificationSettings.SaveNotificationSettingsAsync;
import com.synera.android.models.Settings.NotificationSettings;
import com.synera.android.models.Settings.Settings;
import com.synera.android.network.Headers;
import com.synera.android.network.Request;
import com.synera.android.network.Response;
import com.synera.android.ui.widgets.MaterialProgressBar;

import org.json.JSONObject;

/**
 * Switches for each kind of push notification. The settings come from the server, are saved back
 * with the save button, and are kept in the preferences ("Notification Settings"), where the push
 * receivers read them before showing a notification.
 */
public class NotificationSettingsFragment extends Fragment implements
        NotificationSettingsAsync.NotificationSettingsLoader,
        SaveNotificationSettingsAsync.SaveNotificationSettingsLoader, RippleView.OnRippleCompleteListener {

    private static final String TAG = NotificationSettingsFragment.class.getSimpleName();
    /**
     * Used for both the GET that loads the settings and the PUT that saves them.
     */
    private static final String URL = "https://api.shop.example/api/v1/user/notification_settings";
    /**
     * JSON keys of the settings, in the order of mSwitches.
     */
    private static final String[] KEYS = {"price_drop_cart", "price_drop_wishlist", "quantity_drop_cart",
            "quantity_drop_wishlist", "user_wishlist", "user_rated_designs", "designer_coupon",
            "designer_new_uploads", "designer_weekly_hot_selling"};
    /**
     * Display texts in the same order as KEYS, set on the switches when the view is created.
     */
    private static final String[] LABELS = {"Price drops in my cart", "Price drops in my wishlist",
            "Few pieces left in my cart", "Few pieces left in my wishlist", "Wishlists of people I follow",
            "Reviews by people I follow", "Coupons from my favourite designers",
            "New designs from my favourite designers", "Weekly hot sellers of my favourite designers"};

    /**
     * Sized from KEYS so the arrays keep the same length. It is filled in onViewCreated before any
     * other method reads it.
     */
    private final SwitchCompat[] mSwitches = new SwitchCompat[KEYS.length];
    private LinearLayout mSettingsLL;
    private LinearLayout mProgressWheelLL;
    private LinearLayout mNoInternetLL;
    private Button mSaveButton;
    private SharedPreferencesManager mSharedPreferencesManager;
    private NotificationSettingsAsync mNotificationSettingsAsync;
    private SaveNotificationSettingsAsync mSaveNotificationSettingsAsync;

    public static NotificationSettingsFragment newInstance() {
        NotificationSettingsFragment fragment = new NotificationSettingsFragment();
        // Takes no arguments, but an empty bundle is still set.
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_notification_settings, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mSharedPreferencesManager = new SharedPreferencesManager(getActivity());
        mSettingsLL = (LinearLayout) view.findViewById(R.id.settingsLL);
        // The order of these assignments must match KEYS, because every loop pairs mSwitches[i]
        // with KEYS[i].
        mSwitches[0] = (SwitchCompat) view.findViewById(R.id.priceDropCartSwitch);
        mSwitches[1] = (SwitchCompat) view.findViewById(R.id.priceDropWishlistSwitch);
        mSwitches[2] = (SwitchCompat) view.findViewById(R.id.quantityDropCartSwitch);
        mSwitches[3] = (SwitchCompat) view.findViewById(R.id.quantityDropWishlistSwitch);
        mSwitches[4] = (SwitchCompat) view.findViewById(R.id.userWishlistSwitch);
        mSwitches[5] = (SwitchCompat) view.findViewById(R.id.userRatedDesignsSwitch);
        mSwitches[6] = (SwitchCompat) view.findViewById(R.id.designerCouponSwitch);
        mSwitches[7] = (SwitchCompat) view.findViewById(R.id.designerNewUploadsSwitch);
        mSwitches[8] = (SwitchCompat) view.findViewById(R.id.designerWeeklyHotSellingSwitch);
        for (int i = 0; i < KEYS.length; i++) {
            mSwitches[i].setText(LABELS[i]);
        }
        mSaveButton = (Button) view.findViewById(R.id.saveSettingsButton);
        mSaveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveNotificationSettings();
            }
        });
        mProgressWheelLL = (LinearLayout) view.findViewById(R.id.progressWheelLL);
        ((MaterialProgressBar) view.findViewById(R.id.progressWheel)).setColorSchemeResources(R.color.progress_wheel_color);
        mNoInternetLL = (LinearLayout) view.findViewById(R.id.noInternetLL);
        ((RippleView) view.findViewById(R.id.retry_button_ripple_container)).setOnRippleCompleteListener(this);
        // The stored settings show at once; with none stored every kind starts switched on.
        showSettings(mSharedPreferencesManager.getNotificationSettings());
        // The server copy is requested after the stored one is drawn, so the switches may change
        // once it arrives.
        loadNotificationSettings();
    }

    @Override
    public void loadNotificationSettings() {
        // Also the retry path, so the no-connection panel is hidden again before the new request
        // starts.
        mNoInternetLL.setVisibility(View.GONE);
        mProgressWheelLL.setVisibility(View.VISIBLE);
        mNotificationSettingsAsync = new NotificationSettingsAsync(this);
        mNotificationSettingsAsync.executeTask(new Request.RequestBuilder(URL, Request.RequestTypeEnum.GET)
                .setHeaders(Headers.getRequestHeaders()).build());
    }

    @Override
    public void onNotificationSettingsLoaded(Response response) {
        if (!isAdded()) {
            return;
        }
        // Snapshot of the switches, because showSettings can reset them to all on and still report
        // failure. For example, a body of "{}" has no "settings", turns every switch on and
        // returns false, and the snapshot then restores the earlier state.
        String shown = settingsJson();
        if (response.getResponseCode() == 200 && showSettings(response.getBody())) {
            // The switch states are stored, not the raw body, so the stored copy always has all
            // nine keys in one form.
            mSharedPreferencesManager.setNotificationSettings(settingsJson());
            mProgressWheelLL.setVisibility(View.GONE);
        } else {
            showSettings(shown);
            onNotificationSettingsLoadingFailed(response);
        }
    }

    @Override
    public void onNotificationSettingsLoadingFailed(Response response) {
        if (!isAdded()) {
            return;
        }
        mProgressWheelLL.setVisibility(View.GONE);
        // Only a code of 0 hides the settings and offers retry.
        if (response.getResponseCode() == 0) {
            mNoInternetLL.setVisibility(View.VISIBLE);
            mSettingsLL.setVisibility(View.GONE);
        } else {
            // The stored (or default) settings stay on screen and can still be saved.
            Utils.showSnackBar(getString(R.string.try_later), getActivity(), Snackbar.LENGTH_SHORT);
        }
    }

    /**
     * Sets the switches from {"settings":{...}}; a key that is missing counts as on. Returns false
     * when the text does not parse.
     */
    private boolean showSettings(String json) {
        Settings settings = null;
        try {
            // Empty or null text parses as nothing, which leaves settings null.
            NotificationSettings notificationSettings = TextUtils.isEmpty(json) ? null : new Gson().fromJson(json, NotificationSettings.class);
            settings = notificationSettings == null ? null : notificationSettings.getSettings();
        } catch (Exception e) {
            Crashlytics.logException(new Throwable(TAG + " settings parse issue " + json + "\n" + e.toString()));
            return false;
        }
        // With no settings, the array holds only nulls, which the loop below reads as on.
        Boolean[] values = settings == null ? new Boolean[KEYS.length] : new Boolean[]{settings.getPriceDropCart(),
                settings.getPriceDropWishlist(), settings.getQuantityDropCart(), settings.getQuantityDropWishlist(),
                settings.getUserWishlist(), settings.getUserRatedDesigns(), settings.getDesignerCoupon(),
                settings.getDesignerNewUploads(), settings.getDesignerWeeklyHotSelling()};
        for (int i = 0; i < KEYS.length; i++) {
            // A null value counts as on, so a key missing from the server's answer turns its
            // switch on.
            mSwitches[i].setChecked(values[i] == null || values[i]);
        }
        // Made visible on every path that gets past the parse, including the all-on default.
        mSettingsLL.setVisibility(View.VISIBLE);
        // False also when the text is empty or has no "settings" object, even though the switches
        // were set.
        return settings != null;
    }

    /**
     * The switches as {"settings":{"price_drop_cart":true,...}}, every key present.
     */
    private String settingsJson() {
        try {
            JSONObject settings = new JSONObject();
            for (int i = 0; i < KEYS.length; i++) {
                // Every key is written from its matching switch, so the result always holds all
                // nine.
                settings.put(KEYS[i], mSwitches[i].isChecked());
            }
            return new JSONObject().put("settings", settings).toString();
        } catch (Exception e) {
            // An empty result makes the JSONObject constructor in saveNotificationSettings throw,
            // which its catch handles.
            return "";
        }
    }

    @Override
    public void saveNotificationSettings() {
        // Disabled until a result arrives, so only one save is in flight from the button.
        mSaveButton.setEnabled(false);
        try {
            mSaveNotificationSettingsAsync = new SaveNotificationSettingsAsync(this);
            mSaveNotificationSettingsAsync.executeTask(new Request.RequestBuilder(URL, Request.RequestTypeEnum.PUT)
                    .setHeaders(Headers.getRequestHeaders()).setBodyJson(new JSONObject(settingsJson())).build());
        } catch (Exception e) {
            Crashlytics.logException(new Throwable(TAG + " \n" + e.toString()));
            // Re-enabled here because no task result will come back to do it.
            mSaveButton.setEnabled(true);
        }
    }

    @Override
    public void onSettingsSaveSuccess(Response response) {
        if (!isAdded()) {
            return;
        }
        // Any code other than 200 counts as failure. For example, 500 shows the try-later message
        // and keeps the stored copy unchanged.
        if (response.getResponseCode() != 200) {
            onSettingsSaveFailure(response);
            return;
        }
        mSaveButton.setEnabled(true);
        // The preferences are written only after the server has accepted the save.
        mSharedPreferencesManager.setNotificationSettings(settingsJson());
        Utils.showSnackBar("Notification settings saved", getActivity(), Snackbar.LENGTH_SHORT);
    }

    @Override
    public void onSettingsSaveFailure(Response response) {
        if (!isAdded()) {
            return;
        }
        mSaveButton.setEnabled(true);
        // A code of 0 is shown as no connection and anything else as try later.
        Utils.showSnackBar(getString(response.getResponseCode() == 0 ? R.string.no_internet : R.string.try_later), getActivity(), Snackbar.LENGTH_SHORT);
    }

    @Override
    public void onComplete(RippleView rippleView) {
        // Only the retry button's ripple reloads the settings.
        if (rippleView.getId() == R.id.retry_button_ripple_container) {
            loadNotificationSettings();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels both tasks. A result that still arrives is dropped by the isAdded checks.
        if (mNotificationSettingsAsync != null) {
            mNotificationSettingsAsync.cancel(true);
        }
        if (mSaveNotificationSettingsAsync != null) {
            mSaveNotificationSettingsAsync.cancel(true);
        }
    }
}
