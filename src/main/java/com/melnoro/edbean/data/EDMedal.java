/*
 * Holds a user's medals as two lists, ordinary and special, and carries them across Android
 * Parcels. writeToParcel and the Parcel constructor must keep the same field order, and
 * MedalItem's pair must too. The many setters are aliases, each replacing one of the two lists.
 * copyFrom and toMedal make copies whose lists are new but whose items are shared.
 */
package com.melnoro.edbean.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * The medals of one user: the ordinary medals and the special (official) ones, each a list of
 * MedalItem as the server's medal_info gives them.
 */
public class EDMedal implements Parcelable {

    public int userId;
    public int sortOrder; // 排序
    public List<MedalItem> medals = new ArrayList<>(); // 普通勋章
    public List<MedalItem> specialMedals = new ArrayList<>(); // 官方勋章

    public EDMedal() {
    }

    /**
     * Reads fields in the exact order writeToParcel writes them. A list written as null comes back
     * null, not empty, so a parceled medal can hold null lists despite the field initializers.
     */
    protected EDMedal(Parcel in) {
        userId = in.readInt();
        sortOrder = in.readInt();
        medals = in.createTypedArrayList(MedalItem.CREATOR);
        specialMedals = in.createTypedArrayList(MedalItem.CREATOR);
    }

    public static final Creator<EDMedal> CREATOR = new Creator<EDMedal>() {
        @Override
        public EDMedal createFromParcel(Parcel in) {
            return new EDMedal(in);
        }

        @Override
        public EDMedal[] newArray(int size) {
            return new EDMedal[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 marks that neither class writes file descriptors into the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(userId);
        dest.writeInt(sortOrder);
        dest.writeTypedList(medals);
        dest.writeTypedList(specialMedals);
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    /**
     * getItems and getMedalItems both return the live ordinary list, not a copy, so adding to it
     * changes this medal.
     */
    public List<MedalItem> getItems() {
        return medals;
    }

    public List<MedalItem> getMedalItems() {
        return medals;
    }

    public List<MedalItem> getOfficialItems() {
        return specialMedals;
    }

    /**
     * setMedals, setUserMedals and setInitiationMedals all replace the same ordinary list with the
     * caller's list itself, so whichever runs last wins.
     */
    public void setMedals(List<MedalItem> medals) {
        this.medals = medals;
    }

    public void setUserMedals(List<MedalItem> medals) {
        this.medals = medals;
    }

    public void setInitiationMedals(List<MedalItem> medals) {
        this.medals = medals;
    }

    /**
     * The four special setters below all replace specialMedals in the same way, storing the
     * caller's list rather than a copy.
     */
    public void setSpecialMedals(List<MedalItem> specialMedals) {
        this.specialMedals = specialMedals;
    }

    public void setBrandMedals(List<MedalItem> specialMedals) {
        this.specialMedals = specialMedals;
    }

    public void setBadges(List<MedalItem> specialMedals) {
        this.specialMedals = specialMedals;
    }

    public void setHonourMedals(List<MedalItem> specialMedals) {
        this.specialMedals = specialMedals;
    }

    /**
     * The title of the first ordinary medal, or "" when there is none.
     */
    public String getTitle() {
        // A first item whose title is unset gives null, since the item's title is passed through
        // unchanged.
        return medals == null || medals.isEmpty() ? "" : medals.get(0).getTitle();
    }

    /**
     * Copies the user, order and both lists (the lists are new lists holding the same items).
     */
    public void copyFrom(EDMedal other) {
        if (other == null) {
            return;
        }
        userId = other.userId;
        sortOrder = other.sortOrder;
        // New lists keep later adds and removes apart, but the MedalItem objects are shared, so
        // editing an item's title here also changes it in other.
        medals = new ArrayList<>(other.medals);
        specialMedals = new ArrayList<>(other.specialMedals);
    }

    /**
     * A copy of this medal, for handing to another publish.
     */
    public EDMedal toMedal() {
        EDMedal medal = new EDMedal();
        medal.copyFrom(this);
        return medal;
    }

    public static class MedalItem implements Parcelable {
        public String title;
        public String createdAt;
        public long createdTime; // 获得时间, for sorting
        public String imageUrl;
        public int type;

        public MedalItem() {
        }

        /**
         * createdTime is read last, after type, matching writeToParcel rather than the field
         * order; reordering either method alone misreads every later field.
         */
        protected MedalItem(Parcel in) {
            title = in.readString();
            createdAt = in.readString();
            imageUrl = in.readString();
            type = in.readInt();
            createdTime = in.readLong();
        }

        public static final Creator<MedalItem> CREATOR = new Creator<MedalItem>() {
            @Override
            public MedalItem createFromParcel(Parcel in) {
                return new MedalItem(in);
            }

            @Override
            public MedalItem[] newArray(int size) {
                return new MedalItem[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(title);
            dest.writeString(createdAt);
            dest.writeString(imageUrl);
            dest.writeInt(type);
            dest.writeLong(createdTime);
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        /**
         * getName and getIconUrl are aliases of getTitle and getImageUrl over the same fields.
         */
        public String getName() {
            return title;
        }

        public void setCreatedAt(String createdAt) {
            this.createdAt = createdAt;
        }

        public long getCreatedTime() {
            return createdTime;
        }

        public void setCreatedTime(long createdTime) {
            this.createdTime = createdTime;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public String getIconUrl() {
            return imageUrl;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }
    }
}
