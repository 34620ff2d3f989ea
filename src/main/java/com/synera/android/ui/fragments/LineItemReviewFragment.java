/*
 * Shows one order line item for review (image, title, and position as "counter/total"), collects a
 * star rating, optional text and answers to a question list, and posts them as JSON. onCreate
 * decodes the line item and questions from Gson strings in the arguments.
 * initLineItemsContainerView then drops stitching questions when the item does not need stitching
 * and gives the rest to LineItemQuestionsAdapter. The submit button checks the review length
 * against a remote-config limit and requires a non-zero rating before submitLineItemFeedback
 * builds headers and starts SubmitLineItemReviewAsync. The async task reports back through the
 * LineItemLoader callbacks, which tag an analytics event and, on HTTP 200 or 422, tell
 * LineItemListener to move on after 300 ms.
 */
package com.synera.android.ui.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationSet;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.crashlytics.android.Crashlytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.synera.android.R;
import com.synera.android.Utils.AnimationUtil;
import com.synera.android.Utils.SharedPreferencesManager;
import com.synera.android.Utils.Utils;
import com.synera.android.async.SubmitLineItemReviewAsync;
import com.synera.android.managers.EventManager;
import com.synera.android.managers.NewEventManager;
import com.synera.android.models.surveys.LineItem;
import com.synera.android.models.surveys.Question;
import com.synera.android.network.FirebaseRemoteConfigSingleton;
import com.synera.android.network.NetworkUtil;
import com.synera.android.network.Request;
import com.synera.android.network.Response;
import com.synera.android.sharedresources.Logger;
import com.synera.android.ui.adapters.LineItemQuestionsAdapter;
import com.synera.android.ui.widgets.WrapContentDraweeView;

import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;

import org.json.JSONException;
import org.json.JSONObject;

public class LineItemReviewFragment extends Fragment implements View.OnClickListener, SubmitLineItemReviewAsync.LineItemLoader {

    static final String TAG = LineItemReviewFragment.class.getSimpleName();
    private List<Question> mReviewQuestion;
    private LineItemQuestionsAdapter mLineItemAdapter;
    private RecyclerView mQuestionnaire;
    private EditText mReviewEditText;
    private RatingBar mRatingBarInput;
    private WrapContentDraweeView mProductImageView;
    private TextView mProductTitle;
    private ProgressDialog mProgressDialog;
    /**
     * Stays null until the rating bar first reports a change, and onClick treats both null and 0
     * as "not rated".
     */
    private Float mLineItemRating;
    private Context mContext;
    private String mOrderId;
    private LineItem mLineItem;
    private Button mSubmitButton, mRetryButton;
    private TextView mTextCount, mCountCounter;
    private RelativeLayout mLayoutContainer;
    private LinearLayout mNoInternetLL, mReviewContainer;
    private SharedPreferencesManager mAppSharedPrefs;
    private Long mStartTime;
    /**
     * Kept so that onDestroy can cancel a submission that is still running.
     */
    private SubmitLineItemReviewAsync mSubmitLineItemReviewAsync;
    /**
     * Shared by showNoInternet and showReviewContainer for their fade-in swaps, and reset before
     * each new animation is added.
     */
    private AnimationSet mAnimationSet;
    private LineItemListener mLineItemListener;
    private TextView mLineItemHeader;
    /**
     * mCount holds the total and mCounter the position, both as strings from the arguments, shown
     * as for example "- 2/5 -".
     */
    private String mCount;
    private String mCounter;
    private ScrollView mScrollContainer;
    private FirebaseRemoteConfig mFirebaseRemoteConfig;

    public LineItemReviewFragment() {
    }

