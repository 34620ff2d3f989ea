/*
 * Shows in-app notifications as dismissable banners and handles the two actions on each: the close
 * button dismisses a notification, and tapping the banner marks it shown and follows its redirect.
 * Both actions report to InAppNotificationManager, log an analytics event through FabricManager,
 * and drop the item with remove. remove also refreshes the count on the hosting TabbedHomeActivity
 * and hides the list once it is empty. The list passed in is kept by reference, so removals change
 * the caller's list.
 */
package com.synera.android.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.synera.android.R;
import com.synera.android.inapp.InAppNotificationManager;
import com.synera.android.inapp.RedirectHelper;
import com.synera.android.managers.FabricManager;
import com.synera.android.models.notifications.Notification;
import com.synera.android.ui.activities.TabbedHomeActivity;

import java.util.HashMap;
import java.util.List;

public class NotificationBannerAdapter extends RecyclerView.Adapter {

    /**
     * Must be a TabbedHomeActivity, because remove casts it to one.
     */
    private Context mContext;
    private List<Notification> mNotifications;

    private final String TAG = NotificationBannerAdapter.class.getSimpleName();

    public NotificationBannerAdapter(Context context, List<Notification> notifications) {
        this.mContext = context;
        this.mNotifications = notifications;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View notificationBannerView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_notification_banner, parent, false);
        return new NotificationViewHolder(notificationBannerView);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof NotificationViewHolder) {
            // With an empty list the holder is left unbound and without click listeners.
            if (!mNotifications.isEmpty()) {
                final Notification notification = mNotifications.get(position);
                NotificationViewHolder notificationViewHolder = (NotificationViewHolder) holder;
                notificationViewHolder.textHeader.setText(notification.getTitle());
                notificationViewHolder.textBody.setText(notification.getMsg());

                notificationViewHolder.cancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // removing the notification
                        int position = holder.getAdapterPosition();
                        // The position is read again at click time because earlier removals shift
                        // rows. A row no longer in the adapter gives NO_POSITION (-1), which
                        // getItem turns into null, and the click is then ignored.
                        Notification notification = getItem(position);
                        if (notification == null) {
                            return;
                        }
                        InAppNotificationManager.didDismiss(mContext, notification);
                        tagInappNotificationActionPerformed(notification, "Clear Selected");
                        // Removal comes after the dismiss report and the analytics event, which
                        // use the notification object already read.
                        remove(position);
                    }
                });


                notificationViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int position = holder.getAdapterPosition();
                        Notification notification = getItem(position);
                        if (notification == null) {
                            return;
                        }
                        // Here the item is removed before the redirect, and the event is logged
                        // last using the notification read before removal.
                        InAppNotificationManager.didShow(mContext, notification);
                        remove(position);
                        RedirectHelper.redirect(mContext, notification.getRedirectTo(), "Notification Inapp");
                        tagInappNotificationActionPerformed(notification, "Selected");
                    }
                });

            }
        }

    }

    /**
     * Logs an action on an in-app notification with its redirect target, the action name ("Clear
     * Selected" or "Selected" from the click handlers) and its notification type. The "Redirected
     * to" key is always present and holds null when there is no target.
     */
    public void tagInappNotificationActionPerformed(Notification notification, String type) {
        HashMap<String, String> eventdata = new HashMap<String, String>();
        if (notification.getRedirectTo() != null) {
            eventdata.put("Redirected to", notification.getRedirectTo());
        } else {
            eventdata.put("Redirected to", null);
        }
        eventdata.put("Action", type);
        eventdata.put("Notification Type", notification.getNotificationFor());
        FabricManager.tagFabricAnswersEvent("Inapp Notification Action", eventdata);
    }

    @Override
    public int getItemCount() {
        return mNotifications.size();
    }

    /**
     * Removes the item, updates the home screen's notification count and animates the removal;
     * when this empties the list, the host is told to hide it. The position must be in range,
     * since get throws otherwise.
     */
    public void remove(int position) {
        Notification notification = mNotifications.get(position);
        if (mNotifications.contains(notification)) {
            mNotifications.remove(position);
            ((TabbedHomeActivity) mContext).updateNotificationCount();
            notifyItemRemoved(position);
            if (getItemCount() == 0) {
                ((TabbedHomeActivity) mContext).hideList();
            }
        }
    }

    /**
     * Returns null for a null or empty list, or for a negative position or one at or past the end.
     */
    public Notification getItem(int position) {
        if (mNotifications != null && !mNotifications.isEmpty() && position >= 0 && position < mNotifications.size()) {
            return mNotifications.get(position);
        }
        return null;
    }

    /**
     * Caches the banner's views so binding does not look them up again.
     */
    private static class NotificationViewHolder extends RecyclerView.ViewHolder {

        RelativeLayout mLayout;
        TextView textHeader;
        TextView textBody;
        ImageButton cancelButton;

        NotificationViewHolder(View itemView) {
            super(itemView);
            mLayout = itemView.findViewById(R.id.layout_container);
            textHeader = itemView.findViewById(R.id.text_header);
            textBody = itemView.findViewById(R.id.text_body);
            cancelButton = itemView.findViewById(R.id.cancel_notification);
        }

    }
}
