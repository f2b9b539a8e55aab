// Stand-in for the unserved nopermission library: runtime permission checks for one activity.
// run(): if every permission is granted, onSuccess runs at once; otherwise the missing ones are
// requested through ActivityCompat.requestPermissions. If a permission was denied before and the
// system no longer shows its rationale (the user chose "never ask again"), onNeverAskAgain runs instead
// (onDenied when no such callback is set). The request's answer reaches the activity's own
// onRequestPermissionsResult.
package ru.alexbykov.nopermission;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class PermissionHelper {

    private static final int REQUEST_CODE = 0x3a1;
    private static final String PREFS = "nopermission_asked";

    private final Activity activity;
    private String[] permissions = new String[0];
    private Runnable onSuccess;
    private Runnable onDenied;
    private Runnable onNeverAskAgain;

    public PermissionHelper(Activity activity) {
        this.activity = activity;
    }

    /** check: the permissions needed. */
    public PermissionHelper check(String... permissions) {
        this.permissions = permissions != null ? permissions : new String[0];
        return this;
    }

    /** onSuccess */
    public PermissionHelper onSuccess(Runnable onSuccess) {
        this.onSuccess = onSuccess;
        return this;
    }

    /** onDenied */
    public PermissionHelper onDenied(Runnable onDenied) {
        this.onDenied = onDenied;
        return this;
    }

    /** onNeverAskAgain */
    public PermissionHelper onNeverAskAgain(Runnable onNeverAskAgain) {
        this.onNeverAskAgain = onNeverAskAgain;
        return this;
    }

    /** run */
    public void run() {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            if (onSuccess != null) {
                onSuccess.run();
            }
            return;
        }
        for (String permission : missing) {
            if (wasAsked(permission) && !ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                Runnable callback = onNeverAskAgain != null ? onNeverAskAgain : onDenied;
                if (callback != null) {
                    callback.run();
                }
                return;
            }
        }
        for (String permission : missing) {
            markAsked(permission);
        }
        ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), REQUEST_CODE);
    }

    /** unsubscribe: forgets the permissions and the callbacks (the helper lives as long as its activity). */
    public void unsubscribe() {
        permissions = new String[0];
        onSuccess = null;
        onDenied = null;
        onNeverAskAgain = null;
    }

    private boolean wasAsked(String permission) {
        return activity.getSharedPreferences(PREFS, Activity.MODE_PRIVATE).getBoolean(permission, false);
    }

    private void markAsked(String permission) {
        activity.getSharedPreferences(PREFS, Activity.MODE_PRIVATE).edit().putBoolean(permission, true).apply();
    }
}
