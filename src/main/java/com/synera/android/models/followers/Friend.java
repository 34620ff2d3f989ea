package com.synera.android.models.followers;

import com.synera.android.models.followings.FollowingUsers;

/**
 * A follower of the profile owner: the same user card as a followed user.
 */
public class Friend extends FollowingUsers {
}
