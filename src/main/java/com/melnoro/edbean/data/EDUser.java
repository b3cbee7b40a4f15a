/*
 * Holds one user's profile, tokens, storage figures and permission levels, stored by LiteOrm in
 * the "User" table and passed between Android components as a Parcelable. Fields marked @Column
 * map to table columns, while the @Ignore fields are left out of the table but still travel in the
 * parcel. bindType is the primary key and is set by the app rather than generated, so the table
 * holds at most one row per bindType value. Reading a parcel and writing one must handle the
 * fields in exactly the same order. The nested Language enum maps short language codes to display
 * names and Locale objects.
 */
package com.melnoro.edbean.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.litesuits.orm.db.annotation.Column;
import com.litesuits.orm.db.annotation.Default;
import com.litesuits.orm.db.annotation.Ignore;
import com.litesuits.orm.db.annotation.NotNull;
import com.litesuits.orm.db.annotation.PrimaryKey;
import com.litesuits.orm.db.annotation.Table;
import com.litesuits.orm.db.enums.AssignType;

import java.util.Locale;

/**
 * 描述: 用户信息
 */
@Table("User")
public class EDUser implements Parcelable {

    /**
     * 头像
     **/
    @Column("user_avatar")
    public String avatar;

    /**
     * 头像url
     **/
    @Column("user_avatar_url")
    public String avatarUrl;

    /**
     * 用户名
     **/
    @Column("user_name")
    public String userName;

    /**
     * 昵称
     **/
    @Column("nick_name")
    public String nickName;

    /**
     * token
     **/
    @Column("user_token")
    public String token;

    /**
     * 邮箱
     **/
    @Column("user_email")
    public String email;

    /**
     * 手机
     **/
    @Column("user_mobile")
    public String mobile;

    /**
     * QQ token
     **/
    @Column("user_qq_token")
    public String qqToken;

    /**
     * 微信
     **/
    @Column("user_wechat")
    public String wechat;

    /**
     * 微博
     **/
    @Column("user_weibo")
    public String weibo;

    /**
     * facebook
     **/
    @Column("user_facebook")
    public String facebook;

    /**
     * twitter
     **/
    @Column("user_twitter")
    public String twitter;

    /**
     * google
     **/
    @Column("user_google")
    public String google;

    /**
     * 语言
     **/
    @Column("user_lang")
    public String lang;

    /**
     * 国家
     **/
    @Column("user_country")
    public String country;

    /**
     * 地区
     **/
    @Column("user_region")
    public String region;

    /**
     * 性别
     **/
    @Default("M")
    @Column("user_sex")
    public String sex;

    /**
     * 生日
     **/
    @Column("user_birthday")
    public String birthday;

    /**
     * 注册时的日期
     **/
    @Column("user_reg_time")
    public int regTime;

    /**
     * 容量
     **/
    @Column("user_max_storage")
    public long maxStorage;

    /**
     * 已用容量
     **/
    @Column("user_used_storage")
    public long usedStorage;

    /**
     * 激活信息
     **/
    @Column("user_activation")
    public int activation;

    /**
     * 绑定方式
     **/
    @PrimaryKey(AssignType.BY_MYSELF)
    @NotNull
    public int bindType;

    /**
     * 到期时间
     **/
    @Column("user_buy_deadtime")
    public int buyDeadtime;

    /**
     * 云版本权限
     **/
    @Ignore
    public int cloudLevel;

    /**
     * 团队权限
     **/
    @Ignore
    public int teamLevel;

    /**
     * 试用天数
     **/
    @Ignore
    public int trialDays;

    /**
     * 权限范围
     **/
    @Ignore
    public int scope;

    @Default("false")
    @Ignore
    public boolean flag;

    @Ignore
    public String extra;


