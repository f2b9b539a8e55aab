/*
 * Helpers that send the app's store link through a share chooser and put text on the clipboard
 * with a short confirmation toast.
 */
package com.norvino.fruits.plus.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.orhanobut.logger.Logger;

public class ShareUtils {

    /**
     * mailSubject becomes the subject. The text is mailText, a colon and a store link made from
     * packageName. A failure to start the chooser is logged, not thrown.
     */
    public static void shareApp(Context cx, String packageName, String mailSubject, String mailText) {
        try {
            String shareBody = "https://play.google.com/store/apps/details?id=" + packageName;
            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");
            sharingIntent.putExtra(Intent.EXTRA_SUBJECT, mailSubject);
            sharingIntent.putExtra(Intent.EXTRA_TEXT, mailText + ": " + shareBody);
            cx.startActivity(Intent.createChooser(sharingIntent, "Share via"));
        } catch (Exception e) {
            Logger.e(e, e.getMessage());
        }
    }

    /**
     * If the clipboard service is unavailable, nothing is copied and no toast is shown.
     */
    public static void copyToClipboard(Context cx, String text) {
        ClipboardManager clipboard = (ClipboardManager) cx.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("Text Copied", text);
        if(clipboard != null) {
            clipboard.setPrimaryClip(clip);
            showToast(cx, "Text Copied");
        }
    }

    private static void showToast(Context cx, String message) {
        Toast.makeText(cx, message, Toast.LENGTH_SHORT).show();
    }
}
