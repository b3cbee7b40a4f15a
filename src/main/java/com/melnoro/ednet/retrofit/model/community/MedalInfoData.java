/*
 * Holds a title, image URL, type and creation time string, with getters.
 */
package com.melnoro.ednet.retrofit.model.community;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class MedalInfoData implements Serializable {
    public String created_at;
    public String title;
    public String image_url;
    public int type;


    /**
     * Parses created_at as "yyyy-MM-dd HH:mm:ss" in the default locale and time zone with a fresh
     * formatter on each call, returning epoch milliseconds. Text that does not match the pattern
     * is logged and yields 0.
     */
    public long getCreated_at() {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        long tm = 0;

        try {
            Date date = simpleDateFormat.parse(created_at);
            if (date != null) {
                tm = date.getTime();
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return tm;
    }

    public String getImage_url() {
        return image_url;
    }

    public String getTitle() {
        return title;
    }

    public int getType() {
        return type;
    }
}