    /**
     * Fields are read in the same order writeToParcel writes them: 18 strings, then regTime, the
     * two storage longs, seven more ints, the flag byte and extra. A field added or moved on only
     * one side shifts every later read. For example, one extra string written before birthday
     * would put that string into birthday and make readInt for regTime consume the wrong bytes.
     */
    public EDUser(Parcel in) {
        avatar = in.readString();
        avatarUrl = in.readString();
        userName = in.readString();
        nickName = in.readString();
        token = in.readString();
        email = in.readString();
        mobile = in.readString();
        qqToken = in.readString();
        wechat = in.readString();
        weibo = in.readString();
        facebook = in.readString();
        twitter = in.readString();
        google = in.readString();
        lang = in.readString();
        country = in.readString();
        region = in.readString();
        sex = in.readString();
        birthday = in.readString();
        regTime = in.readInt();
        maxStorage = in.readLong();
        usedStorage = in.readLong();
        activation = in.readInt();
        bindType = in.readInt();
        buyDeadtime = in.readInt();
        cloudLevel = in.readInt();
        teamLevel = in.readInt();
        trialDays = in.readInt();
        scope = in.readInt();
        // writeToParcel writes 1 for true and 0 for false. Any nonzero byte read here becomes
        // true.
        flag = in.readByte() != 0;
        extra = in.readString();
    }

    /**
     * Android uses this static CREATOR to rebuild instances from a Parcel. createFromParcel hands
     * the parcel to the Parcel constructor.
     */
    public static final Creator<EDUser> CREATOR = new Creator<EDUser>() {
        @Override
        public EDUser createFromParcel(Parcel in) {
            return new EDUser(in);
        }

        @Override
        public EDUser[] newArray(int size) {
            // Returns an array of the requested size with every slot null.
            return new EDUser[size];
        }
    };

    /**
     * Leaves every String null, every number 0 and flag false until setters or direct field writes
     * fill them.
     */
    public EDUser() {}

    public String getSex() {
        return sex;
    }

    /**
     * Unlike the null-safe getters below, this can return null when no token has been set.
     */
    public String getToken() {
        return token;
    }

    public String getTwitter() {
        // Turns a null value into an empty string, so callers can use the result without a null
        // check. The same pattern appears in getUserName, getWechat, getWeibo, getAvatarUrl,
        // getEmail, getFacebook, getGoogle, getMobile, getNickName and getQqToken.
        return twitter == null ? "" : twitter;
    }

    public long getUsedStorage() {
        return usedStorage;
    }

    public String getUserName() {
        return userName == null ? "" : userName;
    }

    /**
     * This value is the table's primary key. Changing it before a save targets a different row.
     */
    public int getBindType() {
        return bindType;
    }

    public String getWechat() {
        return wechat == null ? "" : wechat;
    }

    public String getWeibo() {
        return weibo == null ? "" : weibo;
    }

    public boolean isFlag() {
        return flag;
    }

