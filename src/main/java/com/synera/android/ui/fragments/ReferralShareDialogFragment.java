/*
 * Shows a bottom sheet for sharing a referral link. Once the view exists, it reads the app url
 * from the arguments and fills a three-column grid with one plain-text send intent per installed
 * share target. It also wires two buttons for the Google and Facebook invite flows. A click on
 * either button starts that invite and then dismisses the sheet. The Google invite is started for
 * a result under request code 4545, which onActivityResult matches to log the invitation ids,
 * while the Facebook path logs its click right after showing the dialog.
 */
package com.synera.android.ui.fragments;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.share.model.AppInviteContent;
import com.facebook.share.widget.AppInviteDialog;
import com.flipboard.bottomsheet.commons.BottomSheetFragment;
import com.google.android.gms.appinvite.AppInviteInvitation;
import com.synera.android.R;
import com.synera.android.Utils.SharedPreferencesManager;
import com.synera.android.Utils.Utils;
import com.synera.android.managers.EventManager;
import com.synera.android.sharedresources.Logger;
import com.synera.android.ui.adapters.ShareOptionsAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

/**
 * To display Dialog Fragment with Given Options
 */
public class ReferralShareDialogFragment extends BottomSheetFragment implements View.OnClickListener {
    /**
     * Serves both as the log tag and as the "Source" value in both analytics events.
     */
    private static final String TAG = "ReferralShareDialogFragment";
    /**
     * Ends with "?" so the digits from randomNumber become the whole query string of the preview
     * image url.
     */
    private static final String BANNER_URL = "http://assets5.shop.example/notifications/455/referral_fb_invite_original.jpg?";
    /**
     * Created in onViewCreated, so it is null until the view exists.
     */
    private SharedPreferencesManager mSharedPreferencesManager;
    private Button mFacebookShareButton, mGoogleShareButton;
    /**
     * Read from the arguments in onViewCreated and used in the share text, the Google deep link
     * and the Facebook app link.
     */
    private String mAppUrl;
    private RecyclerView mRecyclerView;

    /**
     * The framework uses this constructor when it recreates the sheet. onViewCreated then reads the
     * app url back from the arguments.
     */
    public ReferralShareDialogFragment() {
    }

    /**
     * Stores the url under the "appUrl" key, the same key onViewCreated reads back.
     */
    public ReferralShareDialogFragment(String appUrl) {
        Bundle args = new Bundle();
        args.putString("appUrl", appUrl);
        setArguments(args);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.refer_earn_share_options, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must be set before initViews, because setRecyclerAdapter reads the user name through it
        // for each intent's subject.
        mSharedPreferencesManager = new SharedPreferencesManager(getActivity());
        // Must come before initViews, since every share intent built there embeds mAppUrl.
        mAppUrl = getArguments().getString("appUrl");
        initViews(view);
    }

    private void initViews(View view) {
        initRecyclerView(view);
        mGoogleShareButton = (Button) view.findViewById(R.id.googleOptionsShare);
        mFacebookShareButton = (Button) view.findViewById(R.id.facebookOptionShare);
        mGoogleShareButton.setOnClickListener(this);
        mFacebookShareButton.setOnClickListener(this);
    }

    private void initRecyclerView(View view) {
        mRecyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        // Lays the share targets out three per row.
        mRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        setRecyclerAdapter();
    }

