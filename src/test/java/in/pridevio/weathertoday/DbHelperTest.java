/*
 * Checks DbHelper's upgrade path. A row is inserted and the stored version is lowered by one, so
 * opening through a new DbHelper runs the upgrade. The test expects the version restored and the
 * table still there but empty.
 */
package in.pridevio.weathertoday;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DbHelperTest {
    @Test
    public void raisingTheVersionDropsTheRowsAndKeepsTheTable() {
        Context context = RuntimeEnvironment.getApplication();
        SQLiteDatabase db = new DbHelper(context).getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put(WeatherContract.COLUMN_DATE, "x");
        db.insert(WeatherContract.TABLE_NAME, null, cv);
        db.setVersion(DbHelper.DATABASE_VERSION - 1);
        db.close();

        db = new DbHelper(context).getReadableDatabase();
        assertEquals(DbHelper.DATABASE_VERSION, db.getVersion());
        // query throws if the table is missing, so a count of 0 shows both that the table was kept
        // and that its rows were dropped.
        assertEquals(0, db.query(WeatherContract.TABLE_NAME, null, null, null, null, null, null).getCount());
    }
}