    /**
     * The listener is needed by both result callbacks to advance to the next item.
     */
    public LineItemReviewFragment(LineItemListener lineItemListener) {
        mLineItemListener = lineItemListener;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getContext();
        mAnimationSet = new AnimationSet(false);
        Bundle bundle = getArguments();
        mFirebaseRemoteConfig = FirebaseRemoteConfigSingleton.getInstance();

        // Decoding happens only when both keys are present. Otherwise mLineItem stays null, and
        // initLineItemsContainerView skips the product views and the questions, so no adapter is
        // ever created.
        if (bundle.containsKey("line_item") && bundle.containsKey("review_question")) {
            Gson gson = new Gson();
            // The anonymous TypeToken subclass keeps the generic List<Question> type, so Gson
            // builds Question elements.
            Type type = new TypeToken<List<Question>>() {
            }.getType();
            mOrderId = bundle.getString("order_id");
            mLineItem = gson.fromJson(bundle.getString("line_item"), LineItem.class);
            mReviewQuestion = gson.fromJson(bundle.getString("review_question"), type);
            mCounter = bundle.getString("line_item_count");
            mCount = bundle.getString("total_line_item");
        } else
            Toast.makeText(mContext, "No Product Data!", Toast.LENGTH_SHORT).show();


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_line_item_review, container, false);

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);

        mAppSharedPrefs = new SharedPreferencesManager(mContext);
    }

    /**
     * Initialize views
     */

    private void initViews(View view) {
        mLayoutContainer = view.findViewById(R.id.layout_container);
        initLineItemsContainerView(view);
        initNoInternetView(view);

    }

    /**
     * Initialize LineItemViewContainer response view.
     */
    private void initLineItemsContainerView(View view) {
        mReviewContainer = view.findViewById(R.id.review_container);
        mScrollContainer = view.findViewById(R.id.scroll_container);
        mLineItemHeader = view.findViewById(R.id.line_item_header);

        mProductImageView = view.findViewById(R.id.productImageView);
        mProductTitle = view.findViewById(R.id.product_title);
        mSubmitButton = view.findViewById(R.id.submit_review);
        mRatingBarInput = view.findViewById(R.id.ratingBarInput);
        mQuestionnaire = view.findViewById(R.id.review_questionnaire);
        mCountCounter = view.findViewById(R.id.count_counter);
        mReviewEditText = view.findViewById(R.id.review_text);
        mTextCount = view.findViewById(R.id.word_count);
        mProductImageView.requestFocus();

        mSubmitButton.setOnClickListener(this);

        mReviewEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // While a finger is on the review box, the parent is told not to intercept
                // touches, so drags scroll the box's own text instead of the outer ScrollView. On
                // ACTION_UP, interception is allowed again.
                if (v.getId() == R.id.review_text) {
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                    switch (event.getAction() & MotionEvent.ACTION_MASK) {
                        case MotionEvent.ACTION_UP:
                            v.getParent().requestDisallowInterceptTouchEvent(false);
                            break;
                    }
                }
                // Returning false lets the EditText still handle the event itself (focus, cursor,
                // scrolling).
                return false;
            }
        });

        mReviewEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Shows 250 minus the current length; for example, 40 typed characters display
                // "210".
                mTextCount.setText(String.valueOf(250 - s.length()));
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        mRatingBarInput.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                // Only records the value; nothing is sent until a button is clicked.
                mLineItemRating = rating;
            }
        });

        mLineItemHeader.setText(getArguments().getString("lineitem_header"));

        if (mLineItem != null) {
            // The large image URL gets an HTTP scheme added if it lacks one before it is parsed
            // into a Uri.
            Uri uriPhoto = Uri.parse(Utils.addHttpSchemeIfMissing((mLineItem.getSizes().getLarge())));
            mProductImageView.setCallingClass(TAG);
            mProductImageView.setImageURI(uriPhoto);
            mProductTitle.setText(mLineItem.getTitle());
            mCountCounter.setText("- " + mCounter + "/" + mCount + " -");

            // Stitching questions must be removed before the adapter is built from
            // mReviewQuestion. The removal changes that same list, which getIssues later searches.
            if (!mLineItem.getStitchingRequired())
                removeStitichingQuestions();
            // Turns off the RecyclerView's own vertical scrolling, so the question list moves with
            // the surrounding ScrollView.
            CustomLinearLayoutManager customLinearLayoutManager = new CustomLinearLayoutManager(getActivity());
            customLinearLayoutManager.setScrollEnabled(false);
            mQuestionnaire.setLayoutManager(customLinearLayoutManager);
            mLineItemAdapter = new LineItemQuestionsAdapter(getActivity(), mReviewQuestion);
            mQuestionnaire.setAdapter(mLineItemAdapter);


        }
        AnimationUtil.createBoopAnimation(mRatingBarInput, 800L);
    }

    /**
     * Removes items in place through the ListIterator, which avoids the
     * ConcurrentModificationException that removing inside a for-each loop would throw. The type
     * match ignores case, and questions with a null type are kept.
     */
    private void removeStitichingQuestions() {
        if (mReviewQuestion != null) {
            ListIterator<Question> iterator = mReviewQuestion.listIterator();
            while (iterator.hasNext()) {
                Question currentQuestion = iterator.next();
                if (currentQuestion.getType() != null)
                    if (currentQuestion.getType().equalsIgnoreCase("stitching"))
                        iterator.remove();
            }
        }

    }


    /**
     * Initialize no internet connection view
     */
    private void initNoInternetView(View view) {
        mNoInternetLL = view.findViewById(R.id.no_internet_ll);
        mRetryButton = view.findViewById(R.id.retry_button);
        mRetryButton.setOnClickListener(this);
    }

    /**
     * Hides the review layout and fades in the no-internet panel; showReviewContainer does the
     * reverse when retry is clicked.
     */
    private void showNoInternet() {
        mAnimationSet.reset();
        mLayoutContainer.setVisibility(View.GONE);
        mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mNoInternetLL));
    }

    private void showReviewContainer() {
        mAnimationSet.reset();
        mNoInternetLL.setVisibility(View.GONE);
        mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mLayoutContainer));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mProgressDialog != null)
            mProgressDialog.dismiss();
        // Cancelling here means a task started by this fragment is not left running after destroy;
        // the callbacks also check isAdded.
        if (mSubmitLineItemReviewAsync != null && !mSubmitLineItemReviewAsync.isCancelled()) {
            mSubmitLineItemReviewAsync.cancel(true);
            mSubmitLineItemReviewAsync = null;
        }
    }

    @Override
    public void onClick(View v) {
        // The network check covers both buttons; when offline, a click only shows a toast.
        if (Utils.isNetworkAvailable(getActivity())) {
            switch (v.getId()) {
                // Retry brings back the review layout and resubmits if a rating exists. It does
                // not apply the length check used by submit.
                case R.id.retry_button:
                    showReviewContainer();
                    if (mLineItemRating == null || mLineItemRating == 0) {
                        Toast.makeText(mContext, "Please Rate!", Toast.LENGTH_SHORT).show();
                    } else {
                        submitLineItemFeedback();
                    }
                    break;
                case R.id.submit_review:
                    // An empty review passes, so text is optional, while non-empty text shorter
                    // than the limit is rejected. With a limit of 50: 0 characters passes, 30 is
                    // rejected, and 50 passes.
                    if ((mReviewEditText.getText().length()>0)&&(mReviewEditText.getText().length() < mFirebaseRemoteConfig.getLong(EventManager.REVIEW_LIMIT))) {
                        Toast.makeText(getActivity(), "Review should be " + String.valueOf(mFirebaseRemoteConfig.getLong(EventManager.REVIEW_LIMIT)) + " characters or more", Toast.LENGTH_LONG).show();
                    } else {
                        Utils.hideSoftKeyboard(mContext, mReviewEditText);
                        if (mLineItemRating == null || mLineItemRating == 0) {
                            // When no rating is set, scrolls up to the product image so the rating
                            // bar is in view, then animates it as a prompt.
                            mScrollContainer.smoothScrollTo(0, mProductImageView.getTop());
                            AnimationUtil.createBoopAnimation(mRatingBarInput, 300L);
                            Toast.makeText(mContext, "Please Rate!", Toast.LENGTH_SHORT).show();
                        } else {
                            submitLineItemFeedback();
                        }
                    }
                    break;
                default:
                    break;
            }
        } else {
            Toast.makeText(getActivity(), "No Internet Connection", Toast.LENGTH_SHORT).show();

        }

    }

    @Override
    public void submitLineItemFeedback() {
        // getString, getActivity and the progress dialog all need an attached host, so a detached
        // fragment sends nothing.
        if (!isAdded()) {
            return;
        }
        // The adapter exists only when the line item was decoded, so without product data no
        // request is built.
        if (mLineItemAdapter != null) {
            mProgressDialog = ProgressDialog.show(mContext, null, "Submitting Feedback");
            mStartTime = System.currentTimeMillis();

            SharedPreferencesManager sharedPref = new SharedPreferencesManager(mContext);
            HashMap<String, String> headers = new HashMap<>();
            headers.put("Token", getString(R.string.token));
            headers.put("Device-ID", NetworkUtil.getDeviceId(getActivity()));            //Device ID
            Logger.v("Device Id", "DEVICE_ID: " + NetworkUtil.getDeviceId(getActivity()));
            headers.put("app_source", NetworkUtil.getSource());
            headers.put("app_version", NetworkUtil.getAppVersion());
            headers.put("Sub-App", EventManager.SUB_APP);
            // For logged-in users, the auth headers come from the "mHeaders" object of the stored
            // login response, taking the first element of each array. If parsing fails, the
            // exception is logged and the request still goes out with only the base headers.
            if (mAppSharedPrefs.getLoggedIn()) {
                try {
                    JSONObject mHeaders = null;
                    mHeaders = new JSONObject(sharedPref.getLoginResponse()).getJSONObject("mHeaders");

                    //Access Token
                    headers.put("access-token", mHeaders.getJSONArray("access-token").get(0).toString());
                    //Client
                    headers.put("client", mHeaders.getJSONArray("client").get(0).toString());
                    //token-type
                    headers.put("token-type", mHeaders.getJSONArray("token-type").get(0).toString());
                    Logger.v("Token Type", "TOKEN TYPE: " + mHeaders.getJSONArray("token-type").get(0).toString());
                    //UID
                    headers.put("uid", mHeaders.getJSONArray("uid").get(0).toString());
                    Logger.v("UID", "UID: " + mHeaders.getJSONArray("uid").get(0).toString());


                } catch (JSONException e) {
                    Crashlytics.logException(new Throwable(TAG + " \n" + e.toString()));
                    e.printStackTrace();
                }
            }
            try {
                JSONObject reviewObject = new JSONObject();
                reviewObject.put("order_id", mOrderId);
                reviewObject.put("design_id", String.valueOf(mLineItem.getDesignId()));

                // The "review" key is left out entirely when the text is empty.
                String review = (mReviewEditText.getText() != null) ? String.valueOf(mReviewEditText.getText()) : "";
                if (!review.equalsIgnoreCase("")) {
                    reviewObject.put("review", review);
                }

                reviewObject.put("rating", mLineItemRating);
                // Answers are keyed by question id strings. Their value maps are merged into one
                // "answers" object, where a later map overwrites keys it shares with an earlier
                // one. "issue" gets the comma-joined types of the answered questions and is
                // omitted when empty.
                if (mLineItemAdapter.getQuestionAnswers() != null && mLineItemAdapter.getQuestionAnswers().size() > 0) {
                    List<String> answers = new ArrayList<>(mLineItemAdapter.getQuestionAnswers().keySet());
                    String issues = getIssues(answers);
                    if (issues != null && !issues.equalsIgnoreCase(""))
                        reviewObject.put("issue", issues);
                    HashMap<String, String> answerHashMap = new HashMap<>();
                    List<HashMap<String, String>> listOfAnswerHashMap = new ArrayList<>(mLineItemAdapter.getQuestionAnswers().values());
                    for (HashMap<String, String> eachAnswerHashMap : listOfAnswerHashMap) {
                        if (eachAnswerHashMap != null)
                            answerHashMap.putAll(eachAnswerHashMap);
                    }

                    JSONObject answersObject = new JSONObject(answerHashMap);
                    Logger.d(TAG, "ANSWERS JSON: " + answersObject.toString());
                    reviewObject.put("answers", answersObject);
                }

                Logger.v("FEEDBACK", "FEEDBACK: " + reviewObject.toString());
                // The POST carries the headers and the JSON body, and the task reports back to
                // this fragment through LineItemLoader.
                Request request = new Request.RequestBuilder("https://api.store.example/api/v1/surveys/design_review", Request.RequestTypeEnum.POST).setHeaders(headers).setBodyJson(reviewObject).build();
                mSubmitLineItemReviewAsync = new SubmitLineItemReviewAsync(this);
                mSubmitLineItemReviewAsync.executeTask(request);
            } catch (JSONException e) {
                e.printStackTrace();
                Crashlytics.logException(new Throwable(TAG + " \n" + e.toString()));
            }
        }
    }

    /**
     * For each answered id, adds the type of every question whose id equals that id parsed as an
     * integer. For example, ids ["3","7"] with types "fit" and "stitching" give "fit,stitching".
     * An empty or null input gives "", which the caller skips.
     */
    private String getIssues(List<String> questionID) {
        List<String> questionTypes = new ArrayList<>();
        if (mReviewQuestion != null && questionID != null) {
            for (String id : questionID) {
                for (Question question : mReviewQuestion) {
                    if (question.getId().equals(Integer.parseInt(id))) {
                        questionTypes.add(question.getType());
                    }
                }
            }
        }

        return TextUtils.join(",", questionTypes);
    }

    @Override
    public void submitFeedbackSuccess(Response response) {

        // Only an HTTP 200 received while attached is handled. Any other code returns before the
        // dialog is dismissed, the toast is shown or the event is tagged.
        if (!isAdded() || response.getResponseCode() != HttpURLConnection.HTTP_OK)
            return;
        if (mProgressDialog != null)
            mProgressDialog.dismiss();
        Toast.makeText(mContext, "Thank You for Review!", Toast.LENGTH_SHORT).show();
        // Moves to the next line item 300 ms after the thank-you toast, through a Handler bound to
        // the current thread's looper.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mLineItemListener.showNextLineItem();
            }
        }, 300);
        tagSubmitFeedback(response);
    }

    @Override
    public void submitFeedbackFailed(Response response) {

        if (!isAdded())
            return;
        if (mProgressDialog != null)
            mProgressDialog.dismiss();

        // Code 0 is treated as no connection and shows the no-internet panel, whose retry
        // resubmits. 400 closes the activity, 422 still moves on after 300 ms, and 500 only shows
        // a toast. Other codes show nothing but are still tagged.
        if (response.getResponseCode() == 0) {
            // Shows no Internet screen
            showNoInternet();
            Utils.showSnackbar("No Internet Connection", getActivity());
        } else if (response.getResponseCode() == HttpURLConnection.HTTP_BAD_REQUEST) {
            Toast.makeText(mContext, "Order does not Exist!!", Toast.LENGTH_SHORT).show();
            getActivity().finish();
        } else if (response.getResponseCode() == 422) {
            Toast.makeText(mContext, "Failed to update Review", Toast.LENGTH_SHORT).show();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mLineItemListener.showNextLineItem();
                }
            }, 300);
        } else if (response.getResponseCode() == HttpURLConnection.HTTP_INTERNAL_ERROR) {
            Toast.makeText(mContext, "Something went wrong!!", Toast.LENGTH_SHORT).show();
        }
        tagSubmitFeedback(response);
    }

    /**
     * The event state is "Success" only for code 200. The source comes from the "Source" argument
     * and falls back to the string "null". The same map goes to both event managers.
     */
    private void tagSubmitFeedback(Response response) {
        HashMap<String, String> eventHashMap = new HashMap<>();
        if (response.getResponseCode() == 200) {
            eventHashMap.put("Event State", "Success");
        } else {
            eventHashMap.put("Event State", "Failure");
        }
        eventHashMap.put("Email Id", NewEventManager.getEmailId());
        eventHashMap.put("Login Info", NewEventManager.getLoginInfo());
        eventHashMap.put("Source", getArguments().getString("Source", "null"));
        eventHashMap.put("Request URL", response.getRequest().getUrl());
        eventHashMap.put("Request Body", String.valueOf(response.getRequest().getBodyJson()));
        eventHashMap.put("Response Code", String.valueOf(response.getResponseCode()));
        NewEventManager.tagNewEvent("LineItem Feedback", eventHashMap);
        EventManager.tagEvent("LineItem Feedback", eventHashMap);
    }

    /**
     * Implemented by the host, which is asked to show the next item after a successful or 422
     * response.
     */
    public interface LineItemListener {
        void showNextLineItem();
    }

    /**
     * Allows vertical scrolling only when isScrollEnabled is true and the base manager would
     * scroll. Here it is set to false, so the question list never scrolls by itself.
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
            //Similarly you can customize "canScrollHorizontally()" for managing horizontal scroll
            return isScrollEnabled && super.canScrollVertically();
        }
    }

}
