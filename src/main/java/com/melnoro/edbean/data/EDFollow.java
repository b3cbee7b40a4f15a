/*
 * Holds one community user for follow lists and moves it between screens as a Parcelable. The
 * parcel constructor reads fields in the order writeToParcel writes them, with description last.
 * Many setters and getters are extra names for one field: five setters fill worksNum, and three
 * each fill hadFocused and type, so whichever name is called, the same value changes. Count text
 * goes through countText, and the medal, when it has items, gives its first icon.
 */
package com.melnoro.edbean.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * A community user as a follow entry: who it is, its counts, and whether the signed-in user
 * follows it. The server sends user_id, nick_name, avatar, avatar_url, works_num, fans_num,
 * master_vip, had_focused and t.
 */
public class EDFollow implements Parcelable {

    public int userId;
    public String nickName; // 昵称
    public String avatar; // 头像文件名
    public String avatarUrl; // 头像地址
    public String pictureUrl;
    public int worksNum; // 作品数
    public int fansNum; // 粉丝数
    public int masterVip; // 会员
    public int level;
    /**
     * Follow state kept as an int and read through both getFollowState and getFollowStatus.
     */
    public int hadFocused; // 是否已关注
    public String t;
    public String type; // 关注类型
    public boolean shielded; // 是否屏蔽
    public int subscription;
    public int unreadCount; // 未读数
    public int count;
    /**
     * May be null, so hasMedal and getMedalUrl check both for null and for an empty item list.
     */
    public EDMedal medal; // 徽章

    public EDFollow() {
    }

    /**
     * Reads in the order writeToParcel writes. A field added to one must sit at the same place in
     * the other, or all later values shift.
     */
    protected EDFollow(Parcel in) {
        userId = in.readInt();
        nickName = in.readString();
        avatar = in.readString();
        avatarUrl = in.readString();
        pictureUrl = in.readString();
        worksNum = in.readInt();
        fansNum = in.readInt();
        masterVip = in.readInt();
        level = in.readInt();
        hadFocused = in.readInt();
        t = in.readString();
        type = in.readString();
        // The boolean travels as one byte, and any nonzero byte means true.
        shielded = in.readByte() != 0;
        subscription = in.readInt();
        unreadCount = in.readInt();
        count = in.readInt();
        // The EDMedal class loader is passed so the nested parcelable can be rebuilt.
        medal = in.readParcelable(EDMedal.class.getClassLoader());
        description = in.readString();
    }

