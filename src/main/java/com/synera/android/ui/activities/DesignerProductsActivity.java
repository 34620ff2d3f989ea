/*
 * Shows a toolbar with a back button and places a DesignerProductsFragment in the container. The
 * activity's intent extras are passed unchanged to the fragment's newInstance, which may receive
 * null when the activity was started without extras.
 */
package com.synera.android.ui.activities;

import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import com.synera.android.R;
import com.synera.android.ui.fragments.DesignerProductsFragment;

public class DesignerProductsActivity extends BaseMenuActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_designer_products);
        initToolbar();
        setupActionBarBackButton();
        showFragment();
    }

    private void showFragment() {
        Bundle bundle = getIntent().getExtras();
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        final DesignerProductsFragment designerProductsFragment = DesignerProductsFragment.newInstance(bundle);
        fragmentTransaction.replace(R.id.container, designerProductsFragment);
        fragmentTransaction.commit();
    }
}
