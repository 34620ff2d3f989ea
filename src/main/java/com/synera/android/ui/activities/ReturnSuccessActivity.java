package com.synera.android.ui.activities;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;

import com.google.gson.Gson;
import com.synera.android.R;
import com.synera.android.managers.EventManager;
import com.synera.android.models.OrderReturns.ReturnSuccess;
import com.synera.android.ui.fragments.ReturnSuccessFragment;

/**
 * Shown once a return has been created. Hosts ReturnSuccessFragment with the "Return Success"
 * extra (the server's success messages); without it a plain confirmation is shown. The screen is
 * left through the fragment's two exits, pending returns or home, or back.
 */
public class ReturnSuccessActivity extends AnimationActivity {

    private static final String DEFAULT_RETURN_SUCCESS = "{\"success_msg\":[\"Your return request has been received successfully.\"]}";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.AppThemeBlack);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_return_success);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitleTextColor(getResources().getColor(android.R.color.white));
        setTitle("Return Requested");
        if (savedInstanceState == null) {
            showFragment(getIntent());
        }
    }

    /**
     * Callers start this screen with CLEAR_TOP and SINGLE_TOP, so a second return may arrive here.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        showFragment(intent);
    }

    private void showFragment(Intent intent) {
        ReturnSuccess returnSuccess = intent.getParcelableExtra("Return Success");
        if (returnSuccess == null || returnSuccess.getSuccess_msg() == null) {
            returnSuccess = new Gson().fromJson(DEFAULT_RETURN_SUCCESS, ReturnSuccess.class);
        }
        Bundle arguments = new Bundle();
        arguments.putParcelable("Return Success", returnSuccess);
        ReturnSuccessFragment fragment = new ReturnSuccessFragment();
        fragment.setArguments(arguments);
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
    }

    @Override
    protected void onResume() {
        super.onResume();
        EventManager.tagAppFlow("Return Success Screen");
    }
}