    public static final Creator<EDFollow> CREATOR = new Creator<EDFollow>() {
        @Override
        public EDFollow createFromParcel(Parcel in) {
            return new EDFollow(in);
        }

        @Override
        public EDFollow[] newArray(int size) {
            return new EDFollow[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(userId);
        dest.writeString(nickName);
        dest.writeString(avatar);
        dest.writeString(avatarUrl);
        dest.writeString(pictureUrl);
        dest.writeInt(worksNum);
        dest.writeInt(fansNum);
        dest.writeInt(masterVip);
        dest.writeInt(level);
        dest.writeInt(hadFocused);
        dest.writeString(t);
        dest.writeString(type);
        // Stored as 1 or 0 for the constructor's nonzero check.
        dest.writeByte((byte) (shielded ? 1 : 0));
        dest.writeInt(subscription);
        dest.writeInt(unreadCount);
        dest.writeInt(count);
        dest.writeParcelable(medal, flags);
        dest.writeString(description);
    }


    public int getUserId() {
        return userId;
    }

    /**
     * The followed user is the same id, since there is no separate target field.
     */
    public int getTargetId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setNickname(String nickName) {
        this.nickName = nickName;
    }

    public String getUserName() {
        return nickName;
    }

    public void setUserName(String userName) {
        this.nickName = userName;
    }

    /**
     * The nick name, or the user id when there is none. The own entry (userId equals selfId) with
     * no nick name shows the id as well.
     */
    public String getDisplayName(int selfId) {
        // isEmpty treats null and an empty string alike. For user 5 with no nick name the text is
        // 5, whether or not selfId is 5.
        return TextUtils.isEmpty(nickName) ? String.valueOf(userId == selfId ? selfId : userId) : nickName;
    }

    public String getFollowText(int selfId) {
        return getDisplayName(selfId);
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getUserPhotoFileName() {
        return avatar;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public String getUserPhoto() {
        return avatarUrl;
    }

    public String getPictureUrl() {
        return pictureUrl;
    }

    public void setPictureUrl(String pictureUrl) {
        this.pictureUrl = pictureUrl;
    }

    public int getWorksCount() {
        return worksNum;
    }

    public int getWorkCount() {
        return worksNum;
    }

    /**
     * This setter and the four below all write worksNum, so any of these names updates the same
     * count.
     */
    public void setWorksNum(int worksNum) {
        this.worksNum = worksNum;
    }

    public void setWorksCount(int worksNum) {
        this.worksNum = worksNum;
    }

    public void setWorkCount(int worksNum) {
        this.worksNum = worksNum;
    }

    public void setPublishCount(int worksNum) {
        this.worksNum = worksNum;
    }

    public void setPublishNum(int worksNum) {
        this.worksNum = worksNum;
    }

    /**
     * Uses countText: 980 stays 980, and 2050 gives 2k because 50 has no hundreds digit.
     */
    public String getWorkCountText() {
        return countText(worksNum);
    }

    public int getFansCount() {
        return fansNum;
    }

    public int getFanCount() {
        return fansNum;
    }

    public void setFansNum(int fansNum) {
        this.fansNum = fansNum;
    }

    public void setFansCount(int fansNum) {
        this.fansNum = fansNum;
    }

    public void setFanCount(int fansNum) {
        this.fansNum = fansNum;
    }

    public String getFanCountText() {
        return countText(fansNum);
    }

    /**
     * getVipType and getVipLevel both return masterVip. level is a separate field.
     */
    public int getVipType() {
        return masterVip;
    }

    public int getVipLevel() {
        return masterVip;
    }

    public void setMasterVip(int masterVip) {
        this.masterVip = masterVip;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getFollowState() {
        return hadFocused;
    }

    public int getFollowStatus() {
        return hadFocused;
    }

    public void setHadFocused(int hadFocused) {
        this.hadFocused = hadFocused;
    }

    public void setFollowState(int hadFocused) {
        this.hadFocused = hadFocused;
    }

    public void setFollowStatus(int hadFocused) {
        this.hadFocused = hadFocused;
    }

    public void setT(String t) {
        this.t = t;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setRole(String type) {
        this.type = type;
    }

    public void setFollowType(String type) {
        this.type = type;
    }

    public boolean isShielded() {
        return shielded;
    }

    public void setShielded(boolean shielded) {
        this.shielded = shielded;
    }

    public int getSubscription() {
        return subscription;
    }

    public void setSubscription(int subscription) {
        this.subscription = subscription;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public int getBadgeCount() {
        return unreadCount;
    }

    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setMedal(EDMedal medal) {
        this.medal = medal;
    }

    public boolean hasMedal() {
        // True only for a medal with at least one item.
        return medal != null && !medal.getItems().isEmpty();
    }

    public String getMedalUrl() {
        // Icon of the first item only, or null when there is no medal or it has no items.
        return medal == null || medal.getItems().isEmpty() ? null : medal.getItems().get(0).getIconUrl();
    }

    /**
     * Same rule as EDPublish.getReadCountText: 1500 gives "1.5k", 250000 gives "250k", 12345678
     * gives "1234w".
     */
    private static String countText(int count) {
        String suffix = "";
        // From 100000 up, the count becomes whole thousands, truncated: 250000 gives 250, which is
        // below 10000, so the result is 250k.
        if (count >= 100000) {
            count = (int) (count / 1000.0f);
            // 10000 thousands or more, which is ten million and up, is divided down to tens of
            // thousands: 12345 becomes 1234 with the suffix w.
            if (count >= 10000) {
                count = count / 10;
                suffix = "w";
            } else {
                suffix = "k";
            }
        } else if (count > 1000) {
            int dec = count % 1000 / 100;
            return (int) (count / 1000.0f) + (dec > 0 ? "." + dec : "") + "k";
        }
        // Counts up to 1000, including zero and negatives, come back unchanged with no suffix.
        return count + suffix;
    }

    /** The user's profile text. */
    public String description;

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }
}