    private void setRecyclerAdapter() {
        Intent targetShareIntents = new Intent(Intent.ACTION_SEND);
        targetShareIntents.setType("text/plain");
        List<Intent> intentArrayList = new ArrayList<>();
        // Lists every activity that accepts a plain-text ACTION_SEND, with no filter flags.
        List<ResolveInfo> resInfo = getActivity().getPackageManager().queryIntentActivities(targetShareIntents, 0);
        // When nothing matches, no adapter is set and the grid stays empty.
        if (!resInfo.isEmpty()) {
            for (ResolveInfo info : resInfo) {
                String packageName = info.activityInfo.packageName;
                // Facebook and Google have their own invite buttons
                if (packageName.contains("com.facebook") || packageName.contains("com.google"))
                    continue;
                // Each target gets its own intent carrying the same text and subject.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_TEXT, "Hey, \n\n Download Shopora App and you will earn money on first shopping. You can also earn more money by inviting your friends and family.\n\n" + mAppUrl + "\n\n\n\n Happy Shopping !!");
                intent.putExtra(Intent.EXTRA_SUBJECT, mSharedPreferencesManager.getUserName() + " has sent you Gift !");
                intent.setType("text/plain");
                // Pinning the package makes each intent address only that one app.
                intent.setPackage(packageName);
                intentArrayList.add(intent);
            }
            ShareOptionsAdapter shareOptionsAdapter = new ShareOptionsAdapter(getActivity(), intentArrayList);
            mRecyclerView.setAdapter(shareOptionsAdapter);
        }
    }

    @Override
    public void onClick(View v) {
        // Compares view ids to choose the invite flow, and any other id falls through to the
        // dismiss.
        switch (v.getId()) {
            case R.id.googleOptionsShare:
                Intent intent = new AppInviteInvitation.IntentBuilder(mSharedPreferencesManager.getUserName() + " Suggested this app is awesome !")
                        .setMessage(mSharedPreferencesManager.getUserName() + " wants you to try Shopora")
                        .setDeepLink(Uri.parse(mAppUrl))
                        .setCallToActionText("Get App")
                        .setGoogleAnalyticsTrackingId("UA-00000000-0")
                        .build();

                // This code must match the check in onActivityResult, or the invite result is
                // never logged.
                startActivityForResult(intent, 4545);
                break;
            case R.id.facebookOptionShare:
                // When the dialog can't be shown, nothing is sent or logged, but the sheet is
                // still dismissed below.
                if (AppInviteDialog.canShow()) {
                    AppInviteContent content = new AppInviteContent.Builder()
                            .setApplinkUrl(mAppUrl)
                            .setPreviewImageUrl(BANNER_URL + randomNumber(5))
                            .build();

                    AppInviteDialog.show(getActivity(), content);
                    tagEventForFacebookInviteClicked();
                }
                break;
        }
        // Runs after either branch, so the sheet closes as soon as an invite is started.
        dismiss();
    }

    /**
     * @param len number of random digits
     * @return Returns a string of random digits
     */
    static String randomNumber(int len) {
        // Each digit is picked independently and uniformly from these ten, so leading zeros are
        // kept: len 5 may give "04917". A len of 0 or less returns an empty string.
        final String digits = "0123456789";
        Random rnd = new Random();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < len; i++)
            sb.append(digits.charAt(rnd.nextInt(digits.length())));
        Logger.d(TAG, sb.toString());
        return sb.toString();
    }

    //Receives the result of the Google app invite
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only results for request 4545 with RESULT_OK are logged, so cancelled invites produce no
        // event.
        if (requestCode == 4545) {
            if (resultCode == Activity.RESULT_OK) {
                String[] ids = AppInviteInvitation.getInvitationIds(resultCode, data);
                tagEventForGoogleAppInvite(ids);
            }
        }
    }

    private void tagEventForGoogleAppInvite(String[] ids) {
        // The ids are joined by Utils.getGoogleIds for the "Invited Friends Id" value.
        StringBuilder stringBuilder = Utils.getGoogleIds(ids);
        HashMap<String, String> params = new HashMap();
        params.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());
        // The count is the array length as a string, so three invited friends give "3".
        params.put("Google Friends Invite Count", "" + ids.length);
        params.put("Invited Friends Id", stringBuilder.toString());
        params.put("Source", TAG);
        EventManager.tagEvent("Google App Invite", params);
    }

    private void tagEventForFacebookInviteClicked() {
        // Uses the same email key and value as the Google event, but carries no friend count or
        // ids, because the Facebook dialog returns none here.
        HashMap<String, String> params = new HashMap();
        params.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());
        params.put("Source", TAG);
        EventManager.tagEvent("Share App On Facebook Clicked", params);
    }
}
