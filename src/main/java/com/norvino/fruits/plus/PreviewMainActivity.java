/*
 * Plain Activity with no members; MainActivity opens it on shake or failed load.
 */
package com.norvino.fruits.plus;

import android.app.Activity;

public class PreviewMainActivity extends Activity {

}
