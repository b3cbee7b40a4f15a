// Stand-in for the Twitter Kit sign-in (not served here): sign-in reports that it is not available.
package com.twitter.sdk.android.core;

public abstract class Callback<T> {
    public abstract void success(Result<T> result);

    public abstract void failure(TwitterException exception);
}
