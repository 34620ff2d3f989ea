/*
 * Executes a QuickCod request through mApiClient and tells a QuickCodLoader whether usable data
 * came back. doInBackground returns the Response, or null after an IOException that is printed and
 * logged to Crashlytics. onPostExecute first treats status 0 and 204 as empty. For any other
 * status it decides between loaded and empty by looking at the body.
 */
package com.synera.android.async;

import android.text.TextUtils;

import com.crashlytics.android.Crashlytics;
import com.synera.android.network.Request;
import com.synera.android.network.Response;

import java.io.IOException;

public class QuickCodAsync extends CoreAsync<Request,Void,Response>{

    private QuickCodLoader mQuickCodLoader;
    private final String TAG = QuickCodAsync.class.getSimpleName();

    public QuickCodAsync(QuickCodLoader quickCodLoader) {
        mQuickCodLoader = quickCodLoader;
    }

    public interface QuickCodLoader{
        public void loadQuickCod();
        public void onQuickCodLoaded(Response response);
        public void onQuickCodEmpty(Response response);
    }

    @Override
    protected Response doInBackground(Request... params) {
        Request request = params[0];
        Response response = null;
        try{
            response = mApiClient.execute(request);
        }
        catch (IOException e) {
            e.printStackTrace();
            Crashlytics.logException(new Throwable(TAG + " getting response issue\n" + e.toString()));
        }
        return response;
    }

    @Override
    protected void onPostExecute(Response response) {
        super.onPostExecute(response);

        // A code of 0 and 204 (No Content) both count as empty before the body is looked at.
        if(response.getResponseCode() == 0){
            mQuickCodLoader.onQuickCodEmpty(response);
        }
        else if(response.getResponseCode() == 204){
            mQuickCodLoader.onQuickCodEmpty(response);
        }
        else {

            // Any non-null body counts as loaded, even an empty string: a 200 with body "" reaches
            // onQuickCodLoaded and returns. The check below is reached only with a null body or a
            // null loader.
            if (response.getBody() != null) {
                if (mQuickCodLoader != null) {
                    mQuickCodLoader.onQuickCodLoaded(response);
                    return;
                }
            }
            // TextUtils.isEmpty is true for null and for zero length. With a loader present, this
            // branch catches a null body on a status such as 500.
            if (TextUtils.isEmpty(response.getBody())) {
                if (mQuickCodLoader != null) {
                    mQuickCodLoader.onQuickCodEmpty(response);
                }
            }
        }
    }
}
