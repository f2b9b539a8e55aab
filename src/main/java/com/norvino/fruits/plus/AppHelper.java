package com.norvino.fruits.plus;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.util.Base64;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.DeviceUtils;
import com.blankj.utilcode.util.EncodeUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.google.android.gms.ads.AdRequest;
import com.norvino.fruits.plus.models.App;

import java.net.URI;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collection;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

/**
 * Helper class for Application
 */
public class AppHelper {

  /**
   * Null until the first isPreviewApp call computes it.
   */
  private static Boolean cachedPreviewFlag;

  /**
   * Application TYPE: Is preview app or not
   */
  public static boolean isPreviewApp() {
    // Computed once, cached value is used at next calling
    if (cachedPreviewFlag == null) {
      // Compared case-insensitively with the installed package, then cached for the process
      // lifetime.
      cachedPreviewFlag = getPreviewPackageName().equalsIgnoreCase(AppUtils.getAppPackageName());
    }
    return cachedPreviewFlag;
  }

  /**
   * Application TYPE: Return package name of preview or published app
   */
  public static String getAppPackageName() {
    // In the preview app the identity comes from the loaded App model, so App.get() must be
    // non-null there.
    if (isPreviewApp()) {
      return App.get().getPackageName();
    } else {
      return AppQurApplication.getInstance().getPackageName();
    }
  }

  /**
   * Application TYPE: Return version name of preview or published app
   */
  public static String getAppVersionName() {
    if (isPreviewApp()) {
      // It's defined in App model
      return App.get().getVersionName();
    } else {
      // Installed app's version name
      return AppUtils.getAppVersionName();
    }
  }

  /**
   * Application TYPE: Return package name for preview app
   */
  public static String getPreviewPackageName() {
    // Decoded on every call; isPreviewApp caches the comparison instead.
    String base64String = "Y29tLmFwcHF1ci5wcmV2aWV3";
    return new String(EncodeUtils.base64Decode(base64String));
  }

  /**
   * Util: Check string's empty value
   */
  public static boolean isBlankString(String string) {
    // Whitespace-only strings count as blank.
    if (string == null) {
      return true;
    } else if (string.trim().length() == 0) {
      return true;
    }
    return false;
  }

  /**
   * Util: Check object's empty value (for null object, String, Collection, Map, array)
   */
  public static boolean isEmptyValue(Object object) {
    // Types not listed, including primitive arrays such as int[], are never empty here.
    if (object == null) {
      return true;
    } else if (object instanceof String) {
      return ((String) object).trim().length() == 0;
    } else if (object instanceof Collection<?>) {
      return ((Collection<?>) object).isEmpty();
    } else if (object instanceof Map<?, ?>) {
      return ((Map<?, ?>) object).isEmpty();
    } else if (object instanceof Object[]) {
      return ((Object[]) object).length == 0;
    }
    return false;
  }

  /**
   * Util: MD5Hex
   */
  public static String md5Hex(final String value) {
    try {
      // Text is encoded with the platform default charset. Output is 32 lowercase hex characters
      // for the 16-byte digest, and "" only if MD5 is unavailable.
      MessageDigest messageDigest = MessageDigest.getInstance("MD5");
      messageDigest.update(value.getBytes());
      byte[] byteData = messageDigest.digest();

      //convert the byte to hex format
      StringBuffer sb = new StringBuffer();
      for (int i = 0; i < byteData.length; i++) {
        // Masking with 0xff stops negative bytes sign-extending: byte -1 gives "ff", not
        // "ffffffff". Byte 5 gives "5", which is padded below to "05".
        String hexString = Integer.toHexString(0xff & byteData[i]);
        while (hexString.length() < 2) {
          hexString = "0" + hexString;
        }
        sb.append(hexString);
      }
      return sb.toString();
    } catch (NoSuchAlgorithmException e) {
      e.printStackTrace();
    }
    return "";
  }

  /**
   * Util: For encode and decode and key using same way
   */
  public static String xorWithKey(String sample, String key) {
    // The key repeats across the sample, so index 4 with a 3-char key uses keys[1]. Applying the
    // same key twice restores the input. An empty key makes i % 0 throw ArithmeticException.
    char[] keys = key.toCharArray();
    StringBuilder result = new StringBuilder();
    for (int i = 0; i < sample.length(); i++) {
      result.append((char) (sample.charAt(i) ^ keys[i % keys.length]));
    }
    return result.toString();
  }

  /**
   * Util: Null-safe equals
   */
  public static boolean objectsEqual(Object objectA, Object objectB) {
    // Two nulls are equal; null never equals a non-null.
    return objectA == objectB || (objectA != null && objectA.equals(objectB));
  }

  /**
   * Util: Safe equals equalsIgnoreCase
   */
  public static boolean equalsIgnoreCaseSafe(String stringA, String stringB) {
    // Two nulls are equal; null never equals a non-null.
    return stringA == stringB || (stringA != null && stringA.equalsIgnoreCase(stringB));
  }

