/*
 * Base activity with a permission check: when the stored ask-for-permission flag is on and either
 * the accounts permission or the external-storage write permission is missing, checkPermissions
 * opens RequestPermissionsActivity for a result. onActivityResult closes this screen if that
 * activity comes back cancelled.
 */
package com.synera.android.ui.activities;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.synera.android.R;
import com.synera.android.Utils.SharedPreferencesManager;

public class BaseActivity extends AppCompatActivity {
    /**
     * Set at construction to this activity and used as the context for the permission checks.
     */
    Context mContext = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    private void checkPermissions() {
        if (new SharedPreferencesManager(this).getAskForPermission()) {
            // One missing permission is enough to open the request screen; the fade animations
            // replace the default transition.
            if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.GET_ACCOUNTS) != PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

                Intent intent = new Intent(BaseActivity.this, RequestPermissionsActivity.class);
                startActivityForResult(intent, RequestPermissionsActivity.REQUEST_CODE);
                BaseActivity.this.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a cancelled result from the permission screen finishes this activity; any other
        // non-OK code leaves it open.
        if (requestCode == RequestPermissionsActivity.REQUEST_CODE
                && resultCode != Activity.RESULT_OK) {

            switch (resultCode) {
                case Activity.RESULT_CANCELED:
                    finish();
                    break;

            }

        }
    }
}
