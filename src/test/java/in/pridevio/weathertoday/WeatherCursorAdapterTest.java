/*
 * Feeds WeatherCursorAdapter a MatrixCursor with one row per weather code and checks each row's
 * icon resource name. The codes cover each range and its boundaries, and 1000, outside every
 * listed range, is expected to give the clouds icon.
 */
package in.pridevio.weathertoday;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.MatrixCursor;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WeatherCursorAdapterTest {
    @Test
    public void eachCodeRangeGetsItsIcon() {
        Object[][] cases = {{211, "thunderstorm"}, {313, "shower_rain"}, {520, "shower_rain"}, {502, "rain"},
                {601, "snow"}, {511, "snow"}, {741, "mist"}, {800, "clear"}, {904, "clear"}, {801, "few_clouds"},
                {803, "clouds"}, {901, "extreme"}, {1000, "clouds"}};
        // CursorAdapter needs an _id column, filled here with 0, 1, 2 and so on. Only weather_id
        // varies between rows, and every other value is a fixed filler.
        MatrixCursor cursor = new MatrixCursor(new String[]{"_id", "weather_id", "date", "description", "min",
                "max", "humidity", "pressure", "wind"});
        for (Object[] c : cases) {
            cursor.addRow(new Object[]{cursor.getCount(), c[0], "d", "w", 1.0, 2.0, 3.0, 4.0, 5.0});
        }
        Context context = RuntimeEnvironment.getApplication();
        WeatherCursorAdapter adapter = new WeatherCursorAdapter(context, cursor);
        FrameLayout parent = new FrameLayout(context);
        for (int i = 0; i < cases.length; i++) {
            assertEquals("code " + cases[i][0], "weather_" + cases[i][1],
                    ForecastScreen.iconName(adapter.getView(i, null, parent)));
        }
    }
}
