/*
 * Holds one published item's descriptive strings, counters and per-user flags, and turns some of
 * them into display text: counts become short k or w forms, prices drop an all-zero fraction, and
 * a path may be masked. Instances travel between Android components as a Parcel, where the
 * constructor that reads a Parcel and writeToParcel must list the fields in the same order and
 * with the same types. Three copy routes follow different rules: copyFrom overwrites everything
 * and deep-copies a medal, mergeFrom keeps current values where the source is empty or small, and
 * clone shares the medal object.
 */
package com.melnoro.edbean.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import app.mindmap.layout.ColorUtils;
import app.util.TextUtil;

public class EDPublish implements Cloneable, Parcelable {

    public int publishType;
    public String title; // 标题
    public String authorName;
    public String filePath;

    public String previewUrl;
    public String price; // 价格
    public String description; // 描述
    /**
     * Only the value 1 counts as published in isPublished.
     */
    public int state; // 状态
    public int viewCount;
    public int likeCount; // 点赞量
    public int commentCount; // 评论量
    public String summary; // 介绍
    public String createTime;

    public String iconUrl; // 图标

    public String cover;

    public String tags; // 标签
    public String category;

    public String extra;   // 额外信息

    public int downloadCount; // 下载量
    public int ratingCount;
    /**
     * Also compared against the type passed to getLocalPath, where a match returns filePath
     * unchanged.
     */
    public int sortOrder; // 排序

    public int shareCount;//分享数量
    public int scoreCount;//评分数量

    /**
     * Zero means not liked; markLiked stores -1 and isLiked accepts any nonzero value, so a 1 from
     * a setter or Parcel also reads as liked. collected below follows the same rule.
     */
    public int liked;
    public int collected; //是否收藏
    public int rank; //排名
    public int readCount; //阅读数量

    public String subtitle; //副标题
    public String originalUrl;
    public String sourceUrl;   // 数据源地址
    /**
     * Kept as text and turned into a number only by getDuration.
     */
    public String durationText;

    public EDMedal medal; // 徽章

    /**
     * Any positive value makes isVip true; setVip only ever writes 1 or 0.
     */
    public int vip;

    public int version;

    public int getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public int getReadCount() {
        return readCount;
    }

    /**
     * At 100000 or more the count is cut to whole thousands, and if that reaches 10000 it is cut
     * again to tens of thousands with a w suffix: 12345678 gives 12345, then "1234w", while 250000
     * gives "250k". Counts above 1000 but below 100000 keep one truncated decimal, so 1500 gives
     * "1.5k" and 2050 gives "2k". Exactly 1000, smaller counts and negative counts come back as
     * plain digits.
     */
    public String getReadCountText() {
        int count = this.readCount;
        String suffix = "";
        if (count >= 100000) {
            count = (int) (count / 1000.0f);
            if (count >= 10000) {
                count = count / 10;
                suffix = "w";
            } else {
                suffix = "k";
            }
        } else if (readCount > 1000) {
            // Only the hundreds digit is kept; tens and units are dropped, not rounded, so 1999
            // shows as "1.9k".
            int dec = count % 1000 / 100;
            return (int) (count / 1000.0f) + (dec > 0 ? "." + dec : "") + "k";
        }
        return count + suffix;
    }

    public void setReadCount(int readCount) {
        this.readCount = readCount;
    }

    /**
     * Lowers readCount by one together with clearing the flag; nothing checks the current state,
     * so a repeated call lowers the count again.
     */
    public void unmarkCollected() {
        --readCount;
        collected = 0;
    }

    /**
     * Raises readCount by one and sets the flag to -1, which isCollected reads as collected; like
     * unmarkCollected it does not check whether the item was already collected.
     */
    public void markCollected() {
        ++readCount;
        collected = -1;
    }

    /**
     * Lowers likeCount by one and clears the flag, with no check of the current state.
     */
    public void unmarkLiked() {
        --likeCount;
        liked = 0;
    }

    /**
     * Raises likeCount by one and stores -1, which isLiked treats as liked.
     */
    public void markLiked() {
        ++likeCount ;
        liked = -1;
    }

