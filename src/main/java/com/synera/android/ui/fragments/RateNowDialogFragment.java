/*
 * Shows a no-title dialog that asks for a five-star rating and records analytics events through
 * EventManager. A tap on the rate button, reported when its ripple finishes, opens the app rating
 * through Utils.rateTheApp, tags the click events, sets mButtonClicked and dismisses. onDismiss
 * tags a dismissal event only when the dialog closed without that tap, and not because the
 * activity is being recreated for a configuration change. Every event carries the "source"
 * argument from newInstance.
 */
package com.synera.android.ui.fragments;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.Nullable;

import com.andexert.library.RippleView;
import com.synera.android.R;
import com.synera.android.Utils.Utils;
import com.synera.android.managers.EventManager;

import java.util.HashMap;

public class RateNowDialogFragment extends DialogFragment implements RippleView.OnRippleCompleteListener {

    /**
     * Set before dismiss in onComplete, so the dismissal that follows a tap is not counted as a
     * plain dismissal.
     */
    boolean mButtonClicked = false;

    /**
     * Create the dialog through this factory so the "source" argument exists. Both event methods
     * read it back from the arguments.
     */
    public static RateNowDialogFragment newInstance(String source){
        RateNowDialogFragment rateNowDialogFragment = new RateNowDialogFragment();
        Bundle args = new Bundle();
        args.putString("source", source);
        rateNowDialogFragment.setArguments(args);
        return rateNowDialogFragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(dialog.getWindow().getAttributes());
        layoutParams.windowAnimations = R.style.SlideUpDownDialog;
        dialog.getWindow().setAttributes(layoutParams);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        getDialog().setCanceledOnTouchOutside(true);
        return inflater.inflate(R.layout.fragment_dialog_rate_now, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        RippleView rippleView = (RippleView) view.findViewById(R.id.rate_5_stars_ripple_container);
        rippleView.setOnRippleCompleteListener(this);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // A configuration change also dismisses the dialog, so that case is excluded. With no
        // activity attached, the dismissal is still tagged.
        if (!mButtonClicked && !(getActivity() != null && getActivity().isChangingConfigurations())){
            tagEventForRate5StarsDismiss();
        }
    }

    @Override
    public void onComplete(RippleView rippleView) {
        switch (rippleView.getId()) {
            // Only the rate button's ripple is handled. Any other id does nothing.
            case R.id.rate_5_stars_ripple_container:
                getActivity().getPackageName();
                Utils.rateTheApp(getActivity());
                tagEventForRate5StarsClick();
                mButtonClicked = true;
                dismiss();
                break;
        }
    }

    private void tagEventForRate5StarsClick() {
        HashMap<String, String> eventData = new HashMap<>();

        eventData.put("Source", String.valueOf(getArguments().get("source")));
        eventData.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());

        // One map is reused for both events. "5 Star Rating" is tagged before "Stars Rated" is
        // added, and "Rating" is tagged after.
        EventManager.tagEvent("5 Star Rating", eventData);
        eventData.put("Stars Rated", "5");
        EventManager.tagEvent("Rating", eventData);
    }

    private void tagEventForRate5StarsDismiss(){
        HashMap<String, String> eventData = new HashMap<>();

        eventData.put("Source", String.valueOf(getArguments().get("source")));
        eventData.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());
        // This dialog type name separates these dismissals from those of the other rating dialog,
        // which tags the same event name.
        eventData.put("Rating Dialog Type", "Rating Dialog 5 Stars");

        EventManager.tagEvent("Rating Dialog Dismissed", eventData);
    }
}
