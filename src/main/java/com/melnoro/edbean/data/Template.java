package com.melnoro.edbean.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A map template of the gallery (a Template element of the gallery info asset): its names, the
 * layout and theme it starts with, its dark theme, icon, description, and whether it opens as an
 * outline.
 */
public class Template implements Parcelable {

    public String nameU;
    public String name;
    public int layout;
    public int theme;
    public int darkTheme;
    public String icon;
    public String description;
    public int outline;

    public Template() {
    }

    protected Template(Parcel in) {
        nameU = in.readString();
        name = in.readString();
        layout = in.readInt();
        theme = in.readInt();
        darkTheme = in.readInt();
        icon = in.readString();
        description = in.readString();
        outline = in.readInt();
    }

    public static final Creator<Template> CREATOR = new Creator<Template>() {
        @Override
        public Template createFromParcel(Parcel in) {
            return new Template(in);
        }

        @Override
        public Template[] newArray(int size) {
            return new Template[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(nameU);
        dest.writeString(name);
        dest.writeInt(layout);
        dest.writeInt(theme);
        dest.writeInt(darkTheme);
        dest.writeString(icon);
        dest.writeString(description);
        dest.writeInt(outline);
    }


    public void setOutline(int outline) {
        this.outline = outline;
    }
}
