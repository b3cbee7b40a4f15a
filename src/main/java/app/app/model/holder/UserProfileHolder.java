/*
 * Carries a profile request's result as the two BaseState flags, plus profile fields when there is
 * a profile to deliver.
 */
package app.app.model.holder;

import app.model.holder.BaseState;

/**
 * A user's public profile. The first flag marks success, the second a transport failure.
 */
public class UserProfileHolder extends BaseState {
    public int masterVip;
    public String avatarUrl;
    public String avatar;
    public String profile;
    public String nickName;

    /**
     * Use when there is no profile: masterVip stays 0 and the four strings stay null.
     */
    public UserProfileHolder(boolean enabled, boolean flagged) {
        super(enabled, flagged);
    }

    /**
     * Hands the flags to BaseState first, then stores the five fields as given, without checks.
     */
    public UserProfileHolder(boolean enabled, boolean flagged, int masterVip, String avatarUrl, String avatar, String profile, String nickName) {
        super(enabled, flagged);
        this.masterVip = masterVip;
        this.avatarUrl = avatarUrl;
        this.avatar = avatar;
        this.profile = profile;
        this.nickName = nickName;
    }

    public int getMasterVip() {
        return masterVip;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getProfile() {
        return profile;
    }

    public String getNickName() {
        return nickName;
    }
}
