package app.db.migration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;
import androidx.sqlite.db.framework.FrameworkSQLiteOpenHelperFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RebuildMapFileMigrationTest {
    /** A version 1 MapFile table, without the cloud columns, keeps its rows through the rebuild. */
    @Test
    public void aVersionOneTableIsRebuiltWithItsRows() {
        SupportSQLiteOpenHelper helper = new FrameworkSQLiteOpenHelperFactory().create(
                SupportSQLiteOpenHelper.Configuration.builder(RuntimeEnvironment.getApplication())
                        .name(null)
                        .callback(new SupportSQLiteOpenHelper.Callback(1) {
                            @Override
                            public void onCreate(SupportSQLiteDatabase db) {
                                db.execSQL("CREATE TABLE `MapFile` (`file_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `parent_id` INTEGER NOT NULL, `file_cloud_id` TEXT, `file_cloud_path` TEXT, `file_display_name` TEXT, `file_cloud_size` INTEGER NOT NULL, `file_type` INTEGER NOT NULL, `encrypt` INTEGER NOT NULL, `etag` TEXT, `user_id` INTEGER NOT NULL, `file_local_path` TEXT, `recycle_flag` INTEGER NOT NULL, `recent_flag` INTEGER NOT NULL, `del_flag` INTEGER NOT NULL, `modify_time` INTEGER NOT NULL, `create_time` INTEGER NOT NULL, `update_time` INTEGER NOT NULL, `work_id` INTEGER NOT NULL, `share_id` INTEGER NOT NULL, `opened_at` TEXT)");
                            }

                            @Override
                            public void onUpgrade(SupportSQLiteDatabase db, int oldVersion, int newVersion) {
                            }
                        })
                        .build());
        SupportSQLiteDatabase db = helper.getWritableDatabase();
        db.execSQL("INSERT INTO `MapFile` VALUES (7, 0, '101', '42/Trip.emmx', 'Trip', 120, 0, 0, 'e1', 42, NULL, 0, 1, 0, 5, 6, 7, 0, 0, NULL)");

        new RebuildMapFileMigration().migrate(db);

        try (Cursor row = db.query("SELECT `file_display_name`, `file_cloud_path`, `dropbox_rev`, `cloud_type` FROM `MapFile` WHERE `file_id` = 7")) {
            assertTrue(row.moveToFirst());
            assertEquals("Trip", row.getString(0));
            assertEquals("42/Trip.emmx", row.getString(1));
            assertTrue(row.isNull(2));
            assertEquals(0, row.getInt(3));
        }
        helper.close();
    }
}