  /**
   * Util: Check ContainsIgnoreCase
   */
  public static boolean containsIgnoreCase(String source, String subString) {
    if (source == null || subString == null) {
      return false;
    }

    final int length = subString.length();
    if (length == 0) {
      return true; // Empty string is contained
    }

    // Scans start positions from the last possible one down to 0; if subString is longer than
    // source, lastsub is negative and the loop never runs. Example: "Hello" and "LO" give lastsub
    // 3, which matches.
    final int lastsub = source.length() - length;
    for (int i = lastsub; i >= 0; i--)
      if (source.regionMatches(true, i, subString, 0, length)) {
        return true;
      }
    return false; // If found, we never reach here
  }

  /**
   * Util: Html To PlainText
   */
  public static String htmlToPlainText(String html) {
    // html must be non-null. Line breaks are appended after br, paragraph and div ends before
    // conversion so those boundaries are kept as line breaks; &nbsp; becomes a plain space.
    html = html.replace("<br/>", "<br/>\r\n");
    html = html.replace("<br>", "<br>\r\n");
    html = html.replace("</p>", "</p>\r\n\r\n"); // Add  a blank line after every paragraph
    html = html.replace("</div>", "</div>\r\n"); // Add  a line break after every div
    html = html.replace("&nbsp;", " ");

    return Html.fromHtml(html).toString();
  }

  /**
   * Build: XOR of application package name with the given key (or version name), Base64 encoded
   */
  public static String base64XorEncode(String text) {
    // The package name is the data and text (or the version name when null) is the key. XORed
    // characters above 0x7F may encode to several bytes in getBytes.
    String xored = xorWithKey(AppQurApplication.getInstance().getPackageName(), text == null ? AppUtils.getAppVersionName() : text);
    return Base64.encodeToString(xored.getBytes(), Base64.NO_WRAP);
  }

  /**
   * Build: XOR of application package name with the given key (or version name), to MD5
   */
  public static String md5XorEncode(String text) {
    // Same XOR as base64XorEncode, hashed with md5Hex instead of Base64-encoded.
    String xored = xorWithKey(AppQurApplication.getInstance().getPackageName(), text == null ? AppUtils.getAppVersionName() : text);
    return md5Hex(xored);
  }

  /**
   * Build: Device info
   */
  public static String buildDeviceInfo(boolean base64, boolean simple) {
    // simple drops screen size, language and country. The Android ID appears only as its MD5 hex.
    StringBuilder builder = new StringBuilder();
    builder.append("Android: ").append(DeviceUtils.getSDKVersionName());
    builder.append("; API: ").append(DeviceUtils.getSDKVersionCode());
    builder.append("; Manufacture: ").append(DeviceUtils.getManufacturer());
    builder.append("; Model: ").append(DeviceUtils.getModel());
    if (!simple) {
      builder.append("; Screen size: ").append(ScreenUtils.getScreenWidth()).append("x").append(ScreenUtils.getScreenHeight());
      builder.append("; Language: ").append(Locale.getDefault().getDisplayLanguage());
      builder.append(" Country: ").append(Locale.getDefault().getDisplayCountry());
    }
    builder.append("; ID: ").append(md5Hex(DeviceUtils.getAndroidID()));
    builder.append("; Time: ").append(TimeUtils.date2String(new Date()));

    String result = builder.toString();
    if (base64) {
      // Here the report is the data and the package name is the key, the reverse of
      // base64XorEncode; NO_WRAP keeps the output on one line.
      String xored = xorWithKey(result, AppQurApplication.getInstance().getPackageName());
      return Base64.encodeToString(xored.getBytes(), Base64.NO_WRAP);
    } else {
      return result;
    }
  }

  /**
   * Build: AlertDialog
   */
  public static AlertDialog buildAlertDialog(Context context, String title, String message,
                                             String textPositive, DialogInterface.OnClickListener onClickPositiveListener,
                                             String textNegative, DialogInterface.OnClickListener onClickNegativeListener) {
    // Each button is added only when its text is non-null.
    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
    dialogBuilder.setTitle(title).setMessage(message);
    if (textPositive != null) {
      dialogBuilder.setPositiveButton(textPositive, onClickPositiveListener);
    }
    if (textNegative != null) {
      dialogBuilder.setNegativeButton(textNegative, onClickNegativeListener);
    }
    return dialogBuilder.show();
  }

  /**
   * Build: AdRequest for ads
   */
  public static AdRequest.Builder buildAdRequest() {
    AdRequest.Builder builder = new AdRequest.Builder()
            .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB");
    // The preview app also passes the uppercase MD5 hex of the Android ID, the same hash
    // buildDeviceInfo reports.
    if (isPreviewApp()) {
      builder.addTestDevice(md5Hex(DeviceUtils.getAndroidID()).toUpperCase());
    }
    return builder;
  }

  /**
   * Build: extractHost for Uri, or null if it's not valid URL
   */
  public static String extractHost(String url) {
    try {
      String host = new URI(url).getHost();
      return host.startsWith("www.") ? host.substring(4) : host;
    } catch (Exception ex) {
      return null;
    }
  }

}
