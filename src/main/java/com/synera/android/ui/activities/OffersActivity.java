/*
 * Shows OffersFragment under a custom title text view. The title comes from the "title" extra or
 * defaults to "Designer Offers". The fragment's Source is "webDeepLink" when that extra key is
 * present and "App" otherwise.
 */
package com.synera.android.ui.activities;

import android.os.Bundle;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.synera.android.R;
import com.synera.android.ui.fragments.OffersFragment;

public class OffersActivity extends BaseMenuActivity {

    private TextView mTitleTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offers);
        // initViews must run before setTitleTextView, which writes to mTitleTextView.
        initViews();
        initToolbar();
        setupActionBarBackButton();
        setTitleTextView(getIntent().getExtras() != null && getIntent().getExtras().containsKey("title")
                ? getIntent().getExtras().getString("title") : "Designer Offers");
        showFragment();
    }

    private void showFragment() {
        Bundle bundle = new Bundle();
        // "App" is the default, and a launch carrying a "webDeepLink" extra overwrites the same
        // key; a launch with no extras gives "App".
        bundle.putString("Source", "App");
        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("webDeepLink"))
            bundle.putString("Source", "webDeepLink");
        Fragment fragment = OffersFragment.newInstance(bundle);
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.container, fragment);
        fragmentTransaction.commit();
    }

    private void setTitleTextView(String title) {
        mTitleTextView.setText(title);
        // The toolbar's own title is cleared so only the text view shows the title.
        setTitle("");
    }

    private void initViews() {
        mTitleTextView = (TextView) findViewById(R.id.titleTextView);
    }
}
