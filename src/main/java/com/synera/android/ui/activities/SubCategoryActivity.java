/*
 * Shows a sub-category screen with a fragment in R.id.container and a horizontal row of menu tags.
 * The fragment's parameters come from the launch extras or, when there are no extras, from the
 * query of a Branch deep link's $deeplink_path. mBundle holds whichever parameters supplied the
 * title. The tag row is rebuilt from the stored menu JSON on every resume. A tag click raises that
 * tag's click count, re-sorts and saves the list, opens ProductListingActivity and logs an
 * analytics event.
 */
package com.synera.android.ui.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;
import com.synera.android.Synera;
import com.synera.android.R;
import com.synera.android.managers.EventManager;
import com.synera.android.models.BlocksBannersTags.Tag;
import com.synera.android.models.BlocksBannersTags.Tags;
import com.synera.android.sharedresources.Logger;
import com.synera.android.ui.fragments.SubCategoryFragment;

import io.branch.indexing.BranchUniversalObject;
import io.branch.referral.Branch;
import io.branch.referral.BranchError;
import io.branch.referral.util.LinkProperties;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;

public class SubCategoryActivity extends BaseMenuActivity {
    private final String TAG = SubCategoryActivity.class.getSimpleName();
    private TextView mTitleTextView;
    private HorizontalScrollView mTagsHorizontalScrollView;
    private LinearLayout mTagsLinearLayout;
    /**
     * Starts empty so setTitleTextView never sees null. It is replaced by the launch extras in
     * onCreate or by the parsed deep-link parameters in showFragmentFromObject.
     */
    private Bundle mBundle = new Bundle();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sub_category);
        initToolbar();
        setupActionBarBackButton();
        initViews();
        // With launch extras, the fragment and title are shown at once, before the Branch session
        // callback runs.
        if (getIntent().getExtras() != null) {
            mBundle = getIntent().getExtras();
            setTitleTextView();
            showFragment();
        }
        Branch branch = Branch.getInstance(Synera.getAppContext());
        // Passes the intent's data Uri so Branch can resolve the link that opened this activity.
        // The listener runs after onCreate has returned.
        branch.initSession(new Branch.BranchUniversalReferralInitListener() {
            @Override
            public void onInitFinished(BranchUniversalObject branchUniversalObject, LinkProperties linkProperties, BranchError error) {
                // A failed session, or one with no link object, leaves the screen as onCreate set
                // it up.
                if (branchUniversalObject != null && error == null) {
                    Logger.d(TAG, branchUniversalObject.getMetadata().toString());
                    // Deep-link parameters are used only when the launch carried no extras.
                    if (getIntent().getExtras() == null) {
                        showFragmentFromObject(branchUniversalObject);
                    } else {
                        // Replaces the fragment added in onCreate with a fresh instance built from
                        // the same extras.
                        showFragment();
                    }
                }
            }
        }, this.getIntent().getData(), this);
    }

    /**
     * Turns the link's $deeplink_path query into a Bundle, then shows a fragment and title from
     * it. For example, a path ending in ?title=Shoes&key=cat&value=12 gives title "Shoes", key
     * "cat" and value "12".
     */
    private void showFragmentFromObject(BranchUniversalObject branchUniversalObject) {
        String deepLinkPath = branchUniversalObject.getMetadata().get("$deeplink_path");
        try {
            Uri uri = Uri.parse(deepLinkPath);
            Bundle bundle = new Bundle();
            // A path with no query makes getEncodedQuery return null, so the split throws. The
            // catch logs it and no fragment is shown.
            String query = uri.getEncodedQuery();
            String[] pairs = query.split("&");
// search for delimiter
            for (String pair : pairs) {
                // A pair without '=' gives -1 here, so substring(0, -1) throws and the whole parse
                // ends in the catch.
                int i = pair.indexOf('=');
// left of '=' you have the name
                String name = pair.substring(0, i);
// and right you have the value
                String value = pair.substring(i + 1);
                // Splitting happens before decoding, so an encoded '&' or '=' inside a name or
                // value does not split a pair.
                name = URLDecoder.decode(name, "UTF-8");
                value = URLDecoder.decode(value, "UTF-8");
                bundle.putString(name, value);
            }
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.container, SubCategoryFragment.newInstance(bundle));
            fragmentTransaction.commit();
            // Stored before setTitleTextView, which reads the title from mBundle.
            mBundle = bundle;
            setTitleTextView();
        } catch (Exception e) {
            Crashlytics.logException(new Throwable(TAG + "\nError Parsing Deep link Path\n" + deepLinkPath + "\n" + e.toString()));
        }
    }

    private void initViews() {
        mTitleTextView = (TextView) findViewById(R.id.titleTextView);
    }

    /**
     * Clears the activity title so that only mTitleTextView shows one. When mBundle has no
     * non-empty "title", the text view keeps its current text.
     */
    public void setTitleTextView() {
        try {
            setTitle("");
            Bundle bundle = mBundle;
            if (bundle != null) {
                if (bundle.containsKey("title") && !TextUtils.isEmpty(bundle.getString("title"))) {
                    mTitleTextView.setText(bundle.getString("title"));
                }
            }
        } catch (Exception e) {
            Crashlytics.logException(new Throwable(TAG + " Problem reading title\n" + e.toString()));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilt on every resume so the click order saved by a tag click appears when the user
        // returns.
        initMenuTags();
    }

    private void showFragment() {
        // Reads the intent extras, not mBundle. Both callers reach this only when the extras are
        // non-null.
        Bundle bundle = getIntent().getExtras();

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.container, SubCategoryFragment.newInstance(bundle));
        fragmentTransaction.commit();
    }

    private void initMenuTags() {
        try {
            mTagsHorizontalScrollView = (HorizontalScrollView) findViewById(R.id.tagsHorizontalScrollView);
            mTagsLinearLayout = (LinearLayout) findViewById(R.id.tagsLinearLayout);

            mTagsLinearLayout.removeAllViews();

            // Wraps the stored menu string under a "tags" key so that Gson can map it onto Tags. A
            // parse failure or a null tag list ends in the catch before any tag is added.
            String jsonMenu = "{\"tags\":" + mSharedPreferencesManager.getMenu() + "}";
            Gson gson = new Gson();
            Tags tags = gson.fromJson(jsonMenu, Tags.class);
            final List<Tag> list = tags.getTags();

            int size = list.size();

            LinearLayout linearLayout = mTagsLinearLayout;
            linearLayout.removeAllViews();

            for (int i = 0; i < size; i++) {
                LayoutInflater inflater = LayoutInflater.from(
                        linearLayout.getContext());

                View tagView = inflater.inflate(R.layout.menu_tag_layout, linearLayout, false);

                TextView tagTextView = (TextView) tagView.findViewById(R.id.tagTextView);
                String title = list.get(i).getTitle();
                tagTextView.setText(title);
                //add parameters
                final Tag tag = list.get(i);
                // Built once per tag and captured by the listener, so every click of that tag
                // reuses it. openProductListFromTag adds "Source" to it.
                final Bundle bundle = new Bundle();
                bundle.putString("title", title);
                bundle.putString("key", list.get(i).getKey());
                bundle.putString("value", list.get(i).getValue());
                final int finalI = i;
                tagView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        Logger.d(TAG, "Tag clicks " + tag.getClicks());

                        int updatedClicks = tag.getClicks();
                        updatedClicks++;

                        tag.setClicks(updatedClicks);

                        // Read after the increment. If the clicked tag is itself first, this
                        // equals tagClicks and the tag goes back to index 0.
                        int tagOneClicks = list.get(0).getClicks();
                        int tagClicks = tag.getClicks();

                        list.remove(tag);

                        // re-insert the clicked tag so the menu stays sorted by clicks
                        if (tagClicks != tagOneClicks) {
                            // Inserts the tag before the first remaining tag with no more clicks.
                            // Example: counts 5,3,3,1; clicking the second 3 makes it 4. After
                            // removal the list is 5,3,1. At j=0, 5 > 4; at j=1, 3 <= 4, so the tag
                            // lands at index 1, giving 5,4,3,1.
                            for (int j = 0; j < list.size(); j++) {
                                if (list.get(j).getClicks() <= tagClicks) {
                                    list.add(j, tag);
                                    break;
                                } else {
                                    // If every remaining tag has more clicks, the clicked tag goes
                                    // last.
                                    if (j == list.size() - 1) {
                                        list.add(tag);
                                        break;
                                    }
                                }
                            }

                        } else {
                            // A tie with the first tag's count puts the clicked tag ahead of it.
                            list.add(0, tag);
                        }

                        Gson gson = new Gson();
                        String json = gson.toJson(list);

                        // Only the saved order changes here. The row on screen is rebuilt at the
                        // next onResume.
                        mSharedPreferencesManager.setMenu(json);

                        openProductListFromTag(bundle);
                    }
                });

                linearLayout.addView(tagView);
            }

        } catch (Exception e) {
            Crashlytics.logException(new Throwable(TAG + " Reading Menu Tags issue\n" + e.toString()));
        }
    }

    /**
     * Adds "Source" to the tag's bundle and starts the product list with it, then logs the event.
     * A failure in either step is logged by the catch.
     */
    private void openProductListFromTag(Bundle bundle) {
        try {
            Intent intent = new Intent(this, ProductListingActivity.class);
            if (bundle != null) {
                bundle.putString("Source", "Listing Tags");
                intent.putExtras(bundle);
            }
            startActivity(intent);
            // Runs only if startActivity did not throw. A null bundle would make this call throw
            // into the catch.
            tagEventForMenuTagClicked(bundle);
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(new Throwable(TAG + " Intent issue\n" + e.toString()));
        }
    }

    /**
     * Sends one event carrying EventManager's email id key and value plus the tag's title, key and
     * value. The "Source" entry is left out.
     */
    private void tagEventForMenuTagClicked(Bundle bundle) {
        String title = bundle.getString("title");
        String key = bundle.getString("key");
        String value = bundle.getString("value");

        HashMap<String, String> map = new HashMap<>();
        map.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());
        map.put("title", title);
        map.put("key", key);
        map.put("value", value);
        EventManager.tagEvent("Sub Category Menu Tag Clicked", map);
    }
}
