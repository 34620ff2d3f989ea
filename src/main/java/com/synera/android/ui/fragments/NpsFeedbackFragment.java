/*
 * Runs a Net Promoter Score style feedback screen for one order. Once the view is built, it asks
 * the server whether feedback is still allowed, then shows either the 0 to 10 rating form or a
 * message panel. Choosing a rating picks one of three question lists from the fetched survey and
 * binds it to a list that does not scroll. Submitting posts the rating, the order details and the
 * adapter's answers, and a success or a 400 moves on to LineItemReviewActivity. Both background
 * tasks report back through the loader callbacks, which switch panels, log analytics events and
 * record whether a retry should resubmit or recheck.
 */
package com.synera.android.ui.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationSet;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.IdRes;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;
import com.synera.android.R;
import com.synera.android.Utils.AnimationUtil;
import com.synera.android.Utils.SharedPreferencesManager;
import com.synera.android.Utils.Utils;
import com.synera.android.async.CheckNpsAsync;
import com.synera.android.async.NpsFeedbackAsync;
import com.synera.android.managers.EventManager;
import com.synera.android.managers.NewEventManager;
import com.synera.android.models.surveys.FeedBack;
import com.synera.android.models.surveys.Question;
import com.synera.android.models.surveys.Survey;
import com.synera.android.network.NetworkUtil;
import com.synera.android.network.Request;
import com.synera.android.network.Response;
import com.synera.android.sharedresources.Logger;
import com.synera.android.ui.activities.LineItemReviewActivity;
import com.synera.android.ui.adapters.SurveyQuestionsAdapter;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listens to its own radio group and to three buttons, and is the callback target of both request
 * tasks, so every UI event and network result comes back into this one instance.
 */
public class NpsFeedbackFragment extends Fragment implements RadioGroup.OnCheckedChangeListener, CheckNpsAsync.CheckNpsLoader, NpsFeedbackAsync.NpsFeedbackLoader, View.OnClickListener {
    private static final String TAG = "NpsFeedbackFragment";
    RelativeLayout mLayoutContainer;
    TextView mQuestionnaireHeader;
    LinearLayout mQuestionnaireLL;
    RecyclerView mQuestionnaires;
    /**
     * Order number, email and token default to empty strings, so the status URL and submit body
     * still build when the arguments lack the keys; onCreate replaces them only when all three
     * keys are present.
     */
    private String mToken = "";
    private String mEmail = "";
    private String mOrderNo = "";
    private Context mContext;
    private ProgressDialog mProgressDialog;
    private CheckNpsAsync mCheckNpsAsync;
    private AnimationSet mAnimationSet;
    /**
     * Holds the parsed status response; headings for the form and the question bands are read from
     * it, and showLineItemReviews serializes it again for the next screen.
     */
    private FeedBack mFeedBack;
    /**
     * Set only when the status response says the user is eligible; onCheckedChanged picks
     * questions only while this is non-null, so a rating tapped earlier just records the score.
     */
    private Survey mSurvey;
    private RadioGroup mRadioGroup;
    private EditText mReviewText;
    private Button mContinueShoppingButton, mSubmitButton;
    private RelativeLayout mFeedbackDoneRL;
    private LinearLayout mFeedbackLL;
    private LinearLayout mNoInternetLL;
    /**
     * Boxed so that null can mean no rating chosen: the submit button refuses to send while it is
     * null, and an unknown radio id sets it back to null.
     */
    private Integer mGivenRating;
    private NpsFeedbackAsync mNpsFeedbackAsync;
    private List<Question> mQuestionsList;
    private SurveyQuestionsAdapter mSurveyAdapter;
    private TextView mFeedbackDoneTitle;
    private TextView mTextCount;
    private Button mRetryButton;
    private TextView mTextTitle;
    private SharedPreferencesManager mAppSharedPrefs;
    /**
     * Set to true when the user taps submit with a rating, and never cleared here; from then on
     * the retry button resubmits instead of rechecking the feedback status.
     */
    private Boolean mSubmitClicked = false;

