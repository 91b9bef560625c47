/*
 * One listener class serves several MainActivity dialogs, picking its action by the kind fixed at
 * construction and, for the chooser, by which item was tapped. Kinds 1 and 4, and any unlisted
 * kind, only dismiss; kind 5 finishes the activity without dismissing first.
 */
package app.dialog;

import android.Manifest;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;

import app.browser3.MainActivity;

// Buttons of MainActivity's dialogs: 0 all-files-access settings, 1 dismiss, 2 storage permission,
// 3 the file chooser's items (camera, files, cancel), 4 stay in the app, 5 exit.
public final class FileActionListener implements DialogInterface.OnClickListener {

    public final MainActivity activity;
    public final int kind;

    public FileActionListener(MainActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        MainActivity activity = this.activity;
        switch (kind) {
            case 0:
                // The package: address opens the all-files-access page for this app alone, a
                // screen that exists from Android 11.
                activity.startActivity(new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION,
                        Uri.parse("package:" + activity.getPackageName())));
                break;
            case 2:
                // request code 1 is the one MainActivity.onRequestPermissionsResult reads
                activity.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                break;
            case 3:
                if (which == 0) {
                    // An empty MediaStore row is inserted first so the camera writes its photo
                    // there, and cameraUri keeps that address for the result of request 11.
                    activity.cameraUri = activity.getContentResolver().insert(
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
                    Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    camera.putExtra(MediaStore.EXTRA_OUTPUT, activity.cameraUri);
                    activity.startActivityForResult(camera, 11);
                } else if (which == 1) {
                    Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
                    pick.addCategory(Intent.CATEGORY_OPENABLE);
                    // Any type is accepted, and CATEGORY_OPENABLE limits the picker to items that
                    // can be opened as a stream.
                    pick.setType("*/*");
                    activity.startActivityForResult(pick, MainActivity.FILECHOOSER_RESULTCODE);
                } else {
                    // Item 2, cancel, and any other index answer the page with no file.
                    activity.cancelFileChooser();
                }
                break;
            case 5:
                activity.finish();
                break;
            default:
                dialog.dismiss();
        }
    }
}
