/*
 * Hosts a DesignerFragment and chooses the arguments it opens with. A "webDeepLink" extra has its
 * URL query copied into the bundle and Source set to "Web Deep Link". Any other extras get Source
 * "App" when none is set, or keep their own. A Branch session then starts; when it reports a
 * "shared_designer" deep link path, a fragment is shown for the linked designer, which replaces
 * any fragment shown earlier. The options menu's share ripple forwards to the fragment.
 */
package com.synera.android.ui.activities;

import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.fragment.app.FragmentTransaction;

import com.andexert.library.RippleView;
import com.crashlytics.android.Crashlytics;
import com.synera.android.Synera;
import com.synera.android.R;
import com.synera.android.Utils.SharedPreferencesManager;
import com.synera.android.ui.fragments.designer.DesignerFragment;

import io.branch.indexing.BranchUniversalObject;
import io.branch.referral.Branch;
import io.branch.referral.BranchError;
import io.branch.referral.util.LinkProperties;

import java.util.HashMap;

public class DesignerActivity extends BaseMenuActivity implements RippleView.OnRippleCompleteListener {
    final String TAG = DesignerActivity.class.getSimpleName();
    DesignerFragment mDesignerFragment;
    /**
     * Overwritten in onCreate with the intent extras, so it is null when the activity was started
     * without extras.
     */
    Bundle mBundle = new Bundle();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_designer);
        // When this is null, no fragment is shown in onCreate, and only the Branch callback below
        // can show one.
        mBundle = getIntent().getExtras();

        if (mBundle != null) {
            if (mBundle.containsKey("webDeepLink")) {
                Uri uri = Uri.parse(mBundle.getString("webDeepLink"));
                String query = uri.getQuery();
                // Each query parameter with an '=' is copied into the bundle as a string, split at its first
                // '='. For example "designer_id=12&x=y" adds designer_id="12" and x="y".
                for (String param : query == null ? new String[0] : query.split("&")) {
                    Integer idx = param.indexOf("=");
                    if (idx >= 0) {
                        // Values copied from the web link are always strings, so "designer_id"
                        // arrives as a String here, whereas the Branch path below stores it as a
                        // long.
                        mBundle.putString(param.substring(0, idx), param.substring(idx + 1));
                    }
                }
                mBundle.putString("Source", "Web Deep Link");
                showFragment(mBundle);
            } else if (!mBundle.containsKey("Source") || mBundle.getString("Source") == null) {
                mBundle.putString("Source", "App");
                showFragment(mBundle);
            } else {
                showFragment(mBundle);
            }
        }

        SharedPreferencesManager sharedPreferencesManager = new SharedPreferencesManager(this);
        Branch branch = Branch.getInstance(Synera.getAppContext());
        branch.initSession(new Branch.BranchUniversalReferralInitListener() {
            @Override
            public void onInitFinished(BranchUniversalObject branchUniversalObject,
                                       LinkProperties linkProperties,
                                       BranchError error) {

                // The callback acts only when the link's "$deeplink_path" metadata contains
                // "shared_designer"; other links and errors are ignored.
                if (branchUniversalObject != null &&
                        branchUniversalObject.getMetadata() != null &&
                        branchUniversalObject.getMetadata().containsKey("$deeplink_path") &&
                        branchUniversalObject.getMetadata().get("$deeplink_path").contains("shared_designer")) {
                    try {
                        HashMap<String, String> metadata = branchUniversalObject.getMetadata();
                        String id = metadata.get("designerId");
                        String designerName = metadata.get("designerName");
                        // A missing or non-numeric "designerId" throws here; the catch below
                        // prints it and logs it to Crashlytics, and no new fragment is shown.
                        Long designerId = Long.valueOf(id);
                        Bundle sharedDesignerBundle = new Bundle();
                        sharedDesignerBundle.putLong("designer_id", designerId);
                        sharedDesignerBundle.putString("designer_name", designerName);
                        // Source is "Deferred Deep Link" while the app intro has not been shown
                        // yet, and "Deep Link" once it has.
                        if (!sharedPreferencesManager.getAppIntroShown()) {
                            sharedDesignerBundle.putString("Source", "Deferred Deep Link");
                        } else {
                            sharedDesignerBundle.putString("Source", "Deep Link");
                        }
                        // The Branch designer is used only when the activity had no extras;
                        // otherwise the fragment is rebuilt from the original extras and the
                        // link's designer is dropped.
                        if (mBundle == null) {
                            showFragment(sharedDesignerBundle);
                        } else {
                            showFragment(mBundle);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Crashlytics.logException(new Throwable(TAG + " Branch issue\n" + e.toString()));
                    }
                }
            }
        });
    }

    /**
     * Each call creates a new DesignerFragment and replaces whatever is in fragment_container,
     * keeping a reference to the new one for share and collapse calls.
     */
    private void showFragment(Bundle mBundle) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        mDesignerFragment = new DesignerFragment();
        mDesignerFragment.setArguments(mBundle);
        fragmentTransaction.replace(R.id.fragment_container, mDesignerFragment);
        fragmentTransaction.commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.menu_product_detail, menu);
        MenuItem menuItem = menu.findItem(R.id.action_share);
        View actionView = menuItem.getActionView();
        // Assumes the share menu item has an action view containing share_ripple_container;
        // otherwise this throws a NullPointerException.
        RippleView rippleView = (RippleView) actionView.findViewById(R.id.share_ripple_container);
        rippleView.setOnRippleCompleteListener(this);
        return true;
    }

    @Override
    public void onComplete(RippleView rippleView) {
        // The parent's handling runs first, then the share ripple is forwarded to the fragment if
        // one has been shown.
        super.onComplete(rippleView);
        switch (rippleView.getId()) {
            case R.id.share_ripple_container:
                if (mDesignerFragment != null) {
                    mDesignerFragment.onShareDesignerClicked();
                }
                break;
        }
    }

    /**
     * Does nothing until a fragment has been shown.
     */
    public void collapseAppBarLayout() {
        if (mDesignerFragment != null) {
            mDesignerFragment.collapseAppBarLayout();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // finish runs after the default back handling, so the activity ends even if that handling
        // did not close it.
        finish();
    }
}
