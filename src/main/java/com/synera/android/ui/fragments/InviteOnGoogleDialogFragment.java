/*
 * Shows an untitled, slide-animated dialog that offers to share an invite, and reports the user's
 * choice to a listener supplied by the caller. The listener reaches the fragment through the
 * constructor that newInstance calls, not through the arguments bundle. onViewCreated swaps in a
 * stored message when a stored referral flag is set, and onDismiss clears that flag and message. A
 * tap on the ripple button sets mShareButtonClick before dismissing. As a result, the listener
 * gets either onInviteClick or showLoginDialog, and not onInviteDissmiss as well.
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
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.andexert.library.RippleView;
import com.synera.android.Synera;
import com.synera.android.R;
import com.synera.android.Utils.SharedPreferencesManager;

public class InviteOnGoogleDialogFragment extends DialogFragment implements RippleView.OnRippleCompleteListener {
    private RippleView mShareAppRippleView;
    private TextView mInviteMessageTextView;
    private SharedPreferencesManager mSharedPreferencesManager;
    private onInviteClickListener mInviteClickListener;
    /**
     * Set true only by onComplete, so that onDismiss can tell a button-driven dismissal from any
     * other and skip the dismiss callback.
     */
    private boolean mShareButtonClick=false;
    public InviteOnGoogleDialogFragment() {

    }

    public InviteOnGoogleDialogFragment(onInviteClickListener onInviteClickListener){
        mInviteClickListener=onInviteClickListener;
    }

    /**
     * The listener goes through the constructor and the source goes into the arguments under the
     * "source" key.
     */
    public static InviteOnGoogleDialogFragment newInstance(String source, onInviteClickListener inviteClickListener) {
        Bundle arguments = new Bundle();
        arguments.putString("source", source);
        InviteOnGoogleDialogFragment inviteOnGoogleDialogFragment = new InviteOnGoogleDialogFragment(inviteClickListener);
        inviteOnGoogleDialogFragment.setArguments(arguments);

        return inviteOnGoogleDialogFragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        // request a window without the title
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Copies the window's current attributes first, so changing windowAnimations leaves every
        // other attribute as it was.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.windowAnimations = R.style.SlideUpDownDialog;
        dialog.getWindow().setAttributes(lp);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
        return layoutInflater.inflate(R.layout.google_invite_dialog, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mInviteMessageTextView = (TextView) view.findViewById(R.id.shareAppTextView);
        mShareAppRippleView = (RippleView) view.findViewById(R.id.referralInviteRippleView);
        mShareAppRippleView.setOnRippleCompleteListener(this);
        mSharedPreferencesManager = new SharedPreferencesManager(getActivity());
        // The stored message replaces the layout's text only when the referral flag is true;
        // otherwise the layout's own text is shown.
        if (mSharedPreferencesManager.getGoogleReferralInvite()) {
            mInviteMessageTextView.setText(mSharedPreferencesManager.getGoogleMessage());
        }

    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        super.onDismiss(dialogInterface);
        // Runs on every dismissal, so a later dialog shows the layout's text unless the flag and
        // message are stored again. This relies on mSharedPreferencesManager having been created
        // in onViewCreated.
        mSharedPreferencesManager.setGoogleInviteReferral(false);
        mSharedPreferencesManager.setGoogleInviteMessage("");
        if(!mShareButtonClick) {
            if (mInviteClickListener!=null)
                mInviteClickListener.onInviteDissmiss();
        }
    }

    @Override
    public void onComplete(RippleView rippleView) {
        mShareButtonClick=true;
        // Login state is read through a new preferences manager built on the application context.
        // Logged-in users trigger onInviteClick, and everyone else triggers showLoginDialog.
        if(new  SharedPreferencesManager(Synera.getAppContext()).getLoggedIn()){
            if (mInviteClickListener!=null) {
                mInviteClickListener.onInviteClick();
            }
        }else{
            if (mInviteClickListener!=null)
                mInviteClickListener.showLoginDialog();
        }
        // dismiss leads into onDismiss, which finds mShareButtonClick true and does not send
        // onInviteDissmiss.
        dismiss();
    }

    /**
     * onInviteClick or showLoginDialog follow a button tap, and onInviteDissmiss follows any
     * dismissal that did not come from the button.
     */
    public interface onInviteClickListener {
        void onInviteClick();
        void onInviteDissmiss();
        void showLoginDialog();
    }
}
