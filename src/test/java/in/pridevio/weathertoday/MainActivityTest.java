/*
 * Runs MainActivity end to end against three kinds of server: none at all, the ForecastServer stub
 * with its data file, and an inline server with a hand-built body. Each test points the JVM-wide
 * HTTP proxy properties at its port before ForecastScreen.start, so the app's request lands on
 * that local port. The properties are never cleared, so every test sets them again itself.
 */
package in.pridevio.weathertoday;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.ForecastServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    static void proxyTo(int port) {
        System.setProperty("http.proxyHost", "localhost");
        System.setProperty("http.proxyPort", Integer.toString(port));
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void opensWithTheTableAndNoRowsWhenNothingAnswers() throws Exception {
        // Port 0 yields a free port, and closing the socket straight away leaves nothing listening
        // there, so the proxied connection is refused and the fetch fails.
        try (ServerSocket closed = new ServerSocket(0)) {
            proxyTo(closed.getLocalPort());
        }
        MainActivity activity = ForecastScreen.start();
        ListView list = activity.findViewById(R.id.list_view);
        // Even when the fetch fails, an adapter over the empty table is expected, not a null
        // adapter.
        assertEquals(0, list.getAdapter().getCount());
        // The table's exact column order, with _id first and the date last. Renaming or reordering
        // a column in the schema fails this check.
        assertArrayEquals(new String[]{"_id", WeatherContract.COLUMN_DESCRIPTION, WeatherContract.COLUMN_WEATHER_ID,
                        WeatherContract.COLUMN_MIN_TEMP, WeatherContract.COLUMN_MAX_TEMP, WeatherContract.COLUMN_HUMIDITY,
                        WeatherContract.COLUMN_PRESSURE, WeatherContract.COLUMN_WINDSPEED, WeatherContract.COLUMN_DEGREES,
                        WeatherContract.COLUMN_DATE},
                activity.db.query(WeatherContract.TABLE_NAME, null, null, null, null, null, null).getColumnNames());
    }

    @Test
    public void fetchesStoresAndShowsTheForecast() throws Exception {
        // The server is stopped in finally only after start has returned, by which point the
        // adapter is set or 30 seconds have passed.
        HttpServer server = ForecastServer.start(0);
        proxyTo(server.getAddress().getPort());
        MainActivity activity;
        try {
            activity = ForecastScreen.start();
        } finally {
            server.stop(0);
        }
        ListView list = activity.findViewById(R.id.list_view);
        ListAdapter adapter = list.getAdapter();
        // The stub returns at most cnt days for the requested city, so this count depends on both
        // the app's query and the data file.
        assertEquals(16, adapter.getCount());

        View today = adapter.getView(0, null, list);
        assertEquals(activity.getString(R.string.today), text(today, R.id.list_item_date));
        assertEquals(activity.getString(R.string.forecast_clear), text(today, R.id.list_item_weather));
        // The expected texts come from the app's own format resources, so only the numbers come
        // from the first day in the data.
        assertEquals(String.format(activity.getString(R.string.format_temperature), -2.1),
                text(today, R.id.list_item_max_temp));
        assertEquals(String.format(activity.getString(R.string.format_humidity), 71.0),
                text(today, R.id.list_item_humidity));
        assertEquals(String.format(activity.getString(R.string.format_pressure), 1021.4),
                text(today, R.id.list_item_pressure));
        assertEquals(String.format(activity.getString(R.string.format_windspeed), 3.2),
                text(today, R.id.list_item_windspeed));
        assertEquals("weather_clear", ForecastScreen.iconName(today));

        View tomorrow = adapter.getView(1, null, list);
        assertEquals(activity.getString(R.string.tomorrow), text(tomorrow, R.id.list_item_date));
        assertEquals(activity.getString(R.string.forecast_clouds), text(tomorrow, R.id.list_item_weather));
        // Tomorrow's row has no humidity view at all, so findViewById returns null rather than an
        // empty text.
        assertNull(tomorrow.findViewById(R.id.list_item_humidity));
        assertEquals("weather_clouds", ForecastScreen.iconName(tomorrow));

        // From the third day on, the label is a weekday, day and month in the default locale,
        // computed here as today plus two days.
        Calendar calendar = new GregorianCalendar();
        calendar.add(Calendar.DAY_OF_YEAR, 2);
        View third = adapter.getView(2, null, list);
        assertEquals(new SimpleDateFormat("EEE, dd MMM").format(calendar.getTime()), text(third, R.id.list_item_date));
        // This expectation is the literal main value, unlike the clear, clouds and rain rows,
        // which are checked against string resources.
        assertEquals("Snow", text(third, R.id.list_item_weather));
        assertEquals("weather_snow", ForecastScreen.iconName(third));

        View rain = adapter.getView(7, null, list);
        assertEquals(activity.getString(R.string.forecast_rain), text(rain, R.id.list_item_weather));
        assertEquals("weather_rain", ForecastScreen.iconName(rain));
    }

    @Test
    public void anEntryMissingAKeyKeepsTheRowsBeforeIt() throws Exception {
        // The %s slot holds the deg field. good gets "deg":90, and bad gets nothing, so bad lacks
        // that one key.
        String day = "{\"temp\":{\"min\":1,\"max\":2},\"humidity\":50,\"pressure\":1000,\"speed\":3,%s"
                + "\"weather\":[{\"id\":800,\"main\":\"Clear\"}]}";
        String good = String.format(day, "\"deg\":90,"), bad = String.format(day, "");
        // The order is good, good, bad, good. An expected count of 2 means the entries before the
        // bad one are kept, and nothing after it is stored, not even the final good entry.
        String body = "{\"list\":[" + good + "," + good + "," + bad + "," + good + "]}";
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        // This context answers every path with the same body, whatever city, count or key the
        // request carries.
        server.createContext("/", exchange -> ForecastServer.send(exchange, 200, body));
        server.start();
        proxyTo(server.getAddress().getPort());
        try {
            ListView list = ForecastScreen.start().findViewById(R.id.list_view);
            assertEquals(2, list.getAdapter().getCount());
        } finally {
            server.stop(0);
        }
    }
}
