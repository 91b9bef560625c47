/*
 * Runs as a Runnable that writes the payload of a data: URI to a file under the given name or a
 * generated one. At the start of run, each working string (name alphabet, name prefix, paths,
 * messages, permissions, unknown-type suffix) is produced by StringDecoder.decodeString over
 * decodeValue. The steps are: request the permissions, check
 * MainActivity.requestStoragePermission, choose a name, strip the URI header, create the folder,
 * write through AppConfig.saveBase64ToFile, rename if the suffix marks an unknown type, then show
 * a toast and call ConfigValues.handleSavedFile. Both switch branches run the same steps.
 */
package app.webview;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.os.Looper;
import android.util.Base64;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.util.Calendar;
import java.util.Collections;
import java.util.Random;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import app.browser3.MainActivity;
import app.browser3.StringDecoder;

import app.ui.ToastUtil;
import compat.SystemCompat;
import mime.MimeUtil;
import app.values.ConfigValues;
import config.AppConfig;

import com.browser.main.R;

// Saves the content of a data: URI as a file.
public final class DownloadTask implements Runnable {
    /**
     * Expected in the form data:<mime>;...,<payload>. The part before ";" gives the MIME type when
     * a name must be generated.
     */
    public final String dataUri;
    /**
     * Only the last path component is used in run, so any directories in it are dropped. An empty
     * name triggers name generation. A null name makes equals throw, and that ends in the generic
     * error toast.
     */
    public final String fileName;
    /**
     * 0 selects the first case and any other value selects default. The steps are the same in
     * both.
     */
    public final int mode;
    public final Context context;

    public DownloadTask(Context context, String fileName, String dataUri, int mode) {
        this.mode = mode;
        this.context = context;
        this.fileName = fileName;
        this.dataUri = dataUri;
        marker();
    }

    public static String marker() {
        return "";
    }

    public static String decodeValue(String input) {
        String result;
        // An input that fails Base64 decoding, or that splits into fewer than two parts, is
        // returned unchanged by the catch.
        try {
            Executors.defaultThreadFactory();
            byte[] data = Base64.decode(input, Base64.DEFAULT);
            Thread.currentThread();
            String decodedString = new String(data);
            marker();
            placeholder("", "");
            String[] parts = decodedString.split("");
            Looper.getMainLooper();
            result = parts[1];
        } catch (Exception e) {
            marker();
            return input;
        }
        Calendar.getInstance();
        marker();
        placeholder("\\'", "\\'");
        marker();
        // Escaped single quotes in the extracted part become plain quotes.
        result = result.replace("\\'", "'");
        marker();
        placeholder("", "");
        marker();
        placeholder("\n", "\n");
        result = result.replace("", "\n");
        marker();
        Collections.emptySet();
        marker();
        result = result.replace("", "");
        System.currentTimeMillis();
        marker();
        return result;
    }

    public static void placeholder(String str, String str2) {
    }

