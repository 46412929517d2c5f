/*
 * Keeps the table and column names in one place, so the schema in DbHelper and the activity's
 * inserts spell them the same way.
 */
package in.pridevio.weathertoday;

public class WeatherContract {
    public static final String TABLE_NAME = "weather";
    public static final String COLUMN_DESCRIPTION = "description";
    public static final String COLUMN_WEATHER_ID = "weather_id";
    public static final String COLUMN_MIN_TEMP = "min";
    public static final String COLUMN_MAX_TEMP = "max";
    public static final String COLUMN_HUMIDITY = "humidity";
    public static final String COLUMN_PRESSURE = "pressure";
    public static final String COLUMN_WINDSPEED = "wind";
    public static final String COLUMN_DEGREES = "degrees";
    public static final String COLUMN_DATE = "date";
}
