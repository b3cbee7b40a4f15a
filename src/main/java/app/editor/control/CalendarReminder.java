/*
 * Turns a user-picked date and time into an alerting calendar event through the Android calendar
 * content provider. pickReminderDate opens a date picker and passes that day's midnight in
 * milliseconds to addReminder. pickReminderTime then adds the picked hour and minute and calls
 * addQuickReminder, which becomes a ten-minute event through insertEventWithAlarm. Before
 * inserting, getOrCreateCalendarId reads an existing calendar and creates a local one only when
 * the provider returns none. The last picked date and time are kept in preferences and preset the
 * dialogs next time.
 */
package app.editor.control;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.provider.CalendarContract;
import android.text.TextUtils;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.melnoro.edbean.R;

import app.common.ToastUtils;
import app.util.TextUtil;
import app.util.AppLogger;
import app.util.PrefsUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * 将提醒事项加入到日历。
 */
public class CalendarReminder {

    /**
     * startTime should be a day's midnight in milliseconds, because pickReminderTime adds the
     * picked hours and minutes on top of it.
     */
    public static void addReminder(Context context, String tag, long startTime) {
        CalendarReminder.pickReminderTime(context, tag, startTime);
    }

    /**
     * 基础设施：快速添加日历逻辑
     *
     * @param context          上下文
     * @param title            提醒标题
     * @param eventTime        提醒时间
     */
    public static boolean addQuickReminder(Context context, String title, long eventTime) {
        // True only when both the event row and its reminder row were inserted.
        return addTenMinuteReminder(context, title, eventTime);
    }

    /**
     * 创建一个新日历，成功返回id，失败 -1
     */
    public static long createLocalCalendar(Context context) {
        // The new calendar records the device's default zone at the moment of creation.
        TimeZone timeZone = TimeZone.getDefault();
        ContentValues contentValues = new ContentValues();
        contentValues.put(CalendarContract.Calendars.NAME, "MindMaster");
        contentValues.put(CalendarContract.Calendars.ACCOUNT_NAME, "BOOHEE@boohee.com");
        contentValues.put(CalendarContract.Calendars.ACCOUNT_TYPE, "com.android.boohee");
        contentValues.put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, "日历提醒账户");
        contentValues.put(CalendarContract.Calendars.VISIBLE, 1);
        contentValues.put(CalendarContract.Calendars.CALENDAR_COLOR, Color.BLUE);
        contentValues.put(CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL, CalendarContract.Calendars.CAL_ACCESS_OWNER);
        contentValues.put(CalendarContract.Calendars.SYNC_EVENTS, 1);
        contentValues.put(CalendarContract.Calendars.CALENDAR_TIME_ZONE, timeZone.getID());
        contentValues.put(CalendarContract.Calendars.OWNER_ACCOUNT, "BOOHEE@boohee.com");
        contentValues.put(CalendarContract.Calendars.CAN_ORGANIZER_RESPOND, 0);

