/*
 * Shows a no-title dialog with a rating bar and a submit button, and routes the user by the stars
 * chosen. The latest rating from the bar is stored in rating. A submit tap either asks for a
 * rating, opens the app rating through Utils.rateTheApp, or opens a mail chooser for feedback,
 * tagging analytics events through EventManager before it dismisses. As in the five-star dialog,
 * onDismiss tags a dismissal only when no submit tap happened and the activity is not being
 * recreated for a configuration change. The "source" argument set by newInstance goes into every
 * event.
 */
package com.synera.android.ui.fragments;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationSet;
import android.widget.RatingBar;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.andexert.library.RippleView;
import com.synera.android.R;
import com.synera.android.Utils.Utils;
import com.synera.android.managers.EventManager;

import java.util.HashMap;

public class RateUsOrGiveFeedbackDialogFragment extends DialogFragment implements RippleView.OnRippleCompleteListener,
        RatingBar.OnRatingBarChangeListener {

    RippleView mSubmitRippleViewContainer, mRateRippleViewContainer, mFeedbackRippleViewContainer;
    RatingBar mRatingBar;
    boolean mButtonClicked = false;
    /**
     * Latest value from the rating bar, 0 until the user picks stars. onComplete chooses its
     * branch from it.
     */
    float rating;
    AnimationSet mAnimationSet;

    public static RateUsOrGiveFeedbackDialogFragment newInstance(String source){
        RateUsOrGiveFeedbackDialogFragment rateUsOrGiveFeedbackDialogFragment = new RateUsOrGiveFeedbackDialogFragment();
        Bundle args = new Bundle();
        args.putString("source", source);
        rateUsOrGiveFeedbackDialogFragment.setArguments(args);
        return rateUsOrGiveFeedbackDialogFragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        mAnimationSet = new AnimationSet(false);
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
        return inflater.inflate(R.layout.fragment_dialog_rate_us_or_give_feedback, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mRatingBar = (RatingBar)view.findViewById(R.id.rate_us);
        mRatingBar.setOnRatingBarChangeListener(this);
        mSubmitRippleViewContainer = (RippleView) view.findViewById(R.id.submit_ripple_container);
        mSubmitRippleViewContainer.setOnRippleCompleteListener(this);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // A dismissal caused by a configuration change is not tagged. One with no activity
        // attached still is.
        if (!mButtonClicked && !(getActivity() != null && getActivity().isChangingConfigurations())){
            tagEventForRateOrGiveFeedbackDismiss();
        }
    }

    @Override
    public void onComplete(RippleView rippleView) {
        // Set before the rating is checked. Any submit tap, even one that only shows the "Please
        // Select Rating" toast, keeps a later dismissal from being tagged.
        mButtonClicked = true;
        switch (rippleView.getId()) {
            case R.id.submit_ripple_container:
                // With 0 the dialog asks for a rating and stays open. At 4 or more, for example
                // 4.5, it goes to the app rating. Anything in between, such as 3.5, opens feedback
                // mail.
                if (rating == 0.0f){
                    Toast.makeText(getActivity(), "Please Select Rating", Toast.LENGTH_SHORT).show();
                }else if(rating >= 4.0f){
                    // User has rated 4 stars or above, so ask for a store rating
                    getActivity().getPackageName();
                    Utils.rateTheApp(getActivity());
                    tagEventForRateUsClick();
                    dismiss();
                }else {
                    // User has rated 3 stars or below, so open a feedback mail
                    String uriText = "mailto:feedback@shop.example";
                    // ACTION_SENDTO with a mailto URI is handled only by mail apps. The chooser
                    // lets the user pick one, with the subject already filled in.
                    Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(uriText));
                    intent.putExtra(Intent.EXTRA_SUBJECT, "App Feedback");

                    startActivity(Intent.createChooser(intent, "Select Mail Client"));
                    tagEventForFeedbackClick();
                    dismiss();
                }

                break;

        }
    }

    private void tagEventForFeedbackClick() {

        HashMap<String, String> eventData = new HashMap<>();

        eventData.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());

        eventData.put("Source", String.valueOf(getArguments().get("source")));
        // The stars are read from the bar itself and written as a float, for example "3.0".
        eventData.put("Stars Rated", mRatingBar.getRating()+"");

        EventManager.tagEvent("Experimental Rating Feedback", eventData);
        // The feedback event and the general "Rating" event carry the same data.
        EventManager.tagEvent("Rating", eventData);
    }


    private void tagEventForRateUsClick() {

        HashMap<String, String> eventData = new HashMap<>();

        eventData.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());

        eventData.put("Source", String.valueOf(getArguments().get("source")));
        eventData.put("Stars Rated", mRatingBar.getRating()+"");

        EventManager.tagEvent("Experimental Rating", eventData);
        EventManager.tagEvent("Rating", eventData);
    }

    @Override
    public void onRatingChanged(RatingBar ratingBar, float v, boolean b) {
        // Runs on every change to the bar. Only the new value v is kept.
        rating = v;
    }

    private void tagEventForRateOrGiveFeedbackDismiss(){
        HashMap<String, String> eventData = new HashMap<>();

        eventData.put("Source", String.valueOf(getArguments().get("source")));
        eventData.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());
        // Names this dialog in the shared "Rating Dialog Dismissed" event, which the five-star
        // dialog tags with its own type.
        eventData.put("Rating Dialog Type", "Experimental rating dialog");

        EventManager.tagEvent("Rating Dialog Dismissed", eventData);
    }

}
