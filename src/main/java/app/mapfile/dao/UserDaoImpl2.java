/*
 * Stores FileInfo records in a Room-managed `User` table by pairing each FileInfo field with one
 * table column by position, so the write statements and the single-row read all share one
 * field-to-column order. The constructor builds four statement adapters against the given
 * RoomDatabase. Each write method wraps one adapter call in a transaction that commits only when
 * the adapter returns without throwing. Whole-record inserts replace conflicting rows,
 * whole-record updates match on user_id, and two narrow updates rewrite just user_check_in or
 * user_avatar_url of the rows with a given user_id. The read method rebuilds one FileInfo from the
 * first row with a given user_id, or returns null when none matches.
 */
package app.mapfile.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import app.download.FileInfo;

import java.util.Collections;
import java.util.List;

/**
 * Implements DownloadRecordDao over one RoomDatabase; every adapter is constructed against that
 * same database, and every method below runs against it.
 */
public final class UserDaoImpl2 implements DownloadRecordDao {
    /**
     * Database used for every transaction and query here, and the one passed to each adapter when
     * it is built.
     */
    public final RoomDatabase database;
    /**
     * Writes a full FileInfo as one `User` row; used only by insertDownloadRecords.
     */
    public final EntityInsertionAdapter<FileInfo> userInsertAdapter;
    /**
     * Sets only user_avatar_url, plus user_id to its own value, on rows whose user_id equals
     * FileIdPath.fileId; used by insertDownloadRecord.
     */
    public final EntityDeletionOrUpdateAdapter<FileIdPath> avatarUrlUpdateAdapter;
    /**
     * Sets only user_check_in, plus user_id to its own value, on rows whose user_id equals
     * FileIdTag.fileId; used by deleteDownloadRecord.
     */
    public final EntityDeletionOrUpdateAdapter<FileIdTag> checkInUpdateAdapter;
    /**
     * Rewrites all 24 columns of the row matched by FileInfo.type; used by updateDownloadRecords.
     */
    public final EntityDeletionOrUpdateAdapter<FileInfo> userUpdateAdapter;

