/*
 * Describes a topic listing with name, tag, title, subtitle, author and counts, and turns its
 * textual timeText into epoch milliseconds and a display string. getDisplayTime relies on
 * getTimeMillis, which reads timeText as UTC and posts parse failures to the exception bus
 * channel.
 */
package app.mindmap.model;

import android.text.TextUtils;

import app.livedata.LiveDataBus;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class TopicSummary {

    public String name;
    public String tag;
    public int index;
    public int total;
    public String author;
    public String title;
    public String subtitle;
    public String timeText;
    public int count;

    public TopicSummary(){
    }

    public String getDisplayTime() {

        String result;

        // The result is formatted in the device's default time zone, so a UTC value shows as local
        // time. A failed parse yields 0 and so shows the epoch start, and empty timeText shows the
        // current time.
        long mTime = getTimeMillis();
        Date date = new Date(mTime);
        SimpleDateFormat jdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
        result = jdf.format(date);

        return result;
    }

    public String getTag(){
        return tag;
    }

    public int getIndex(){
        return index;
    }

    public int getCount(){
        return count;
    }

    public String getAuthor(){
        return author;
    }

    public int getTotal(){
        return total;
    }

    public String getTitle(){
        return title;
    }

    public long getTimeMillis() {
        long result;
        // Null or empty timeText counts as now, not as an error.
        if (TextUtils.isEmpty(timeText))
            return System.currentTimeMillis();
        // ISO timestamp ending in Z, parsed as UTC
        if (timeText.contains("Z")) {
            SimpleDateFormat sdf = new SimpleDateFormat(
                    "yyyy-MM-dd'T'HH:mm:ss.SSS Z",
                    Locale.getDefault()
            );
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
            try {
                // Every "Z" is rewritten to " UTC" to fill the pattern's zone field. Milliseconds
                // are required, so a value without the .SSS part fails and returns 0.
                result = sdf.parse(timeText.replace("Z", " UTC")).getTime();
            } catch (ParseException e) {
                // Failures are posted to the "bus_key_exception" channel and return 0 instead of
                // throwing, so callers cannot tell a bad value from the epoch.
                LiveDataBus.getInstance().getOrCreateChannel("bus_key_exception", Exception.class)
                        .post(e);
                e.printStackTrace();
                return 0;
            }
        }  else { // plain yyyy-MM-dd HH:mm:ss, also UTC
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
            try {
                result = sdf.parse(timeText).getTime();
            } catch (ParseException e) {
                LiveDataBus.getInstance().getOrCreateChannel("bus_key_exception", Exception.class)
                        .post(e);
                e.printStackTrace();
                return 0;
            }
        }
        return result;
    }

    public String getSubtitle(){
        return subtitle;
    }

    public String getName(){
        return name;
    }

}
