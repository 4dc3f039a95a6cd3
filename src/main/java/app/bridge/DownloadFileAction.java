/*
 * Saves a string as a user-chosen zip document: invoke() stores the string's UTF-8 bytes in the
 * shared GlobalApplication.preferences, then opens the system create-document picker with the
 * given file name as the suggested title.
 */
package app.bridge;

import android.content.Intent;

import cc.symero.symero.GlobalApplication;

import kotlin.jvm.functions.Function0;

public final class DownloadFileAction implements Function0 {

    public final String content;
    public final String fileName;
    public final WebAppBridge bridge;

    public DownloadFileAction(String content, String fileName, WebAppBridge bridge) {
        super();
        this.content = content;
        this.fileName = fileName;
        this.bridge = bridge;
    }

    @Override
    public Object invoke() {
        // The bytes are stored before the picker opens. Another save started before this picker
        // returns overwrites them.
        GlobalApplication.preferences.pendingFileBytes = this.content.getBytes(kotlin.text.Charsets.UTF_8);
        Intent intent = new Intent("android.intent.action.CREATE_DOCUMENT");
        intent.addCategory("android.intent.category.OPENABLE");
        intent.setType("application/zip");
        intent.putExtra("android.intent.extra.TITLE", this.fileName);
        bridge.activity.startActivityForResult(intent, 65533);
        return kotlin.Unit.INSTANCE;
    }
}
