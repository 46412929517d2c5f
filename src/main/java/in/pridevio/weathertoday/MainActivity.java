/*
 * Opens the weather database, then runs a background task that clears the table, downloads a
 * 16-day daily forecast as JSON and inserts one row per day. When the task ends, the activity
 * reads every row on the UI thread and gives the cursor to WeatherCursorAdapter to fill the list.
 * The activity and its inner task share the db, cursor and adapter fields, so the database is
 * opened in onCreate before the task starts. Closing it is split between onDestroy and
 * onCancelled, depending on whether the task is still running.
 */
package in.pridevio.weathertoday;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.ListView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {
    DbHelper dbHelper;
    SQLiteDatabase db;
    Cursor cursor;
    WeatherCursorAdapter adapter;
    WeatherFetcherTask fetcher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        dbHelper = new DbHelper(this);
        // Opened on the UI thread before the task starts, because doInBackground and onPostExecute
        // both use this field.
        db = dbHelper.getWritableDatabase();

        fetcher = new WeatherFetcherTask(this);
        fetcher.execute();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // cursor stays null if the task never reached onPostExecute.
        if (cursor != null) cursor.close();
        // A fetch still running keeps the database until it ends, then closes it in onCancelled.
        if (!fetcher.cancel(false)) dbHelper.close();
    }

    // Inner class so we don't need to pass the db object to the constructor,
    // and so we can reference string resources
    private class WeatherFetcherTask extends AsyncTask {
        final String LOG_TAG = getClass().getSimpleName();
        private Activity activity;

        public WeatherFetcherTask(Activity activity) {
            this.activity = activity;
        }

        /**
         * Runs on a worker thread. It returns null because onPostExecute reads the data back from
         * the database instead.
         */
        @Override
        protected Object doInBackground(Object[] objects) {
            fetchData();
            return null;
        }

        private void fetchData() {
            // Clear db so we don't have duplicate entries
            db.execSQL("DELETE FROM weather");

            HttpURLConnection connection = null;
            String apiKey = "YOUR_OPENWEATHERMAP_API_KEY";
            String location = "Moscow";
            String format = "json";
            String units = "metric";
            // Sent as cnt, the number of days asked for. putDataFromJsonToSQL writes one row for
            // each element the response actually contains.
            int days = 16;
            try {
                Uri uri = Uri.parse("http://api.openweathermap.org/data/2.5/forecast/daily?").buildUpon()
                        .appendQueryParameter("q", location)
                        .appendQueryParameter("mode", format)
                        .appendQueryParameter("units", units)
                        .appendQueryParameter("cnt", Integer.toString(days))
                        .appendQueryParameter("APPID", apiKey)
                        .build();

        URL url = new URL(uri.toString());
        connection = (HttpURLConnection) url.openConnection();
        connection.setRequestMethod("GET");
        connection.connect();
        // For an HTTP error status, getInputStream throws an IOException, which is logged below,
        // so the table stays empty after the earlier delete.
        InputStream inputStream = connection.getInputStream();
        StringBuilder buffer = new StringBuilder();
        // Returning here also leaves the table empty, and onPostExecute then shows an empty list.
        if (inputStream == null) {
            return;
        }
        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));

        String line;
        while ((line = reader.readLine()) != null) {
            buffer.append(line).append("\n");
        }

        String jsonString = buffer.toString();
        putDataFromJsonToSQL(jsonString);

    } catch (IOException e) {
        Log.e(LOG_TAG, "IO Error", e);
    } finally {
        assert connection != null;
        connection.disconnect();
    }
}

    private void putDataFromJsonToSQL(String jsonString) {
        // This pattern gives labels such as Wed, 05 Mar in the device's default locale. It is
        // built once and reused for every day after tomorrow.
        SimpleDateFormat sdf = new SimpleDateFormat("EEE, dd MMM");
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            JSONArray days = jsonObject.getJSONArray("list");

                // A missing or mistyped key in any element throws JSONException and ends the loop,
                // but the rows already inserted for earlier days stay.
                for (int i = 0; i < days.length(); i++) {
                JSONObject day = days.getJSONObject(i);
                double pressure = day.getDouble("pressure");
                double humidity = day.getDouble("humidity");
                double windspeed = day.getDouble("speed");
                double degrees = day.getDouble("deg");
                JSONObject tempObject = day.getJSONObject("temp");
                double min = tempObject.getDouble("min");
                double max = tempObject.getDouble("max");
                JSONArray weatherArray = day.getJSONArray("weather");
                // Only the first condition object of each day supplies the id and the description.
                JSONObject dayWeather = weatherArray.getJSONObject(0);
                int weatherId = dayWeather.getInt("id");
                String descriptionString = dayWeather.getString("main");
                ContentValues cv = new ContentValues();

                // Three known main values are replaced by localized string resources. Any other
                // value is stored as the raw text from the response.
                switch (descriptionString) {
                    case "Clear":
                        cv.put(WeatherContract.COLUMN_DESCRIPTION, getString(R.string.forecast_clear));
                        break;

                    case "Rain":
                        cv.put(WeatherContract.COLUMN_DESCRIPTION, getString(R.string.forecast_rain));
                        break;

                    case "Clouds":
                        cv.put(WeatherContract.COLUMN_DESCRIPTION, getString(R.string.forecast_clouds));
                        break;

                    default:
                        cv.put(WeatherContract.COLUMN_DESCRIPTION, descriptionString);
                }

                cv.put(WeatherContract.COLUMN_WEATHER_ID, weatherId);
                cv.put(WeatherContract.COLUMN_MIN_TEMP, min);
                cv.put(WeatherContract.COLUMN_MAX_TEMP, max);
                cv.put(WeatherContract.COLUMN_HUMIDITY, humidity);
                cv.put(WeatherContract.COLUMN_PRESSURE, pressure);
                cv.put(WeatherContract.COLUMN_WINDSPEED, windspeed);
                cv.put(WeatherContract.COLUMN_DEGREES, degrees);

                // The index doubles as the day offset: 0 is labeled today, 1 tomorrow, and 2 or
                // more gets the current date plus i days, so i = 3 on a Monday gives Thu.
                switch (i) {
                    case 0:
                        cv.put(WeatherContract.COLUMN_DATE, getString(R.string.today));
                        break;
                    case 1:
                        cv.put(WeatherContract.COLUMN_DATE, getString(R.string.tomorrow));
                        break;
                    default:
                        Calendar calendar = new GregorianCalendar();
                        calendar.add(Calendar.DAY_OF_YEAR, i);
                        cv.put(WeatherContract.COLUMN_DATE, sdf.format(calendar.getTime()));
                        break;
                }
                db.insert(WeatherContract.TABLE_NAME, null, cv);
                }
            } catch (JSONException e) {
            Log.e(LOG_TAG, "JSON Error", e);
        }
        }

        @Override
        protected void onPostExecute(Object o) {
        // No selection or order is given, so every row is read. The adapter shows position 0 in
        // the today layout.
        cursor = db.query(WeatherContract.TABLE_NAME, null, null, null, null, null, null);
        adapter = new WeatherCursorAdapter(activity, cursor);
        ListView listView = findViewById(R.id.list_view);
        listView.setAdapter(adapter);
        }

        @Override
        protected void onCancelled(Object o) {
            // Runs instead of onPostExecute when onDestroy cancelled a running task, so the
            // database closes only after doInBackground has stopped using it.
            dbHelper.close();
        }
    }
}
