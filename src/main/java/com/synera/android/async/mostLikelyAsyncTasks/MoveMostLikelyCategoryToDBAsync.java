package com.synera.android.async.mostLikelyAsyncTasks;

import android.os.AsyncTask;

import com.crashlytics.android.Crashlytics;
import com.synera.android.Utils.SharedPreferencesManager;
import com.synera.android.database.MostLikelyManager;

import org.json.JSONArray;
import org.json.JSONObject;

public class MoveMostLikelyCategoryToDBAsync extends AsyncTask<Void,Void,Void> {

    private static final String TAG = MoveMostLikelyCategoryToDBAsync.class.getSimpleName();
    private SharedPreferencesManager mSharedPreferencesManager;
    private MostLikelyManager mMostLikelyManager;

    public MoveMostLikelyCategoryToDBAsync(SharedPreferencesManager sharedPreferencesManager) {
        this.mSharedPreferencesManager = sharedPreferencesManager;
        mMostLikelyManager = new MostLikelyManager();
    }

    @Override
    protected Void doInBackground(Void... params) {

        String mostLikelyList = mSharedPreferencesManager.getMostLikelyCategoryList();
        JSONObject mostLikelyJson = null;
        try {
            mostLikelyJson = new JSONObject(mostLikelyList);
            JSONArray jsonArray = mostLikelyJson.getJSONArray("Array");

            // Each element is re-parsed from its toString form; for example,
            // {"key":"k","value":"v","title":"t","count":3,"time":42} becomes a row with count
            // "3", time "42" and image URL "".
            for (Integer i = 0; i < jsonArray.length(); i++) {
                JSONObject category = new JSONObject(jsonArray.get(i).toString());
                String catKey = category.getString("key");
                String catValue = category.getString("value");
                String catTitle = category.getString("title");
                String catImageUrl = "";
                // A missing or JSON-null imageUrl keeps the empty default. The other five keys are
                // required, and getString, getInt and getLong throw if any of them is absent.
                if (category.has("imageUrl") && !category.isNull("imageUrl"))
                    catImageUrl = category.getString("imageUrl");
                Integer catCount = category.getInt("count");
                Long catTimeStamp = category.getLong("time");

                // Count and timestamp are stored as their decimal string forms.
                mMostLikelyManager.insertMostLikelyCategoryRow(catKey, catValue,catTitle,catImageUrl,
                        String.valueOf(catCount), String.valueOf(catTimeStamp));

            }

        } catch (Exception e) {
            // Any exception stops the loop, but rows already inserted for earlier elements stay in
            // the database.
            e.printStackTrace();
            Crashlytics.logException(new Throwable(TAG + "\nJSON Exception\n" + e.toString()));

        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        // Runs on the main thread after the background pass, whether or not it succeeded.
        mSharedPreferencesManager.setMostLikelyCategoryList("");
    }
}
