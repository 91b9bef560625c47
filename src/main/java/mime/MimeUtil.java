package mime;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

// Tells a file's type from its leading bytes.
public final class MimeUtil {
    // leading bytes (as ISO-8859-1 text, '?' any byte) and the extension they mean
    private static final String[][] MAGIC = {
            {"\u00ff\u00d8\u00ff", "jpg"},
            {"\u0089PNG", "png"},
            {"GIF8", "gif"},
            {"RIFF????WEBP", "webp"},
            {"RIFF????WAVE", "wav"},
            {"BM", "bmp"},
            {"%PDF", "pdf"},
            {"PK\u0003\u0004", "zip"},
            {"\u001f\u008b", "gz"},
            {"Rar!", "rar"},
            {"7z\u00bc\u00af", "7z"},
            {"ID3", "mp3"},
            {"\u00ff\u00fb", "mp3"},
            {"OggS", "ogg"},
            {"fLaC", "flac"},
            {"????ftyp", "mp4"},
            {"\u001aE\u00df\u00a3", "webm"},
            {"<svg", "svg"},
            {"<?xml", "xml"},
            {"<!DOCTYPE html", "html"},
            {"<html", "html"},
    };

    public final Context context;

    public MimeUtil(Context context) {
        this.context = context;
    }

    // The extension for the file's content, "bin" when no entry matches.
    public static String detectExtension(File file) throws IOException {
        byte[] head = new byte[16];
        int length;
        try (InputStream in = new FileInputStream(file)) {
            length = Math.max(in.read(head), 0);
        }
        for (String[] entry : MAGIC) {
            String magic = entry[0];
            boolean matches = magic.length() <= length;
            for (int i = 0; matches && i < magic.length(); i++) {
                matches = magic.charAt(i) == '?' || magic.charAt(i) == (head[i] & 0xff);
            }
            if (matches) {
                return entry[1];
            }
        }
        return "bin";
    }
}
