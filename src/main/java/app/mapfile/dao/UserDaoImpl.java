/*
 * Maps FileInfo, FileIdTag and FileIdPath objects onto rows of the SQLite table User through Room.
 * For full inserts and updates, 24 fields of FileInfo are bound in a fixed order to the 24 columns
 * of User, and reads copy them back the same way. FileIdTag and FileIdPath each rewrite one column
 * of the row matched by its user_id. The constructor builds one adapter per statement shape, and
 * each write method wraps a single adapter call in its own transaction. The read method binds an
 * id into a pooled query, copies the first matching row into a new FileInfo, then frees the cursor
 * and the query.
 */
package app.mapfile.dao;

import androidx.room.util.DBUtil;
import android.database.Cursor;

import app.download.FileInfo;
import androidx.sqlite.db.SupportSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;

import java.util.Collections;
import java.util.List;

/**
 * Each public method opens and closes its own transaction or cursor, so no call order between
 * methods is required.
 */
public final class UserDaoImpl implements DownloadRecordDao {
    /**
     * Shared by every adapter and method; all transactions and queries run against this instance.
     */
    public final RoomDatabase __db;
    /**
     * Inserts a whole FileInfo. Placeholder n of its SQL takes the value bound at index n in bind,
     * so the column list and the bind order must change together.
     */
    public final EntityInsertionAdapter<FileInfo> __insertionAdapterOfUser;
    /**
     * Rewrites all 24 columns of the row whose user_id equals FileInfo.type; the 25th placeholder
     * is the WHERE key.
     */
    public final EntityDeletionOrUpdateAdapter<FileInfo> __updateAdapterOfUser;
    /**
     * Writes only user_check_in, plus user_id set to its current value, from a FileIdTag.
     */
    public final EntityDeletionOrUpdateAdapter<FileIdTag> __updateAdapterOfUserUserCheckIn_1;
    /**
     * Writes only user_avatar_url, plus user_id set to its current value, from a FileIdPath.
     */
    public final EntityDeletionOrUpdateAdapter<FileIdPath> __updateAdapterOfUserUserAvatarUrl;

