// Stand-in for the Twitter Kit sign-in (not served here): sign-in reports that it is not available.
package com.twitter.sdk.android.core;

public class TwitterException extends RuntimeException {
    public TwitterException(String message) {
        super(message);
    }
}
