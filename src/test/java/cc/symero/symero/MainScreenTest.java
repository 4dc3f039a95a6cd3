/*
 * Drives the main screen and the in-app browser screen under Robolectric by calling their web view
 * clients, chrome clients and network callbacks directly, as a real web view and the system would,
 * then checks the loaded URLs, the evaluated scripts and the intents started. Before each test a
 * loopback HTTP server is started that answers /app_version with whatever versionJson holds, and
 * ApiClient is pointed at its port; after each test both are undone. Tests launch through
 * startMain, which idles the main looper so posted work has run before anything is asserted, and
 * enablePin turns on the app lock with a stored PIN.
 */
package cc.symero.symero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import app.bridge.WebAppBridge;
import app.security.biometric.LockConfig;
import app.webview.ApiClient;
import cc.symero.symero.component.activity.CustomPinLockActivity;
import cc.symero.symero.component.activity.MainActivity;
import cc.symero.symero.component.activity.SubActivity;
import cc.symero.symero.component.activity.VersionActivity;
import com.sun.net.httpserver.HttpServer;
import core.LockState;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Collections;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/** The main screen and the in-app browser, as the launcher and the pages start them. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    private HttpServer server;
    /**
     * Volatile because the server's handler thread reads it while the test thread rewrites it
     * between the version-check cases; any body that does not start with "{" is answered with
     * status 500.
     */
    private volatile String versionJson = "{\"version\":\"1.0.0\"}";

    @Before
    public void setUp() throws Exception {
        // These static flags outlive a single activity, so they are reset to keep one test's lock
        // handling from leaking into the next.
        LockConfig.skipResumeCheck = false;
        LockConfig.lockRequested = false;
        // Port 0 lets the system pick a free port, and a backlog of 0 takes the system default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/app_version", exchange -> {
            byte[] body = versionJson.getBytes(StandardCharsets.UTF_8);
            // A non-JSON body such as "unavailable" is sent with 500, which is how a failing
            // version endpoint is shown to the app.
            exchange.sendResponseHeaders(versionJson.startsWith("{") ? 200 : 500, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        // The base URL must use the port actually bound, since it is only known after the server
        // is created.
        ApiClient.setBaseUrlOverride("http://127.0.0.1:" + server.getAddress().getPort());
    }

    @After
    public void tearDown() {
        server.stop(0);
        // Stops the server with no delay and clears the override so later tests do not reach a
        // closed port.
        ApiClient.setBaseUrlOverride(null);
    }

    /**
     * An explicit class name lets Robolectric resolve MainActivity from the same action and
     * category a home screen sends.
     */
    static Intent launcher() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("cc.symero.symero", MainActivity.class.getName());
    }

    static MainActivity startMain(Intent intent) {
        // setup() takes the activity through create, start and resume; idling the main looper
        // afterwards runs anything those steps posted.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Enables the app lock with CustomPinLockActivity as its screen and saves a PIN; with this
     * done, a launch opens the PIN screen first, as the PIN test below shows.
     */
    static void enablePin() {
        GlobalApplication.sessionManager.lockManager.enableAppLock(RuntimeEnvironment.getApplication(), CustomPinLockActivity.class);
        LockState.config.savePin("1234");
    }

    @Test
    public void launcherShowsSplashLoadsStartPageAndWritesMarkers() {
        MainActivity main = startMain(launcher());
        WebView web = main.getWebView();
        View splash = main.findViewById(R.id.splash_frame);
        assertEquals(View.VISIBLE, splash.getVisibility());
        WebSettings settings = web.getSettings();
        assertTrue(settings.getJavaScriptEnabled() && settings.getDomStorageEnabled());
        assertTrue(settings.getUserAgentString().endsWith(" bitbankapp 1.0.0"));
        assertEquals("https://symero.cc/", shadowOf(web).getLastLoadedUrl());
        assertTrue(shadowOf(web).getJavascriptInterface("Android") instanceof WebAppBridge);

        WebChromeClient chrome = shadowOf(web).getWebChromeClient();
        // The web view loads nothing under Robolectric, so page start, progress and finish are
        // fired by hand in the order a real load reports them.
        shadowOf(web).getWebViewClient().onPageStarted(web, "https://symero.cc/", null);
        chrome.onProgressChanged(web, 80);
        shadowOf(web).getWebViewClient().onPageFinished(web, "https://symero.cc/");
        assertEquals(View.GONE, splash.getVisibility());
        assertTrue(shadowOf(web).getLastEvaluatedJavascript().contains("'__android-application', 'true'"));
        // Progress past 50 writes the markers only once; the page start's 500 ms timer writes them again.
        web.evaluateJavascript("other()", null);
        chrome.onProgressChanged(web, 90);
        // Still "other()", so progress 90 did not write the markers a second time.
        assertEquals("other()", shadowOf(web).getLastEvaluatedJavascript());
        // Advancing the clock by 500 ms fires the timer scheduled in onPageStarted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(shadowOf(web).getLastEvaluatedJavascript().contains("'__android-enable-screen-lock', 'true'"));
    }

    @Test
    public void widgetRowUrlIsLoadedInsteadOfStartPage() {
        String row = "https://app.trading.example/trade/btc_jpy?os=android";
        // A URL carried in the launch intent's data is loaded in place of the start page.
        MainActivity main = startMain(launcher().setData(Uri.parse(row)));
        assertEquals(row, shadowOf(main.getWebView()).getLastLoadedUrl());
    }

    @Test
    public void withPinThePinScreenComesOnceAndThePageLoadsAfterIt() {
        enablePin();
        MainActivity main = startMain(launcher());
        // With a PIN set, the launch starts the PIN screen for a result with type 4 and request
        // code 65280.
        ShadowActivity.IntentForResult pin = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(CustomPinLockActivity.class.getName(), pin.intent.getComponent().getClassName());
        assertEquals(4, pin.intent.getIntExtra("type", -1));
        assertEquals(65280, pin.requestCode);
        // The same intent is the only activity started, so the PIN screen comes once, and nothing
        // is loaded until it answers.
        assertEquals(pin.intent, shadowOf(main).getNextStartedActivity());
        assertNull(shadowOf(main).getNextStartedActivity());
        assertNull(shadowOf(main.getWebView()).getLastLoadedUrl());

        // Returning RESULT_OK from the PIN screen is what lets the start page load.
        shadowOf(main).receiveResult(pin.intent, android.app.Activity.RESULT_OK, null);
        assertEquals("https://symero.cc/", shadowOf(main.getWebView()).getLastLoadedUrl());
    }

    @Test
    public void versionCheckOpensVersionScreenOnlyForNewerThreePartVersion() throws Exception {
        // Only "1.0.1" is expected to open the version screen; "2.0" has two parts and is ignored,
        // and "unavailable" yields a 500.
        String[][] cases = {
                {"{\"version\":\"1.0.1\"}", "open"}, {"{\"version\":\"1.0.0\"}", null},
                {"{\"version\":\"0.9.9\"}", null}, {"{\"version\":\"2.0\"}", null}, {"unavailable", null}};
        for (String[] c : cases) {
            versionJson = c[0];
            MainActivity main = startMain(launcher());
            // The version request goes over a real socket off the main thread, so the loop sleeps
            // in real time and idles the looper until the splash is released, giving up after 10
            // seconds.
            long end = System.currentTimeMillis() + 10_000;
            while (main.getSplashHeld() && System.currentTimeMillis() < end) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }
            // The case's JSON is the assertion message, so a failure names the case.
            assertFalse(c[0], main.getSplashHeld());
            Intent next = shadowOf(main).getNextStartedActivity();
            // The version screen must be started exactly when the case expects "open".
            assertEquals(c[0], c[1] != null, next != null && VersionActivity.class.getName().equals(next.getComponent().getClassName()));
        }
    }

    @Test
    public void mainScreenRoutesUrls() {
        enablePin();
        LockConfig.skipResumeCheck = true;
        MainActivity main = startMain(launcher());
        // Drops whatever the launch started so the routing checks below see only the intents they
        // cause.
        shadowOf(main).getNextStartedActivity();
        WebView web = main.getWebView();
        WebViewClient client = shadowOf(web).getWebViewClient();
        // Both outside hosts are handed to the system with ACTION_VIEW and the call returns true,
        // keeping them out of the web view.
        for (String external : new String[]{"https://www.tradingview.com/chart", "https://example.org/"}) {
            assertTrue(client.shouldOverrideUrlLoading(web, external));
            Intent view = shadowOf(main).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals(external, view.getDataString());
        }
        // The start host and the trading host stay in the main web view (false) and start nothing.
        assertFalse(client.shouldOverrideUrlLoading(web, "https://symero.cc/markets"));
        assertFalse(client.shouldOverrideUrlLoading(web, "https://app.trading.example/trade/btc_jpy"));
        assertNull(shadowOf(main).getNextStartedActivity());

        // The exchange host opens in SubActivity with the URL as the "url" extra, and sets
        // LockConfig.lockRequested.
        assertTrue(client.shouldOverrideUrlLoading(web, "https://app.exchange.example/account"));
        Intent sub = shadowOf(main).getNextStartedActivity();
        assertEquals(SubActivity.class.getName(), sub.getComponent().getClassName());
        assertEquals("https://app.exchange.example/account", sub.getStringExtra("url"));
        assertTrue(LockConfig.lockRequested);
    }

    @Test
    public void subActivityLoadsUrlShowsProgressRoutesAndCloses() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SubActivity.class)
                .putExtra("url", "https://app.exchange.example/account");
        ActivityController<SubActivity> controller = Robolectric.buildActivity(SubActivity.class, intent).setup();
        SubActivity sub = controller.get();
        WebView web = sub.getWebView();
        assertEquals("https://app.exchange.example/account", shadowOf(web).getLastLoadedUrl());

        WebChromeClient chrome = shadowOf(web).getWebChromeClient();
        ProgressBar bar = sub.findViewById(R.id.sub_progress_bar);
        // Progress 100 hides the bar; any lower value shows it again with that value.
        chrome.onProgressChanged(web, 100);
        assertEquals(View.GONE, bar.getVisibility());
        chrome.onProgressChanged(web, 30);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals(30, bar.getProgress());

        WebViewClient client = shadowOf(web).getWebViewClient();
        // The start host and the exchange host stay in this web view, an outside host opens with
        // ACTION_VIEW without closing, and the trading host finishes the screen.
        assertFalse(client.shouldOverrideUrlLoading(web, "https://symero.cc/help"));
        assertFalse(client.shouldOverrideUrlLoading(web, "https://app.exchange.example/account/2fa"));
        assertTrue(client.shouldOverrideUrlLoading(web, "https://example.org/"));
        assertEquals("https://example.org/", shadowOf(sub).getNextStartedActivity().getDataString());
        assertFalse(sub.isFinishing());
        assertTrue(client.shouldOverrideUrlLoading(web, "https://app.trading.example/trade/xrp_jpy"));
        assertTrue(sub.isFinishing());

        // A second instance is needed for the close button because the first is already finishing.
        SubActivity other = Robolectric.buildActivity(SubActivity.class, intent).setup().get();
        other.findViewById(R.id.sub_close_button).performClick();
        assertTrue(other.isFinishing());
    }

    /** A page's WebView as Chromium gives it: a UI handler, and the href of the focused link (if any). */
    static final class PageWebView extends WebView {
        final String href;

        PageWebView(Context context, String href) {
            super(context);
            this.href = href;
        }

        @Override
        public Handler getHandler() {
            // A fresh handler on the main looper each call, so a message sent through it runs on
            // the main thread.
            return new Handler(Looper.getMainLooper());
        }

        @Override
        public void requestFocusNodeHref(Message message) {
            // The "url" entry is only filled when the page has a focused link, so a null href
            // models a script-opened window with no link.
            if (href != null) {
                message.getData().putString("url", href);
            }
        }
    }

    @Test
    public void newWindowsFromScriptGetAWebViewAndLinksAreRouted() {
        MainActivity main = startMain(launcher());
        WebChromeClient chrome = shadowOf(main.getWebView()).getWebChromeClient();
        // With no focused link, onCreateWindow builds a new web view, hands it back through the
        // transport and returns true.
        WebView page = new PageWebView(main, null);
        Message created = Message.obtain(new Handler(Looper.getMainLooper()));
        WebView.WebViewTransport transport = page.new WebViewTransport();
        created.obj = transport;
        assertTrue(chrome.onCreateWindow(page, false, true, created));
        WebView window = transport.getWebView();
        assertTrue(window.getSettings().getJavaScriptEnabled());
        // The new window keeps start-host links inside itself.
        assertFalse(shadowOf(window).getWebViewClient().shouldOverrideUrlLoading(window, "https://symero.cc/x"));

        // With a focused link to an outside host, no window is made (false) and the link opens
        // with ACTION_VIEW.
        page = new PageWebView(main, "https://www.tradingview.com/x");
        assertFalse(chrome.onCreateWindow(page, false, true, Message.obtain()));
        assertEquals("https://www.tradingview.com/x", shadowOf(main).getNextStartedActivity().getDataString());
    }

    @Test
    public void offlineErrorShowsErrorPageAndBothScreensReloadFirstPageWhenNetworkReturns() throws Exception {
        MainActivity main = startMain(launcher());
        WebView web = main.getWebView();
        ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network is kept before it is cleared so the callbacks below can be fed the
        // same network.
        Network network = cm.getActiveNetwork();
        // Clearing the active network info makes the device look offline to the error handling.
        shadowOf(cm).setActiveNetworkInfo(null);
        WebViewClient client = shadowOf(web).getWebViewClient();
        // The web view's id as text is the key under which its failed URL is saved in lockPrefs.
        String key = String.valueOf(web.getId());

        web.loadUrl("https://symero.cc/a");
        // An error for an image is ignored; only a main-frame error replaces the page with
        // network_error_html.
        client.onReceivedError(web, request("https://symero.cc/logo.png", false), null);
        assertNull(shadowOf(web).getLastLoadDataWithBaseURL());
        client.onReceivedError(web, request("https://symero.cc/a", true), null);
        assertEquals(main.getString(R.string.network_error_html), shadowOf(web).getLastLoadDataWithBaseURL().data);
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data
                .contains("<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">"));
        Intent intent = new Intent(main, SubActivity.class).putExtra("url", "https://app.exchange.example/account");
        ActivityController<SubActivity> sub = Robolectric.buildActivity(SubActivity.class, intent).setup();
        WebView subWeb = sub.get().getWebView();
        WebViewClient subClient = shadowOf(subWeb).getWebViewClient();
        subClient.onReceivedError(subWeb, request("https://app.exchange.example/logo.png", false), null);
        assertNull(shadowOf(subWeb).getLastLoadDataWithBaseURL());
        subClient.onReceivedError(subWeb, request("https://app.exchange.example/account", true), null);
        // Both web views then move on, the sub to about:blank and the main to /b, so the later
        // reload shows that the first failed page is restored rather than the last URL.
        subWeb.loadUrl("about:blank");
        web.loadUrl("https://symero.cc/b");
        // Every registered callback is called, which covers both screens' registrations.
        for (ConnectivityManager.NetworkCallback callback : shadowOf(cm).getNetworkCallbacks()) {
            callback.onLost(network);
        }
        shadowOf(Looper.getMainLooper()).idle();
        // After the loss the main screen shows the error page with /b as its history URL, while /a
        // stays saved under the key.
        assertEquals("https://symero.cc/b", shadowOf(web).getLastLoadDataWithBaseURL().historyUrl);
        assertEquals("https://symero.cc/a", GlobalApplication.sessionManager.lockPrefs.readWebViewJson().getString(key));

        // When the network returns, each screen reloads its failed page and the saved entry is
        // removed.
        for (ConnectivityManager.NetworkCallback callback : shadowOf(cm).getNetworkCallbacks()) {
            callback.onAvailable(network);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("https://symero.cc/a", shadowOf(web).getLastLoadedUrl());
        assertEquals("https://app.exchange.example/account", shadowOf(subWeb).getLastLoadedUrl());
        assertFalse(GlobalApplication.sessionManager.lockPrefs.readWebViewJson().has(key));
        // Destroying the sub screen unregisters exactly one callback, its own.
        int callbacks = shadowOf(cm).getNetworkCallbacks().size();
        sub.destroy();
        assertEquals(callbacks - 1, shadowOf(cm).getNetworkCallbacks().size());
    }

    /** A failed request as the web view reports it: the page itself or one of its images. */
    private static WebResourceRequest request(String url, boolean mainFrame) {
        return new WebResourceRequest() {
            @Override public Uri getUrl() { return Uri.parse(url); }
            @Override public boolean isForMainFrame() { return mainFrame; }
            @Override public boolean isRedirect() { return false; }
            @Override public boolean hasGesture() { return false; }
            @Override public String getMethod() { return "GET"; }
            @Override public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }

    @Test
    public void pageHooksRunOnResumeAndStop() {
        // setup() resumes the activity, which runs the page's resume hook; pausing and stopping
        // runs the stop hook.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, launcher()).setup();
        WebView web = controller.get().getWebView();
        assertTrue(shadowOf(web).getLastEvaluatedJavascript().contains("window['__androidOnResume']()"));
        controller.pause().stop();
        assertTrue(shadowOf(web).getLastEvaluatedJavascript().contains("window['__androidOnStop']()"));
    }
}