    /**
     * Reads fields in exactly the order writeToParcel wrote them; Parcel data carries no field
     * names, so a reordered or missing read shifts every later value.
     */
    public EDPublish(Parcel in) {
        publishType = in.readInt();
        title = in.readString();
        authorName = in.readString();
        filePath = in.readString();
        previewUrl = in.readString();
        price = in.readString();
        description = in.readString();
        state = in.readInt();
        viewCount = in.readInt();
        likeCount = in.readInt();
        commentCount = in.readInt();
        summary = in.readString();
        createTime = in.readString();
        iconUrl = in.readString();
        cover = in.readString();
        tags = in.readString();
        category = in.readString();
        extra = in.readString();
        downloadCount = in.readInt();
        ratingCount = in.readInt();
        sortOrder = in.readInt();
        shareCount = in.readInt();
        scoreCount = in.readInt();
        liked = in.readInt();
        collected = in.readInt();
        rank = in.readInt();
        version = in.readInt();
        readCount = in.readInt();
        subtitle = in.readString();
        originalUrl = in.readString();
        sourceUrl = in.readString();
        durationText = in.readString();
        // The medal's class loader is needed to rebuild it; a medal written as null comes back as
        // null.
        medal = in.readParcelable(EDMedal.class.getClassLoader());
        vip = in.readInt();
    }

    /**
     * Android uses this to rebuild instances, and arrays of them, from a Parcel through the Parcel
     * constructor.
     */
    public static final Creator<EDPublish> CREATOR = new Creator<EDPublish>() {
        @Override
        public EDPublish createFromParcel(Parcel in) {
            return new EDPublish(in);
        }

        @Override
        public EDPublish[] newArray(int size) {
            return new EDPublish[size];
        }
    };

    public int getScoreCount() {
        return scoreCount;
    }

    public void setScoreCount(int scoreCount) {
        this.scoreCount = scoreCount;
    }

    public boolean isCollected() { return collected != 0; }

    public int getCollected() {return collected;}

    public void setCollected(int collected) {this.collected = collected;}

    public boolean isLiked() { return liked != 0; }

    /**
     * Returns the title of the first medal item, or an empty string when there is no medal or it
     * has no items; hasMedal applies the same test.
     */
    public String getMedalTitle(){
        if (medal == null || medal.getItems().size() == 0) {
            return "";
        }
        return medal.getItems().get(0).getTitle();
    }

    public int getLiked() {
        return liked;
    }

    public void setLiked(int liked) {
        this.liked = liked;
    }

    public String getOriginalUrl() {
        return originalUrl;
    }