    /**
     * Only builds the adapters; no SQL is executed here, and the adapters are used later by the
     * DAO methods.
     */
    public UserDaoImpl2(RoomDatabase db) {
        this.database = db;
        userInsertAdapter = new EntityInsertionAdapter<FileInfo>(db) {
            @Override
            public String createQuery() {
                // OR REPLACE makes a row that conflicts on a unique constraint get deleted and
                // written anew instead of failing. Inserting a second record under an existing
                // unique key therefore leaves one row holding the second record's values. The
                // column list fixes the order bind must follow.
                return "INSERT OR REPLACE INTO `User` (`user_id`,`user_name`,`nick_name`,`user_token`,`user_avatar`,`user_avatar_url`,`user_reg_time`,`user_max_storage`,`user_used_storage`,`user_activation`,`user_email`,`user_mobile`,`user_qq_token`,`user_wechat`,`user_weibo`,`user_facebook`,`user_twitter`,`user_buy_deadtime`,`user_lang`,`user_country`,`user_region`,`user_sex`,`user_birthday`,`user_check_in`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, FileInfo fileInfo) {
                // Bind positions are 1-based and follow the column list: type fills user_id,
                // parentId fills user_name, and so on until hash fills user_check_in.
                // getDownloadRecord reads the columns back into the same fields using this
                // pairing.
                statement.bindLong(1, fileInfo.type);
                String parentId = fileInfo.parentId;
                // A null string goes through bindNull so the column stores SQL NULL, which
                // getDownloadRecord turns back into a null field.
                if (parentId == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, parentId);
                }
                String localPath = fileInfo.localPath;
                if (localPath == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, localPath);
                }
                String displayName = fileInfo.displayName;
                if (displayName == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, displayName);
                }
                String etag = fileInfo.etag;
                if (etag == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, etag);
                }
                String title = fileInfo.title;
                if (title == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, title);
                }
                // Positions 7 to 10 are numeric and come from deleteFlag, createTime, updateTime
                // and modifyFlag, bound without any null check.
                statement.bindLong(7, fileInfo.deleteFlag);
                statement.bindLong(8, fileInfo.createTime);
                statement.bindLong(9, fileInfo.updateTime);
                statement.bindLong(10, fileInfo.modifyFlag);
                String previewUrl = fileInfo.previewUrl;
                if (previewUrl == null) {
                    statement.bindNull(11);
                } else {
                    statement.bindString(11, previewUrl);
                }
                String shareLink = fileInfo.shareLink;
                if (shareLink == null) {
                    statement.bindNull(12);
                } else {
                    statement.bindString(12, shareLink);
                }
                String parentPath = fileInfo.parentPath;
                if (parentPath == null) {
                    statement.bindNull(13);
                } else {
                    statement.bindString(13, parentPath);
                }
                String cloudPath = fileInfo.cloudPath;
                if (cloudPath == null) {
                    statement.bindNull(14);
                } else {
                    statement.bindString(14, cloudPath);
                }
                String openedAt = fileInfo.openedAt;
                if (openedAt == null) {
                    statement.bindNull(15);
                } else {
                    statement.bindString(15, openedAt);
                }
                String coverUrl = fileInfo.coverUrl;
                if (coverUrl == null) {
                    statement.bindNull(16);
                } else {
                    statement.bindString(16, coverUrl);
                }
                String mimeType = fileInfo.mimeType;
                if (mimeType == null) {
                    statement.bindNull(17);
                } else {
                    statement.bindString(17, mimeType);
                }
                // level is the only numeric value after position 10 and lands in
                // user_buy_deadtime.
                statement.bindLong(18, fileInfo.level);
                String nameKey = fileInfo.nameKey;
                if (nameKey == null) {
                    statement.bindNull(19);
                } else {
                    statement.bindString(19, nameKey);
                }
                String remark = fileInfo.remark;
                if (remark == null) {
                    statement.bindNull(20);
                } else {
                    statement.bindString(20, remark);
                }
                String secret = fileInfo.secret;
                if (secret == null) {
                    statement.bindNull(21);
                } else {
                    statement.bindString(21, secret);
                }
                String extra = fileInfo.extra;
                if (extra == null) {
                    statement.bindNull(22);
                } else {
                    statement.bindString(22, extra);
                }
                String token = fileInfo.token;
                if (token == null) {
                    statement.bindNull(23);
                } else {
                    statement.bindString(23, token);
                }
                // hash fills the last of the 24 placeholders. A column added to the statement
                // needs a matching bind here and in the update adapter, or every later position
                // shifts.
                String hash = fileInfo.hash;
                if (hash == null) {
                    statement.bindNull(24);
                } else {
                    statement.bindString(24, hash);
                }
            }
        };
        // Example: a FileInfo with type 7 binds 7 at position 1 and at position 25, so it updates
        // rows with user_id 7 and leaves their key at 7. If no row has user_id 7, nothing changes
        // and no error is raised.
        userUpdateAdapter = new EntityDeletionOrUpdateAdapter<FileInfo>(db) {
            @Override
            public String createQuery() {
                // OR ABORT makes a constraint failure stop this statement and throw. That
                // exception lets the transaction in updateDownloadRecords roll back. Parameter 25
                // is the WHERE key.
                return "UPDATE OR ABORT `User` SET `user_id` = ?,`user_name` = ?,`nick_name` = ?,`user_token` = ?,`user_avatar` = ?,`user_avatar_url` = ?,`user_reg_time` = ?,`user_max_storage` = ?,`user_used_storage` = ?,`user_activation` = ?,`user_email` = ?,`user_mobile` = ?,`user_qq_token` = ?,`user_wechat` = ?,`user_weibo` = ?,`user_facebook` = ?,`user_twitter` = ?,`user_buy_deadtime` = ?,`user_lang` = ?,`user_country` = ?,`user_region` = ?,`user_sex` = ?,`user_birthday` = ?,`user_check_in` = ? WHERE `user_id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, FileInfo fileInfo) {
                // Positions 1 to 24 repeat the insert adapter's pairing exactly; a change to one
                // bind body must be made in both.
                statement.bindLong(1, fileInfo.type);
                String parentId = fileInfo.parentId;
                if (parentId == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, parentId);
                }
                String localPath = fileInfo.localPath;
                if (localPath == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, localPath);
                }
                String displayName = fileInfo.displayName;
                if (displayName == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, displayName);
                }
                String etag = fileInfo.etag;
                if (etag == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, etag);
                }
                String title = fileInfo.title;
                if (title == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, title);
                }
                statement.bindLong(7, fileInfo.deleteFlag);
                statement.bindLong(8, fileInfo.createTime);
                statement.bindLong(9, fileInfo.updateTime);
                statement.bindLong(10, fileInfo.modifyFlag);
                String previewUrl = fileInfo.previewUrl;
                if (previewUrl == null) {
                    statement.bindNull(11);
                } else {
                    statement.bindString(11, previewUrl);
                }
                String shareLink = fileInfo.shareLink;
                if (shareLink == null) {
                    statement.bindNull(12);
                } else {
                    statement.bindString(12, shareLink);
                }
                String parentPath = fileInfo.parentPath;
                if (parentPath == null) {
                    statement.bindNull(13);
                } else {
                    statement.bindString(13, parentPath);
                }
                String cloudPath = fileInfo.cloudPath;
                if (cloudPath == null) {
                    statement.bindNull(14);
                } else {
                    statement.bindString(14, cloudPath);
                }
                String openedAt = fileInfo.openedAt;
                if (openedAt == null) {
                    statement.bindNull(15);
                } else {
                    statement.bindString(15, openedAt);
                }
                String coverUrl = fileInfo.coverUrl;
                if (coverUrl == null) {
                    statement.bindNull(16);
                } else {
                    statement.bindString(16, coverUrl);
                }
                String mimeType = fileInfo.mimeType;
                if (mimeType == null) {
                    statement.bindNull(17);
                } else {
                    statement.bindString(17, mimeType);
                }
                statement.bindLong(18, fileInfo.level);
                String nameKey = fileInfo.nameKey;
                if (nameKey == null) {
                    statement.bindNull(19);
                } else {
                    statement.bindString(19, nameKey);
                }
                String remark = fileInfo.remark;
                if (remark == null) {
                    statement.bindNull(20);
                } else {
                    statement.bindString(20, remark);
                }
                String secret = fileInfo.secret;
                if (secret == null) {
                    statement.bindNull(21);
                } else {
                    statement.bindString(21, secret);
                }
                String extra = fileInfo.extra;
                if (extra == null) {
                    statement.bindNull(22);
                } else {
                    statement.bindString(22, extra);
                }
                String token = fileInfo.token;
                if (token == null) {
                    statement.bindNull(23);
                } else {
                    statement.bindString(23, token);
                }
                String hash = fileInfo.hash;
                if (hash == null) {
                    statement.bindNull(24);
                } else {
                    statement.bindString(24, hash);
                }
                // WHERE `user_id` = ?
                statement.bindLong(25, fileInfo.type);
            }
        };
        checkInUpdateAdapter = new EntityDeletionOrUpdateAdapter<FileIdTag>(db) {
            @Override
            public String createQuery() {
                // Example: fileId 5 with tag "a" becomes SET user_id = 5, user_check_in = 'a'
                // WHERE user_id = 5, touching only rows whose user_id is 5.
                return "UPDATE OR ABORT `User` SET `user_id` = ?,`user_check_in` = ? WHERE `user_id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, FileIdTag fileIdTag) {
                // fileId is bound at both 1 and 3, so the key written equals the key matched and
                // the row keeps its id.
                statement.bindLong(1, fileIdTag.fileId);
                String tag = fileIdTag.tag;
                // A null tag clears user_check_in to SQL NULL rather than skipping the column.
                if (tag == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, tag);
                }
                statement.bindLong(3, fileIdTag.fileId);
            }
        };
        avatarUrlUpdateAdapter = new EntityDeletionOrUpdateAdapter<FileIdPath>(db) {
            @Override
            public String createQuery() {
                // Same shape as the check-in statement, but the second placeholder targets
                // user_avatar_url.
                return "UPDATE OR ABORT `User` SET `user_id` = ?,`user_avatar_url` = ? WHERE `user_id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, FileIdPath fileIdPath) {
                statement.bindLong(1, fileIdPath.fileId);
                // The label field supplies the user_avatar_url value; a null label clears that
                // column.
                String label = fileIdPath.label;
                if (label == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, label);
                }
                statement.bindLong(3, fileIdPath.fileId);
            }
        };
    }

    /**
     * Returns no classes because no type converters are needed: every value is bound or read as a
     * long, int, string or null.
     */
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }

    /**
     * Runs the avatar-url UPDATE for userAvatar rather than an insert, so a fileId with no
     * matching row writes nothing.
     */
    @Override
    public void insertDownloadRecord(FileIdPath userAvatar) {
        // Room check that throws when a suspending transaction is active and this blocking call is
        // not running on that transaction's thread.
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            // handle binds and runs one update. If it throws, setTransactionSuccessful is skipped
            // and the finally block rolls the transaction back.
            this.avatarUrlUpdateAdapter.handle(userAvatar);
            this.database.setTransactionSuccessful();
        } finally {
            // endTransaction in finally always closes the transaction: it commits when the
            // transaction was marked successful and rolls back otherwise.
            this.database.endTransaction();
        }
    }

    /**
     * Deletes no row: it runs the check-in UPDATE, setting user_check_in to the tag on rows whose
     * user_id is fileId. It uses the same commit-or-roll-back pattern as insertDownloadRecord.
     */
    @Override
    public void deleteDownloadRecord(FileIdTag userCheckIn) {
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            this.checkInUpdateAdapter.handle(userCheckIn);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public FileInfo getDownloadRecord(int userId) {
        // acquire takes a pooled query with one argument slot, and the finally block releases it.
        // LIKE compares the text forms of the column and the bound integer. Decimal digits and a
        // minus sign carry no % or _ wildcards, so 12 matches only user_id 12, not 120.
        RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT * FROM User WHERE user_id LIKE ?", 1);
        statement.bindLong(1, userId);
        this.database.assertNotSuspendingTransaction();
        FileInfo fileInfo = null;
        // Runs outside an explicit transaction. The false argument asks DBUtil not to copy the
        // cursor, and null passes no cancellation signal.
        Cursor cursor = DBUtil.query(this.database, statement, false, null);
        try {
            // Column positions are resolved by name before any row is read. A missing column
            // therefore throws even when the result is empty, while the column order of SELECT *
            // does not matter.
            int userIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "user_id");
            int userNameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "user_name");
            int nickNameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "nick_name");
            int userTokenIndex = CursorUtil.getColumnIndexOrThrow(cursor, "user_token");
            int userAvatarIndex = CursorUtil.getColumnIndexOrThrow(cursor, "user_avatar");
            int userAvatarUrlIndex = CursorUtil.getColumnIndexOrThrow(cursor, "user_avatar_url");
            int userRegTimeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "user_reg_time");
            int userMaxStorageIndex = CursorUtil.getColumnIndexOrThrow(cursor, "user_max_storage");
            int userUsedStorageIndex = CursorUtil.getColumnIndexOrThrow(cursor, "user_used_storage");
            int userActivationIndex = CursorUtil.getColumnIndexOrThrow(cursor, "user_activation");
            int userEmailIndex = CursorUtil.getColumnIndexOrThrow(cursor, "user_email");
            int userMobileIndex = CursorUtil.getColumnIndexOrThrow(cursor, "user_mobile");
            int userQqTokenIndex = CursorUtil.getColumnIndexOrThrow(cursor, "user_qq_token");
            int userWechatIndex = CursorUtil.getColumnIndexOrThrow(cursor, "user_wechat");
            int userWeiboIndex = CursorUtil.getColumnIndexOrThrow(cursor, "user_weibo");
            int userFacebookIndex = CursorUtil.getColumnIndexOrThrow(cursor, "user_facebook");
            int userTwitterIndex = CursorUtil.getColumnIndexOrThrow(cursor, "user_twitter");
            int userBuyDeadtimeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "user_buy_deadtime");
            int userLangIndex = CursorUtil.getColumnIndexOrThrow(cursor, "user_lang");
            int userCountryIndex = CursorUtil.getColumnIndexOrThrow(cursor, "user_country");
            int userRegionIndex = CursorUtil.getColumnIndexOrThrow(cursor, "user_region");
            int userSexIndex = CursorUtil.getColumnIndexOrThrow(cursor, "user_sex");
            int userBirthdayIndex = CursorUtil.getColumnIndexOrThrow(cursor, "user_birthday");
            int userCheckInIndex = CursorUtil.getColumnIndexOrThrow(cursor, "user_check_in");
            // Only the first row is used. With no match, fileInfo stays null and the method
            // returns null.
            if (cursor.moveToFirst()) {
                fileInfo = new FileInfo();
                // Each column goes back into the field the insert adapter bound it from, so a
                // stored record reads back with its values in place.
                fileInfo.type = cursor.getInt(userIdIndex);
                // String columns holding SQL NULL give a null field, mirroring the bindNull calls
                // on the write side.
                if (cursor.isNull(userNameIndex)) {
                    fileInfo.parentId = null;
                } else {
                    fileInfo.parentId = cursor.getString(userNameIndex);
                }
                if (cursor.isNull(nickNameIndex)) {
                    fileInfo.localPath = null;
                } else {
                    fileInfo.localPath = cursor.getString(nickNameIndex);
                }
                if (cursor.isNull(userTokenIndex)) {
                    fileInfo.displayName = null;
                } else {
                    fileInfo.displayName = cursor.getString(userTokenIndex);
                }
                if (cursor.isNull(userAvatarIndex)) {
                    fileInfo.etag = null;
                } else {
                    fileInfo.etag = cursor.getString(userAvatarIndex);
                }
                if (cursor.isNull(userAvatarUrlIndex)) {
                    fileInfo.title = null;
                } else {
                    fileInfo.title = cursor.getString(userAvatarUrlIndex);
                }
                // Numeric columns are read with getInt or getLong and no isNull check, unlike the
                // string columns.
                fileInfo.deleteFlag = cursor.getInt(userRegTimeIndex);
                fileInfo.createTime = cursor.getLong(userMaxStorageIndex);
                fileInfo.updateTime = cursor.getLong(userUsedStorageIndex);
                fileInfo.modifyFlag = cursor.getInt(userActivationIndex);
                if (cursor.isNull(userEmailIndex)) {
                    fileInfo.previewUrl = null;
                } else {
                    fileInfo.previewUrl = cursor.getString(userEmailIndex);
                }
                if (cursor.isNull(userMobileIndex)) {
                    fileInfo.shareLink = null;
                } else {
                    fileInfo.shareLink = cursor.getString(userMobileIndex);
                }
                if (cursor.isNull(userQqTokenIndex)) {
                    fileInfo.parentPath = null;
                } else {
                    fileInfo.parentPath = cursor.getString(userQqTokenIndex);
                }
                if (cursor.isNull(userWechatIndex)) {
                    fileInfo.cloudPath = null;
                } else {
                    fileInfo.cloudPath = cursor.getString(userWechatIndex);
                }
                if (cursor.isNull(userWeiboIndex)) {
                    fileInfo.openedAt = null;
                } else {
                    fileInfo.openedAt = cursor.getString(userWeiboIndex);
                }
                if (cursor.isNull(userFacebookIndex)) {
                    fileInfo.coverUrl = null;
                } else {
                    fileInfo.coverUrl = cursor.getString(userFacebookIndex);
                }
                if (cursor.isNull(userTwitterIndex)) {
                    fileInfo.mimeType = null;
                } else {
                    fileInfo.mimeType = cursor.getString(userTwitterIndex);
                }
                fileInfo.level = cursor.getInt(userBuyDeadtimeIndex);
                if (cursor.isNull(userLangIndex)) {
                    fileInfo.nameKey = null;
                } else {
                    fileInfo.nameKey = cursor.getString(userLangIndex);
                }
                if (cursor.isNull(userCountryIndex)) {
                    fileInfo.remark = null;
                } else {
                    fileInfo.remark = cursor.getString(userCountryIndex);
                }
                if (cursor.isNull(userRegionIndex)) {
                    fileInfo.secret = null;
                } else {
                    fileInfo.secret = cursor.getString(userRegionIndex);
                }
                if (cursor.isNull(userSexIndex)) {
                    fileInfo.extra = null;
                } else {
                    fileInfo.extra = cursor.getString(userSexIndex);
                }
                if (cursor.isNull(userBirthdayIndex)) {
                    fileInfo.token = null;
                } else {
                    fileInfo.token = cursor.getString(userBirthdayIndex);
                }
                if (cursor.isNull(userCheckInIndex)) {
                    fileInfo.hash = null;
                } else {
                    fileInfo.hash = cursor.getString(userCheckInIndex);
                }
            }
            // Returning inside try still runs the finally block, which closes the cursor and
            // releases the pooled query before the caller gets the result.
            return fileInfo;
        } finally {
            cursor.close();
            statement.release();
        }
    }

    /**
     * Updates every given record in one transaction. handleMultiple runs the update once per
     * element, so if any element throws, the updates already made in this call roll back too. An
     * empty argument list commits an empty transaction.
     */
    @Override
    public void updateDownloadRecords(FileInfo... user) {
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            this.userUpdateAdapter.handleMultiple(user);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    /**
     * Inserts every given record in one transaction, and a failure on any record rolls back the
     * whole batch. If two records in the call conflict on a unique column, the later one replaces
     * the earlier.
     */
    @Override
    public void insertDownloadRecords(FileInfo... user) {
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            this.userInsertAdapter.insert(user);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }
}
