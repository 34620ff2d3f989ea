/*
 * Shows a dialog that slides up and down and invites the user to share the app. Tapping the ripple
 * button sends the stored "source" argument to the listener if the user is logged in, or asks the
 * listener to show a login dialog if not, and then closes the dialog. When a referral flag in
 * shared preferences is set, the message text comes from preferences, and onDismiss clears both
 * the flag and the message. The mShareAppClicked flag is set in onComplete before dismiss() so
 * that onDismiss can tell a share tap from a plain close.
 */
package com.synera.android.ui.fragments;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationSet;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.andexert.library.RippleView;
import com.synera.android.R;
import com.synera.android.Utils.SharedPreferencesManager;

public class FacebookInviteDialogFragment extends DialogFragment implements RippleView.OnRippleCompleteListener {
    private RippleView mShareAppRippleView;
    private TextView mInviteMessageTextView;

    private SharedPreferencesManager mSharedPreferencesManager;
    private onFaceBookInviteClickListener mOnFaceBookInviteClickListener;
    Boolean mShareAppClicked = false;
    AnimationSet mAnimationSet;

    public FacebookInviteDialogFragment(){
    }

    /**
     * The source is stored under the "source" key and read back in onComplete and onDismiss with
     * String.valueOf, so a null source reaches the listener as the text "null".
     */
    public static FacebookInviteDialogFragment newInstance(String source, onFaceBookInviteClickListener listener) {
        Bundle bundle = new Bundle();
        bundle.putString("source",source);
        FacebookInviteDialogFragment fragment = new FacebookInviteDialogFragment(listener);
        fragment.setArguments(bundle);
        return fragment;
    }

    public FacebookInviteDialogFragment(onFaceBookInviteClickListener onFaceBookInviteClickListener) {
        this.mOnFaceBookInviteClickListener=onFaceBookInviteClickListener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        mAnimationSet = new AnimationSet(false);
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        // Copying the current window attributes first keeps their other values when only the
        // window animation style is replaced.
        layoutParams.copyFrom(dialog.getWindow().getAttributes());
        layoutParams.windowAnimations = R.style.SlideUpDownDialog;
        dialog.getWindow().setAttributes(layoutParams);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_dialog_facebook_invite, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mInviteMessageTextView = (TextView) view.findViewById(R.id.shareAppTextView);
        mShareAppRippleView=(RippleView)view.findViewById(R.id.shareAppRippleView);
        mShareAppRippleView.setOnRippleCompleteListener(this);
        mSharedPreferencesManager=new SharedPreferencesManager(getActivity());

        // The layout's default text is replaced by the stored message only while the referral flag
        // is true.
        if (mSharedPreferencesManager.getFacebookInviteReferral()) {
            mInviteMessageTextView.setText(mSharedPreferencesManager.getFacebookMessage());
        }
    }

    @Override
    public void onComplete(RippleView rippleView) {
        // This is set before dismiss(), which leads to onDismiss, so that the dismiss callback is
        // skipped after a share tap.
        mShareAppClicked=true;
        if(mOnFaceBookInviteClickListener != null){
            // A new manager is created here so the login state is read at the moment of the tap.
            if(new SharedPreferencesManager(getActivity()).getLoggedIn()){
                mOnFaceBookInviteClickListener.onFacebookInviteClick(String.valueOf(getArguments().get("source")));
            }else {
                mOnFaceBookInviteClickListener.showLoginDialog();
            }
        }
        dismiss();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Resetting these means the next dialog shows the layout text unless the referral flag is
        // set again.
        mSharedPreferencesManager.setFacebookRefferalInvite(false);
        mSharedPreferencesManager.setFacebookInviteMessage("");
        if(!mShareAppClicked){
            if(mOnFaceBookInviteClickListener != null){
                mOnFaceBookInviteClickListener.onFacebookInviteDissmiss(String.valueOf(getArguments().get("source")));
            }
        }
    }

    /**
     * Click and login callbacks go to the host, and so does a report of a close without sharing,
     * each tagged with the source string.
     */
    public interface onFaceBookInviteClickListener {
        void onFacebookInviteClick(String source);
        void onFacebookInviteDissmiss(String source);
        void showLoginDialog();
    }
}
