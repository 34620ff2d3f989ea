/*
 * Fetches the banner and tag data with one prepared request and reports to a BlocksLoader through
 * three outcomes. Unlike most tasks here, an exception returns null rather than an empty Response.
 * onPostExecute uses that null to pick couldNotLoadBlocks, which keeps "no response" apart from
 * "bad code".
 */
package com.synera.android.async;

import com.crashlytics.android.Crashlytics;
import com.synera.android.network.Request;
import com.synera.android.network.Response;

/**
 * Loads the home banners and menu tags (GET banner_slider).
 */
public class GetBlocksAsync extends CoreAsync<Request, Void, Response> {

    /**
     * A literal string equal to the simple class name; renaming the class will not change it.
     */
    private static final String TAG = "GetBlocksAsync";
    private BlocksLoader mBlocksLoader;

    public GetBlocksAsync(BlocksLoader blocksLoader) {
        this.mBlocksLoader = blocksLoader;
    }

    @Override
    protected Response doInBackground(Request... requests) {
        try {
            return mApiClient.execute(requests[0]);
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(new Throwable(TAG + " getting response issue\n" + e.toString()));
            // This null is the signal that onPostExecute maps to couldNotLoadBlocks. Any exception
            // type, including a missing params[0], ends here.
            return null;
        }
    }

    /**
     * 200 goes to onBlocksLoaded; any other code (0 = no connection, 204 = no banners) to
     * onBlocksLoadFailed; no response at all to couldNotLoadBlocks.
     */
    @Override
    protected void onPostExecute(Response response) {
        super.onPostExecute(response);
        if (mBlocksLoader == null) {
            return;
        }
        if (response == null) {
            mBlocksLoader.couldNotLoadBlocks();
        } else if (response.getResponseCode() == 200) {
            mBlocksLoader.onBlocksLoaded(response);
        } else {
            mBlocksLoader.onBlocksLoadFailed(response);
        }
    }

    public interface BlocksLoader {
        void loadBlocks();

        void onBlocksLoaded(Response response);

        void onBlocksLoadFailed(Response response);

        void couldNotLoadBlocks();
    }
}
