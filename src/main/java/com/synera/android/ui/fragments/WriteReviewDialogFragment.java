/*
 * Shows a dialog where the user rates a design and writes a review, then posts it to a reviews
 * endpoint. newInstance puts the reviewer name, design id and any earlier rating and review into
 * the arguments, and onViewCreated uses them to fill in the views. Tapping the ripple button runs
 * the checks in onComplete, then addReview builds the JSON body and the login headers and starts
 * AddReviewAsync with this fragment as its loader. The task reports back through
 * onAddReviewSuccess or onAddReviewFailed, which close the progress and the dialog. onDismiss then
 * notifies a listener or the target fragment and sends a broadcast, but only after a success.
 */
package com.synera.android.ui.fragments;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationSet;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.andexert.library.RippleView;
import com.crashlytics.android.Crashlytics;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.synera.android.R;
import com.synera.android.Utils.SharedPreferencesManager;
import com.synera.android.Utils.Utils;
import com.synera.android.async.AddReviewAsync;
import com.synera.android.managers.EventManager;
import com.synera.android.network.FirebaseRemoteConfigSingleton;
import com.synera.android.network.NetworkUtil;
import com.synera.android.network.Request;
import com.synera.android.network.Response;
import com.synera.android.sharedresources.Logger;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class WriteReviewDialogFragment extends DialogFragment implements RippleView.OnRippleCompleteListener, AddReviewAsync.ReviewLoader {
    /**
     * Whole-star rating taken from the bar when the review is sent; the success and failure events
     * report it.
     */
    int mRating;
    RatingBar mRatingBar;
    RippleView mReviewButtonRippleComtainer;
    EditText mReviewEditText;
    TextView mReviewName;
    ProgressDialog mProgressDialog;
    /**
     * Set only in addReview, so it holds the design id once a request has been built and is read
     * by onDismiss and both event methods.
     */
    String mDesignId;
    AnimationSet mAnimationSet;
    boolean mButtonClicked = false;
    AddReviewAsync mAddReviewAsync;
    /**
     * Becomes true only in onAddReviewSuccess; onDismiss reads it to decide whether anyone is told
     * about the new review.
     */
    boolean mReviewSubmitted = false;
    WriteReviewClickListener mWriteReviewClickListener;
    private final String TAG = WriteReviewDialogFragment.class.getSimpleName();

    private FirebaseRemoteConfig mFirebaseRemoteConfig;

    public WriteReviewDialogFragment() {
        // Required empty public constructor
    }

    /**
     * userRating may be null, in which case the rating bar starts empty. The listener is kept in
     * the instance, not in the arguments, so a recreated dialog has none.
     */
    public static WriteReviewDialogFragment newInstance(String userName, int designId, Integer userRating, String userReview,
                                                        WriteReviewClickListener writeReviewClickListener) {
        WriteReviewDialogFragment fragment = new WriteReviewDialogFragment();
        fragment.mWriteReviewClickListener = writeReviewClickListener;
        Bundle args = new Bundle();
        args.putString("user_name", userName);
        args.putString("user_review", userReview);
        args.putInt("design_id", designId);
        if (userRating != null) {
            args.putInt("user_rating", userRating);
        }
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        mAnimationSet = new AnimationSet(false);
        // Starts from the default dialog, removes its title bar, and copies the window attributes
        // so that only the enter and exit animation is replaced.
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.copyFrom(dialog.getWindow().getAttributes());
        params.windowAnimations = R.style.SlideUpDownDialog;
        dialog.getWindow().setAttributes(params);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.fragment_dialog_write_review, container, false);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // When the listener is null, the target fragment is notified instead, but only if it is
        // one of the two product detail types.
        if (mWriteReviewClickListener == null) {
            if (getTargetFragment() instanceof ProductDetailFragment) {
                if (mReviewSubmitted)
                    ((ProductDetailFragment) getTargetFragment()).onReviewSubmitted(mRating, mReviewEditText.getText().toString());
            } else if (getTargetFragment() instanceof ProductDetailWithSimilarProductsFragment) {
                if (mReviewSubmitted)
                    ((ProductDetailWithSimilarProductsFragment) getTargetFragment()).onReviewSubmitted(mRating, mReviewEditText.getText().toString());
            }
        } else {
            if (mReviewSubmitted)
                mWriteReviewClickListener.onReviewSubmitted();
        }

        if (mReviewSubmitted) {
            Intent intent = new Intent("reviews_update");
            intent.putExtra("designerId", mDesignId);
            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
        }
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mRatingBar = (RatingBar) view.findViewById(R.id.rate);
        mReviewButtonRippleComtainer = (RippleView) view.findViewById(R.id.review_container);
        mReviewButtonRippleComtainer.setOnRippleCompleteListener(this);
        mReviewEditText = (EditText) view.findViewById(R.id.review);
        mReviewName = (TextView) view.findViewById(R.id.reviewer_name);

        // Get Firebase remote config object
        mFirebaseRemoteConfig = FirebaseRemoteConfigSingleton.getInstance();

        // With no name or an empty one, the heading falls back to a plain "Review".
        if (getArguments().get("user_name") != null && !TextUtils.isEmpty(getArguments().get("user_name").toString())) {
            mReviewName.setText("Review by " + getArguments().get("user_name"));
        } else {
            mReviewName.setText("Review");
        }
        // The rating is stored as an int and turned into a float through its text, so 4 becomes
        // 4.0 stars; with no stored rating the bar stays empty.
        if (getArguments().get("user_rating") != null)
            mRatingBar.setRating(Float.parseFloat(getArguments().get("user_rating").toString()));
        // append rather than setText leaves the cursor after the earlier review text.
        if (getArguments().get("user_review") != null)
            mReviewEditText.append(getArguments().get("user_review").toString());

        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setMessage(getString(R.string.adding_review));
        // Cancelling the progress dialog, for example with the back button, also cancels the
        // upload, but only while the task is in the RUNNING state.
        mProgressDialog.setCancelable(true);
        mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (mAddReviewAsync != null) {
                    if (mAddReviewAsync.getStatus() == AsyncTask.Status.RUNNING) {
                        mAddReviewAsync.cancel(true);
                    }
                }
            }
        });

    }

    @Override
    public void onComplete(RippleView rippleView) {
        mButtonClicked = true;
        switch (rippleView.getId()) {
            case R.id.review_container:
                // A zero rating is always refused. After that, only a non-empty review shorter
                // than the remote REVIEW_LIMIT is refused; with a limit of 20, a 5-character
                // review is refused while an empty review is sent.
                if (mRatingBar.getRating() == 0)
                    Toast.makeText(getActivity(), "Kindly give your rating for the product", Toast.LENGTH_LONG).show();
                else if (mReviewEditText.getText().length() < mFirebaseRemoteConfig.getLong(EventManager.REVIEW_LIMIT) && mReviewEditText.getText().length() > 0) {
                    Toast.makeText(getActivity(),
                            "Review should be " + String.valueOf(mFirebaseRemoteConfig.getLong(EventManager.REVIEW_LIMIT)) + " characters or more",
                            Toast.LENGTH_LONG)
                            .show();
                } else {
                    Utils.hideSoftKeyboard(rippleView.getContext(), rippleView);
                    addReview();
                }
                break;
        }
    }

    @Override
    public void addReview() {
        mProgressDialog.show();
        // The cast drops any fraction, so a bar showing 3.5 stars is sent as 3.
        mRating = (int) mRatingBar.getRating();
        SharedPreferencesManager sharedPreferencesManager = new SharedPreferencesManager(getActivity());
        JSONObject requestBody = new JSONObject();
        mDesignId = String.valueOf(getArguments().get("design_id"));
        JSONObject reviewJsonObject = new JSONObject();
        // Builds the body {"review": {"rating", "review", "design_id"}} with every value as a
        // string; the design id comes from the int in the arguments.
        try {
            reviewJsonObject.put("rating", String.valueOf(mRating));
            reviewJsonObject.put("review", String.valueOf(mReviewEditText.getText()));
            reviewJsonObject.put("design_id", String.valueOf(getArguments().get("design_id")));
            requestBody.put("review", reviewJsonObject);
        } catch (JSONException jse) {
            jse.printStackTrace();
            Crashlytics.logException(new Throwable(TAG + " \n" + jse.toString()));
        }
        HashMap<String, String> headers = new HashMap();
        headers.put("Token", getString(R.string.token));
        headers.put("Device-ID", NetworkUtil.getDeviceId(getActivity()));
        Logger.v("Device Id", "DEVICE_ID: " + NetworkUtil.getDeviceId(getActivity()));
        try {
            // Each auth header is the first element of the matching array under "mHeaders" in the
            // saved login response. A JSONException stops at the first missing key, so the headers
            // after it, including app_source, app_version and Sub-App, are left out and the
            // request still goes out.
            JSONObject loginHeadersJson = new JSONObject(sharedPreferencesManager.getLoginResponse()).getJSONObject("mHeaders");
            headers.put("access-token", loginHeadersJson.getJSONArray("access-token").get(0).toString());
            headers.put("client", loginHeadersJson.getJSONArray("client").get(0).toString());
            headers.put("token-type", loginHeadersJson.getJSONArray("token-type").get(0).toString());
            Logger.v("Token Type", "TOKEN TYPE: " + loginHeadersJson.getJSONArray("token-type").get(0).toString());
            headers.put("uid", loginHeadersJson.getJSONArray("uid").get(0).toString());
            headers.put("app_source", NetworkUtil.getSource());
            headers.put("app_version", NetworkUtil.getAppVersion());
            headers.put("Sub-App", EventManager.SUB_APP);
        } catch (JSONException jse) {
            jse.printStackTrace();
            Crashlytics.logException(new Throwable(TAG + " \n" + jse.toString()));
        }
        Request request = new Request.RequestBuilder("https://api.store.example/api/v1/user/reviews", Request.RequestTypeEnum.POST)
                .setHeaders(headers)
                .setBodyJson(requestBody)
                .build();
        // The fragment is the task's ReviewLoader, so its result comes back to onAddReviewSuccess
        // or onAddReviewFailed.
        mAddReviewAsync = new AddReviewAsync(this, getActivity());
        mAddReviewAsync.executeTask(new Request[]{request});
    }

    @Override
    public void onAddReviewFailed(Response response) {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        // The dialog is closed before any message is shown, and mReviewSubmitted stays false, so
        // onDismiss notifies no one and sends no broadcast.
        dismiss();
        // Code 0 shows the connection message, 422 shows the server's "errors" text, falling back
        // to a fixed message if the body is not valid JSON, and 500 shows the server error
        // message. Any other code shows nothing, but the failure event is still recorded.
        if (response.getResponseCode() == 0) {
            Utils.showSnackBar(getString(R.string.check_connection), getActivity(), Snackbar.LENGTH_LONG);
        } else if (response.getResponseCode() == 422) {
            try {
                JSONObject jsonObject = new JSONObject(response.getBody());
                Utils.showSnackBar(jsonObject.getString("errors"), getActivity(), Snackbar.LENGTH_LONG);
            } catch (JSONException jse) {
                Utils.showSnackBar("Cannot review this product.", getActivity(), Snackbar.LENGTH_LONG);
                jse.printStackTrace();
            }
        } else if (response.getResponseCode() == 500) {
            Utils.showSnackBar(getString(R.string.internal_server_error), getActivity(), Snackbar.LENGTH_LONG);
        }
        //Tag fail event
        tagWriteReviewFailure(response);
    }

    private void tagWriteReviewSuccess() {
        // Records the user's email, design id and rating.
        HashMap<String, String> map = new HashMap<>();
        map.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());
        map.put("Design Id", mDesignId);
        map.put("Design Rating", String.valueOf(mRating));
        EventManager.tagEvent("Product Rate Success", map);
    }

    @Override
    public void onAddReviewSuccess(Response response) {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        // The flag is set before dismiss() because the onDismiss path reads it to decide whether
        // to notify and broadcast.
        mReviewSubmitted = true;
        dismiss();
        Utils.showSnackBar(getString(R.string.review_success), getActivity(), Snackbar.LENGTH_LONG);
        //Tag success event
        tagWriteReviewSuccess();
    }

    private void tagWriteReviewFailure(Response response) {
        // Carries the same fields as the success event plus the raw response body.
        HashMap<String, String> map = new HashMap<>();
        map.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());
        map.put("Design Id", mDesignId);
        map.put("Design Rating", String.valueOf(mRating));
        map.put("Rate Product Fail Response", response.getBody());
        EventManager.tagEvent("Product Rate Failure", map);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Adds a fixed string entry to the saved state before the superclass writes its own.
        outState.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        // A cancelled upload reports to neither callback, so none runs on a detached fragment.
        if (mAddReviewAsync != null) mAddReviewAsync.cancel(true);
        if (mProgressDialog != null && mProgressDialog.isShowing()) mProgressDialog.dismiss();
        super.onDestroy();
    }

    /**
     * Gets a call only after a successful submission; when it is set, the target fragment is not
     * notified.
     */
    public interface WriteReviewClickListener {
        void onReviewSubmitted();
    }
}
