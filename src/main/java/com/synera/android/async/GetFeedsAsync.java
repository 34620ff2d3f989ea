/*
 * Fetches the feed in the background and notifies a FeedsListener only when the feed has changed.
 * On HTTP 200, the new body and the feed JSON cached in SharedPreferences are both parsed into
 * FeedsData with Gson. Each is reduced to a space-separated string of design ids and another of
 * discount prices. The listener hears of new data only if either string differs from its cached
 * counterpart. Any other status goes to onFeedsLoadFailed. This class reads the cached feed but
 * never writes it.
 */
package com.synera.android.async;

import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;
import com.synera.android.Synera;
import com.synera.android.Utils.SharedPreferencesManager;
import com.synera.android.models.feeds.FeedsData;
import com.synera.android.network.Request;
import com.synera.android.network.Response;

import java.io.IOException;

public class GetFeedsAsync extends CoreAsync<Request, Void, Response> {

    private static final String TAG = "GetFeedsAsync";
    private FeedsListener mFeedsListener;

    public GetFeedsAsync(FeedsListener mFeedsListener) {
        this.mFeedsListener = mFeedsListener;
    }

    @Override
    protected Response doInBackground(Request... requests) {
        Request request = requests[0];
        Response response = null;
        try {
            response = mApiClient.execute(request);
        } catch (IOException e) {
            e.printStackTrace();
            Crashlytics.logException(new Throwable(TAG + " getting response issue\n" + e.toString()));
        }
        return response;
    }

    @Override
    protected void onPostExecute(Response response) {
        super.onPostExecute(response);
        // A 200 whose feed matches the cache calls no listener method at all.
        if (response.getResponseCode() == 200 && mFeedsListener != null) {
            checkResponse(response);
        } else if (mFeedsListener != null) {
            mFeedsListener.onFeedsLoadFailed(response);
        }
    }

    private void checkResponse(Response response) {
        // The cache is read through the application context, so no context is needed from the
        // listener.
        SharedPreferencesManager preferences = new SharedPreferencesManager(Synera.getAppContext());
        String savedFeedResponse = preferences.getFeedResponse();
        Gson gson = new Gson();
        // When nothing is cached, Gson yields null here and both cached strings become "". Any
        // feed with at least one design then counts as changed.
        FeedsData cachedFeedsData = gson.fromJson(savedFeedResponse, FeedsData.class);
        FeedsData feedsData = gson.fromJson(response.getBody(), FeedsData.class);
        String cachedIds = getCachedIds(cachedFeedsData);
        String newIds = getNewIds(feedsData);
        String cachedPrices = getCachedPrices(cachedFeedsData);
        String newPrices = getNewPrices(feedsData);

        // The comparison is by concatenated strings, so order matters: ids 5 and 7 give "5 7 " and
        // ids 7 and 5 give "7 5 ", which counts as a change. A price change alone, such as "100 "
        // becoming "90 ", also triggers onFeedsDataLoaded. Case is ignored.
        if (!newIds.equalsIgnoreCase(cachedIds) || !newPrices.equalsIgnoreCase(cachedPrices)) {
            mFeedsListener.onFeedsDataLoaded(response);
        }
    }

    /**
     * Builds the cached discount prices in list order, each followed by a space. A null or empty
     * design list gives "", and a null price is appended as "null ".
     */
    private String getCachedPrices(FeedsData cachedFeedsData) {
        String cachedPrices = "";
        if (cachedFeedsData != null && cachedFeedsData.getDesigns() != null && cachedFeedsData.getDesigns().size() > 0) {
            Integer size = cachedFeedsData.getDesigns().size();
            for (int i = 0; i < size; i++) {
                cachedPrices += cachedFeedsData.getDesigns().get(i).getDiscountPrice() + " ";
            }
        }
        return cachedPrices;
    }

    /**
     * Does the same as getCachedPrices, but on the freshly fetched feed.
     */
    private String getNewPrices(FeedsData feedsData) {
        String newPrices = "";
        if (feedsData != null && feedsData.getDesigns() != null && feedsData.getDesigns().size() > 0) {
            Integer size = feedsData.getDesigns().size();
            for (int i = 0; i < size; i++) {
                newPrices += feedsData.getDesigns().get(i).getDiscountPrice() + " ";
            }
        }
        return newPrices;
    }

    /**
     * Builds, for example, "12 34 " from designs with ids 12 and 34. A null or empty design list
     * gives "".
     */
    private String getNewIds(FeedsData feedsData) {
        String newIds = "";
        if (feedsData != null && feedsData.getDesigns() != null && feedsData.getDesigns().size() > 0) {
            Integer size = feedsData.getDesigns().size();
            for (int i = 0; i < size; i++) {
                newIds += feedsData.getDesigns().get(i).getId() + " ";
            }
        }
        return newIds;
    }

    /**
     * Does the same as getNewIds, but on the cached feed.
     */
    private String getCachedIds(FeedsData cachedFeedsData) {
        String cachedIds = "";
        if (cachedFeedsData != null && cachedFeedsData.getDesigns() != null && cachedFeedsData.getDesigns().size() > 0) {
            Integer size = cachedFeedsData.getDesigns().size();
            for (int i = 0; i < size; i++) {
                cachedIds += cachedFeedsData.getDesigns().get(i).getId() + " ";
            }
        }
        return cachedIds;
    }

    /**
     * Only onFeedsDataLoaded and onFeedsLoadFailed are called from this class.
     */
    public interface FeedsListener {
        public void getFeedsData();

        public void onFeedsDataLoaded(Response response);

        public void onNoInternet();

        public void onCouldNotLoadData();

        public void onFeedsLoadFailed(Response response);
    }
}
