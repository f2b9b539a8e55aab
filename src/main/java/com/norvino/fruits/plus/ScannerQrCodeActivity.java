/*
 * Activity with no members of its own; it behaves as a plain Activity.
 */
package com.norvino.fruits.plus;

import android.app.Activity;

public class ScannerQrCodeActivity extends Activity {
}
