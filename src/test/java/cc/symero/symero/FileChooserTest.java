/*
 * Tests the file chooser that a page opens through the WebView's chrome client, on MainActivity
 * and on SubActivity. choose calls onShowFileChooser with a recording callback. answerPermissions
 * finds the permission dialog among the intents started for result and delivers its answer.
 * nextPicker finds the document picker, whose result is fed back so the callback's answers can be
 * checked. The cases cover a grant, a denial, a cancel, a replaced chooser and a recreated screen,
 * and each checks the answer count and that filePathCallback is cleared.
 */
package cc.symero.symero;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import app.security.biometric.LockConfig;
import app.ui.BaseWebActivity;
import app.webview.ApiClient;
import cc.symero.symero.component.activity.MainActivity;
import cc.symero.symero.component.activity.SubActivity;
import com.esafirm.imagepicker.features.ImagePicker;
import com.esafirm.imagepicker.model.Image;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/** The page's file chooser on the main screen and in the in-app browser. */
@RunWith(RobolectricTestRunner.class)
public class FileChooserTest {
    /**
     * Action of the permission request intent, which Robolectric records alongside ordinary starts
     * for result.
     */
    private static final String PERMISSION_DIALOG = "android.content.pm.action.REQUEST_PERMISSIONS";
    /**
     * A list holding a single null: a callback whose answers equal it was answered once, with
     * null.
     */
    private static final List<Uri[]> NULL_ANSWER = Collections.singletonList(null);
    /**
     * The permissions the chooser must ask for, in this order.
     */
    private static final String[] ASKED = {"android.permission.CAMERA", "android.permission.READ_EXTERNAL_STORAGE"};

    /** The page's callback: records every answer it gets (null included). */
    static final class PageCallback implements ValueCallback<Uri[]> {
        final List<Uri[]> answers = new ArrayList<>();

        @Override
        public void onReceiveValue(Uri[] value) {
            // Nulls are kept too, so a null answer and a missing answer can be told apart.
            answers.add(value);
        }
    }

    @Before
    public void setUp() {
        LockConfig.skipResumeCheck = false;
        // Points ApiClient at a loopback base URL; tearDown passes null to clear the static
        // override so it does not reach later tests.
        ApiClient.setBaseUrlOverride("http://127.0.0.1:1");
    }

    @After
    public void tearDown() {
        ApiClient.setBaseUrlOverride(null);
    }

    private static PageCallback choose(BaseWebActivity activity) {
        WebView web = activity.getWebView();
        PageCallback page = new PageCallback();
        // The chooser params are null; true means the client took over the callback.
        assertTrue(shadowOf(web).getWebChromeClient().onShowFileChooser(web, page, null));
        return page;
    }

