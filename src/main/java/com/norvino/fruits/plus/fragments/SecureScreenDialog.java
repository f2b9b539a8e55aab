/*
 * Shows a full-screen PIN pad that unlocks a secure Screen. showIfNeeded opens it unless another
 * instance is showing, or the screen is already remembered in the "SECURE_SCREEN_IDS" list. Each
 * six-digit entry is checked against the screen's allowed PINs. A correct entry marks the screen
 * unlocked, updates the remembered list and dismisses the dialog. Three wrong entries lock input
 * for 30 seconds and leave the screen by pressing back. dialogShowing and lockedAt are static, so
 * they are shared by every instance.
 */
package com.norvino.fruits.plus.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;

import com.blankj.utilcode.util.ScreenUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.norvino.fruits.plus.AppHelper;
import com.norvino.fruits.plus.AppQurApplication;
import com.norvino.fruits.plus.R;
import com.norvino.fruits.plus.models.Screen;

import in.arjsna.passcodeview.PassCodeView;

import java.util.ArrayList;

/**
 * Unlocks a secure Screen when a correct PIN is entered.
 * The allowed PINs are either a plain comma separated list or a single encoded string.
 */
public class SecureScreenDialog extends android.support.v4.app.DialogFragment {

    /**
     * Its text listener calls onPinEntered on each change.
     */
    PassCodeView passCodeView;
    /**
     * Set by showIfNeeded with every space removed before the dialog is shown.
     */
    String allowedPins;
    Screen screen;
    /**
     * The salt comes from the app version name and package name, so an encoded PIN string decodes
     * only for the build it was made for; the minimum length of 32 is what isPinValid uses to tell
     * encoded strings from plain lists.
     */
    private static org.hashids.Hashids pinCodec = new org.hashids.Hashids(
        AppHelper.md5Hex(AppHelper.getAppVersionName() + AppHelper.getAppPackageName()),
        32,
        "ABCDEFGHIJKLMNOPQRSTUVWXYZ1234567890"
    );
    /**
     * Static so that a second call to showIfNeeded does not stack another dialog; cleared on
     * cancel, on dismiss and on lockout.
     */
    static boolean dialogShowing = false;
    /**
     * -1 makes the elapsed time since the lock huge, so input is accepted at first; the lock
     * outlasts this instance because the field is static.
     */
    static long lockedAt = -1L;
    /**
     * Per instance, so a newly shown dialog starts counting from zero again.
     */
    int failedAttempts = 0;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Must be requested before the dialog's content is set, which happens after this method
        // returns.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_secure_dialog, container, false);
        passCodeView = view.findViewById(R.id.pass_code_view);
        passCodeView.setOnTextChangeListener(enteredPin -> onPinEntered(view, enteredPin));
        return view;
    }

    private void onPinEntered(View view, String enteredPin) {

        // Example: 12500 ms after a lockout, 12500 < 30000, so the toast shows 30 - 12 = 18
        // seconds left and the entry is cleared.
        long elapsed = System.currentTimeMillis() - lockedAt;
        if (elapsed < 30000) {
            ToastUtils.showShort(R.string.error_pin_3_try_again, 30L - elapsed / 1000L);
            passCodeView.setPassCode("");
            return;
        }

        // Entries shorter than six digits are ignored, so the user can keep typing.
        if (enteredPin.length() == 6) {
            if (isPinValid(enteredPin)) {
                screen.setPinEntered(true);
                CheckBox remember= view.findViewById(R.id.remember_me);
                ArrayList<String> secure_screens = AppQurApplication.getTinyDb().getListString("SECURE_SCREEN_IDS");
                // Checked: the screen id is saved and showIfNeeded skips this screen later;
                // unchecked: it is removed so the PIN is asked again.
                if (remember.isChecked()) {
                    secure_screens.add(screen.getMachineName());
                    AppQurApplication.getTinyDb().putListString("SECURE_SCREEN_IDS", secure_screens);
                } else {
                    secure_screens.remove(screen.getMachineName()); // user wants to make sure it will ask for the PIN
                    AppQurApplication.getTinyDb().putListString("SECURE_SCREEN_IDS", secure_screens);
                }
                failedAttempts = 0;     // reset counter after you try and success
                // Zero makes the elapsed time equal to the current time, far above 30000, so no
                // lock is in force.
                lockedAt = 0L;       // reset lock
                dismiss();
            } else {
                failedAttempts++;
                passCodeView.setError(true);
                passCodeView.setPassCode("");
                // The third wrong entry starts the 30-second lock and leaves the secure screen.
                if (failedAttempts >= 3) {
                    ToastUtils.showShort(R.string.error_pin_3_try_again, 30);
                    lockedAt = System.currentTimeMillis();
                    closeWithBackPress();
                }
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Stretches the window to the full screen size; onConfigurationChanged repeats this
        // because the size changes on rotation.
        this.updateDialogSize();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        this.updateDialogSize();
    }

    void updateDialogSize() {
        try {
            int width = ScreenUtils.getScreenWidth();
            int height = ScreenUtils.getScreenHeight();
            getDialog().getWindow().setLayout(width, height);
        } catch (Exception ex) {
            com.orhanobut.logger.Logger.e(ex, ex.getMessage());
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        dialogShowing = false;
        super.onCancel(dialog);
        // Cancelling without a PIN also leaves the secure screen through the activity's back
        // handling.
        getActivity().onBackPressed();
    }
    @Override
    public void onDismiss(DialogInterface dialog) {
        dialogShowing = false;
        super.onDismiss(dialog);
    }

    /**
     * Called after the third wrong PIN; clears the showing flag before dismissing so a later
     * showIfNeeded can open a new dialog.
     */
    public void closeWithBackPress() {
        dialogShowing = false;
        super.dismiss();
        getActivity().onBackPressed();
    }

    /**
     * Look for exact match in the list of allowed pin numbers, or in the decoded pin numbers.
     * A comma separated or short value is a list; otherwise it is a single encoded string.
     * @param enteredPin the PIN number to check
     * @return true if the PIN number has use access
     */
    boolean isPinValid(final String enteredPin) {
        try {
            // Encoded strings are at least 32 characters long, so a shorter value or any value
            // with a comma is read as a plain list; for example "123456,654321" gives two PINs.
            boolean isList = allowedPins.contains(",") || (allowedPins.length() < 32);
            if (isList) {
                // SPLIT LIST AND CHECK EACH PIN ONE AT A TIME
                String[] pins = allowedPins.split(",");
                for (String pin : pins) {
                    // Trimming also removes whitespace other than spaces, which showIfNeeded does
                    // not strip.
                    if (enteredPin.equals(pin.trim())) return true;
                }
                return false;
            } else {
                // DECODE THE ALLOWED PINS AND CHECK AGAINST THE ENTERED CODE
                long[] decoded = pinCodec.decode(allowedPins);
                // An empty result, such as for a string encoded under a different salt, denies
                // access.
                if (decoded == null || decoded.length == 0) return false;
                Long entered = null;
                try {
                    // The comparison is numeric, so an entered "012345" matches a decoded 12345.
                    entered = Long.valueOf(enteredPin);
                } catch (NumberFormatException ex) {
                    return false;
                }
                for (long pin : decoded) {
                    if (entered.equals(pin)) return true;
                }
                return false;
            }
        } catch (Exception ignore) {
            // any failure while checking denies access
            return false;
        }
    }

    public static void showIfNeeded(Screen screen, Activity activity, android.support.v4.app.FragmentManager fragmentManager) {

        // A dialog is already up, or a PIN was never configured, so nothing is shown.
        if (dialogShowing) return;
        if (!screen.isSecureScreen()) return;
        if (AppHelper.isBlankString(screen.getPinsOfScreen())) return;

        ArrayList<String> secure_screens = AppQurApplication.getTinyDb().getListString("SECURE_SCREEN_IDS");
        // The user previously unlocked this screen with remember checked.
        if (secure_screens.contains(screen.getMachineName())) return; //user has entered

        android.support.v4.app.FragmentTransaction ft_screen_on_pin_required = fragmentManager.beginTransaction();
        SecureScreenDialog dialog = new SecureScreenDialog();
        dialog.screen = screen;
        dialog.allowedPins = screen.getPinsOfScreen().trim().replace(" ", "");
        dialog.show(ft_screen_on_pin_required, "SecureScreenDialog");
        dialogShowing = true;
        // Lets back or an outside touch cancel, which onCancel turns into leaving the screen.
        dialog.setCancelable(true);
    }
}
