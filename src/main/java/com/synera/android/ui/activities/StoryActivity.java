/*
 * Requests a story collection by id when created and fills a ViewPager with its stories once
 * StoryCustomRequestAsync reports success; on failure it shows a toast and closes. A gesture
 * detector watches the pager's touches without consuming them, so swipes still change pages while
 * a double tap calls startAddingToCart for the current page. The add-to-cart task reports back
 * through addedToCartSuccessful, which shows a snackbar and sends a local add_to_cart_success
 * broadcast, or through addedToCartFailed. mStories stays null until the collection loads, and
 * that keeps an early double tap from sending anything.
 */
package com.synera.android.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.synera.android.R;
import com.synera.android.Utils.SharedPreferencesManager;
import com.synera.android.Utils.Utils;
import com.synera.android.async.AddToCartStoryAsync;
import com.synera.android.async.StoryCustomRequestAsync;
import com.synera.android.managers.EventManager;
import com.synera.android.models.homepage.HomePageStory;
import com.synera.android.models.homepage.Story;
import com.synera.android.models.homepage.StoryCollection;
import com.synera.android.network.FirebaseRemoteConfigSingleton;
import com.synera.android.network.Headers;
import com.synera.android.network.Request;
import com.synera.android.network.Response;
import com.synera.android.ui.adapters.StoryLoadAdapter;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The stories of the story collection tapped on home (extra "storyCollectionId"), a page each. A
 * double tap on a page adds that story's product to the cart. The intro and the double-tap hint
 * show once each.
 */
public class StoryActivity extends BaseActivity implements StoryLoadAdapter.StoryActivity,
        StoryCustomRequestAsync.StoryCustomRequestListner, AddToCartStoryAsync.AddedToCartLoader {

    private ViewPager mViewPager;
    /**
     * Null until the collection has loaded.
     */
    private ArrayList<Story> mStories;
    private int mStoryCollectionId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_story);
        mViewPager = (ViewPager) findViewById(R.id.storyViewPager);
        // This defaults to 0 when the extra is missing, and the request is still sent with that
        // id.
        mStoryCollectionId = getIntent().getIntExtra("storyCollectionId", 0);
        final GestureDetector doubleTap = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                startAddingToCart();
                return true;
            }
        });
        mViewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                doubleTap.onTouchEvent(event);
                // Returning false lets the ViewPager handle every event itself, so the detector
                // only observes touches and never blocks swiping.
                return false;
            }
        });
        loadStoryRequest();
    }

    @Override
    public void loadStoryRequest() {
        Request request = new Request.RequestBuilder("https://api.store.example/api/v1/story_collections/" + mStoryCollectionId,
                Request.RequestTypeEnum.GET).setHeaders(Headers.getRequestHeaders()).build();
        new StoryCustomRequestAsync(this, mStoryCollectionId).executeTask(request);
    }

    @Override
    public void onStoryResponseSuccess(Response response) {
        // The body is expected to hold at least one collection, and only the first one is used.
        StoryCollection collection = new Gson().fromJson(response.getBody(), HomePageStory.class).getStoryCollection().get(0);
        mStories = collection.getStories();
        mViewPager.setAdapter(new StoryLoadAdapter(this, mStories, this));
        SharedPreferencesManager preferences = new SharedPreferencesManager(this);
        // Home keeps a seen collection last in its row for this many hours.
        preferences.setStoryValidationPeriod(collection.getStory_validation_period());
        // A single load shows at most one dialog. The intro appears when remote config enables it
        // and both intro preferences allow it; otherwise the double-tap hint appears if its
        // preference allows it. Each branch calls its setter as the dialog is chosen, and when
        // neither applies, hint stays 0 and no dialog is built.
        int hint = 0;
        if (FirebaseRemoteConfigSingleton.getInstance().getBoolean(EventManager.SHOW_STORY_INTRO) && preferences.getStoryIntro()
                && preferences.getStoryIntroDialog()) {
            preferences.setStoryIntroDialog();
            hint = R.string.story_intro;
        } else if (preferences.getStoryIntroDoubleTap()) {
            preferences.setStoryIntroDoubleTap();
            hint = R.string.story_double_tap;
        }
        if (hint != 0) new AlertDialog.Builder(this).setMessage(hint).setPositiveButton(android.R.string.ok, null).show();
    }

    @Override
    public void onStoryResponseFailure(Response response, int storyid) {
        Toast.makeText(this, R.string.something_went_wrong, Toast.LENGTH_SHORT).show();
        // Any load failure closes the screen, because there are no stories to page through.
        finish();
    }

    /** StoryLoadAdapter keeps this screen but calls nothing on it. */
    @Override
    public void slideImageReady() {
    }

    /** Posts the shown story's product to the cart, as one line of quantity 1. */
    @Override
    public void startAddingToCart() {
        // A double tap before the stories arrive does nothing.
        if (mStories == null) return;
        // The body is assembled as a string and then parsed. For a story with id 42 it becomes
        // {"line_items":[{"design_id":"42","quantity":"1","source":"Story Widget"}]}, with both
        // the id and the quantity sent as strings.
        String lineItems = "{\"line_items\":[{\"design_id\":\"" + mStories.get(mViewPager.getCurrentItem()).getId()
                + "\",\"quantity\":\"1\",\"source\":\"Story Widget\"}]}";
        try {
            Request request = new Request.RequestBuilder("https://api.store.example/api/v1/user/cart/line_item", Request.RequestTypeEnum.POST)
                    .setBodyJson(new JSONObject(lineItems)).setHeaders(Headers.getRequestHeaders()).build();
            new AddToCartStoryAsync(this, this).executeTask(request);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void addedToCartSuccessful(Response response) {
        Utils.showSnackbar(getString(R.string.added_to_cart), this);
        // The broadcast is local, so only receivers registered inside the app learn that the cart
        // changed.
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("add_to_cart_success"));
    }

    /** The first error as "field message", as the product page shows it; no internet for code 0 or no answer. */
    @Override
    public void addedToCartFailed(Response response) {
        if (response == null || response.getResponseCode() == 0) {
            Utils.showSnackbar(getString(R.string.no_internet), this);
            return;
        }
        try {
            // Takes the first key of the errors object and the first message under it, so
            // {"errors":{"quantity":["is out of stock"]}} shows "quantity is out of stock". A body
            // of any other shape, or an empty errors object, falls back to the generic message.
            JSONObject errors = new JSONObject(response.getBody()).getJSONObject("errors");
            String field = errors.keys().next();
            Utils.showSnackbar(field + " " + errors.getJSONArray(field).get(0), this);
        } catch (Exception e) {
            Utils.showSnackbar(getString(R.string.something_went_wrong), this);
        }
    }
}
