/*
 * Drives the ticker widget provider with the same broadcasts a launcher, the alarm and the system
 * send, against an in-process HTTP server that counts requests per path. The server returns ticker
 * JSON, one fixed chart and a small SVG icon, and 404 for anything else. ApiClient is pointed at
 * it for each test. After a broadcast the tests wait for the TickerCache executor, then inspect
 * the widget views the shadow AppWidgetManager holds, the rows a RemoteViewsFactory builds,
 * scheduled alarms and files under the cache directory. The static TickerCache instance is cleared
 * before and after each test so every test builds its own cache.
 */
package cc.symero.symero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.PowerManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.LocalDataSourceImpl;

import app.webview.ApiClient;
import app.widget.TickerCache;
import cc.symero.symero.component.activity.MainActivity;
import cc.symero.symero.widget.SymeroAppWidgetProvider;
import cc.symero.symero.widget.SymeroAppWidgetRemoteViewsService;
import cc.symero.symero.widget.data.TickerData;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAppWidgetManager;

/** The ticker widget, driven by the broadcasts the launcher and the alarm send. */
@RunWith(RobolectricTestRunner.class)
public class TickerWidgetTest {
    /**
     * Prefix of the provider's own actions, completed with reload, sortasc, sortdesc, sortdefault
     * or heartbeatactivewidget.
     */
    private static final String ACTION = "cc.symero.symero.widget.";
    /**
     * Returned for every path ending in .svg, so each currency gets the same icon.
     */
    private static final String SVG = "<svg xmlns=\"http://www.w3.org/2000/svg\" viewBox=\"0 0 10 10\">"
            + "<circle cx=\"5\" cy=\"5\" r=\"4\" fill=\"#f7931a\"/></svg>";

