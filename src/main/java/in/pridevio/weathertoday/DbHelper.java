/*
 * Creates and versions the SQLite database that holds one row per forecast day, with column names
 * taken from WeatherContract. The activity opens it through getWritableDatabase, which runs
 * onCreate on first use, or onUpgrade when the stored version is lower than DATABASE_VERSION.
 */
package in.pridevio.weathertoday;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DbHelper extends SQLiteOpenHelper {
    final String LOG_TAG = getClass().getSimpleName();

    /**
     * Raising this number makes the framework call onUpgrade on existing installs, which empties
     * the table.
     */
    static final int DATABASE_VERSION = 3;
    static final String DATABASE_NAME = "weather.db";

    public DbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The _id integer primary key is the column CursorAdapter needs. The date is TEXT because
        // it stores a display label, not a timestamp.
        final String SQL_CREATE_DB = "CREATE TABLE " + WeatherContract.TABLE_NAME + " (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                WeatherContract.COLUMN_DESCRIPTION + " TEXT, " +
                WeatherContract.COLUMN_WEATHER_ID + " INTEGER, " +
                WeatherContract.COLUMN_MIN_TEMP + " REAL, " +
                WeatherContract.COLUMN_MAX_TEMP + " REAL, " +
                WeatherContract.COLUMN_HUMIDITY + " REAL, " +
                WeatherContract.COLUMN_PRESSURE + " REAL, " +
                WeatherContract.COLUMN_WINDSPEED + " REAL, " +
                WeatherContract.COLUMN_DEGREES + " REAL, " +
                WeatherContract.COLUMN_DATE + " TEXT" +
                ");";
        db.execSQL(SQL_CREATE_DB);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Upgrading throws away the stored rows, but each fetch deletes and refills the table
        // anyway.
        db.execSQL("DROP TABLE IF EXISTS " + WeatherContract.TABLE_NAME);
        onCreate(db);
    }
}
