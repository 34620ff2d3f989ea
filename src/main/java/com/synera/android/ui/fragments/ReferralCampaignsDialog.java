/*
 * Shows a no-title referral invite dialog and reports how it ends to an onReferClickListener. A
 * tap on the share button, reported when its ripple finishes, calls onReferButtonClicked, marks
 * the invite as clicked and dismisses. onDismiss calls onReferDialogDismissed only when no invite
 * tap came first, so each showing reports one of the two callbacks. The listener comes from
 * newInstance, or on attach from a host activity that implements it.
 */
package com.synera.android.ui.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.DialogFragment;

import com.andexert.library.RippleView;
import com.synera.android.R;

public class ReferralCampaignsDialog extends DialogFragment implements RippleView.OnRippleCompleteListener {
    private RippleView mReferralRippleView;
    /**
     * Held per instance, so it does not outlive the host. It is set by newInstance, or on attach
     * from a host activity that implements the listener, as after a rotation.
     */
    private onReferClickListener mReferClickListener;
    /**
     * Set before dismiss, so the dismissal after a tap does not also report
     * onReferDialogDismissed.
     */
    private boolean isInviteClicked = false;


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        super.onCreateDialog(savedInstanceState);
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(dialog.getWindow().getAttributes());
        layoutParams.windowAnimations = R.style.SlideUpDownDialog;
        dialog.getWindow().setAttributes(layoutParams);
        return dialog;
    }

    public static ReferralCampaignsDialog newInstance(onReferClickListener referClickListener){
        Bundle args = new Bundle();
        ReferralCampaignsDialog fragment = new ReferralCampaignsDialog();
        fragment.mReferClickListener = referClickListener;
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A listener passed to newInstance wins. The host activity is used only when none was
        // passed and the activity implements the interface.
        if (mReferClickListener == null && context instanceof onReferClickListener) {
            mReferClickListener = (onReferClickListener) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.dialog_referral_invite, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initRippleView(view);
    }

    private void initRippleView(View view) {
        mReferralRippleView = (RippleView) view.findViewById(R.id.shareAppRippleView);
        mReferralRippleView.setOnRippleCompleteListener(this);
    }

    @Override
    public void onComplete(RippleView rippleView) {
        // The listener must already be set, by newInstance or onAttach, before the button is
        // tapped.
        mReferClickListener.onReferButtonClicked();
        isInviteClicked = true;
        dismiss();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Reached on every dismissal, so it also relies on a listener being set.
        if (!isInviteClicked)
            mReferClickListener.onReferDialogDismissed();

    }

    /**
     * Callbacks for the two ways the dialog can end: the invite button, or any other dismissal.
     */
    public interface onReferClickListener {
        void onReferButtonClicked();

        void onReferDialogDismissed();
    }
}