    /**
     * All four adapters share the given RoomDatabase, and each method below runs its single adapter call on
     * that same instance.
     */
    public UserDaoImpl(final RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfUser = new EntityInsertionAdapter<FileInfo>(__db) {
            @Override
            public String createQuery() {
                // INSERT OR REPLACE makes SQLite delete any existing row that clashes with a
                // unique or primary-key constraint and store the new one, so inserting the same
                // key twice overwrites instead of failing.
                return "INSERT OR REPLACE INTO `User` (`user_id`,`user_name`,`nick_name`,`user_token`,`user_avatar`,`user_avatar_url`,`user_reg_time`,`user_max_storage`,`user_used_storage`,`user_activation`,`user_email`,`user_mobile`,`user_qq_token`,`user_wechat`,`user_weibo`,`user_facebook`,`user_twitter`,`user_buy_deadtime`,`user_lang`,`user_country`,`user_region`,`user_sex`,`user_birthday`,`user_check_in`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(final SupportSQLiteStatement stmt, final FileInfo value) {
                // Index 1 is user_id, fed from type; bindLong has no null case, so an id of 0 is
                // stored as 0, not NULL.
                stmt.bindLong(1, value.type);
                // Each String is bound as SQL NULL when absent, because the Android SQLite
                // bindString rejects a null argument.
                if (value.parentId == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.parentId);
                }
                if (value.localPath == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.localPath);
                }
                if (value.displayName == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.displayName);
                }
                if (value.etag == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.etag);
                }
                if (value.title == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.title);
                }
                // Positions 7 to 10 are bound without a null check: deleteFlag to user_reg_time,
                // createTime to user_max_storage, updateTime to user_used_storage, modifyFlag to
                // user_activation.
                stmt.bindLong(7, value.deleteFlag);
                stmt.bindLong(8, value.createTime);
                stmt.bindLong(9, value.updateTime);
                stmt.bindLong(10, value.modifyFlag);
                if (value.previewUrl == null) {
                    stmt.bindNull(11);
                } else {
                    stmt.bindString(11, value.previewUrl);
                }
                if (value.shareLink == null) {
                    stmt.bindNull(12);
                } else {
                    stmt.bindString(12, value.shareLink);
                }
                if (value.parentPath == null) {
                    stmt.bindNull(13);
                } else {
                    stmt.bindString(13, value.parentPath);
                }
                if (value.cloudPath == null) {
                    stmt.bindNull(14);
                } else {
                    stmt.bindString(14, value.cloudPath);
                }
                if (value.openedAt == null) {
                    stmt.bindNull(15);
                } else {
                    stmt.bindString(15, value.openedAt);
                }
                if (value.coverUrl == null) {
                    stmt.bindNull(16);
                } else {
                    stmt.bindString(16, value.coverUrl);
                }
                if (value.mimeType == null) {
                    stmt.bindNull(17);
                } else {
                    stmt.bindString(17, value.mimeType);
                }
                // level goes to user_buy_deadtime at position 18, between the string groups;
                // getDownloadRecord reads it back with getInt.
                stmt.bindLong(18, value.level);
                if (value.nameKey == null) {
                    stmt.bindNull(19);
                } else {
                    stmt.bindString(19, value.nameKey);
                }
                if (value.remark == null) {
                    stmt.bindNull(20);
                } else {
                    stmt.bindString(20, value.remark);
                }
                if (value.secret == null) {
                    stmt.bindNull(21);
                } else {
                    stmt.bindString(21, value.secret);
                }
                if (value.extra == null) {
                    stmt.bindNull(22);
                } else {
                    stmt.bindString(22, value.extra);
                }
                if (value.token == null) {
                    stmt.bindNull(23);
                } else {
                    stmt.bindString(23, value.token);
                }
                if (value.hash == null) {
                    stmt.bindNull(24);
                } else {
                    // Position 24, user_check_in, is also the column that FileIdTag.tag writes
                    // through the check-in adapter, so either path can change what hash reads back
                    // as.
                    stmt.bindString(24, value.hash);
                }
            }
        };
        this.__updateAdapterOfUser = new EntityDeletionOrUpdateAdapter<FileInfo>(__db) {
            @Override
            public String createQuery() {
                // With UPDATE OR ABORT, a constraint violation makes SQLite undo this statement
                // and raise an error, so the surrounding transaction ends without success. A
                // FileInfo whose type matches no row changes nothing and raises no error.
                return "UPDATE OR ABORT `User` SET `user_id` = ?,`user_name` = ?,`nick_name` = ?,`user_token` = ?,`user_avatar` = ?,`user_avatar_url` = ?,`user_reg_time` = ?,`user_max_storage` = ?,`user_used_storage` = ?,`user_activation` = ?,`user_email` = ?,`user_mobile` = ?,`user_qq_token` = ?,`user_wechat` = ?,`user_weibo` = ?,`user_facebook` = ?,`user_twitter` = ?,`user_buy_deadtime` = ?,`user_lang` = ?,`user_country` = ?,`user_region` = ?,`user_sex` = ?,`user_birthday` = ?,`user_check_in` = ? WHERE `user_id` = ?";
            }

            @Override
            public void bind(final SupportSQLiteStatement stmt, final FileInfo value) {
                // Positions 1 to 24 repeat the insert binding exactly; only position 25 is new.
                stmt.bindLong(1, value.type);
                if (value.parentId == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.parentId);
                }
                if (value.localPath == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.localPath);
                }
                if (value.displayName == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.displayName);
                }
                if (value.etag == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.etag);
                }
                if (value.title == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.title);
                }
                stmt.bindLong(7, value.deleteFlag);
                stmt.bindLong(8, value.createTime);
                stmt.bindLong(9, value.updateTime);
                stmt.bindLong(10, value.modifyFlag);
                if (value.previewUrl == null) {
                    stmt.bindNull(11);
                } else {
                    stmt.bindString(11, value.previewUrl);
                }
                if (value.shareLink == null) {
                    stmt.bindNull(12);
                } else {
                    stmt.bindString(12, value.shareLink);
                }
                if (value.parentPath == null) {
                    stmt.bindNull(13);
                } else {
                    stmt.bindString(13, value.parentPath);
                }
                if (value.cloudPath == null) {
                    stmt.bindNull(14);
                } else {
                    stmt.bindString(14, value.cloudPath);
                }
                if (value.openedAt == null) {
                    stmt.bindNull(15);
                } else {
                    stmt.bindString(15, value.openedAt);
                }
                if (value.coverUrl == null) {
                    stmt.bindNull(16);
                } else {
                    stmt.bindString(16, value.coverUrl);
                }
                if (value.mimeType == null) {
                    stmt.bindNull(17);
                } else {
                    stmt.bindString(17, value.mimeType);
                }
                stmt.bindLong(18, value.level);
                if (value.nameKey == null) {
                    stmt.bindNull(19);
                } else {
                    stmt.bindString(19, value.nameKey);
                }
                if (value.remark == null) {
                    stmt.bindNull(20);
                } else {
                    stmt.bindString(20, value.remark);
                }
                if (value.secret == null) {
                    stmt.bindNull(21);
                } else {
                    stmt.bindString(21, value.secret);
                }
                if (value.extra == null) {
                    stmt.bindNull(22);
                } else {
                    stmt.bindString(22, value.extra);
                }
                if (value.token == null) {
                    stmt.bindNull(23);
                } else {
                    stmt.bindString(23, value.token);
                }
                if (value.hash == null) {
                    stmt.bindNull(24);
                } else {
                    stmt.bindString(24, value.hash);
                }
                // The WHERE key is the same type value written into user_id at position 1, so this
                // update never moves a row to another id. Example: type 7 gives SET user_id = 7, …
                // WHERE user_id = 7.
                stmt.bindLong(25, value.type);
            }
        };
        this.__updateAdapterOfUserUserCheckIn_1 = new EntityDeletionOrUpdateAdapter<FileIdTag>(__db) {
            @Override
            public String createQuery() {
                // Only these two columns change; every other column of the matched row keeps its
                // value.
                return "UPDATE OR ABORT `User` SET `user_id` = ?,`user_check_in` = ? WHERE `user_id` = ?";
            }

            @Override
            public void bind(final SupportSQLiteStatement stmt, final FileIdTag value) {
                // fileId fills both the SET user_id and the WHERE placeholders, so the key stays
                // unchanged and only user_check_in takes a new value.
                stmt.bindLong(1, value.fileId);
                if (value.tag == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.tag);
                }
                stmt.bindLong(3, value.fileId);
            }
        };
        this.__updateAdapterOfUserUserAvatarUrl = new EntityDeletionOrUpdateAdapter<FileIdPath>(__db) {
            @Override
            public String createQuery() {
                // Writes the label of a FileIdPath into user_avatar_url, the column
                // getDownloadRecord copies into FileInfo.title.
                return "UPDATE OR ABORT `User` SET `user_id` = ?,`user_avatar_url` = ? WHERE `user_id` = ?";
            }

            @Override
            public void bind(final SupportSQLiteStatement stmt, final FileIdPath value) {
                // As with the check-in adapter, fileId is bound at positions 1 and 3, so the row
                // keeps its id.
                stmt.bindLong(1, value.fileId);
                if (value.label == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.label);
                }
                stmt.bindLong(3, value.fileId);
            }
        };
    }

    @Override
    public void insertDownloadRecords(final FileInfo... users) {
        // Room raises an error here if this blocking call is made inside a coroutine-based
        // transaction; the check runs before beginTransaction.
        this.__db.assertNotSuspendingTransaction();
        this.__db.beginTransaction();
        try {
            // All rows go through one statement inside one transaction. If the second of three
            // FileInfo objects fails, the exception skips setTransactionSuccessful and
            // endTransaction rolls back the first one too. An empty array inserts nothing and
            // commits an empty transaction.
            this.__insertionAdapterOfUser.insert(users);
            this.__db.setTransactionSuccessful();
        } finally {
            // Runs on success and failure alike and commits only when the transaction was marked
            // successful, so it is never left open.
            this.__db.endTransaction();
        }
    }

    /**
     * Runs the user_avatar_url update for one FileIdPath: the row whose user_id equals fileId gets
     * label in that column, or NULL when label is null, and no row is added when none matches.
     */
    @Override
    public void insertDownloadRecord(final FileIdPath user) {
        this.__db.assertNotSuspendingTransaction();
        this.__db.beginTransaction();
        try {
            // handle returns the affected-row count, which is dropped here, so callers cannot tell
            // whether any row matched.
            this.__updateAdapterOfUserUserAvatarUrl.handle(user);
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }
    }

    /**
     * Runs the user_check_in update for one FileIdTag: the row whose user_id equals fileId gets
     * tag in that column, or NULL when tag is null; the row itself stays in the table.
     */
    @Override
    public void deleteDownloadRecord(final FileIdTag user) {
        this.__db.assertNotSuspendingTransaction();
        this.__db.beginTransaction();
        try {
            // A constraint error thrown by this update skips setTransactionSuccessful, so
            // endTransaction rolls it back.
            this.__updateAdapterOfUserUserCheckIn_1.handle(user);
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }
    }

    /**
     * Rewrites every column of each existing row keyed by FileInfo.type, all in one transaction;
     * objects whose key has no row are passed over without error while the others still commit.
     */
    @Override
    public void updateDownloadRecords(final FileInfo... users) {
        this.__db.assertNotSuspendingTransaction();
        this.__db.beginTransaction();
        try {
            // handleMultiple executes the update once per element and sums the affected-row
            // counts, which are discarded here.
            this.__updateAdapterOfUser.handleMultiple(users);
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }
    }

    /**
     * Returns the first row matching userId as a new FileInfo, or null when no row matches. Column
     * reads mirror the insert binding, from user_id into type through user_check_in into hash.
     */
    @Override
    public FileInfo getDownloadRecord(final int userId) {
        // acquire takes a pooled query sized for one argument; it must be released after use,
        // which the finally block below does.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM User WHERE user_id LIKE ?", 1);
        int _argIndex = 1;
        // The int id is widened to a long for binding at the query's single placeholder.
        _statement.bindLong(_argIndex, userId);
        this.__db.assertNotSuspendingTransaction();
        FileInfo _result = null;
        // false means the cursor is not copied into memory first; null means no cancellation
        // signal, so the query cannot be cancelled from outside.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // Each index is looked up by name and throws when the column is absent, so a renamed
            // column fails here instead of filling wrong fields.
            final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
            final int _cursorIndexOfUserName = CursorUtil.getColumnIndexOrThrow(_cursor, "user_name");
            final int _cursorIndexOfNickName = CursorUtil.getColumnIndexOrThrow(_cursor, "nick_name");
            final int _cursorIndexOfUserToken = CursorUtil.getColumnIndexOrThrow(_cursor, "user_token");
            final int _cursorIndexOfUserAvatar = CursorUtil.getColumnIndexOrThrow(_cursor, "user_avatar");
            final int _cursorIndexOfUserAvatarUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "user_avatar_url");
            final int _cursorIndexOfUserRegTime = CursorUtil.getColumnIndexOrThrow(_cursor, "user_reg_time");
            final int _cursorIndexOfUserMaxStorage = CursorUtil.getColumnIndexOrThrow(_cursor, "user_max_storage");
            final int _cursorIndexOfUserUsedStorage = CursorUtil.getColumnIndexOrThrow(_cursor, "user_used_storage");
            final int _cursorIndexOfUserActivation = CursorUtil.getColumnIndexOrThrow(_cursor, "user_activation");
            final int _cursorIndexOfUserEmail = CursorUtil.getColumnIndexOrThrow(_cursor, "user_email");
            final int _cursorIndexOfUserMobile = CursorUtil.getColumnIndexOrThrow(_cursor, "user_mobile");
            final int _cursorIndexOfUserQqToken = CursorUtil.getColumnIndexOrThrow(_cursor, "user_qq_token");
            final int _cursorIndexOfUserWechat = CursorUtil.getColumnIndexOrThrow(_cursor, "user_wechat");
            final int _cursorIndexOfUserWeibo = CursorUtil.getColumnIndexOrThrow(_cursor, "user_weibo");
            final int _cursorIndexOfUserFacebook = CursorUtil.getColumnIndexOrThrow(_cursor, "user_facebook");
            final int _cursorIndexOfUserTwitter = CursorUtil.getColumnIndexOrThrow(_cursor, "user_twitter");
            final int _cursorIndexOfUserBuyDeadtime = CursorUtil.getColumnIndexOrThrow(_cursor, "user_buy_deadtime");
            final int _cursorIndexOfUserLang = CursorUtil.getColumnIndexOrThrow(_cursor, "user_lang");
            final int _cursorIndexOfUserCountry = CursorUtil.getColumnIndexOrThrow(_cursor, "user_country");
            final int _cursorIndexOfUserRegion = CursorUtil.getColumnIndexOrThrow(_cursor, "user_region");
            final int _cursorIndexOfUserSex = CursorUtil.getColumnIndexOrThrow(_cursor, "user_sex");
            final int _cursorIndexOfUserBirthday = CursorUtil.getColumnIndexOrThrow(_cursor, "user_birthday");
            final int _cursorIndexOfUserCheckIn = CursorUtil.getColumnIndexOrThrow(_cursor, "user_check_in");
            // Only the first row is read; an empty result leaves _result null, and any further
            // matching rows are ignored.
            if (_cursor.moveToFirst()) {
                _result = new FileInfo();
                // Integer columns are read without a NULL check, while each String column is
                // tested with isNull first so SQL NULL comes back as Java null.
                _result.type = _cursor.getInt(_cursorIndexOfUserId);
                if (_cursor.isNull(_cursorIndexOfUserName)) {
                    _result.parentId = null;
                } else {
                    _result.parentId = _cursor.getString(_cursorIndexOfUserName);
                }
                if (_cursor.isNull(_cursorIndexOfNickName)) {
                    _result.localPath = null;
                } else {
                    _result.localPath = _cursor.getString(_cursorIndexOfNickName);
                }
                if (_cursor.isNull(_cursorIndexOfUserToken)) {
                    _result.displayName = null;
                } else {
                    _result.displayName = _cursor.getString(_cursorIndexOfUserToken);
                }
                if (_cursor.isNull(_cursorIndexOfUserAvatar)) {
                    _result.etag = null;
                } else {
                    _result.etag = _cursor.getString(_cursorIndexOfUserAvatar);
                }
                if (_cursor.isNull(_cursorIndexOfUserAvatarUrl)) {
                    _result.title = null;
                } else {
                    _result.title = _cursor.getString(_cursorIndexOfUserAvatarUrl);
                }
                // deleteFlag and modifyFlag are read with getInt, createTime and updateTime with
                // getLong, matching the order of positions 7 to 10 in the insert.
                _result.deleteFlag = _cursor.getInt(_cursorIndexOfUserRegTime);
                _result.createTime = _cursor.getLong(_cursorIndexOfUserMaxStorage);
                _result.updateTime = _cursor.getLong(_cursorIndexOfUserUsedStorage);
                _result.modifyFlag = _cursor.getInt(_cursorIndexOfUserActivation);
                if (_cursor.isNull(_cursorIndexOfUserEmail)) {
                    _result.previewUrl = null;
                } else {
                    _result.previewUrl = _cursor.getString(_cursorIndexOfUserEmail);
                }
                if (_cursor.isNull(_cursorIndexOfUserMobile)) {
                    _result.shareLink = null;
                } else {
                    _result.shareLink = _cursor.getString(_cursorIndexOfUserMobile);
                }
                if (_cursor.isNull(_cursorIndexOfUserQqToken)) {
                    _result.parentPath = null;
                } else {
                    _result.parentPath = _cursor.getString(_cursorIndexOfUserQqToken);
                }
                if (_cursor.isNull(_cursorIndexOfUserWechat)) {
                    _result.cloudPath = null;
                } else {
                    _result.cloudPath = _cursor.getString(_cursorIndexOfUserWechat);
                }
                if (_cursor.isNull(_cursorIndexOfUserWeibo)) {
                    _result.openedAt = null;
                } else {
                    _result.openedAt = _cursor.getString(_cursorIndexOfUserWeibo);
                }
                if (_cursor.isNull(_cursorIndexOfUserFacebook)) {
                    _result.coverUrl = null;
                } else {
                    _result.coverUrl = _cursor.getString(_cursorIndexOfUserFacebook);
                }
                if (_cursor.isNull(_cursorIndexOfUserTwitter)) {
                    _result.mimeType = null;
                } else {
                    _result.mimeType = _cursor.getString(_cursorIndexOfUserTwitter);
                }
                // level is read from user_buy_deadtime, position 18 in the insert binding.
                _result.level = _cursor.getInt(_cursorIndexOfUserBuyDeadtime);
                if (_cursor.isNull(_cursorIndexOfUserLang)) {
                    _result.nameKey = null;
                } else {
                    _result.nameKey = _cursor.getString(_cursorIndexOfUserLang);
                }
                if (_cursor.isNull(_cursorIndexOfUserCountry)) {
                    _result.remark = null;
                } else {
                    _result.remark = _cursor.getString(_cursorIndexOfUserCountry);
                }
                if (_cursor.isNull(_cursorIndexOfUserRegion)) {
                    _result.secret = null;
                } else {
                    _result.secret = _cursor.getString(_cursorIndexOfUserRegion);
                }
                if (_cursor.isNull(_cursorIndexOfUserSex)) {
                    _result.extra = null;
                } else {
                    _result.extra = _cursor.getString(_cursorIndexOfUserSex);
                }
                if (_cursor.isNull(_cursorIndexOfUserBirthday)) {
                    _result.token = null;
                } else {
                    _result.token = _cursor.getString(_cursorIndexOfUserBirthday);
                }
                // hash comes from user_check_in, the column that deleteDownloadRecord also writes.
                if (_cursor.isNull(_cursorIndexOfUserCheckIn)) {
                    _result.hash = null;
                } else {
                    _result.hash = _cursor.getString(_cursorIndexOfUserCheckIn);
                }
            }
        } finally {
            // Runs even when a column lookup throws, so the cursor is closed and the pooled query
            // is returned in every case.
            _cursor.close();
            _statement.release();
        }
        return _result;
    }

    /**
     * An empty list tells Room that no TypeConverter classes are needed, since every mapped field
     * is bound and read as a plain integer or string.
     */
    public static List<Class<?>> getRequiredConverters() {
        return Collections.<Class<?>>emptyList();
    }
}
