/*
 * Turns each row of the weather table into a list item, using a larger layout for the first row
 * and a compact one for the rest. newView picks and inflates a layout from the row position.
 * bindView reads the row's columns and fills the views, and getWeatherIcon maps the stored
 * condition code to an image. The two view-type overrides make the list recycle views separately
 * for each layout, so a recycled today view is not handed to a later row.
 */
package in.pridevio.weathertoday;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

public class WeatherCursorAdapter extends CursorAdapter {
    private static final int VIEW_TYPE_TODAY = 0;
    private static final int VIEW_TYPE_FUTURE_DAY = 1;
    private static final int VIEW_TYPE_COUNT = 2;

    public WeatherCursorAdapter(Context context, Cursor cursor) {
        // Flags 0 registers no content observer, so the list shows the cursor as it was queried
        // and does not refresh on its own.
        super(context, cursor, 0);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // Choose the layout based on view type
        // (today vs future day)
        int viewType = getItemViewType(cursor.getPosition());
        // Starts at -1 but is always overwritten, since getItemViewType returns only the two types
        // handled below.
        int layoutId = -1;
        switch (viewType) {
            case VIEW_TYPE_TODAY:
                layoutId = R.layout.list_item_today;
                break;
            case VIEW_TYPE_FUTURE_DAY:
                layoutId = R.layout.list_item;
        }
        return LayoutInflater.from(context).inflate(layoutId, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // Extract data from a row in database
        int weatherId = cursor.getInt(cursor.getColumnIndex("weather_id"));
        // These column names are literals equal to the WeatherContract constants. getColumnIndex
        // returns -1 for an unknown name, so renaming a column there must also be done here.
        String date = cursor.getString(cursor.getColumnIndex("date"));
        String weather = cursor.getString(cursor.getColumnIndex("description"));
        double minTemp = cursor.getDouble(cursor.getColumnIndex("min"));
        double maxTemp = cursor.getDouble(cursor.getColumnIndex("max"));

        // Find view elements
        ImageView iconImageView = view.findViewById(R.id.list_item_icon);
        TextView dateTextView = view.findViewById(R.id.list_item_date);
        TextView weatherTextView = view.findViewById(R.id.list_item_weather);
        TextView minTextView = view.findViewById(R.id.list_item_min_temp);
        TextView maxTextView = view.findViewById(R.id.list_item_max_temp);

        // Populate view elements with data
        iconImageView.setImageResource(getWeatherIcon(weatherId));
        dateTextView.setText(date);
        weatherTextView.setText(weather);
        // Both temperatures are passed as the raw stored double to the same format resource.
        minTextView.setText(
                String.format(context.getString(R.string.format_temperature), minTemp)
        );
        maxTextView.setText(
                String.format(context.getString(R.string.format_temperature), maxTemp)
        );

        // The extra data views exist only in today's layout,
        // so they are set only when present.
        double humidity = cursor.getDouble(cursor.getColumnIndex("humidity"));
        double pressure = cursor.getDouble(cursor.getColumnIndex("pressure"));
        double windspeed = cursor.getDouble(cursor.getColumnIndex("wind"));
        TextView humidityTextView = view.findViewById(R.id.list_item_humidity);
        TextView pressureTextView = view.findViewById(R.id.list_item_pressure);
        TextView windspeedTextView = view.findViewById(R.id.list_item_windspeed);
        if (!(null == humidityTextView || null == pressureTextView || null == windspeedTextView)) {
            humidityTextView.setText(
                    String.format(context.getString(R.string.format_humidity),
                            humidity)
            );
            pressureTextView.setText(
                    String.format(context.getString(R.string.format_pressure),
                            pressure)
            );
            windspeedTextView.setText(
                    String.format(context.getString(R.string.format_windspeed),
                            windspeed)
            );
        }
    }

    // Maps a weather condition code to an icon resource
    private int getWeatherIcon(int weatherId) {
        // This cloud icon is the default for any code that no branch matches, such as 903 or 905.
        int icon = R.mipmap.weather_clouds;
        // Branches are tested in order and the first match wins. Because && binds tighter than ||,
        // the second test means 300 to 321, or 512 to 531. So 511 is not in 200 to 232, fails that
        // test, is not in 500 to 504, and then matches the explicit 511 in the snow test.
        if (weatherId >= 200 && weatherId <= 232) {
            icon = R.mipmap.weather_thunderstorm;
        } else if ((weatherId >= 300 && weatherId <= 321)
                || (weatherId >= 511 && weatherId <= 531) && weatherId != 511) {
            icon = R.mipmap.weather_shower_rain;
        } else if (weatherId >= 500 && weatherId <= 504) {
            // Only 500 to 504 land here, while 505 to 510 match no range and keep the cloud
            // default.
            icon = R.mipmap.weather_rain;
        } else if (weatherId >= 600 && weatherId <= 622 || weatherId == 511) {
            icon = R.mipmap.weather_snow;
        } else if (weatherId >= 701 && weatherId <= 781) {
            icon = R.mipmap.weather_mist;
        } else if (weatherId == 800 || weatherId == 904 || weatherId == 951) {
            icon = R.mipmap.weather_clear;
        } else if (weatherId == 801 || (weatherId >= 952 && weatherId <= 956)) {
            icon = R.mipmap.weather_few_clouds;
        } else if ((weatherId >= 802 && weatherId <= 804)
                || (weatherId >= 957 && weatherId <= 962)) {
            icon = R.mipmap.weather_clouds;
        } else if (weatherId >= 900 && weatherId <= 902) {
            icon = R.mipmap.weather_extreme;
        }
        return icon;
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0, today's row, gets its own layout, and every later position shares the
        // compact one.
        return (position == 0) ? VIEW_TYPE_TODAY : VIEW_TYPE_FUTURE_DAY;
    }

    @Override
    public int getViewTypeCount() {
        // ListView needs every value returned by getItemViewType to lie between 0 and this count
        // minus one, and the values 0 and 1 fit a count of 2.
        return VIEW_TYPE_COUNT;
    }
}