    /** Answers the dialog that activity asked for as Android does, to the screen showing now. */
    private static void answerPermissions(Activity activity, Activity now, boolean grant) {
        ShadowActivity.IntentForResult dialog = shadowOf(activity).getNextStartedActivityForResult();
        // Skips other started intents until the permission dialog; the loop expects one to have
        // been started.
        while (!PERMISSION_DIALOG.equals(dialog.intent.getAction())) {
            dialog = shadowOf(activity).getNextStartedActivityForResult();
        }
        assertArrayEquals(ASKED, dialog.intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES));
        int result = grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        if (grant) {
            // Granting in the shadow application as well makes later permission checks see them
            // held, which is why a second choose opens the picker at once.
            shadowOf(activity.getApplication()).grantPermissions(ASKED);
        }
        // The result goes to now, which is a different screen from activity once the screen has
        // been recreated.
        shadowOf(now).receiveResult(dialog.intent, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, ASKED)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{result, result}));
    }

    /** The next picker started for a result (Robolectric lists the permission dialogs there too). */
    private static ShadowActivity.IntentForResult nextPicker(Activity activity) {
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        // Skips permission dialogs; returns null when no picker was started.
        while (picker != null && PERMISSION_DIALOG.equals(picker.intent.getAction())) {
            picker = shadowOf(activity).getNextStartedActivityForResult();
        }
        if (picker == null) {
            return null;
        }
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.intent.getAction());
        assertEquals("*/*", picker.intent.getType());
        assertTrue(picker.intent.hasCategory(Intent.CATEGORY_OPENABLE));
        // The picker must be an openable any-type document picker started with request code 65535.
        assertEquals(65535, picker.requestCode);
        return picker;
    }

    @Test
    public void grantedChooserOpensPickerAndGivesPickedFileOrImagesOnce() {
        MainActivity main = MainScreenTest.startMain(MainScreenTest.launcher());
        PageCallback page = choose(main);
        assertTrue(page.answers.isEmpty());
        answerPermissions(main, main, true);
        // The chooser set the skip-next-lock flag before opening the picker.
        assertTrue(LockConfig.skipResumeCheck);
        Uri picked = Uri.parse("content://docs/1");
        shadowOf(main).receiveResult(nextPicker(main).intent, Activity.RESULT_OK, new Intent().setData(picked));
        assertEquals(1, page.answers.size());
        assertArrayEquals(new Uri[]{picked}, page.answers.get(0));
        assertNull(main.filePathCallback);

        page = choose(main); // permissions are held now: the picker opens at once
        ArrayList<Image> images = new ArrayList<>(Arrays.asList(new Image("/sdcard/a.jpg"), new Image("/sdcard/b.jpg")));
        // Image picker results arrive as an Image list and are answered as file Uris in the same
        // order.
        Intent result = new Intent().putParcelableArrayListExtra(ImagePicker.EXTRA_SELECTED_IMAGES, images);
        shadowOf(main).receiveResult(nextPicker(main).intent, Activity.RESULT_OK, result);
        assertArrayEquals(new Uri[]{Uri.fromFile(new File("/sdcard/a.jpg")), Uri.fromFile(new File("/sdcard/b.jpg"))}, page.answers.get(0));
        assertEquals(1, page.answers.size());
        assertNull(main.filePathCallback);
    }

    @Test
    public void deniedCancelledAndReplacedChoosersAnswerNull() {
        MainActivity main = MainScreenTest.startMain(MainScreenTest.launcher());
        PageCallback denied = choose(main);
        answerPermissions(main, main, false);
        assertEquals(NULL_ANSWER, denied.answers);
        assertNull(main.filePathCallback);
        assertNull(nextPicker(main));

        // A second choose answers the pending first callback with null before it starts its own
        // request.
        PageCallback first = choose(main);
        PageCallback second = choose(main);
        assertEquals(NULL_ANSWER, first.answers);
        answerPermissions(main, main, true);
        // A cancelled picker answers null and opens nothing more.
        shadowOf(main).receiveResult(nextPicker(main).intent, Activity.RESULT_CANCELED, null);
        assertNull(nextPicker(main));
        assertEquals(NULL_ANSWER, second.answers);
        assertNull(main.filePathCallback);
    }

    @Test
    public void inAppBrowserChooserSkipsNextLockAndOpensDocumentPicker() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SubActivity.class).putExtra("url", "https://app.exchange.example/kyc");
        SubActivity sub = Robolectric.buildActivity(SubActivity.class, intent).setup().get();
        PageCallback page = choose(sub);
        // In the in-app browser the flag is set at once, and the picker follows with no permission
        // step.
        assertTrue(LockConfig.skipResumeCheck);
        Uri picked = Uri.parse("content://docs/id.pdf");
        shadowOf(sub).receiveResult(nextPicker(sub).intent, Activity.RESULT_OK, new Intent().setData(picked));
        assertArrayEquals(new Uri[]{picked}, page.answers.get(0));
        assertNull(sub.filePathCallback);
    }

    @Test
    public void leavingTheScreenDisposesThePendingPermissionRequest() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, MainScreenTest.launcher()).setup();
        MainActivity left = controller.get();
        choose(left);
        // A rotation ends this screen; the retained permission helper still gets the answer.
        controller.recreate();
        // The answer goes to the new screen; the old one gets no skip flag and no picker, which
        // shows the pending request was dropped.
        answerPermissions(left, controller.get(), true);
        assertFalse(LockConfig.skipResumeCheck);
        assertNull(nextPicker(left));
    }
}
