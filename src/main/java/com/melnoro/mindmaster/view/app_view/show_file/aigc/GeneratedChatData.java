/*
 * Carries one generated chat result as public fields, with getters for five of them, and moves it
 * through an Android Parcel. writeToParcel emits content, title, status, source, count and summary
 * in that order, and the Parcel constructor, reached through CREATOR, reads them back in the same
 * order.
 */
package com.melnoro.mindmaster.view.app_view.show_file.aigc;

import android.os.Parcel;
import android.os.Parcelable;

public class GeneratedChatData implements Parcelable {
    public static int TYPE_NONE = 0;
    public static int TYPE_TEXT = 1;
    public static int TYPE_IMAGE = 2;
    /**
     * Has the same value 0 as TYPE_NONE, so a status or type of 0 matches both.
     */
    public static int TYPE_UNSPECIFIED = 0;

    public static int MODE_SINGLE = 1;

    public static int MODE_MULTI = 2;

    public static int ERROR_FAILED = -1;
    public static int ERROR_CANCELLED = -2;

    public String content;
    public String title;
    public int status;
    public String source;
    public int count;
    public String summary;
    /** The file id of a reply that failed while streaming (ChatAdapter.finishLastItem). */
    public String errorMessage;

    public GeneratedChatData() {
    }

    /**
     * Each read must mirror the write order exactly; swapping two lines would misalign every field
     * read after them.
     */
    public GeneratedChatData(Parcel in) {
        content = in.readString();
        title = in.readString();
        status = in.readInt();
        source = in.readString();
        count = in.readInt();
        summary = in.readString();
    }

    /**
     * Used by the Parcel framework to rebuild single instances and arrays.
     */
    public static final Creator<GeneratedChatData> CREATOR = new Creator<GeneratedChatData>() {
        @Override
        public GeneratedChatData createFromParcel(Parcel in) {
            return new GeneratedChatData(in);
        }

        @Override
        public GeneratedChatData[] newArray(int size) {
            return new GeneratedChatData[size];
        }
    };

    public String getContent() {
        return content;
    }

    public String getTitle() {
        return title;
    }

    public String getSummary() {
        return summary;
    }

    public int getCount() {
        return count;
    }

    public int getStatus() {
        return status;
    }

    @Override
    public int describeContents() {
        // Returns 0 since no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(content);
        parcel.writeString(title);
        parcel.writeInt(status);
        parcel.writeString(source);
        parcel.writeInt(count);
        parcel.writeString(summary);
    }
}