    @Override
    public void run() {
        marker();
        // The alphabet is indexed with random.nextInt(36), so it needs at least 36 characters.
        String alphabet = StringDecoder.decodeString(decodeValue(""));
        marker();
        Calendar.getInstance();
        String prefix = StringDecoder.decodeString(decodeValue(""));
        marker();
                placeholder("","");
        String filePath = StringDecoder.decodeString(decodeValue(""));
        marker();
                placeholder("","");
        String memoryErrorMessage = StringDecoder.decodeString(decodeValue(""));
        marker();
                placeholder("","");
        String folderPath = StringDecoder.decodeString(decodeValue(""));
        marker();
                placeholder(":",":");
        marker();
                placeholder(";",";");
        marker();
        TimeUnit.values();
        marker();
                placeholder("","");
        String invalidNameMessage = StringDecoder.decodeString(decodeValue(""));
        marker();
                placeholder("","");
        String extraPermission = StringDecoder.decodeString(decodeValue(""));
        marker();
        Runtime.getRuntime();
        String fileName = this.fileName == null ? null : new File(this.fileName).getName();
        marker();
                placeholder("","");
        String errorMsg = StringDecoder.decodeString(decodeValue(""));
        Context ctx = this.context;
        marker();
        Resources.getSystem();
        String permission = StringDecoder.decodeString(decodeValue(""));
        marker();
                placeholder(",",",");
        marker();
                placeholder("","");
        String unknownSuffix = StringDecoder.decodeString(decodeValue(""));
        switch (mode) {

            case 0:


                try {
                    // Above LOLLIPOP, a missing permission starts a request for both permissions.
                    // This branch does not wait for the answer: the write goes ahead only if
                    // requestStoragePermission returns true.
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP && SystemCompat.checkContextPermission( ctx, permission) != PackageManager.PERMISSION_GRANTED) {
                        SystemCompat.requestActivityPermissions( (Activity) ctx, new String[]{extraPermission, permission});
                    }
                    if (((MainActivity) ctx).requestStoragePermission()) {
                        if (fileName.equals("")) {
                            // The indexes are taken on the whole URI, which works because ":"
                            // comes before ";". For example, data:image/png;base64,AAAA gives
                            // data:image/png and then image/png, which MimeTypeMap maps to png. A
                            // URI with no ";" throws here and ends in the error toast.
                            String extension = dataUri.substring(0, dataUri.indexOf(";")).substring(dataUri.indexOf(":") + 1);
                            extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(extension);
                            if (extension == null) {
                                ToastUtil.show(ctx, invalidNameMessage);
                                break;
                            }

                            // The generated name is prefix, then four random alphabet characters,
                            // then a dot and the extension. For example, prefix P, characters a7k2
                            // and png give Pa7k2.png.
                            StringBuilder fileNameBuilder = new StringBuilder();
                            Random random = new Random();
                            StringBuilder randomString = new StringBuilder(4);
                            for (int i = 0; i < 4; i++)
                                randomString.append(alphabet.charAt(random.nextInt(36)));
                            StringBuilder tempBuilder = new StringBuilder(prefix);
                            tempBuilder.append(randomString);
                            fileNameBuilder.append(tempBuilder.toString());
                            tempBuilder.setLength(0);
                            tempBuilder.append(".");
                            tempBuilder.append(extension);
                            fileNameBuilder.append(tempBuilder.toString());
                            fileName = fileNameBuilder.toString();
                        }

                        // Names without a dot are rejected with the invalid-name message and
                        // nothing is written.
                        if (fileName.contains(".")) {
                            String base64Data = dataUri;
                            // The payload is everything after the first comma. Without a comma,
                            // the whole string is passed on as the payload. The substring copies a
                            // possibly large string, so OutOfMemoryError is caught here, because
                            // the outer catch handles only Exception.
                            if (dataUri.contains(",")) {
                                try {
                                    base64Data = dataUri.substring(dataUri.indexOf(",") + 1);
                                } catch (OutOfMemoryError unused) {
                                    ToastUtil.show(ctx, memoryErrorMessage);
                                    break;
                                }
                            }
                            // The folder created is folderPath, but the file is written to
                            // filePath concatenated with the name, with no separator added.
                            File folder = new File(folderPath);
                            if (!folder.exists()) {
                                folder.mkdirs();
                            }
                            String file = filePath + fileName;
                            AppConfig.saveBase64ToFile(base64Data, file);
                            // String.replace swaps every occurrence of the suffix in the path for
                            // a dot plus the extension MimeUtil detects from the written file. The
                            // file on disk is then renamed to match.
                            if (file.endsWith(unknownSuffix)) {
                                new MimeUtil(ctx);
                                file = file.replace(unknownSuffix, "." + MimeUtil.detectExtension(new File(file)));
                                new File(filePath + fileName).renameTo(new File(file));
                            }
                            // The toast and handleSavedFile both receive the final path, after any
                            // rename.
                            ToastUtil.show(ctx, String.format(ctx.getString(R.string.ar), file));
                            ConfigValues.handleSavedFile(ctx, new File(file));
                        } else {
                            ToastUtil.show(ctx, invalidNameMessage);
                        }

                    }
                } catch (Exception unused) {
                    // Any Exception from the steps above, such as a null name or a malformed URI,
                    // ends with the generic error toast.
                    ToastUtil.show(ctx, errorMsg);
                }
                break;

            default:



                try {
                    // Default branch: the permission request and storage check work as in case 0.
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP && SystemCompat.checkContextPermission( ctx, permission) != PackageManager.PERMISSION_GRANTED) {
                        SystemCompat.requestActivityPermissions( (Activity) ctx, new String[]{extraPermission, permission});
                    }
                    if (((MainActivity) ctx).requestStoragePermission()) {
                        if (fileName.equals("")) {
                            // The MIME type is taken as in case 0, and an unknown type stops with
                            // the invalid-name message.
                            String extension = dataUri.substring(0, dataUri.indexOf(";")).substring(dataUri.indexOf(":") + 1);
                            extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(extension);
                            if (extension == null) {
                                ToastUtil.show(ctx, invalidNameMessage);
                                break;
                            }
                            // The name is generated as prefix, four random alphabet characters, a
                            // dot and the extension.
                            StringBuilder fileNameBuilder = new StringBuilder();
                            Random random = new Random();
                            StringBuilder randomString = new StringBuilder(4);
                            for (int i = 0; i < 4; i++)
                                randomString.append(alphabet.charAt(random.nextInt(36)));
                            StringBuilder tempBuilder = new StringBuilder(prefix);
                            tempBuilder.append(randomString);
                            fileNameBuilder.append(tempBuilder.toString());
                            tempBuilder.setLength(0);
                            tempBuilder.append(".");
                            tempBuilder.append(extension);
                            fileNameBuilder.append(tempBuilder.toString());
                            fileName = fileNameBuilder.toString();

                        }
                        if (fileName.contains(".")) {
                            String base64Data = dataUri;
                            // The header is stripped at the first comma, with the same guard
                            // against OutOfMemoryError.
                            if (dataUri.contains(",")) {
                                try {
                                    base64Data = dataUri.substring(dataUri.indexOf(",") + 1);
                                } catch (OutOfMemoryError unused) {
                                    ToastUtil.show(ctx, memoryErrorMessage);
                                    break;
                                }
                            }
                            File folder = new File(folderPath);
                            if (!folder.exists()) {
                                folder.mkdirs();
                            }
                            String file = filePath + fileName;
                            AppConfig.saveBase64ToFile(base64Data, file);
                            // A name ending in the unknown-type suffix is renamed using the
                            // extension detected from the written file.
                            if (file.endsWith(unknownSuffix)) {
                                new MimeUtil(ctx);
                                file = file.replace(unknownSuffix, "." + MimeUtil.detectExtension(new File(file)));
                                new File(filePath + fileName).renameTo(new File(file));
                            }

                            ToastUtil.show(ctx, String.format(ctx.getString(R.string.ar), file));
                            ConfigValues.handleSavedFile(ctx, new File(file));
                        } else {
                            ToastUtil.show(ctx, invalidNameMessage);
                        }

                    }
                } catch (Exception unused) {
                    // Exceptions here also end with the generic error toast.
                    ToastUtil.show(ctx, errorMsg);
                }
        }
        marker();
    }
}
