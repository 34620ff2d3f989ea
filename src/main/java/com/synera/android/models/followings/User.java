package com.synera.android.models.followings;

/**
 * Summary of an app user (reviewer, wishlist owner): the counts shown on a user card and
 * whether the logged-in user follows them.
 */
public class User extends FollowingUsers {
}
