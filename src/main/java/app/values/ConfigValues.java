package app.values;

import android.content.Context;

import java.io.File;

import app.browser.main.BrowserApp;
import app.browser2.DispatchTask;

public final class ConfigValues {
    public static final int uniqueId = 0;

    // Announces a saved file to the media scanner and shows the "file saved" dialog.
    public static void handleSavedFile(Context context, File file) {
        BrowserApp.mainHandler.post(new DispatchTask(file, 12, context));
    }
}
