// Stand-in for the unserved fabrevealmenu library: told which menu item was picked.
package com.hlab.fabrevealmenu.listeners;

import android.view.View;

public interface OnFABMenuSelectedListener {
    void onMenuItemSelected(View view, int id);
}