    public void setOriginalUrl(String originalUrl) {
        this.originalUrl = originalUrl;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getTags() {
        return tags;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public boolean hasMedal() { return medal != null && medal.getItems().size() > 0; }

    public void setMedal(EDMedal medal) {
        this.medal = medal;
    }

    public int getPublishType() {
        return publishType;
    }

    public void setPublishType(int publishType) {
        this.publishType = publishType;
    }

    public void setDurationText(String durationText) {
        this.durationText = durationText;
    }

    /**
     * Empty or null text gives 0; anything else is handed to ColorUtils.parseColorString and its
     * result returned as is.
     */
    public int getDuration(){
        return TextUtils.isEmpty(durationText)? 0 : ColorUtils.parseColorString(durationText);
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAuthorName() {
        return authorName;
    }

    public void setAuthorName(String authorName) {
        this.authorName = authorName;
    }

    public String getFilePath() {
        return filePath;
    }

    /**
     * A type equal to sortOrder returns filePath untouched. Otherwise a non-empty value that
     * TextUtil accepts as a phone number goes through maskPhone, and failing that one accepted as
     * an email goes through getEmailUsername; the phone test runs first, and anything else, null
     * included, is returned unchanged.
     */
    public String getLocalPath(int  type) {
        if (type == sortOrder) {
            return filePath;
        } else {
            if (!TextUtils.isEmpty(filePath) && TextUtil.isValidPhone(filePath)) {
                return TextUtil.maskPhone(filePath);
            } else if (!TextUtils.isEmpty(filePath) && TextUtil.isValidEmail(filePath)) {
                return TextUtil.getEmailUsername(filePath);
            } else {
                return filePath;
            }
        }
    }


    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getPreviewUrl() {
        return previewUrl;
    }

    public void setPreviewUrl(String previewUrl) {
        this.previewUrl = previewUrl;
    }

    public String getPrice() {
        return price;
    }

    /**
     * Returns "0" for null or empty text. When a dot follows at least one character and the
     * fraction has 1 to 8 characters, a fraction worth zero is dropped: "12.00" gives "12", while
     * "12.50" stays. "12.", ".5" and values without a dot come back unchanged.
     */
    public String getFormattedPrice() {
        if (TextUtils.isEmpty(price)) {
            return "0";
        }

        int pos = price.indexOf(".");
        if (pos > 0) {
            String temp = price.substring(pos + 1);
            // The length cap keeps the fraction within int range for parseInt, and a longer
            // fraction returns the price as is; a fraction with non-digit characters makes
            // parseInt throw NumberFormatException.
            if (!TextUtils.isEmpty(temp) && temp.length() < 9) {
                int a = Integer.parseInt(temp);
                if (a > 0) {
                    return price;
                } else {
                    // 为0时,直接截取整数部分 ：
                    return price.substring(0, pos);
                }
            }
        }
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    /**
     * String.valueOf writes a float such as 12.0f as "12.0", which getFormattedPrice then shows as
     * "12".
     */
    public void setPriceValue(float price) {
        this.price = String.valueOf(price);
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public boolean isPublished() {
        return state == 1;
    }

    public void setViewCount(int viewCount) {
        this.viewCount = viewCount;
    }

    /**
     * Same thresholds and truncation as getReadCountText, applied to viewCount: 999999 gives
     * "999k" and 1001 gives "1k".
     */
    public String getFormattedViewCount() {
        int count = this.viewCount;
        String suffix = "";
        if (count >= 100000) {
            count = (int) (count / 1000.0f);
            if (count >= 10000) {
                count = count / 10;
                suffix = "w";
            } else {
                suffix = "k";
            }
        } else if (viewCount > 1000) {
            int dec = count % 1000 / 100;
            return (int) (count / 1000.0f) + (dec > 0 ? "." + dec : "") + "k";
        }
        return count + suffix;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    /**
     * Returns the same field as getCover.
     */
    public String getCoverUrl() {
        return cover;
    }

    public int getRatingCount() {
        return ratingCount;
    }

    public void setRatingCount(int ratingCount) {
        this.ratingCount = ratingCount;
    }

    public int getDownloadCount() {
        return downloadCount;
    }

    public boolean isVip() {
        return vip > 0;
    }

    public void setDownloadCount(int downloadCount) {
        this.downloadCount = downloadCount;
    }

    public void setVip(boolean vip) {
        this.vip = vip ? 1 : 0;
    }

    public void setShareCount(int shareCount) {
        this.shareCount = shareCount;
    }

    public int getShareCount() {
        return shareCount;
    }

    /**
     * Overwrites every field with the value from info, which must not be null. The medal becomes a
     * fresh EDMedal filled by its own copyFrom, so later changes to either medal stay separate;
     * when info has no medal, the current medal is kept rather than cleared.
     */
    public void copyFrom(EDPublish info) {
        this.publishType = info.publishType;
        this.title = info.title;
        this.authorName = info.authorName;
        this.filePath = info.filePath;
        this.previewUrl = info.previewUrl;
        this.price = info.price;
        this.description = info.description;
        this.state = info.state;
        this.viewCount = info.viewCount;
        this.likeCount = info.likeCount;
        this.commentCount = info.commentCount;
        this.summary = info.summary;
        this.createTime = info.createTime;
        this.iconUrl = info.iconUrl;
        this.cover = info.cover;
        this.tags = info.tags;
        this.category = info.category;
        this.extra = info.extra;
        this.downloadCount = info.downloadCount;
        this.ratingCount = info.ratingCount;
        this.sortOrder = info.sortOrder;
        this.shareCount = info.shareCount;
        this.scoreCount = info.scoreCount;
        this.liked = info.liked;
        this.collected = info.collected;
        this.rank = info.rank;
        this.version = info.version;
        this.readCount = info.readCount;
        this.subtitle = info.subtitle;
        this.originalUrl = info.originalUrl;
        this.sourceUrl = info.sourceUrl;
        this.durationText = info.durationText;
        if (info.medal != null) {
            this.medal = new EDMedal();
            this.medal.copyFrom(info.medal);
        }
        this.vip = info.vip;
    }

    /**
     * Works like copyFrom, except that iconUrl, cover, tags, category, extra and originalUrl are
     * replaced only when the source value is non-empty, and downloadCount and ratingCount only
     * when the source value is above 1. All other fields, including title and the remaining
     * counters, are overwritten even with null or zero.
     */
    public void mergeFrom(EDPublish info) {
        this.publishType = info.publishType;
        this.title = info.title;
        this.authorName = info.authorName;
        this.filePath = info.filePath;
        this.previewUrl = info.previewUrl;
        this.price = info.price;
        this.description = info.description;
        this.state = info.state;
        this.viewCount = info.viewCount;
        this.likeCount = info.likeCount;
        this.commentCount = info.commentCount;
        this.summary = info.summary;
        this.createTime = info.createTime;
        if(!TextUtils.isEmpty(info.iconUrl)) {
            this.iconUrl = info.iconUrl;
        }
        if(!TextUtils.isEmpty(info.cover)) {
            this.cover = info.cover;
        }
        if(!TextUtils.isEmpty(info.tags)) {
            this.tags = info.tags;
        }
        if(!TextUtils.isEmpty(info.category)) {
            this.category = info.category;
        }
        if(!TextUtils.isEmpty(info.extra)) {
            this.extra = info.extra;
        }
        // With info.downloadCount at 1 and this one at 40, the result stays 40; at 2 it becomes 2.
        if (info.downloadCount > 1) {
            this.downloadCount = info.downloadCount;
        }
        if (info.ratingCount > 1) {
            this.ratingCount = info.ratingCount;
        }
        this.sortOrder = info.sortOrder;

        this.shareCount = info.shareCount;
        this.scoreCount = info.scoreCount;
        this.liked = info.liked;
        this.collected = info.collected;
        this.rank = info.rank;
        this.version = info.version;
        this.readCount = info.readCount;
        this.subtitle = info.subtitle;
        if(!TextUtils.isEmpty(info.originalUrl)) {
            this.originalUrl = info.originalUrl;
        }
        this.sourceUrl = info.sourceUrl;
        this.durationText = info.durationText;
        if (info.medal != null) {
            this.medal = new EDMedal();
            this.medal.copyFrom(info.medal);
        }

        this.vip = info.vip;
    }

    /**
     * No file descriptors are written, so the content flag mask is 0.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(publishType);
        dest.writeString(title);
        dest.writeString(authorName);
        dest.writeString(filePath);
        dest.writeString(previewUrl);
        dest.writeString(price);
        dest.writeString(description);
        dest.writeInt(state);
        dest.writeInt(viewCount);
        dest.writeInt(likeCount);
        dest.writeInt(commentCount);
        dest.writeString(summary);
        dest.writeString(createTime);
        dest.writeString(iconUrl);
        dest.writeString(cover);
        dest.writeString(tags); // 标签
        dest.writeString(category);
        dest.writeString(extra);   // 额外信息
        dest.writeInt(downloadCount);
        dest.writeInt(ratingCount);
        dest.writeInt(sortOrder);

        dest.writeInt(shareCount);
        dest.writeInt(scoreCount);
        dest.writeInt(liked);
        dest.writeInt(collected);
        dest.writeInt(rank);
        dest.writeInt(version);
        dest.writeInt(readCount);
        dest.writeString(subtitle);
        dest.writeString(originalUrl);
        dest.writeString(sourceUrl);
        dest.writeString(durationText);
        // A null medal is written as a null marker, which readParcelable turns back into null.
        dest.writeParcelable(medal, 0);
        dest.writeInt(vip);
    }

    /**
     * Leaves every number at 0 and every reference at null, so both flags read as not set.
     */
    public EDPublish() {}

    @Override
    public EDPublish clone() {
        EDPublish info = new EDPublish();
        info.publishType = this.publishType;
        info.title = this.title;
        info.authorName = this.authorName;
        info.filePath = this.filePath;
        info.previewUrl = this.previewUrl;
        info.price = this.price;
        info.description = this.description;
        info.state = this.state;
        info.viewCount = this.viewCount;
        info.likeCount = this.likeCount;
        info.commentCount = this.commentCount;
        info.summary = this.summary;
        info.createTime = this.createTime;
        info.iconUrl = this.iconUrl;
        info.cover = this.cover;
        info.tags = this.tags;
        info.category = this.category;
        info.extra = this.extra;
        info.downloadCount = this.downloadCount;
        info.ratingCount = this.ratingCount;
        info.sortOrder = this.sortOrder;

        info.shareCount = this.shareCount;
        info.scoreCount = this.scoreCount;
        info.liked = liked;
        info.collected = collected;
        info.rank = rank;
        info.version = version;
        info.readCount = readCount;
        info.subtitle = subtitle;
        info.originalUrl = originalUrl;
        info.sourceUrl = sourceUrl;
        info.durationText = durationText;
        info.medal = medal;

        info.vip = vip;
        return info;
    }
}
