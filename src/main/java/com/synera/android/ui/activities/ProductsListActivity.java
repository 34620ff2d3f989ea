/*
 * Places a ProductsListFragment in the container view under a toolbar titled Products with a back
 * button, and passes the launching intent's extras on unchanged as the fragment's arguments.
 */
package com.synera.android.ui.activities;

import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import com.synera.android.R;
import com.synera.android.ui.fragments.ProductsListFragment;

/**
 * The products of one return (extra "Products List", parcelable line items), from the returns
 * screens.
 */
public class ProductsListActivity extends BaseMenuActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_products_list);
        initToolbar();
        setupActionBarBackButton();
        setTitle("Products");
        // This runs only on a fresh start, because after recreation the fragment manager restores
        // the existing fragment and a second replace would be wasted work.
        if (savedInstanceState == null) {
            ProductsListFragment fragment = new ProductsListFragment();
            fragment.setArguments(getIntent().getExtras());
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.container, fragment);
            fragmentTransaction.commit();
        }
    }
}
