/*
 * Offers to retry a failed cart change, and passes the retry to the host activity. onAttach keeps
 * the host as the OnRetryListener when it implements it, and logs the host otherwise.
 * onCreateDialog and onCreateView build a frameless, centred dialog whose message depends on the
 * "ACTION" argument. Both buttons go through onClick, and every click dismisses the dialog. Only
 * Retry, with a listener and arguments present, calls back: onRemoveRetry with the item parsed
 * from JSON, or onUpdateRetry with the id and quantity.
 */
package com.synera.android.ui.fragments.filters;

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
import com.google.gson.Gson;
import com.synera.android.R;
import com.synera.android.models.cart.LineItem;

/**
 * Retry prompt for a cart change that failed. Arguments: "ACTION" ("UPDATE" or "REMOVE"), "ID"
 * (line item id), "QUANTITY" (UPDATE) and "LineItem" (REMOVE, the item as JSON). The retry goes
 * to the host activity through OnRetryListener; a host without it only gets the dialog.
 */
public class NetworkStatusDialogFragment extends DialogFragment implements View.OnClickListener {

    public static final String TAG = "NetworkStatusDialogFragment";
    private OnRetryListener mOnRetryListener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // With no listener, the Retry button only dismisses the dialog.
        if (activity instanceof OnRetryListener) {
            mOnRetryListener = (OnRetryListener) activity;
        } else {
            Crashlytics.logException(new Throwable(TAG + " host has no OnRetryListener: " + activity));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applying the style in onCreate, before onCreateDialog runs, lets the frameless theme
        // take effect on the dialog.
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.BorderlessDialogAnimated);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Starts from the base dialog and then adjusts its window.
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        // copyFrom keeps the window's other attributes; only the width, gravity and animation are
        // replaced.
        layoutParams.copyFrom(dialog.getWindow().getAttributes());
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.gravity = Gravity.CENTER;
        layoutParams.windowAnimations = R.style.SlideUpDownDialog;
        dialog.getWindow().setAttributes(layoutParams);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_retry, container, false);
        // A touch outside the dialog cancels it without calling back.
        getDialog().setCanceledOnTouchOutside(true);
        // Any action other than "REMOVE", including a missing one, shows the quantity message.
        String message = "REMOVE".equals(getAction()) ? "The item could not be removed from your cart."
                : "The quantity could not be updated.";
        ((TextView) view.findViewById(R.id.status_msg)).setText(message + "\nDo you want to Try again?");
        ((Button) view.findViewById(R.id.cancelBtn)).setOnClickListener(this);
        ((Button) view.findViewById(R.id.retryBtn)).setOnClickListener(this);
        return view;
    }

    private String getAction() {
        // Returns "" when there are no arguments or no ACTION, so neither retry branch matches.
        return getArguments() == null ? "" : getArguments().getString("ACTION", "");
    }

    @Override
    public void onClick(View view) {
        Bundle args = getArguments();
        // Cancel, a missing listener or missing arguments all fall through to the dismiss below.
        if (view.getId() == R.id.retryBtn && mOnRetryListener != null && args != null) {
            if ("REMOVE".equals(getAction())) {
                // Gson returns null for a missing "LineItem" string, and the check below then
                // skips the callback.
                LineItem lineItem = new Gson().fromJson(args.getString("LineItem"), LineItem.class);
                if (lineItem != null) {
                    mOnRetryListener.onRemoveRetry(lineItem);
                }
            } else if ("UPDATE".equals(getAction())) {
                // A missing "ID" or "QUANTITY" is read as 0.
                mOnRetryListener.onUpdateRetry(args.getInt("ID"), args.getInt("QUANTITY"));
            }
        }
        dismiss();
    }

    /**
     * Implemented by the host activity; onAttach picks it up from there.
     */
    public interface OnRetryListener {
        void onUpdateRetry(int id, int quantity);

        void onRemoveRetry(LineItem lineItem);
    }
}