    /**
     * Written on the server's handler thread and read on the test thread, hence the concurrent map
     * and atomic counters.
     */
    private final Map<String, AtomicInteger> hits = new ConcurrentHashMap<>();
    /**
     * Volatile because the test thread sets it and the server thread reads it; only the tickers
     * path uses it.
     */
    private volatile int tickerStatus = 200;
    private HttpServer server;
    private Context context;
    private AppWidgetManager manager;
    private ShadowAppWidgetManager widgets;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port; backlog 0 takes the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            hits.computeIfAbsent(path, k -> new AtomicInteger()).incrementAndGet();
            // The chart reply is chosen by suffix, so every pair's chart path (for example
            // /btc_jpy/chart/1day) gets the same three points.
            String body = path.equals("/tickers_jpy") ? tickers()
                    : path.endsWith("/chart/1day") ? "{\"success\":1,\"data\":[[\"100\",\"1000\"],[\"130\",\"61000\"],[\"90\",\"121000\"]]}"
                    : path.endsWith(".svg") ? SVG : null;
            // An unknown path gets 404; the tickers path keeps its JSON body even when
            // tickerStatus is 500.
            int status = body == null ? 404 : path.equals("/tickers_jpy") ? tickerStatus : 200;
            byte[] bytes = (body == null ? "" : body).getBytes(StandardCharsets.UTF_8);
            // A length of -1 tells HttpServer there is no body; the empty write that follows then
            // sends nothing.
            exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        // The override carries the random port, so all API and asset requests go to this server.
        ApiClient.setBaseUrlOverride("http://127.0.0.1:" + server.getAddress().getPort());
        context = RuntimeEnvironment.getApplication();
        manager = AppWidgetManager.getInstance(context);
        widgets = shadowOf(manager);
        // Dropped so the first getInstance in the test builds a fresh cache.
        TickerCache.instance = null;
    }

    @After
    public void tearDown() {
        ApiClient.setBaseUrlOverride(null);
        server.stop(0);
        TickerCache.instance = null;
    }

    /**
     * Only open and last vary between pairs; every other numeric field is "1".
     */
    private static String ticker(String pair, String open, String last) {
        return "{\"pair\":\"" + pair + "\",\"sell\":\"1\",\"buy\":\"1\",\"open\":\"" + open + "\",\"high\":\"1\","
                + "\"low\":\"1\",\"last\":\"" + last + "\",\"vol\":\"1\",\"timestamp\":1700000000}";
    }

    private static String tickers() {
        // Worked changes: BTC (4500000.50 - 4000000) / 4000000 = +12.50%, ETH (250000 - 260000) /
        // 260000 = -3.85%, XRP (101.000 - 100) / 100 = +1.00%.
        return "{\"success\":1,\"data\":[" + ticker("btc_jpy", "4000000", "4500000.50") + ","
                + ticker("eth_jpy", "260000", "250000") + "," + ticker("xrp_jpy", "100", "101.000") + "]}";
    }

    private int hits(String path) {
        // A path never requested has no counter yet and counts as 0.
        AtomicInteger count = hits.get(path);
        return count == null ? 0 : count.get();
    }

    private int addWidget() {
        // The shadow manager creates the widget, runs the provider's update for it and returns the
        // new id.
        return widgets.createWidget(SymeroAppWidgetProvider.class, R.layout.symero_app_widget);
    }

    private void broadcast(String action, int sortType, int... ids) {
        Intent intent = new Intent(context, SymeroAppWidgetProvider.class).setAction(action);
        // appWidgetIds selects which widgets a sort applies to; sortType goes along with every
        // broadcast.
        intent.putExtra("appWidgetIds", ids).putExtra("sortType", sortType);
        context.sendBroadcast(intent);
        // Idling runs the receiver, which sends broadcasts through the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the refresh the last broadcast started, then runs the chart messages it posted. */
    private void awaitRefresh() throws InterruptedException {
        // Needs a refresh to have created the cache, or instance is null.
        TickerCache cache = TickerCache.instance;
        // shutdown accepts no new tasks but lets the submitted ones finish, so awaitTermination
        // returns once the refresh is done or fails the test after 20 seconds.
        cache.executor.shutdown();
        assertTrue(cache.executor.awaitTermination(20, TimeUnit.SECONDS));
        // Runs the chart messages the refresh posted back to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The row views from the latest rows call, kept so a test can read their tags.
     */
    private final List<View> rowViews = new ArrayList<>();

    /**
     * Builds the rows the launcher's list would show at the given minimum width and sums up each
     * one as "name price change up|down", plus " chart" when the chart is visible.
     */
    private List<String> rows(int widgetId, int minWidthDp) {
        Bundle options = new Bundle();
        options.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, minWidthDp);
        manager.updateAppWidgetOptions(widgetId, options);
        Intent intent = new Intent(context, SymeroAppWidgetRemoteViewsService.class)
                .setData(Uri.fromParts("content", String.valueOf(widgetId), null));
        RemoteViewsService.RemoteViewsFactory factory = Robolectric.buildService(SymeroAppWidgetRemoteViewsService.class)
                .create().get().onGetViewFactory(intent);
        // Loads the data before getCount, as the launcher's list does.
        factory.onDataSetChanged();
        List<String> rows = new ArrayList<>();
        rowViews.clear();
        for (int i = 0; i < factory.getCount(); i++) {
            RemoteViews views = factory.getViewAt(i);
            // Applied as a collection child, the way a list item is inflated inside the launcher's
            // list.
            views.addFlags(RemoteViews.FLAG_WIDGET_IS_COLLECTION_CHILD);
            View row = views.apply(context, new FrameLayout(context));
            rowViews.add(row);
            TextView change = row.findViewById(R.id.price_change_view);
            rows.add(((TextView) row.findViewById(R.id.currency_text_view)).getText() + " "
                    + ((TextView) row.findViewById(R.id.price_text_view)).getText() + " " + change.getText()
                    + (change.getCurrentTextColor() == ContextCompat.getColor(context, R.color.symero_primary) ? " up" : " down")
                    + (row.findViewById(R.id.price_chart_view).getVisibility() == View.VISIBLE ? " chart" : ""));
        }
        return rows;
    }

    @Test
    public void updateBuildsTheViewsAndStartsTheMinuteHeartbeat() {
        int id = addWidget();
        View view = widgets.getViewFor(id);
        assertEquals(View.VISIBLE, view.findViewById(R.id.widget_list_view).getVisibility());
        assertEquals(View.VISIBLE, view.findViewById(R.id.default_sort_button).getVisibility());
        assertEquals(View.INVISIBLE, view.findViewById(R.id.reload_button).getVisibility());
        assertEquals(View.INVISIBLE, view.findViewById(R.id.error_message_text).getVisibility());
        // The row-tap template is read from the list view's tag.
        PendingIntent rowTap = (PendingIntent) view.findViewById(R.id.widget_list_view).getTag();
        assertEquals(MainActivity.class.getName(), shadowOf(rowTap).getSavedIntent().getComponent().getClassName());
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(context.getSystemService(AlarmManager.class)).peekNextScheduledAlarm();
        // A repeating RTC alarm every 60 000 ms keeps the widget updating once a minute.
        assertEquals(60_000L, alarm.interval);
        assertEquals(AlarmManager.RTC, alarm.type);
        assertEquals(ACTION + "heartbeatactivewidget", shadowOf(alarm.operation).getSavedIntent().getAction());
    }

    @Test
    public void reloadFetchesAndCachesTickersIconsAndCharts() throws Exception {
        int id = addWidget();
        broadcast(ACTION + "reload", 1);
        awaitRefresh();
        TickerCache cache = TickerCache.instance;
        // Three pairs served give three tickers, three icons and three chart bitmaps.
        assertEquals(3, cache.getTickers().size());
        assertEquals(3, cache.currencyIcons.size());
        assertEquals(3, cache.chartBitmaps.size());
        File cacheDir = context.getCacheDir();
        assertTrue(new File(cacheDir, "apis/tickers_jpy.json").length() > 0);
        assertTrue(new File(cacheDir, "assets/images/currency/btc.svg").length() > 0);
        assertTrue(new File(cacheDir, "assets/images/chart/eth_jpy.png").length() > 0);
        // Each pair's chart is fetched once per refresh.
        assertEquals(1, hits("/btc_jpy/chart/1day"));

        broadcast(ACTION + "reload", 1);
        awaitRefresh();
        // A second reload fetches tickers again but not the icons, whose last fetch is less than a
        // day old.
        assertEquals(2, hits("/tickers_jpy"));
        assertEquals("icons are kept a day", 1, hits("/assets/images/currency/btc.svg"));

        // A day later the icon host is unknown: the cached tickers still load and the error view shows.
        new LocalDataSourceImpl(context).save("assetNameImageLastSavedAt", new HashMap<>());
        ApiClient.setBaseUrlOverride("http://no-such-host.invalid");
        TickerCache.instance = null;
        // The new cache still reads the three tickers from the cached JSON file even though the
        // host cannot be reached.
        assertEquals(3, TickerCache.getInstance(context).getTickers().size());
        assertEquals(View.VISIBLE, widgets.getViewFor(id).findViewById(R.id.error_message_text).getVisibility());
    }

    @Test
    public void heartbeatFetchesOnlyWhileTheScreenIsOnAndUnlockFetchesAtOnce() throws Exception {
        addWidget();
        ShadowAlarmManager alarms = shadowOf(context.getSystemService(AlarmManager.class));
        // With the screen off, a heartbeat does nothing: no cache is created and nothing is
        // fetched.
        shadowOf(context.getSystemService(PowerManager.class)).setIsInteractive(false);
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(TickerCache.instance);
        assertEquals(0, hits("/tickers_jpy"));

        shadowOf(context.getSystemService(PowerManager.class)).setIsInteractive(true);
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        shadowOf(Looper.getMainLooper()).idle();
        awaitRefresh();
        assertEquals(1, hits("/tickers_jpy"));

        // Unlocking the phone fetches at once, without waiting for the next heartbeat.
        broadcast(Intent.ACTION_USER_PRESENT, 1);
        awaitRefresh();
        assertEquals(2, hits("/tickers_jpy"));
    }

    @Test
    public void rowsShowNamePriceChangeAndChartOnlyWhenWide() throws Exception {
        int id = addWidget();
        broadcast(ACTION + "reload", 1);
        awaitRefresh();
        // At 320 dp each row has room for its chart; at 250 dp the chart is hidden.
        List<String> wide = rows(id, 320);
        assertEquals("BTC ¥4,500,000.50 +12.50% up chart", wide.get(0));
        assertEquals("ETH ¥250,000 -3.85% down chart", wide.get(1));
        assertEquals("XRP ¥101.000 +1.00% up chart", wide.get(2));
        View btc = rowViews.get(0);
        Object tap = btc.getTag(com.android.internal.R.id.fillInIntent);
        // The row's fill-in response launches the trade page for that row's pair.
        assertEquals("https://app.trading.example/trade/btc_jpy?os=android",
                ((RemoteViews.RemoteResponse) tap).getLaunchOptions(btc).first.getDataString());
        assertFalse(rows(id, 250).get(0).endsWith("chart"));
    }

    @Test
    public void sortButtonsStoreTheTypePerWidget() throws Exception {
        int first = addWidget();
        int second = addWidget();
        broadcast(ACTION + "reload", 1);
        awaitRefresh();
        // Makes getViewFor return freshly inflated views after each update instead of reapplying
        // to old ones.
        widgets.setAlwaysRecreateViewsDuringUpdate(true);
        broadcast(ACTION + "sortasc", 2, first);
        assertTrue(widgets.getViewFor(first).findViewById(R.id.widget_list_view).getTag() instanceof PendingIntent);
        // The sort type is stored per widget as JSON keyed by widget id, so the second widget
        // keeps the default.
        assertEquals("{\"" + first + "\":2}", new LocalDataSourceImpl(context).getString("widgetListSortType"));
        // With the served data, ascending order is ETH (-3.85%), XRP (+1.00%), BTC (+12.50%); the
        // second widget stays BTC, ETH, XRP.
        assertTrue(rows(first, 250).get(0).startsWith("ETH"));
        assertTrue(rows(first, 250).get(2).startsWith("BTC"));
        assertTrue(rows(second, 250).get(1).startsWith("ETH"));

        broadcast(ACTION + "sortdesc", 3, second);
        // Descending for the second widget gives BTC, XRP, ETH, and the first widget keeps its
        // ascending order.
        assertTrue(rows(second, 250).get(1).startsWith("XRP"));
        assertTrue(rows(first, 250).get(0).startsWith("ETH"));
        broadcast(ACTION + "sortdefault", 1, first);
        assertTrue(rows(first, 250).get(0).startsWith("BTC"));
    }

    @Test
    public void failedFetchShowsTheErrorViewUntilTheNextGoodOne() throws Exception {
        int id = addWidget();
        // The tickers request now fails with 500 while the chart and icon paths still answer.
        tickerStatus = 500;
        broadcast(ACTION + "reload", 1);
        awaitRefresh();
        View view = widgets.getViewFor(id);
        assertEquals(View.VISIBLE, view.findViewById(R.id.error_message_text).getVisibility());
        assertEquals(View.VISIBLE, view.findViewById(R.id.reload_button).getVisibility());
        assertEquals(View.INVISIBLE, view.findViewById(R.id.widget_list_view).getVisibility());
        assertEquals(context.getString(R.string.widget_error_message),
                ((TextView) view.findViewById(R.id.error_message_text)).getText().toString());

        tickerStatus = 200;
        broadcast(ACTION + "reload", 1);
        awaitRefresh();
        // A later good fetch hides the error and shows the list again.
        view = widgets.getViewFor(id);
        assertEquals(View.INVISIBLE, view.findViewById(R.id.error_message_text).getVisibility());
        assertEquals(View.VISIBLE, view.findViewById(R.id.widget_list_view).getVisibility());
    }

    @Test
    public void removingTheLastWidgetStopsTheHeartbeatAndDeletesTheCache() throws Exception {
        addWidget();
        broadcast(ACTION + "reload", 1);
        awaitRefresh();
        // Removing the last widget cancels the heartbeat, deletes the cached tickers file and
        // drops the cache instance.
        broadcast(AppWidgetManager.ACTION_APPWIDGET_DISABLED, 1);
        assertTrue(shadowOf(context.getSystemService(AlarmManager.class)).getScheduledAlarms().isEmpty());
        assertFalse(new File(context.getCacheDir(), "apis/tickers_jpy.json").exists());
        assertNull(TickerCache.instance);
    }

    @Test
    public void priceKeepsItsDecimalsAndChangeRateHasSignAndColour() {
        int id = addWidget();
        TickerCache cache = TickerCache.getInstance(context);
        List<TickerData> data = new ArrayList<>();
        // Filled straight into the cache with no fetch; the arguments match the JSON field order,
        // so open and last are the BigDecimals.
        data.add(new TickerData("mona_jpy", "1", "1", new BigDecimal("0"), "1", "1", new BigDecimal("12.3400"), "1", 1L));
        data.add(new TickerData("ltc_jpy", "1", "1", new BigDecimal("8000"), "1", "1", new BigDecimal("1234567"), "1", 1L));
        data.add(new TickerData("xem_jpy", "1", "1", new BigDecimal("3"), "1", "1", new BigDecimal("2.9999"), "1", 1L));
        for (TickerData ticker : data) {
            // Keyed by base asset, and each ticker gets an icon bitmap like the ones a refresh
            // would store.
            cache.tickers.put(ticker.getBaseAsset(), ticker);
            cache.currencyIcons.put(ticker.getBaseAsset(), Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        }
        List<String> rows = rows(id, 250);
        // The price keeps its trailing zeros; an open of 0 shows "+0%" with no decimals.
        assertEquals("MONA ¥12.3400 +0% up", rows.get(0));
        // (1234567 - 8000) / 8000 = 153.3208..., shown as +15332.09%, while the price gains
        // thousands separators.
        assertEquals("LTC ¥1,234,567 +15332.09% up", rows.get(1));
        // (2.9999 - 3) / 3 is about -0.0033%, which rounds to 0.00 and shows as a rise.
        assertEquals("a fall rounded to zero counts as a rise", "XEM ¥2.9999 +0.00% up", rows.get(2));
    }
}
