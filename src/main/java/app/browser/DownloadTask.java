package app.browser;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.StrictMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

import app.R;
import app.browser3.MainActivity;

// Downloads the update file, then asks to install it; a forced update's dialog can't be dismissed.
public final class DownloadTask implements Runnable {
    public final MainActivity activity;
    public final String url;
    public final boolean forced;

    public DownloadTask(MainActivity activity, String url, boolean forced) {
        this.activity = activity;
        this.url = url;
        this.forced = forced;
    }

    @Override
    public final void run() {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        dir.mkdirs();
        File file = new File(dir, url.substring(url.lastIndexOf('/') + 1));
        try (InputStream in = new URL(url).openStream(); OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            // read returns -1 at the end of the stream, and only the n bytes read each time are
            // written, because the last read usually fills the buffer only in part.
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
        } catch (Exception e) {
            // Bytes already written stay on disk after a failure, and returning here skips the
            // install prompt.
            e.printStackTrace();
            return;
        }
        // Dialogs must be built on the UI thread, so the prompt is posted there after
        // try-with-resources has closed both streams.
        activity.runOnUiThread(() -> askToInstall(file));
    }

    public final void askToInstall(File file) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(activity.getString(R.string.b6))
                .setMessage(activity.getString(R.string.ar, file.getPath()))
                .setCancelable(!forced)
                .setPositiveButton(activity.getString(R.string.ak), null);
        // Without a negative button, and with setCancelable(false), a forced update's dialog can't
        // be closed from the dialog.
        if (!forced) {
            builder.setNegativeButton(activity.getString(R.string.ai), null);
        }
        AlertDialog dialog = builder.show();
        // the install button leaves the dialog up, so a forced update stays in front
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> {
            // lets the installer be handed a file:// address (Android 7+)
            StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            activity.startActivity(intent);
        });
    }
}
