/*
 * Contract for an invite-link provider that is initialized with a Context.
 */
package app.analytics4;

import android.content.Context;

@SuppressWarnings("unused")
public interface InviteConfig {
    String getInviteUrl();

    void init(Context context);
}
