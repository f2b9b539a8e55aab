/*
 * Maps content paths either to bundled assets or, in the preview app, to files under a stored base
 * directory, and reads text from either place. It also checks audio file names and copies a file
 * descriptor's contents into a file.
 */
package com.norvino.fruits.plus.utils;

import com.blankj.utilcode.util.FileIOUtils;
import com.blankj.utilcode.util.ResourceUtils;
import com.norvino.fruits.plus.AppConstants;
import com.norvino.fruits.plus.AppHelper;
import com.norvino.fruits.plus.AppQurApplication;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

public class FilePathUtils {

    /**
     * In the preview app, the asset prefix is stripped and the rest is read as a file under the
     * base path. Otherwise the text is read from assets, with the prefix removed.
     */
    public static String readAssetOrFileText(String path) {
        if (AppHelper.isPreviewApp() && isAssetPath(path)) {
            return FileIOUtils.readFile2String(resolvePath(path.replace("file:///android_asset/", "")));
        }

        if (AppHelper.isPreviewApp()) {
            return FileIOUtils.readFile2String(resolvePath(path));
        }

        if (isAssetPath(path)) {
            path = path.replace("file:///android_asset/", "");
        }
        return ResourceUtils.readAssets2String(path);
    }

    public static boolean isAssetPath(String path) {
        return path != null && path.startsWith("file:///android_asset/");
    }

    public static String getBasePath() {
        // When AppConstants.enabled is set, the base directory is the "PREVIEW_PATH" value in
        // TinyDB; otherwise it is the empty default.
        return AppConstants.enabled ? AppQurApplication.getTinyDb().getString("PREVIEW_PATH") : getDefaultPath();
    }

    public static String getDefaultPath() {
        return "";
    }

    public static String resolvePath(String path) {
        if (!AppHelper.isPreviewApp()) {
            return "file:///android_asset/" + path;
        }
        if (getBasePath().endsWith(File.separator)) {
            return getBasePath() + path;
        }
        return getBasePath() + File.separator + path;

    }

    public static boolean isAudioFile(String name) {
        if (name == null)
            return false;
        // Upper-casing makes the check case-insensitive: "song.Mp3" becomes "SONG.MP3" and
        // matches.
        name = name.toUpperCase();
        return name.endsWith(".MP3") || name.endsWith(".WAV") || name.endsWith(".OGG") || name.endsWith(".AIFF") || name.endsWith(".M4A")
                || name.endsWith(".AAC");
    }

    /**
     * Copies the whole source from offset 0 in one transferTo call. The finally block closes
     * whichever channels were opened, including the source when the output file fails to open.
     */
    public static void copyFile(FileDescriptor fromFile, File toFile) throws IOException {

        FileChannel source = null;
        FileChannel destination = null;

        source = new FileInputStream(fromFile).getChannel();
        try {
            destination = new FileOutputStream(toFile).getChannel();
            source.transferTo(0, source.size(), destination);
        }
        finally {
            if (source != null) {
                source.close();
            }
            if (destination != null) {
                destination.close();
            }
        }
    }

}
