/*
 * Lists share targets for a referral invite as a RecyclerView, one row per intent in the given
 * list. Each bind resolves its intent through the PackageManager to show the target app's icon and
 * label. Tapping the icon starts that intent and then records a "Referral Invite Channel" event
 * through EventManager, whose "Share Channel" property is that same app label.
 */
package com.synera.android.ui.adapters;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.synera.android.R;
import com.synera.android.managers.EventManager;

import java.util.HashMap;
import java.util.List;

public class ShareOptionsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    /**
     * Its size is the row count and its order is the row order.
     */
    private List<Intent> mTargetedShareIntents;

    public ShareOptionsAdapter(Context context, List<Intent> intents){
        mContext=context;
        mTargetedShareIntents=intents;
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_share_option, parent, false);
        return new ShareAppsHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof ShareAppsHolder) {
            ShareAppsHolder shareAppsHolder = (ShareAppsHolder) holder;
            // resolveActivity with no flags returns the activity that would handle the intent.
            // Every intent in the list must resolve, because the result is used straight away.
            final ResolveInfo resolveInfo = mContext.getPackageManager().resolveActivity(mTargetedShareIntents.get(position), 0);
            shareAppsHolder.shareAppIconImageView.setImageDrawable(resolveInfo.activityInfo.loadIcon(mContext.getPackageManager()));
            shareAppsHolder.shareAppNameTextView.setText(resolveInfo.activityInfo.loadLabel(mContext.getPackageManager()));
            // Only the icon takes clicks here; the label does not.
            shareAppsHolder.shareAppIconImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // position is the one captured at bind time, so the intent started is the one
                    // this row was bound to.
                    Intent intent = mTargetedShareIntents.get(position);
                    mContext.startActivity(intent);
                    tagEventForInviteSent(resolveInfo);
                }
            });
        }
    }

    /**
     * The event carries two properties: the email key and value taken from EventManager, and the
     * tapped app's label, loaded again from the resolved activity.
     */
    private void tagEventForInviteSent(ResolveInfo resolveInfo) {
        HashMap<String, String> properties = new HashMap<>();
        properties.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());
        properties.put("Share Channel", String.valueOf(resolveInfo.activityInfo.loadLabel(mContext.getPackageManager())));
        EventManager.tagEvent("Referral Invite Channel", properties);
    }

    @Override
    public int getItemCount() {
        return mTargetedShareIntents.size();
    }

    private class ShareAppsHolder extends RecyclerView.ViewHolder {

        private ImageView shareAppIconImageView;
        private TextView shareAppNameTextView;

        public ShareAppsHolder(View itemView) {
            super(itemView);
            shareAppIconImageView = itemView.findViewById(R.id.shareIconImageView);
            shareAppNameTextView = itemView.findViewById(R.id.shareAppNameTextView);

        }
    }
}