        // 以同步适配器身份插入，才能为该账户创建日历
        Uri calendarUri = Uri.parse(CalendarContract.Calendars.CONTENT_URI.toString())
                .buildUpon()
                .appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true")
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_NAME, "BOOHEE@boohee.com")
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_TYPE, "com.android.boohee")
                .build();

        // insert returns the new row's Uri and parseId reads its trailing numeric id, so the
        // result is the calendar's _ID, or -1 when the provider returns no Uri.
        Uri uri = context.getContentResolver().insert(calendarUri, contentValues);
        return uri == null ? -1 : ContentUris.parseId(uri);
    }

    /**
     * 选择提醒时间
     *
     * @param context 上下文
     * @param tag     提醒事项内容
     * @param timeInt 提醒日期的起始时间
     */
    public static void pickReminderTime(Context context, String tag, long timeInt) {
        // Stored as "hour:minute" by the listener below; when it is missing or splits into fewer
        // than two parts, the dialog opens at 09:00.
        String timeTxt = (String) PrefsUtils.getOtherValue(context, "time_with_calendar", "");
        int hour = 9;
        int minute = 0;
        if (!TextUtils.isEmpty(timeTxt)) {
            String[] timeInts = timeTxt.split(":");
            if (timeInts.length >= 2) {
                hour = TextUtil.parseIntSafe(timeInts[0]);
                minute = TextUtil.parseIntSafe(timeInts[1]);
            }
        }
        // The final true argument opens the picker in 24-hour mode.
        TimePickerDialog pickerDialog = new TimePickerDialog(context, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                // Example: picking 14:30 gives timeInt + 14×3,600,000 + 30×60,000 = timeInt +
                // 52,200,000 ms; the 1000L literal keeps each product in long arithmetic.
                long millis = timeInt + hourOfDay * 60 * 60 * 1000L;
                millis = millis + minute * 60 * 1000L;
                if (CalendarReminder.addQuickReminder(context, tag, millis)) {
                    ToastUtils.show(context, context.getString(R.string.tip_add_calendar_success), false);
                    // On success a stored counter drops by one and is floored at zero, so repeated
                    // successes leave it at 0.
                    int callTimes = (int) PrefsUtils.getDefaultValue(context, "calendar_remind_limit", 0);
                    callTimes = Math.max(0, callTimes - 1);
                    PrefsUtils.putDefaultValue(context, "calendar_remind_limit", callTimes);
                }
                // Saved even when the insert fails, so the next dialog opens at the same time.
                PrefsUtils.putOtherValue(context, "time_with_calendar", hourOfDay + ":" + minute);
            }
        }, hour, minute, true);
        pickerDialog.show();
    }

    /**
     * 选择日期
     * @param context 上下文
     * @param tag 事项
     */
    public static void pickReminderDate(Context context, String tag) {
        // Defaults to today; the same Calendar object is reused in the listener, which overwrites
        // its date and sets hour, minute and second to zero.
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int date = calendar.get(Calendar.DAY_OF_MONTH);
        String timeTxt = (String) PrefsUtils.getOtherValue(context, "date_with_calendar", "");

        if (!TextUtils.isEmpty(timeTxt)) {
            // Stored as "year-month-day" with the zero-based month the DatePicker reports, so
            // January is written and read back as 0 and needs no conversion.
            String[] timeInts = timeTxt.split("-");
            if (timeInts.length >= 3) {
                year = TextUtil.parseIntSafe(timeInts[0]);
                month = TextUtil.parseIntSafe(timeInts[1]);
                date = TextUtil.parseIntSafe(timeInts[2]);
            }
        }
        DatePickerDialog datePickerDialog = new DatePickerDialog(context,
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int y, int m, int d) {
                        calendar.set(y, m, d, 0, 0, 0);
                        Date date = calendar.getTime();
                        PrefsUtils.putOtherValue(context, "date_with_calendar", y + "-" + m + "-" + d);
                        // The time picker opens right after the date is chosen, so the user sees
                        // the two dialogs one after the other.
                        CalendarReminder.addReminder(context, tag, date.getTime());
                    }
                }, year, month, date);
        datePickerDialog.show();
    }

    /**
     * 添加时长10分钟、开始时提醒的日历事件
     *
     * @param context   上下文{@link Context }
     */
    public static boolean addTenMinuteReminder(Context context, String tag, long pickTime) {
        // The end is 600,000 ms (ten minutes) after the start, and a reminder offset of 0 fires
        // the alert exactly at the start.
        return CalendarReminder.insertEventWithAlarm(context, tag, null, pickTime, pickTime + 1000 * 60 * 10, 0);
    }

    /**
     * 添加提醒
     *
     * @param context            上下文
     * @param title              标题
     * @param description        描述
     * @param startTime          提醒开始时间
     * @param endTime            提醒结束时间
     * @param remindBeforeTime   提前多少分钟做提醒
     * @return 是否添加成功
     */
    public static boolean insertEventWithAlarm(Context context,
                                        String title, String description,
                                        long startTime, long endTime,
                                        int remindBeforeTime) {
        // A null context returns false before any provider access.
        if (context == null) {
            return false;
        }
        // -1 means no calendar could be found or created, so no event is inserted.
        int calId = CalendarReminder.getOrCreateCalendarId(context);
        if (calId < 0) {
            return false;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(startTime);
        // Only writes a log line; neither value is used afterwards.
        AppLogger.logWarn(calendar.getTime().getTime() + " 对比 " + startTime);
        // 添加数据
        ContentValues values = new ContentValues();
        values.put(CalendarContract.Events.TITLE, title);
        // The description column is left out when it is null or empty, as it always is for
        // addTenMinuteReminder.
        if (!TextUtils.isEmpty(description)) {
            values.put(CalendarContract.Events.DESCRIPTION, description);
        }
        values.put(CalendarContract.Events.CALENDAR_ID, calId); // 日历ID
        values.put(CalendarContract.Events.DTSTART, startTime);
        values.put(CalendarContract.Events.DTEND, endTime);
        values.put(CalendarContract.Events.HAS_ALARM, 1);
        values.put(CalendarContract.Events.EVENT_TIMEZONE, "Asia/Shanghai");
        // The returned Uri carries the new event's id, which the reminder row below refers to.
        Uri uri = context.getContentResolver().insert(Uri.parse("content://com.android.calendar/events"), values);
        if (uri == null) {
            return false;
        }
        ContentValues alarmValues = new ContentValues();
        alarmValues.put(CalendarContract.Reminders.EVENT_ID, ContentUris.parseId(uri));
        // MINUTES is how long before DTSTART the alert fires; 0 alerts at the start itself.
        alarmValues.put(CalendarContract.Reminders.MINUTES, remindBeforeTime);
        alarmValues.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
        Uri alarmUri = context.getContentResolver().insert(Uri.parse("content://com.android.calendar/reminders"),
                alarmValues);
        // If this second insert fails, false is returned but the event row inserted above remains.
        return alarmUri != null;
    }

    /**
     * 获取日历ID，如果本地不存在则创建一个
     * @param context 上下文
     * @return id
     */
    public static int getOrCreateCalendarId(Context context) {
        int id = CalendarReminder.queryCalendarId(context);
        if (id >= 0) {
            return id;
        }
        long calId = CalendarReminder.createLocalCalendar(context);
        // After creation the id is read again with queryCalendarId rather than taken from the
        // insert result, so the caller gets whichever calendar that query returns first.
        return calId < 0 ? -1 : CalendarReminder.queryCalendarId(context);
    }

    /**
     * 查询本地是否有相应的日历。
     *
     * @param context 上下文
     * @return id
     */
    public static int queryCalendarId(Context context) {
        // No projection or selection is given, so any calendar on the device matches, not only the
        // one from createLocalCalendar.
        Cursor calendarCursor = context.getContentResolver().query(
                Uri.parse("content://com.android.calendar/calendars"),
                null,
                null,
                null,
                null);
        if (calendarCursor == null) {
            return -1;
        }
        try {
            // Only the first row's _ID is used; an empty result gives -1, which makes
            // getOrCreateCalendarId create a calendar.
            if (calendarCursor.getCount() > 0) {
                calendarCursor.moveToFirst();
                return calendarCursor.getInt(calendarCursor.getColumnIndex(CalendarContract.Calendars._ID));
            }
            return -1;
        } finally {
            // The cursor is closed on both the found and the not-found path.
            calendarCursor.close();
        }
    }
}
