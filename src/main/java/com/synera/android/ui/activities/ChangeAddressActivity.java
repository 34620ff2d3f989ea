/*
 * Lets the user search for an address and returns the chosen place to the calling activity. Each
 * text change, or a press of the keyboard's search action, sends the typed text to the Google
 * Places autocomplete endpoint through a GetAddressSuggestionAsync task. The JSON reply is parsed
 * with Gson into predictions and shown in the RecyclerView. Picking a prediction finishes with
 * RESULT_OK and its place id under "place_id"; the my-location ripple finishes with "mylocation"
 * instead.
 */
package com.synera.android.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AnimationSet;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.andexert.library.RippleView;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.synera.android.Synera;
import com.synera.android.R;
import com.synera.android.Utils.AnimationUtil;
import com.synera.android.Utils.Utils;
import com.synera.android.adapters.AddressSuggestionsAdapter;
import com.synera.android.async.GetAddressSuggestionAsync;
import com.synera.android.managers.EventManager;
import com.synera.android.models.autosuggest.AddressSuggestion;
import com.synera.android.models.autosuggest.Prediction;
import com.synera.android.network.Request;
import com.synera.android.network.Response;
import com.synera.android.sharedresources.Logger;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;

public class ChangeAddressActivity extends AnimationActivity implements TextWatcher,
        GetAddressSuggestionAsync.GoogleAddressLoaded,
        AddressSuggestionsAdapter.AddressSelectListener,
        RippleView.OnRippleCompleteListener {
    /**
     * Read from a string resource through the application context when the class is loaded, so
     * that context must exist before this class is first used.
     */
    private static final String PLACES_API_KEY =
            Synera.getAppContext().getString(R.string.google_map_key);
    String TAG = ChangeAddressActivity.class.getSimpleName();
    private EditText mAddressEditText;
    private RecyclerView mRecyclerView;
    /**
     * Only the most recently started task is kept here; earlier tasks are not cancelled and still
     * call back into this activity.
     */
    private GetAddressSuggestionAsync mGetAddressSuggestionAsync;
    private RelativeLayout mSuggestionListRL;
    /**
     * Holds the predictions from the last non-null parsed reply; it is replaced on every such
     * reply.
     */
    private List<Prediction> mPreditions;
    private RippleView mMyLocationRippleView;
    /**
     * Created once with shareInterpolator false, so each added fade keeps its own interpolator;
     * the fade helpers add to it rather than replace it.
     */
    private AnimationSet mAnimationSet;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_address);
        initView();
    }

    private void initView() {
        mAddressEditText = (EditText) findViewById(R.id.locationEditText);
        mSuggestionListRL = (RelativeLayout) findViewById(R.id.suggestionRL);
        mMyLocationRippleView = (RippleView) findViewById(R.id.myLocationRippleView);
        mMyLocationRippleView.setOnRippleCompleteListener(this);
        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAddressEditText.addTextChangedListener(this);
        mAnimationSet = new AnimationSet(false);
        mAddressEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                // Only the search action triggers a lookup and hides the keyboard; any other
                // action falls through untouched.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String locationName = mAddressEditText.getText().toString();
                    showKeywordAddresses(locationName);
                    Utils.hideSoftKeyboard(mAddressEditText.getContext(), mAddressEditText);
                }
                // Returning false leaves the event unconsumed, so the text view's default handling
                // for the action still runs.
                return false;
            }
        });
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        // Fires on every keystroke, so typing "abc" starts three separate requests, for "a", "ab"
        // and "abc".
        showKeywordAddresses(charSequence);
    }

    @Override
    public void afterTextChanged(Editable editable) {
    }

    private void showKeywordAddresses(CharSequence charSequence) {
        // Null or zero-length text never reaches the network; it only hides the suggestion list.
        if (charSequence != null && charSequence.length() > 0) {
            getAddressFromKeyword(charSequence);
        } else {
            showEmptyList();
        }
    }

    /**
     * Builds a GET request for the autocomplete endpoint and runs it on a background task, or
     * shows a no-internet snackbar when the device reports no network.
     */
    private void getAddressFromKeyword(CharSequence charSequence) {
        boolean isConnected = Utils.isNetworkAvailable(this);
        if (isConnected) {
            // If encoding throws, query stays empty and the request goes out with no input
            // parameter.
            String query = "";
            try {
                // URL-encodes the text, so "12 Main St" becomes "12+Main+St".
                query = "input=" +
                        URLEncoder.encode(String.valueOf(charSequence), "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // Limits results to geocode types and appends the API key.
            String queryParameters = query + "&types=geocode&sensor=false&key=" + PLACES_API_KEY;
            String url = "https://maps.googleapis.com/maps/api/place/autocomplete/json?" +
                    queryParameters;
            Request request = new
                    Request.RequestBuilder(url, Request.RequestTypeEnum.GET)
                    .build();
            // The task reports back through onAddressLoaded or onAddressLoadFailed on this
            // activity.
            mGetAddressSuggestionAsync = new GetAddressSuggestionAsync(this);
            mGetAddressSuggestionAsync.execute(request);
        } else {
            Utils.showSnackBar(getString(R.
                    string.no_internet), this, Snackbar.LENGTH_SHORT);
        }
    }

    @Override
    public void onAddressLoaded(Response response) {
        Logger.d("GoogleResponse : ", "" + response.getBody());
        try {
            Gson gson = new Gson();
            // Any parse error is caught below and only printed, leaving the current list
            // unchanged.
            AddressSuggestion suggestion = gson.fromJson(response.getBody(), AddressSuggestion.class);
            if (suggestion != null) {
                showAddressSuggestions(suggestion);
            } else {
                showEmptyList();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The null check covers calls made before initView has run.
     */
    private void showEmptyList() {
        if (mSuggestionListRL != null) {
            // Clears the animations already in the set before the fade-out is added.
            mAnimationSet.reset();
            mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mSuggestionListRL));
        }
    }

    private void showAddressSuggestions(AddressSuggestion suggestion) {
        mPreditions = suggestion.getPredictions();
        // A reply with zero predictions is treated the same as empty input.
        if (mPreditions.size() > 0) {
            AddressSuggestionsAdapter adapter = new AddressSuggestionsAdapter(this, mPreditions);
            // The fade-in is added only while the list is GONE, so an already visible list is not
            // faded in again.
            if (mSuggestionListRL.getVisibility() == View.GONE) {
                mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mSuggestionListRL));
            }
            mRecyclerView.setAdapter(adapter);
        } else {
            showEmptyList();
        }
    }

    @Override
    public void onAddressLoadFailed(Response response) {
        Logger.d("GoogleResponse : ", "" + response.getBody());
        showEmptyList();
    }

    @Override
    public void onAddressSelected(String placeId) {
        Logger.d("Place Id : ", placeId);
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        // The place id is returned under "place_id"; the caller reads that key from the result
        // intent.
        bundle.putString("place_id", placeId);
        intent.putExtras(bundle);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onComplete(RippleView rippleView) {
        tagMyLocationClickedEvent();
        Intent intent = new Intent();
        // "mylocation" goes under the same "place_id" key, so the caller must tell it apart from a
        // real place id.
        intent.putExtra("place_id", "mylocation");
        setResult(RESULT_OK, intent);
        finish();
    }

    private void tagMyLocationClickedEvent() {
        HashMap<String, String> hashMap = new HashMap<>();
        // Tags the event with this activity's simple class name and the user's email entry from
        // EventManager.
        hashMap.put("Screen", TAG);
        hashMap.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());
        EventManager.tagEvent("My Location Clicked", hashMap);
    }
}
