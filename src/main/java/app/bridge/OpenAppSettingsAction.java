package app.bridge;

import android.content.Intent;
import android.net.Uri;

import m8.p_2;

import n8.f;

public final class OpenAppSettingsAction extends f implements p_2 {

    public final WebAppBridge bridge;

    public OpenAppSettingsAction(WebAppBridge bridge) {
        super();
        this.bridge = bridge;
    }

    @Override
    public Object a(Object first, Object second) {
        // Both arguments are ignored. The intent opens this package's details page and is started
        // with FLAG_ACTIVITY_NEW_TASK.
        Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
        intent.addFlags(268435456);
        intent.setData(Uri.fromParts("package", this.bridge.activity.getPackageName(), null));
        this.bridge.activity.startActivity(intent);
        return e8.f.a;
    }
}
