/*
 * Runs the city picker, the weather fetch and the location lookup against a loopback HttpServer
 * that the app reaches through the http.proxyHost and http.proxyPort properties set in setUp. The
 * handler decodes each request URL and answers by matching substrings. City code 101020100 gets
 * SHANGHAI, 纽约 gets an error reply that is counted in mErrorReplies, the 上海 PM and weather paths
 * get their own bodies, and anything else gets a 500. Results are read back through
 * WeatherSettingUnit and the RacksApplication getters. await polls them while idling the main
 * looper, and dots counts the rack panel's visible dots.
 */
package com.norvidor.racks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.norvidor.dooyapasers.data.RacksInfo;
import com.norvidor.racks.activity.LoadingActivity;
import com.norvidor.racks.activity.RacksControlActivity;
import com.norvidor.racks.activity.SelectCity;
import com.norvidor.racks.db.data.CityDatabaseHelper;
import com.norvidor.racks.db.data.ManageDevice;
import com.norvidor.racks.db.data.dao.CityInfoDao;
import com.norvidor.racks.weather.WeatherInfo;
import com.norvidor.racks.weather.WeatherSettingUnit;
import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.Arrays;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

/** Jobs 7 (pick a city), 8 (weather) and 9 (city by location), with the weather hosts served on loopback. */
@RunWith(RobolectricTestRunner.class)
public class CityWeatherTest {

    /**
     * The splash test expects this body stored as temperature 18, point 75, humidity "65%" and
     * weather 多云. The humidity arrives as "65" and is read back with a percent sign.
     */
    private static final String SHANGHAI = "{\"realtime\":{\"weather\":{\"temperature\":\"18\",\"humidity\":\"65\","
            + "\"info\":\"多云\"}},\"pm25\":{\"aqi\":\"75\"}}";

    private HttpServer mServer;
    /**
     * The last splash test waits on this count until both 纽约 lookups have been answered.
     */
    private final AtomicInteger mErrorReplies = new AtomicInteger();
    private String mProxyPort;
    private RacksApplication mApp;

