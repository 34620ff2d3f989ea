/*
 * Shows a borderless, centred prompt asking whether to retry a failed move-to-wishlist action.
 * Callers build it with newInstance, optionally passing a Bundle whose "message" string is shown
 * above a fixed retry question. When attached, the host activity is taken as the
 * WishlistRetryListener. Tapping retry notifies that listener and then dismisses the dialog.
 * Cancel, or a tap outside the dialog, only dismisses it.
 */
package com.synera.android.ui.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.crashlytics.android.Crashlytics;
import com.synera.android.R;

public class MoveToWishlistNetworkStatusDialogFragment extends DialogFragment implements View.OnClickListener {

    public static final String TAG = "MoveToWishlistNetworkStatusDialogFragment";
    private WishlistRetryListener mWishlistRetryListener;

    public MoveToWishlistNetworkStatusDialogFragment() {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement WishlistRetryListener. If the cast fails, the exception
        // is printed and reported to Crashlytics instead of propagating, and the field keeps its
        // previous value.
        try {
            mWishlistRetryListener = (WishlistRetryListener) activity;
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(new Throwable(TAG + " Not Attached to activity\n" + e.toString()));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // STYLE_NO_FRAME drops the default dialog frame, so the layout draws its own background
        // under the BorderlessDialogAnimated theme.
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.BorderlessDialogAnimated);
    }

    public static MoveToWishlistNetworkStatusDialogFragment newInstance(final Bundle args) {
        MoveToWishlistNetworkStatusDialogFragment fragment = new MoveToWishlistNetworkStatusDialogFragment();
        // A null Bundle leaves the fragment without arguments, and initViews then skips the
        // message part.
        if (args != null) {
            fragment.setArguments(args);
        }
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The window's current attributes are copied first so its other settings survive. Only
        // width, gravity and the animation style are overridden before they are written back.
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(dialog.getWindow().getAttributes());
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.gravity = Gravity.CENTER;
        layoutParams.windowAnimations = R.style.SlideUpDownDialog;
        dialog.getWindow().setAttributes(layoutParams);
        return dialog;
    }


    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_retry, container, false);
        // getDialog() is already set here because a DialogFragment creates its dialog before
        // inflating its view.
        getDialog().setCanceledOnTouchOutside(true);

        initViews(view);

        return view;
    }

    private void initViews(View view) {
        String statusMsg = "";

        Bundle args = getArguments();

        if (args != null) {
            statusMsg = statusMsg + args.getString("message");
        }
        // The question is always appended. For example, a "message" of "Network error" yields
        // "Network error\nDo you want to Try again?".
        statusMsg += "\nDo you want to Try again?";
        ((TextView) view.findViewById(R.id.status_msg)).setText(statusMsg);

        Button cancelBtn = (Button) view.findViewById(R.id.cancelBtn);
        Button retryBtn = (Button) view.findViewById(R.id.retryBtn);

        cancelBtn.setOnClickListener(this);
        retryBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.cancelBtn:
                dismiss();
                break;
            // Retry notifies the host first and then closes the dialog, while cancel only closes
            // it.
            case R.id.retryBtn:
                mWishlistRetryListener.onWishlistRetryButtonClicked();
                dismiss();
                break;
        }
    }

    /**
     * The host activity implements this to receive the retry tap.
     */
    public interface WishlistRetryListener {
        void onWishlistRetryButtonClicked();
    }
}
