package com.synera.android.async.mostLikelyAsyncTasks;

import android.os.AsyncTask;

import com.crashlytics.android.Crashlytics;
import com.synera.android.Utils.SharedPreferencesManager;
import com.synera.android.database.MostLikelyManager;

import org.json.JSONArray;
import org.json.JSONObject;

public class MoveMostLikelyDesignerToDBAsync extends AsyncTask<Void,Void,Void> {

    private static final String TAG = MoveMostLikelyDesignerToDBAsync.class.getSimpleName();
    private SharedPreferencesManager mSharedPreferencesManager;
    private MostLikelyManager mMostLikelyManager;

    public MoveMostLikelyDesignerToDBAsync(SharedPreferencesManager sharedPreferencesManager) {
        this.mSharedPreferencesManager = sharedPreferencesManager;
        mMostLikelyManager = new MostLikelyManager();
    }

    @Override
    protected Void doInBackground(Void... params) {

        String mostLikelyList = mSharedPreferencesManager.getMostLikelyToBuyDesigner();
        JSONObject mostLikelyJson = null;
        try {
            mostLikelyJson = new JSONObject(mostLikelyList);
            JSONArray jsonArray = mostLikelyJson.getJSONArray("Array");

            // Example element {"designerId":"d1","designerName":"n","count":2,"time":7} yields a
            // row with id "d1", image URL "", count "2" and timestamp "7".
            for (Integer i = 0; i < jsonArray.length(); i++) {
                JSONObject designer = new JSONObject(jsonArray.get(i).toString());
                String designerId = designer.getString("designerId");
                String designerName = designer.getString("designerName");
                String designerImageUrl = "";
                // imageUrl is optional and defaults to empty. designerId, designerName, count and
                // time must be present, or the getter throws and the loop ends.
                if (designer.has("imageUrl") && !designer.isNull("imageUrl"))
                    designerImageUrl = designer.getString("imageUrl");
                Integer designerCount = designer.getInt("count");
                long designerTimeStamp = designer.getLong("time");

                mMostLikelyManager.insertMostLikelyDesigner(designerId, designerName,designerImageUrl,
                        String.valueOf(designerCount), String.valueOf(designerTimeStamp));

            }

        } catch (Exception e) {
            // Elements inserted before the failing one remain, and the rest are skipped.
            e.printStackTrace();
            Crashlytics.logException(new Throwable(TAG + "\nJSON Exception\n" + e.toString()));

        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);

        // Clears the source after every run, including one that failed part-way.
        mSharedPreferencesManager.setMostLikelyToBuyDesigner("");
    }
}