    @Before
    public void setUp() throws Exception {
        Lan.sample();
        mApp = (RacksApplication) RuntimeEnvironment.getApplication();
        // 上海 (101020100) is known to every weather host; Juhe answers 纽约 with an error reply; anything
        // else fails.
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServer.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws java.io.IOException {
                // The URL is decoded as UTF-8 before matching, so percent-encoded Chinese city
                // names compare equal to the literal strings below.
                String url = URLDecoder.decode(exchange.getRequestURI().toString(), "UTF-8");
                String body = null;
                if (url.endsWith("/app/meizu/city/101020100")) {
                    body = SHANGHAI;
                } else if (url.contains("=纽约")) {
                    body = "{\"resultcode\":\"202\",\"reason\":\"查询不到该城市的信息\",\"result\":null,\"error_code\":203902}";
                    mErrorReplies.incrementAndGet();
                } else if (url.contains("/environment/air/cityair?city=上海")) {
                    body = "{\"result\":[{\"citynow\":{\"AQI\":\"80\"}}]}";
                } else if (url.contains("/weather/index?cityname=上海")) {
                    body = "{\"result\":{\"sk\":{\"temp\":\"19\",\"humidity\":\"60%\"},\"today\":{\"weather\":\"晴\"}}}";
                }
                // Unmatched requests get status 500 with the body "no such city"; the splash test
                // expects exactly this text as its toast.
                byte[] bytes = (body == null ? "no such city" : body).getBytes("UTF-8");
                exchange.sendResponseHeaders(body == null ? 500 : 200, bytes.length);
                OutputStream out = exchange.getResponseBody();
                out.write(bytes);
                out.close();
            }
        });
        mServer.start();
        // The previous port is kept for tearDown. Setting both properties sends HTTP requests that
        // honour the JVM proxy settings to this server, whatever host they name.
        mProxyPort = System.getProperty("http.proxyPort");
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(mServer.getAddress().getPort()));
    }

    @After
    public void tearDown() {
        mApp.finish();
        System.setProperty("http.proxyPort", mProxyPort);
        mServer.stop(0);
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // This polls up to 100 times at 50 ms (about 5 s) and idles the main looper each round. It
        // then asserts the condition, so a timeout fails the test at this point.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * A new unit is built for each call; tests put a value through one instance and read it
     * through another, so the values are stored outside the object.
     */
    private WeatherSettingUnit weather() {
        return new WeatherSettingUnit(mApp);
    }

    private static String names(ListView list) {
        StringBuilder names = new StringBuilder();
        // Rows are taken from the adapter rather than the list's children, so this works without a
        // layout pass. The tv_name texts are joined by single spaces.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.append(((TextView) list.getAdapter().getView(i, null, list)
                    .findViewById(R.id.tv_name)).getText()).append(' ');
        }
        return names.toString().trim();
    }

    /** How many humidity and PM dots of the rack's weather panel show; the others must be hidden. */
    private static String dots(RacksControlActivity screen) {
        int[][] rows = { { R.id.wendu_one, R.id.wendu_two, R.id.wendu_three, R.id.wendu_four, R.id.wendu_five,
                R.id.wendu_six }, { R.id.pm_one, R.id.pm_two, R.id.pm_three, R.id.pm_four, R.id.pm_five, R.id.pm_six } };
        // shown[0] counts the first id row and shown[1] the second. With 90% and 168 saved, the
        // result is "6 dots, 4 dots".
        int[] shown = new int[2];
        for (int r = 0; r < 2; r++) {
            for (int id : rows[r]) {
                int visibility = screen.findViewById(id).getVisibility();
                assertTrue(visibility == View.VISIBLE || visibility == View.INVISIBLE);
                shown[r] += visibility == View.VISIBLE ? 1 : 0;
            }
        }
        return shown[0] + " dots, " + shown[1] + " dots";
    }

    @Test
    public void pickCityFromRackScreenSavesItAndRedrawsWeather() throws Exception {
        // initBLNetWork runs before the screen opens, and the first entry of allDeviceList is used
        // as the rack.
        mApp.initBLNetWork();
        // The rack as the device list hands it on; its status comes with the screen's own poll.
        ManageDevice rack = RacksApplication.allDeviceList.get(0);
        rack.setRacksInfo(new RacksInfo());
        RacksApplication.mControlDevice = rack;
        // These saved values are what the panel draws before any city is picked: 90% gives 6
        // humidity dots and 168 gives 4 PM dots.
        weather().putHumidify("90%");
        weather().putPoint("168");
        ActivityController<RacksControlActivity> controller = Robolectric.buildActivity(RacksControlActivity.class).setup();
        RacksControlActivity screen = controller.get();
        assertEquals("6 dots, 4 dots", dots(screen));
        screen.findViewById(R.id.temperature).performClick();
        Intent open = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(SelectCity.class.getName(), open.getComponent().getClassName());

        SelectCity select = Robolectric.buildActivity(SelectCity.class, open).setup().get();
        EditText search = (EditText) select.findViewById(R.id.et_search);
        ListView list = (ListView) select.findViewById(R.id.lv_cities);
        // The search matches both characters and pinyin. "州" gives six cities in this order, and
        // "hz" gives only 杭州. Setting "" leaves that last result in place, and "shangh" narrows
        // the list to 上海.
        search.setText("州");
        assertEquals("兰州 广州 杭州 福州 苏州 郑州", names(list));
        search.setText("hz");
        assertEquals("杭州", names(list));
        search.setText("");
        assertEquals("杭州", names(list));
        search.setText("shangh");
        assertEquals("上海", names(list));
        // The city table holds 38 entries, whatever the filter shows.
        assertEquals(38, new CityInfoDao(new CityDatabaseHelper(mApp)).queryAllCity().size());
        // Row 0 is 上海 at this point; clicking it ends the picker with result code 200.
        list.performItemClick(null, 0, 0);
        assertTrue(select.isFinishing());
        Intent picked = shadowOf(select).getResultIntent();
        assertEquals(200, shadowOf(select).getResultCode());

        // The picker's result is handed back to the rack screen, which then fetches weather for
        // 101020100 until the temperature text reads 18 from SHANGHAI.
        shadowOf(screen).receiveResult(open, 200, picked);
        TextView temperature = (TextView) screen.findViewById(R.id.temperature);
        await(() -> "18".equals(temperature.getText().toString()));
        assertEquals("上海", ((TextView) screen.findViewById(R.id.tep_location)).getText().toString());
        assertEquals("101020100", weather().getCityCode());
        assertEquals("上海", weather().getCityName());
        // With the fetched 65% and 75, the panel drops from 6 and 4 dots to 5 and 2.
        assertEquals("5 dots, 2 dots", dots(screen));
        controller.pause().stop().destroy();
    }

    @Test
    public void splashFetchesWeatherOfSavedCityAndJuheLooksUpPmAndWeather() throws Exception {
        // Only a saved city code is set; the splash fetches and stores that city's weather by
        // itself.
        weather().putCityCode("101020100");
        LoadingActivity splash = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        await(() -> weather().getTemp() != null);
        assertEquals(Arrays.asList("18", "75", "65%", "多云"),
                Arrays.asList(weather().getTemp(), weather().getPoint(), weather().getHumidify(), weather().getWeather()));
        // writeObject throws NotSerializableException unless WeatherInfo and everything it holds
        // is serializable, so this line fails the test if that ever changes.
        new ObjectOutputStream(new ByteArrayOutputStream()).writeObject(new Gson().fromJson(SHANGHAI, WeatherInfo.class));

        // These lookups go by city name and fill the application's getters: PM 80, temperature 19,
        // humidity 60% and weather 晴.
        splash.getPM("上海");
        splash.getWeather("上海");
        await(() -> mApp.getCityPm() != null && mApp.getCityWeather() != null);
        assertEquals(Arrays.asList("80", "19", "60%", "晴"),
                Arrays.asList(mApp.getCityPm(), mApp.getCityTemp(), mApp.getCityShidu(), mApp.getCityWeather()));
        // An unknown city gets a 500, and the toast must show the reply body.
        splash.getPM("火星");
        await(() -> ShadowToast.getLatestToast() != null);
        assertEquals("no such city", ShadowToast.getTextOfLatestToast());

        // An error reply of either lookup keeps what was stored.
        splash.getPM("纽约");
        splash.getWeather("纽约");
        await(() -> mErrorReplies.get() == 2);
        // After both error replies have arrived, the test sleeps and idles once more so any
        // handling still queued on the main thread runs before the values are compared.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("80", "19", "60%", "晴"),
                Arrays.asList(mApp.getCityPm(), mApp.getCityTemp(), mApp.getCityShidu(), mApp.getCityWeather()));
    }

    @Test
    public void failedWeatherRequestBlanksTheSavedWeather() throws Exception {
        // Code 101999999 is not served, so the fetch gets a 500. The saved 30 and 10 become empty
        // strings, and so do humidity and weather.
        weather().putCityCode("101999999");
        weather().putTemp("30");
        weather().putPoint("10");
        Robolectric.buildActivity(LoadingActivity.class).setup();
        await(() -> "".equals(weather().getTemp()));
        assertEquals(Arrays.asList("", "", "", ""),
                Arrays.asList(weather().getTemp(), weather().getPoint(), weather().getHumidify(), weather().getWeather()));
    }

    @Test
    public void splashWithoutCityFindsItByTheFirstFix() throws Exception {
        // Both location permissions are granted so the splash can register for location updates.
        shadowOf(mApp).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // A fix the geocoder names no city for ends the lookup without a city.
        LocationManager locations = (LocationManager) mApp.getSystemService(Context.LOCATION_SERVICE);
        // A fix whose address has an empty city ends the lookup: every update listener is removed
        // and no city code is saved.
        locate("");
        await(() -> shadowOf(locations).getLocationUpdateListeners().isEmpty());
        assertEquals(null, weather().getCityCode());
        // A second splash with 上海市 saves code 101020100 and the name 上海 without the trailing 市,
        // and then fetches the weather, which gives temperature 18.
        locate("上海市");
        await(() -> "18".equals(weather().getTemp()));
        assertEquals("101020100", weather().getCityCode());
        assertEquals("上海", weather().getCityName());
    }

    /** Opens the splash and hands it a fix that the geocoder places in the given city. */
    private void locate(String city) {
        LoadingActivity splash = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        // The geocoder is reached by reflection through the fields mGPSUnit and aMapLocManager, so
        // renaming either field breaks this helper.
        Object proxy = ReflectionHelpers.getField(ReflectionHelpers.getField(splash, "mGPSUnit"), "aMapLocManager");
        Address address = new Address(Locale.CHINA);
        address.setAdminArea(city);
        address.setLocality(city);
        shadowOf((android.location.Geocoder) ReflectionHelpers.getField(proxy, "mGeocoder")).setFromLocation(Arrays.asList(address));
        // The shadow geocoder returns the address set above whatever the coordinates are; they
        // only give the simulated fix a position.
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(31.23);
        fix.setLongitude(121.47);
        shadowOf((LocationManager) mApp.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
    }
}