    public void setActivation(int activation) {
        this.activation = activation;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setFacebook(String facebook) {
        this.facebook = facebook;
    }

    public void setGoogle(String google) {
        this.google = google;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public void setMaxStorage(long maxStorage) {
        this.maxStorage = maxStorage;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setScope(int scope) {
        this.scope = scope;
    }

    public void setCloudLevel(int cloudLevel) {
        this.cloudLevel = cloudLevel;
    }

    public void setQqToken(String qqToken) {
        this.qqToken = qqToken;
    }

    public void setTrialDays(int trialDays) {
        this.trialDays = trialDays;
    }

    public void setTeamLevel(int teamLevel) {
        this.teamLevel = teamLevel;
    }

    public void setRegTime(int regTime) {
        this.regTime = regTime;
    }

    public int getActivation() {
        return activation;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getAvatarUrl() {
        return avatarUrl == null ? "" : avatarUrl;
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }

    /**
     * Returns 0 because the parcel carries only strings, numbers and a byte, with no file
     * descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order here is the contract that the Parcel constructor reads back. Null strings
     * are written as null, and readString returns them as null. The flags argument i is not used.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(avatar);
        parcel.writeString(avatarUrl);
        parcel.writeString(userName);
        parcel.writeString(nickName);
        parcel.writeString(token);
        parcel.writeString(email);
        parcel.writeString(mobile);
        parcel.writeString(qqToken);
        parcel.writeString(wechat);
        parcel.writeString(weibo);
        parcel.writeString(facebook);
        parcel.writeString(twitter);
        parcel.writeString(google);
        parcel.writeString(lang);
        parcel.writeString(country);
        parcel.writeString(region);
        parcel.writeString(sex);
        parcel.writeString(birthday);
        parcel.writeInt(regTime);
        parcel.writeLong(maxStorage);
        parcel.writeLong(usedStorage);
        parcel.writeInt(activation);
        // The primary key crosses the parcel as a plain int between activation and buyDeadtime.
        parcel.writeInt(bindType);
        parcel.writeInt(buyDeadtime);
        parcel.writeInt(cloudLevel);
        parcel.writeInt(teamLevel);
        parcel.writeInt(trialDays);
        parcel.writeInt(scope);
        parcel.writeByte((byte) (flag ? 1 : 0));
        parcel.writeString(extra);
    }

    /**
     * Returns the raw field, so the result is null when no birthday is set. getCountry, getLang
     * and getRegion behave the same way.
     */
    public String getBirthday() {
        return birthday;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getCountry() {
        return country;
    }

    public void setTwitter(String twitter) {
        this.twitter = twitter;
    }

    public String getEmail() {
        return email == null ? "" : email;
    }

    /**
     * No check ties usedStorage to maxStorage, so a caller can store a used value larger than the
     * maximum.
     */
    public void setUsedStorage(long usedStorage) {
        this.usedStorage = usedStorage;
    }

    public String getFacebook() {
        return this.facebook == null ? "" : this.facebook;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getGoogle() {
        return this.google == null ? "" : this.google;
    }

    public void setBindType(int bindType) {
        this.bindType = bindType;
    }

    public String getLang() {
        return lang;
    }

    public void setWechat(String wechat) {
        this.wechat = wechat;
    }

    public void setWeibo(String weibo) {
        this.weibo = weibo;
    }

    public long getMaxStorage() {
        return maxStorage;
    }

    public String getMobile() {
        return mobile == null ? "" : mobile;
    }

    public String getNickName() {
        return nickName == null ? "" : nickName;
    }

    public int getScope() {
        return scope;
    }

    public int getCloudLevel() {
        return cloudLevel;
    }

    public String getQqToken() {
        return qqToken == null ? "" : qqToken;
    }

    public int getTrialDays() {
        return trialDays;
    }

    public int getTeamLevel() {
        return teamLevel;
    }

    /**
     * regTime is an int both in the table column and in the parcel.
     */
    public int getRegTime() {
        return this.regTime;
    }

    public String getRegion() {
        return this.region;
    }


    /**
     * 用户语言
     **/
    public enum Language {
        /**
         * Each constant holds its code, a name written in that language, and a Locale. ES and RU
         * build their Locale from explicit language and country codes.
         */
        CN("CN", "简体中文", Locale.SIMPLIFIED_CHINESE),
        EN("EN", "English", Locale.ENGLISH),
        FR("FR", "Le français", Locale.FRANCE),
        DE("DE", "Deutsch", Locale.GERMAN),
        JP("JP", "日本語", Locale.JAPAN),
        ES("ES", "Español", new Locale("es", "ES")),
        RU("RU", "русский", new Locale("ru", "RU")),
        KR("KR", "대한민국", Locale.KOREA);

        public String code;
        public String description;
        public Locale locale;

        Language(String code, String description, Locale locale) {
            this.code = code;
            this.description = description;
            this.locale = locale;
        }

        /**
         * Compares code case-sensitively against each constant's code in declaration order and
         * returns the first match. Any code that matches nothing falls back to EN. For example,
         * "JP" returns JP, but "jp" returns EN. A null code also returns EN, because equals on a
         * non-null code never matches null.
         */
        public static Language getType(String code) {
            for (Language language : values()) {
                if (language.getStr().equals(code)) {
                    return language;
                }
            }
            return EN;
        }

        /**
         * Returns the display name that the constant was given.
         */
        public String getDestrition() {
            return this.description;
        }

        public Locale getLocale() {
            return this.locale;
        }

        /**
         * Returns the constant's code, which is the value getType compares against.
         */
        public String getStr() {
            return this.code;
        }
    }
}
