/*
 * Stores three pieces of app state in one SharedPreferences file and exposes them through a
 * ContentProvider, so callers can read and write them by URI: the started flag, the end state and
 * the paused time. onCreate must run first. It registers the three URI paths under a
 * package-derived authority and sets up the static preferences and editor that insert and query
 * use. insert writes the value for the matched path and commits it. query returns that value as a
 * one-row, one-column MatrixCursor. delete, update and getType do nothing.
 */
package com.melnoro.mindmaster.view.app_view.wondershare.point;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.SharedPreferences;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import app.core.main.module.login.session.state.PointAppStateKey;

/**
 * 通过ContentProvider共享App的启动、结束状态及暂停时间
 */
public class PointDataContentProvider extends ContentProvider {
    /**
     * These are static, so every instance of this provider shares the preferences and editor
     * assigned in onCreate.
     */
    public static SharedPreferences preferences;
    public static SharedPreferences.Editor editor;
    /**
     * Match codes 1, 2 and 3 stand for the started flag, the end state and the paused time; any
     * other URI yields NO_MATCH, which is -1.
     */
    public static UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    public ContentResolver contentResolver;

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Null values writes nothing and returns the URI unchanged.
        if (values == null) {
            return uri;
        }
        switch (uriMatcher.match(uri)) {
            case 1:
                // Precondition: values must hold the key named for the matched path, because the
                // Boolean or Long result is unboxed here.
                boolean appStarted = values.getAsBoolean("$app_started");
                editor.putBoolean("$app_started", appStarted);
                // Only a change to the started flag notifies observers of this URI; the end state
                // and paused time are stored without notification.
                this.contentResolver.notifyChange(uri, null);
                break;
            case 2:
                boolean appEndState = values.getAsBoolean("$app_end_state");
                editor.putBoolean("$app_end_state", appEndState);
                break;
            case 3:
                long appPausedTime = values.getAsLong("$app_paused_time");
                editor.putLong("$app_paused_time", appPausedTime);
                break;
        }
        // commit writes synchronously and runs even when no path matched, so an unknown URI is
        // returned unchanged with nothing stored.
        editor.commit();
        return uri;
    }

    @Override
    public boolean onCreate() {
        if (getContext() != null) {
            // For a package named com.example, this gives the authority
            // com.example.PointDataContentProvider.
            String authority = getContext().getPackageName() + ".PointDataContentProvider";
            uriMatcher.addURI(authority, PointAppStateKey.APP_STARTED.getKey(), 1);
            uriMatcher.addURI(authority, PointAppStateKey.APP_END_STATE.getKey(), 2);
            uriMatcher.addURI(authority, PointAppStateKey.APP_PAUSED_TIME.getKey(), 3);
            // Mode 0 is Context.MODE_PRIVATE.
            this.preferences = getContext().getSharedPreferences("com.melnoro.mindmaster_point_data", 0);
            this.editor = this.preferences.edit();
            this.editor.apply();
            this.contentResolver = getContext().getContentResolver();
        }
        return false;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursorReturn = null;
        switch (uriMatcher.match(uri)) {
            case 1:
                int appStarted;
                // An unset flag defaults to true and is reported as 1; the cursor carries booleans
                // as the integers 1 and 0.
                boolean asBoolean = this.preferences.getBoolean("$app_started", true);
                if (asBoolean) {
                    appStarted = 1;
                } else {
                    appStarted = 0;
                }
                cursorReturn = new MatrixCursor(new String[]{"$app_started"});
                ((MatrixCursor) cursorReturn).addRow(new Object[]{Integer.valueOf(appStarted)});
                break;
            case 2:
                int appEndState;
                boolean asBoolean2 = this.preferences.getBoolean("$app_end_state", true);
                if (asBoolean2) {
                    appEndState = 1;
                } else {
                    appEndState = 0;
                }
                cursorReturn = new MatrixCursor(new String[]{"$app_end_state"});
                ((MatrixCursor) cursorReturn).addRow(new Object[]{Integer.valueOf(appEndState)});
                break;
            case 3:
                // Paused time defaults to 0 if it has never been written.
                long appPausedTime = this.preferences.getLong("$app_paused_time", 0L);
                cursorReturn = new MatrixCursor(new String[]{"$app_paused_time"});
                ((MatrixCursor) cursorReturn).addRow(new Object[]{Long.valueOf(appPausedTime)});
                break;
        }
        // An unmatched URI returns null rather than an empty cursor.
        return cursorReturn;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
