package com.synera.android.async.mostLikelyAsyncTasks;

import android.os.AsyncTask;

import com.crashlytics.android.Crashlytics;
import com.synera.android.Utils.SharedPreferencesManager;
import com.synera.android.database.MostLikelyManager;

import org.json.JSONArray;
import org.json.JSONObject;

public class MoveMostLikelyProductToDBAsync extends AsyncTask<Void,Void,Void>{

    private static final String TAG = MoveMostLikelyProductToDBAsync.class.getSimpleName();
    SharedPreferencesManager mSharedPreferencesManager;
    MostLikelyManager mMostLikelyManager;

    public MoveMostLikelyProductToDBAsync(SharedPreferencesManager sharedPreferencesManager){

        this.mSharedPreferencesManager = sharedPreferencesManager;
        mMostLikelyManager = new MostLikelyManager();
    }

    @Override
    protected Void doInBackground(Void... params) {

        String mostLikelyProduktList = mSharedPreferencesManager.getMostLikelyProductList();
        JSONObject mostLikelyProductJson = null;
        try{
            mostLikelyProductJson = new JSONObject(mostLikelyProduktList);
            JSONArray jsonArray = mostLikelyProductJson.getJSONArray("Array");

            // For example, {"productId":"p","productTitle":"t","count":5,"time":9} gives a row
            // with count "5", timestamp "9" and image URL "".
            for(Integer i=0 ; i<jsonArray.length();i++) {

                JSONObject product = new JSONObject(jsonArray.get(i).toString());
                String productId = product.getString("productId");
                String productTitle = product.getString("productTitle");
                String productImageUrl = "";
                // An absent or JSON-null imageUrl leaves the empty default. The id, title, count
                // and time keys are mandatory.
                if (product.has("imageUrl") && !product.isNull("imageUrl"))
                    productImageUrl = product.getString("imageUrl");
                Integer productCount = product.getInt("count");
                long productTimeStamp = product.getLong("time");

                // Unlike the category and designer inserts, this call takes the image URL as its
                // last argument, after count and timestamp.
                mMostLikelyManager.insertMostLikelyProductRow(productId, productTitle, String.valueOf(productCount), String.valueOf(productTimeStamp), productImageUrl);
            }

        }catch (Exception e) {
            // A failure on one element ends the loop, and earlier inserts are kept.
            e.printStackTrace();
            Crashlytics.logException(new Throwable(TAG+"\nJSON Exception\n"+e.toString()));
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        // Runs after doInBackground regardless of how it ended, so unparsed text is lost.
        mSharedPreferencesManager.setMostLikelyProductList("");
    }
}
