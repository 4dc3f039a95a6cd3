/*
 * Opens the system application-details settings screen for this app, using a package: URI built
 * from the bridge activity's package name. Both invoke() arguments are ignored.
 */
package app.bridge;

import android.content.Intent;
import android.net.Uri;

import kotlin.jvm.functions.Function2;


public final class OpenAppSettingsAction implements Function2 {

    public final WebAppBridge bridge;

    public OpenAppSettingsAction(WebAppBridge bridge) {
        super();
        this.bridge = bridge;
    }

    @Override
    public Object invoke(Object first, Object second) {
        Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
        // Starts the settings screen in its own task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(Uri.fromParts("package", this.bridge.activity.getPackageName(), null));
        this.bridge.activity.startActivity(intent);
        return kotlin.Unit.INSTANCE;
    }
}
