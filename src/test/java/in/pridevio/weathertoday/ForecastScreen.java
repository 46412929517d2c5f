/*
 * Drives MainActivity under Robolectric and prints its forecast list to standard output. Each row
 * becomes one line: the texts of its date, weather, temperature, humidity, pressure and wind
 * views, each followed by a bar, then the icon's resource name. start and iconName are also used
 * by MainActivityTest to launch the screen and identify icons.
 */
package in.pridevio.weathertoday;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start: MainActivity built by its host, Robolectric, and what its list shows printed row
 * by row. Run as the README says; the suite leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class ForecastScreen {
    /**
     * The order here is the order of fields on each printed line. Tomorrow's row, for instance,
     * has no humidity view, and such ids are skipped.
     */
    static final int[] TEXTS = {R.id.list_item_date, R.id.list_item_weather, R.id.list_item_min_temp,
            R.id.list_item_max_temp, R.id.list_item_humidity, R.id.list_item_pressure, R.id.list_item_windspeed};

    /** Starts MainActivity and idles the main looper until the fetch has put its adapter on the list. */
    static MainActivity start() throws InterruptedException {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.list_view);
        // After 30 seconds the loop gives up and returns the activity with no adapter on the list.
        // Idling runs the tasks posted to the main thread, and the sleep lets the background fetch
        // progress between idles.
        long end = System.currentTimeMillis() + 30_000;
        while (list.getAdapter() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return activity;
    }

    static String iconName(View row) {
        ImageView icon = row.findViewById(R.id.list_item_icon);
        // A Drawable carries no resource id, so the shadow's record of the id it was created from
        // is turned into an entry name such as weather_clear.
        return row.getResources().getResourceEntryName(shadowOf(icon.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void show() throws InterruptedException {
        ListView list = start().findViewById(R.id.list_view);
        ListAdapter adapter = list.getAdapter();
        // A start that timed out leaves no adapter, so zero rows are printed instead of a
        // NullPointerException.
        int rows = adapter == null ? 0 : adapter.getCount();
        System.out.println("Forecast: " + rows + " rows");
        for (int i = 0; i < rows; i++) {
            View row = adapter.getView(i, null, list);
            StringBuilder line = new StringBuilder();
            for (int id : TEXTS) {
                TextView text = row.findViewById(id);
                if (text != null) line.append(text.getText()).append(" | ");
            }
            System.out.println(line.append(iconName(row)));
        }
    }
}
