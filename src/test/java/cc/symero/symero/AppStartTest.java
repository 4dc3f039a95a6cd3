/*
 * Starts MainActivity from a launcher intent under Robolectric and checks the first page load.
 * After the main looper has run, the decor view tree is searched for the WebView. The test then
 * checks the URL that WebView loaded last and its JavaScript interface named Android.
 */
package cc.symero.symero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import app.bridge.WebAppBridge;
import cc.symero.symero.component.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void launcherIntentOpensTheStartPageWithTheBridge() {
        // Confirms that Robolectric created the app's own GlobalApplication.
        assertTrue(RuntimeEnvironment.getApplication() instanceof GlobalApplication);
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("cc.symero.symero", MainActivity.class.getName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        // Runs the work queued on the main looper so that any deferred load has happened before
        // the asserts.
        shadowOf(Looper.getMainLooper()).idle();
        WebView webView = findWebView(activity.getWindow().getDecorView());
        assertNotNull(webView);
        assertEquals("https://symero.cc/", shadowOf(webView).getLastLoadedUrl());
        assertTrue(shadowOf(webView).getJavascriptInterface("Android") instanceof WebAppBridge);
    }

    /**
     * Depth-first search in child order; returns the first WebView found, or null when the tree
     * holds none.
     */
    private static WebView findWebView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = findWebView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