    /**
     * The arguments bundle starts empty, so a caller that wants real values must put order_number,
     * user_email and token into getArguments() before onCreate runs, or the empty defaults are
     * used.
     */
    public static NpsFeedbackFragment newInstance() {
        Bundle args = new Bundle();
        NpsFeedbackFragment fragment = new NpsFeedbackFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept for later dialogs, toasts and preference reads.
        mContext = getContext();
        Bundle bundle = getArguments();
        // Reads the three values only when all three keys exist; if any key is missing, none of
        // them is read.
        if ((null != bundle) && bundle.containsKey("order_number") &&
            bundle.containsKey("user_email") && bundle.containsKey("token")) {
            mOrderNo = bundle.getString("order_number");
            mToken = bundle.getString("token");
            mEmail = bundle.getString("user_email");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_nps_feedback, container, false);
        // One set per view: each show method resets it and then adds the fade-in for the panel it
        // reveals.
        mAnimationSet = new AnimationSet(false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Preferences must exist before checkFeedbackStatus reads the login flag, and initView
        // must bind the views before any status callback touches them.
        mAppSharedPrefs = new SharedPreferencesManager(mContext);
        initView(view);
        checkFeedbackStatus();
    }

    private void initView(View view) {
        mLayoutContainer = view.findViewById(R.id.layout_container);
        initRadioGroup(view);
        initFeedbackDone(view);
        initNoInternetView(view);
        initRecyclerView(view);
    }

    private void initRadioGroup(View view) {
        mFeedbackLL = view.findViewById(R.id.feedback_layout);
        mRadioGroup = view.findViewById(R.id.radio_layout);
        mReviewText = view.findViewById(R.id.review_text);
        mTextTitle = view.findViewById(R.id.how_likely);
        mTextCount = view.findViewById(R.id.word_count);
        mSubmitButton = view.findViewById(R.id.submit_button);
        mRadioGroup.setOnCheckedChangeListener(this);
        mRadioGroup.requestFocus();
        // The form and the outer container stay hidden until the status response decides which
        // panel to show.
        mFeedbackLL.setVisibility(View.GONE);
        mLayoutContainer.setVisibility(View.GONE);
        mSubmitButton.setOnClickListener(this);
        mReviewText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Shows how many of the 1000 characters are left; for example, 240 typed
                // characters show 760.
                // Remaining characters out of 1000
                mTextCount.setText(String.valueOf(1000 - s.length()));
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private void initFeedbackDone(View view) {
        mFeedbackDoneRL = view.findViewById(R.id.feedBackMessage);
        mFeedbackDoneTitle = view.findViewById(R.id.message);
        mContinueShoppingButton = view.findViewById(R.id.continue_shopping);
        mContinueShoppingButton.setOnClickListener(this);
    }

    private void initNoInternetView(View view) {
        mNoInternetLL = view.findViewById(R.id.no_internet_ll);
        mRetryButton = view.findViewById(R.id.retry_button);
        mRetryButton.setOnClickListener(this);
    }

    private void initRecyclerView(View view) {
        mQuestionnaires = view.findViewById(R.id.questionnaire_list);
        mQuestionnaireLL = view.findViewById(R.id.nps_questionnaire_ll);
        mQuestionnaireHeader = view.findViewById(R.id.questionnaire_header);
        mQuestionnaireLL.setVisibility(View.GONE);
        // Vertical scrolling of the question list is switched off through
        // CustomLinearLayoutManager.
        CustomLinearLayoutManager customLayoutManager = new CustomLinearLayoutManager(getActivity());
        customLayoutManager.setScrollEnabled(false);
        mQuestionnaires.setLayoutManager(customLayoutManager);
    }

    public void populateQuestions() {
        // A new adapter is built each time, so answers from a previously shown question list are
        // dropped whenever the rating band changes.
        mSurveyAdapter = new SurveyQuestionsAdapter(getActivity(), mQuestionsList);
        mSurveyAdapter.notifyDataSetChanged();
        mQuestionnaires.setAdapter(mSurveyAdapter);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
        // Maps each of the eleven radio ids to its score from 0 to 10.
        switch (checkedId) {
            case R.id.bg_radioButton0:
                mGivenRating = 0;
                break;
            case R.id.bg_radioButton1:
                mGivenRating = 1;
                break;
            case R.id.bg_radioButton2:
                mGivenRating = 2;
                break;
            case R.id.bg_radioButton3:
                mGivenRating = 3;
                break;
            case R.id.bg_radioButton4:
                mGivenRating = 4;
                break;
            case R.id.bg_radioButton5:
                mGivenRating = 5;
                break;
            case R.id.bg_radioButton6:
                mGivenRating = 6;
                break;
            case R.id.bg_radioButton7:
                mGivenRating = 7;
                break;
            case R.id.bg_radioButton8:
                mGivenRating = 8;
                break;
            case R.id.bg_radioButton9:
                mGivenRating = 9;
                break;
            case R.id.bg_radioButton10:
                mGivenRating = 10;
                break;
            // Any other id, for example -1 after the check is cleared, leaves no rating and hides
            // the questions.
            default:
                mGivenRating = null;
                mQuestionnaireLL.setVisibility(View.GONE);
                break;
        }
        if (null != mSurvey && null != mGivenRating) {
            // Ratings fall into three bands: 0 to 6 use detractor questions, 7 to 8 neutral and 9
            // to 10 promoter. For example, a rating of 8 loads getNeutral() and the neutral sub
            // heading.
            if (mGivenRating >= 0 && mGivenRating <= 6) {
                mQuestionsList = mSurvey.getDetractors();
                mQuestionnaireHeader.setText(mFeedBack.getHeadings().getDetractorsSubHeading());
            } else if (mGivenRating >= 7 && mGivenRating <= 8) {
                mQuestionsList = mSurvey.getNeutral();
                mQuestionnaireHeader.setText(mFeedBack.getHeadings().getNeutralSubHeading());
            } else if (mGivenRating >= 9 && mGivenRating <= 10) {
                mQuestionsList = mSurvey.getPromoters();
                mQuestionnaireHeader.setText(mFeedBack.getHeadings().getPromotersSubHeading());
            }

            // The question block is shown only when the chosen band has questions, but
            // populateQuestions still runs for an empty list, so an adapter always exists once a
            // band is chosen; submitFeedback depends on that.
            if (mQuestionsList.size() > 0) {
                mQuestionnaireLL.setVisibility(View.VISIBLE);
            } else {
                mQuestionnaireLL.setVisibility(View.GONE);
            }
            populateQuestions();
            Logger.d(TAG, mQuestionsList.toString());
        }
    }

    @Override
    public void submitFeedback() {
        // Nothing is sent unless a rating was chosen after an eligible survey arrived, because
        // only then does an adapter exist.
        if (!isAdded() || null == mSurveyAdapter) {
            return;
        }

        // Dismissed in either submit callback, or in onDestroy if the fragment goes away first.
        mProgressDialog = ProgressDialog.show(mContext, null, "Submitting Feedback");

        // Every request gets the app token, device id, source, app version and sub-app headers;
        // logged-in users also get four account headers.
        SharedPreferencesManager appSharedPrefs = new SharedPreferencesManager(mContext);
        HashMap<String, String> header = new HashMap<>();
        header.put("Token", getString(R.string.token));
        header.put("Device-ID", NetworkUtil.getDeviceId(getActivity()));
        Logger.v("Device Id", "DEVICE_ID: " + NetworkUtil.getDeviceId(getActivity()));
        // Add source and app version to header
        header.put("app_source", NetworkUtil.getSource());
        header.put("app_version", NetworkUtil.getAppVersion());
        header.put("Sub-App", EventManager.SUB_APP);

        // Add account details to header if the user is logged in
        if (mAppSharedPrefs.getLoggedIn()) {
            try {
                // Each account header is the first element of the array with the same name under
                // mHeaders in the stored login response. If parsing fails, the error is logged and
                // the request goes out with the headers gathered so far.
                JSONObject loginResponseObject = new JSONObject(appSharedPrefs.getLoginResponse());
                JSONObject headersObject = loginResponseObject.getJSONObject("mHeaders");
                header.put("access-token", headersObject.getJSONArray("access-token").get(0).toString());
                header.put("client", headersObject.getJSONArray("client").get(0).toString());
                header.put("token-type", headersObject.getJSONArray("token-type").get(0).toString());
                Logger.v("Token Type", "TOKEN TYPE: " + headersObject.getJSONArray("token-type").get(0).toString());
                header.put("uid", headersObject.getJSONArray("uid").get(0).toString());
            } catch (JSONException ex) {
                Crashlytics.logException(new Throwable(TAG + " \n" + ex.toString()));
                ex.printStackTrace();
            }
        }

        try {
            JSONObject feedbackObject = new JSONObject();
            // The body holds the order number, email, token and the numeric rating from the radio
            // group.
            feedbackObject.put("order_number", String.valueOf(mOrderNo));
            feedbackObject.put("user_email", String.valueOf(mEmail));
            feedbackObject.put("token", mToken);
            feedbackObject.put("rating", mGivenRating);
            // The answers key is left out when the adapter returns null or something of length
            // zero.
            if(null != mSurveyAdapter.getAnswers() && mSurveyAdapter.getAnswers().length()>0)
                feedbackObject.put("answers", mSurveyAdapter.getAnswers());

            Request request = new Request.RequestBuilder("https://api.storefront.example/api/v1/surveys", Request.RequestTypeEnum.POST)
                    .setHeaders(header)
                    .setBodyJson(feedbackObject)
                    .build();

            // A new task is made for each submission, and the reference is kept so onDestroy can
            // cancel it.
            mNpsFeedbackAsync = new NpsFeedbackAsync(this);
            mNpsFeedbackAsync.executeTask(request);
        } catch (JSONException e) {
            // On a JSON error no request is sent; the error is only printed and logged.
            e.printStackTrace();
            Crashlytics.logException(new Throwable(TAG + " \n" + e.toString()));
        }
    }

    @Override
    public void onFeedbackSubmitSuccessful(Response response) {
        // A result that arrives after the fragment is detached is ignored.
        if (!isAdded()) {
            return;
        }

        if (null != mProgressDialog) {
            mProgressDialog.dismiss();
        }

        int status = response.getResponseCode();
        // Only 200 counts as success here; any other code that reaches this callback just closes
        // the dialog.
        if (status == 200) {
            Utils.makeCustomToast(mContext, "Thank you for Feedback", Toast.LENGTH_SHORT).show();
            // Leaves 1500 ms after the toast, and checks isAdded again because the fragment may be
            // detached during the wait.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isAdded()) {
                        showLineItemReviews();
                    }
                }
            }, 1500);
            // The success event is logged at once, not after the delay.
            tagFeedbackSubmitSuccess(response);
        }
    }

    @Override
    public void onFeedbackSubmitFailed(Response response) {
        if (!isAdded()) {
            return;
        }

        if (null != mProgressDialog) {
            mProgressDialog.dismiss();
        }

        int status = response.getResponseCode();
        // Code 0 means no connection: the no-internet panel appears, and because mSubmitClicked is
        // already true, retry will resubmit. A 400 goes straight to the line item reviews without
        // a thank-you toast, a 500 only toasts, and other codes change nothing on screen.
        if (status == 0) {
            showNoInternet();
            Utils.showSnackbar("No Internet Connection", getActivity());
        } else if (status == 400) {
            showLineItemReviews();
        } else if (status == 500) {
            Toast.makeText(mContext, "Something went wrong!!", Toast.LENGTH_SHORT).show();
        }

        // Every failure code is logged, including those that change nothing on screen.
        tagFeedbackSubmitFailed(response);
    }

    /**
     * Logs the request URL, body and response code with the user's email and login info. Source
     * comes from the fragment arguments and falls back to the text null. The same map goes to both
     * event managers under one event name.
     */
    private void tagFeedbackSubmitSuccess(Response response) {
        HashMap<String, String> eventProps = new HashMap<>();
        eventProps.put("Event State", "Success");
        eventProps.put("Email Id", NewEventManager.getEmailId());
        eventProps.put("Login Info", NewEventManager.getLoginInfo());
        eventProps.put("Source", getArguments().getString("Source", "null"));
        eventProps.put("Request URL", response.getRequest().getUrl());
        eventProps.put("Request Body", String.valueOf(response.getRequest().getBodyJson()));
        eventProps.put("Response Code", String.valueOf(response.getResponseCode()));

        NewEventManager.tagNewEvent("NPS_FeedBack", eventProps);
        EventManager.tagEvent("NPS_FeedBack", eventProps);
    }

    /**
     * Same properties as the success event except that Event State is Failure.
     */
    private void tagFeedbackSubmitFailed(Response response) {
        HashMap<String, String> eventProps = new HashMap<>();
        eventProps.put("Event State", "Failure");
        eventProps.put("Email Id", NewEventManager.getEmailId());
        eventProps.put("Login Info", NewEventManager.getLoginInfo());
        eventProps.put("Source", getArguments().getString("Source", "null"));
        eventProps.put("Request URL", response.getRequest().getUrl());
        eventProps.put("Request Body", String.valueOf(response.getRequest().getBodyJson()));
        eventProps.put("Response Code", String.valueOf(response.getResponseCode()));

        NewEventManager.tagNewEvent("NPS_FeedBack", eventProps);
        EventManager.tagEvent("NPS_FeedBack", eventProps);
    }

    private void showLineItemReviews() {
        // Go to Line Item Reviews
        Intent lineItemReviewIntent = new Intent(getActivity(), LineItemReviewActivity.class);
        // Passes this fragment's whole arguments bundle under FEEDBACK_DETAILS, the status
        // response as JSON under RESPONSE, and this class's TAG as Source.
        Bundle bundle = new Bundle();
        bundle.putBundle("FEEDBACK_DETAILS", getArguments());
        bundle.putString("RESPONSE", new Gson().toJson(mFeedBack, FeedBack.class));
        bundle.putString("Source", TAG);
        lineItemReviewIntent.putExtras(bundle);
        startActivity(lineItemReviewIntent);
        // Finishing the host activity takes this screen out of the back stack once the reviews
        // screen starts.
        getActivity().finish();
    }

    @Override
    public void checkFeedbackStatus() {
        if (!isAdded()) {
            return;
        }
        // Dismissed in onFeedbackStatus or in onDestroy.
        mProgressDialog = ProgressDialog.show(mContext, null, "Checking Feedback Status");

        // Each query value is passed through Uri.encode, so for example an order number "A 12" is
        // sent as "A%2012" instead of breaking the query string.
        String url = "https://api.storefront.example/api/v1/surveys/questions?&user_email=" + Uri.encode(mEmail)
                + "&order_number=" + Uri.encode(mOrderNo) + "&token=" + Uri.encode(mToken);

        // Builds the same headers as submitFeedback, including the account headers for logged-in
        // users.
        SharedPreferencesManager appSharedPrefs = new SharedPreferencesManager(mContext);
        HashMap<String, String> header = new HashMap<>();
        header.put("Token", getString(R.string.token));
        header.put("Device-ID", NetworkUtil.getDeviceId(getActivity()));
        Logger.v("Device Id", "DEVICE_ID: " + NetworkUtil.getDeviceId(getActivity()));
        header.put("app_source", NetworkUtil.getSource());
        header.put("app_version", NetworkUtil.getAppVersion());
        header.put("Sub-App", EventManager.SUB_APP);

        if (mAppSharedPrefs.getLoggedIn()) {
            try {
                JSONObject loginResponseObject = new JSONObject(appSharedPrefs.getLoginResponse());
                JSONObject headersObject = loginResponseObject.getJSONObject("mHeaders");
                header.put("access-token", headersObject.getJSONArray("access-token").get(0).toString());
                header.put("client", headersObject.getJSONArray("client").get(0).toString());
                header.put("token-type", headersObject.getJSONArray("token-type").get(0).toString());
                Logger.v("Token Type", "TOKEN TYPE: " + headersObject.getJSONArray("token-type").get(0).toString());
                header.put("uid", headersObject.getJSONArray("uid").get(0).toString());
            } catch (JSONException ex) {
                Crashlytics.logException(new Throwable(TAG + " \n" + ex.toString()));
                ex.printStackTrace();
            }
        }

        // Build the request to send
        Request request = new Request.RequestBuilder(url, Request.RequestTypeEnum.GET)
                .setHeaders(header)
                .build();

        // The reference is kept so onDestroy can cancel the status task.
        mCheckNpsAsync = new CheckNpsAsync(this);
        mCheckNpsAsync.executeTask(request);
    }

    private void showFeedback() {
        // Shows the rating form's container and heading and hides the other two panels; the form
        // itself, hidden in initRadioGroup, is left to the fade-in helper and is not made visible
        // directly.
        mAnimationSet.reset();
        mLayoutContainer.setVisibility(View.VISIBLE);
        mTextTitle.setText(mFeedBack.getHeadings().getSurveyHeading());
        mFeedbackDoneRL.setVisibility(View.GONE);
        mNoInternetLL.setVisibility(View.GONE);

        mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mFeedbackLL));
    }

    private void showFeedbackDone(String message, Boolean success) {
        // Hides the form and the no-internet panel, writes the message and fades in the done
        // panel; the success flag is not read here.
        mAnimationSet.reset();
        mFeedbackLL.setVisibility(View.GONE);
        mNoInternetLL.setVisibility(View.GONE);
        mLayoutContainer.setVisibility(View.VISIBLE);

        mFeedbackDoneTitle.setText(message);

        mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mFeedbackDoneRL));
    }

    private void showNoInternet() {
        // Hides the whole container and fades in the no-internet panel, the panel that the retry
        // button leaves from.
        mAnimationSet.reset();
        mLayoutContainer.setVisibility(View.GONE);

        mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mNoInternetLL));
    }

    @Override
    public void onFeedbackStatus(Response response) {
        if (null != mProgressDialog) {
            mProgressDialog.dismiss();
        }

        Gson gson = new Gson();
        int status = response.getResponseCode();
        if (status == 200) {
            // A 200 is parsed into FeedBack; if the user is eligible, the survey is stored and the
            // form appears after 300 ms, otherwise the feedback done message is shown.
            mFeedBack = gson.fromJson(response.getBody(), FeedBack.class);
            if (mFeedBack.getFeedbackEligibility()) {
                mSurvey = mFeedBack.getSurvey();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showFeedback();
                    }
                }, 300);

            } else {
                showFeedbackDone(getResources().getString(R.string.feedback_done), false);
            }
        } else if (status == 0) {
            showNoInternet();
            Utils.showSnackbar("No Internet Connection", getActivity());
        } else if (status == 401) {
            showFeedbackDone(getResources().getString(R.string.unauthorized), false);
            Toast.makeText(mContext, "Token Invalid", Toast.LENGTH_SHORT).show();
        } else if (status == 400) {
            showFeedbackDone(getResources().getString(R.string.order_not_found), false);
            Toast.makeText(mContext, "Order not Found.", Toast.LENGTH_SHORT).show();
        } else {
            showFeedbackDone(getResources().getString(R.string.internal_server_error), false);
            Toast.makeText(mContext, "Server Error", Toast.LENGTH_SHORT).show();
        }

        // Every status outcome is logged, whatever the code.
        tagFeedbackStatus(response);
    }

    private void tagFeedbackStatus(Response response) {
        HashMap<String, String> eventProps = new HashMap<>();

        // Only a 200 counts as Success; every other code, 0 included, is logged as Failure.
        if (response.getResponseCode() == 200) {
            eventProps.put("Event State", "Success");
        } else {
            eventProps.put("Event State", "Failure");
        }

        eventProps.put("Email Id", NewEventManager.getEmailId());
        eventProps.put("Login Info", NewEventManager.getLoginInfo());
        eventProps.put("Source", getArguments().getString("Source", "null"));
        eventProps.put("Request URL", response.getRequest().getUrl());
        // The raw response body goes into the event, or the word error when there is no body.
        if (null != response.getBody()) {
            eventProps.put("Response", response.getBody());
        } else {
            eventProps.put("Response", "error");
        }
        eventProps.put("Response Code", String.valueOf(response.getResponseCode()));

        NewEventManager.tagNewEvent("NPS Feedback Status", eventProps);
        EventManager.tagEvent("NPS Feedback Status", eventProps);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes any open dialog, cancels whichever tasks are still live and clears the
        // references, so no callback arrives after the fragment is destroyed.
        if (null != mProgressDialog) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }

        if (null != mNpsFeedbackAsync && !mNpsFeedbackAsync.isCancelled()) {
            mNpsFeedbackAsync.cancel(true);
            mNpsFeedbackAsync = null;
        }

        if (null != mCheckNpsAsync && !mCheckNpsAsync.isCancelled()) {
            mCheckNpsAsync.cancel(true);
            mCheckNpsAsync = null;
        }
    }

    @Override
    public void onClick(View v) {
        // Retry checks the network first, then uses mSubmitClicked to choose: it brings the form
        // back with showFeedback and resubmits, or it reruns the status check. Continue shopping
        // opens the home tab.
        switch (v.getId()) {
            case R.id.retry_button:
                if (Utils.isNetworkAvailable(getActivity())) {
                    if (mSubmitClicked) {
                        showFeedback();
                        submitFeedback();
                    } else {
                        checkFeedbackStatus();
                    }
                } else {
                    Toast.makeText(getActivity(), "No Internet Connection", Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.continue_shopping:
                Utils.startTabbedHomeActivityWithTarget(getActivity(), "Home");
                break;

            case R.id.submit_button:
                // Submitting needs both a network connection and a chosen rating; without a rating
                // the user gets a Rate Us toast and nothing is sent.
                if (Utils.isNetworkAvailable(getActivity())) {
                    if (null != mGivenRating) {
                        mSubmitClicked = true;
                        submitFeedback();
                    } else {
                        Toast.makeText(mContext, "Rate Us!", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getActivity(), "No Internet Connection", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * A layout manager whose vertical scrolling can be turned off; it is an inner class, so every
     * instance is tied to this fragment.
     */
    public class CustomLinearLayoutManager extends LinearLayoutManager {
        private boolean isScrollEnabled = true;
        public CustomLinearLayoutManager(Context context) {
            super(context);
        }

        public void setScrollEnabled(boolean flag) {
            this.isScrollEnabled = flag;
        }

        @Override
        public boolean canScrollVertically() {
            // Scrolls only when the flag allows it and the base manager would scroll as well;
            // setting the flag to true restores the normal behaviour.
            return isScrollEnabled && super.canScrollVertically();
        }
    }
}
