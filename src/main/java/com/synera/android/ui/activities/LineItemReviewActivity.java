/*
 * Walks the user through reviewing an order's line items one at a time. onCreate parses the
 * FeedBack JSON from the RESPONSE extra and shows the first item. showNextLineItem, which is also
 * this activity's LineItemListener callback, takes the next item off the front of the list and
 * replaces the current LineItemReviewFragment with a new one. The activity finishes once the list
 * is empty.
 */
package com.synera.android.ui.activities;

import android.os.Bundle;
import android.view.Menu;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.synera.android.R;
import com.synera.android.models.surveys.FeedBack;
import com.synera.android.models.surveys.LineItem;
import com.synera.android.models.surveys.Question;
import com.synera.android.sharedresources.Logger;
import com.synera.android.ui.fragments.LineItemReviewFragment;

import java.lang.reflect.Type;
import java.util.List;

/************************************************************************************
 *  Activity showing review of currently present line items.
 ************************************************************************************/
public class LineItemReviewActivity extends BaseMenuActivity
                            implements LineItemReviewFragment.LineItemListener{

    static final String TAG = LineItemReviewActivity.class.getSimpleName();
    LineItemReviewFragment mFragment;
    private FeedBack mFeedBack;
    /**
     * Number of line items before any are removed; sent to each fragment as the total.
     */
    private Integer mCount;
    /**
     * 1-based position of the item being shown, incremented before each fragment is built.
     */
    private Integer mCounter= 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_line_item_review);

        initToolbar();
        Bundle mBundle = getIntent().getExtras();
        Gson mGson = new Gson();
        // Expects extras with a RESPONSE string. mCount is read here, before showNextLineItem
        // starts removing items.
        String responseString = mBundle.getString("RESPONSE");
        mFeedBack = mGson.fromJson(responseString, FeedBack.class);
        mToolbar.setLogo(null);
        setTitle("Product Review");
        setupActionBarBackButton();
        mCount = mFeedBack.getLineItems().size();

        showNextLineItem();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        setupActionBarBackButton();
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public void showNextLineItem() {
        // Items are taken from the front, so the list shrinks by one per call and the activity
        // closes when it is empty.
        if (mFeedBack == null || mFeedBack.getLineItems().isEmpty()) {
            finish();
        } else {
            LineItem mLineItem = mFeedBack.getLineItems().get(0);
            mFeedBack.getLineItems().remove(0);

            List<Question> mQuestions = mFeedBack.getReviewQuestions();

            Type listType = new TypeToken<List<Question>>() {
            }.getType();

            Gson mGson = new Gson();
            String lineItemString = mGson.toJson(mLineItem, LineItem.class);
            // The item and the shared review questions are passed as JSON strings; with 3 items,
            // the second call sends line_item_count 2 and total_line_item 3.
            String reviewQuestionsString = mGson.toJson(mQuestions, listType);

            Bundle newBundle = new Bundle();
            newBundle.putString("lineitem_header", mFeedBack.getHeadings().getLineitemHeading());
            newBundle.putString("order_id", String.valueOf(mFeedBack.getOrderId()));
            newBundle.putString("line_item", lineItemString);
            newBundle.putString("review_question", reviewQuestionsString);
            mCounter++;
            newBundle.putString("line_item_count", String.valueOf(mCounter));
            newBundle.putString("total_line_item", String.valueOf(mCount));
            Logger.d(TAG, newBundle.toString());

            // The old fragment is removed, and the new one gets a tag that includes the counter,
            // so each step has its own tag.
            if (mFragment != null) {
                getSupportFragmentManager().beginTransaction().remove(mFragment).commitAllowingStateLoss();
            }
            mFragment = new LineItemReviewFragment(this);

            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction transaction = fm.beginTransaction();
            mFragment.setArguments(newBundle);

            // Commits allow state loss, so a step taken after the activity's state is saved does
            // not throw.
            transaction.setCustomAnimations(R.anim.fragment_slide_in_left, R.anim.fragment_slide_out_left);
            transaction.replace(R.id.container, mFragment, "LineItemFragment"+mCounter);
            transaction.commitAllowingStateLoss();
        }
    }
}
