/*
 * Tests the PIN gate on the "secret" screen. Tapping its drawer item shows a SecureScreenDialog as
 * a child fragment of the current screen. Setting text in the pass-code field is enough to submit
 * it, and no button is pressed. A right PIN closes the dialog, sets pinEntered on the model's
 * screen and shows the content. Remembered screens are kept in the TinyDB list SECURE_SCREEN_IDS,
 * and three wrong PINs start a timed lock. The dialog's static fields and the static App model are
 * reset before each test because they would otherwise survive from one test to the next.
 */
package com.norvino.fruits.plus;

import android.support.v4.app.Fragment;
import android.widget.CheckBox;
import android.widget.EditText;

import com.norvino.fruits.plus.fragments.ListFragment;
import com.norvino.fruits.plus.fragments.SecureScreenDialog;
import com.norvino.fruits.plus.models.App;

import org.hashids.Hashids;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;

import static com.norvino.fruits.plus.AppTestSupport.currentFragment;
import static com.norvino.fruits.plus.AppTestSupport.idle;
import static com.norvino.fruits.plus.AppTestSupport.setStatic;
import static com.norvino.fruits.plus.AppTestSupport.texts;
import static com.norvino.fruits.plus.AppTestSupport.toastTexts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SecureScreenTest {

    @Before
    public void freshState() throws Exception {
        App.reload(); // the model (pinEntered, pinsOfScreen) is static
        // Both fields are static on the dialog class. An open-dialog flag or a lock left by an
        // earlier test would change how the next test's dialog behaves.
        setStatic(SecureScreenDialog.class, "dialogShowing", false);
        setStatic(SecureScreenDialog.class, "lockedAt", -1L);
    }

    @Test
    public void secretScreenOpensOnlyAfterTheRightPin() {
        MainActivity activity = AppTestSupport.startApp();
        AppTestSupport.tapDrawerItem(activity, activity.getFirstDrawer(), "Secret fruit (PIN)");
        SecureScreenDialog dialog = pinDialog(activity);
        assertNotNull("the PIN is asked before the content", dialog);

        // 111111 is not among the screen's PINs, while 123456 and 654321, used below, both are.
        EditText pin = enter(dialog, "111111");
        assertEquals("", pin.getText().toString());    // wrong PIN: refused and cleared
        assertNotNull(pinDialog(activity));

        // remembered meanwhile (e.g. from another window): entering with the box unticked forgets it
        AppQurApplication.getTinyDb().putListString("SECURE_SCREEN_IDS", new ArrayList<>(Collections.singletonList("secret")));
        // The "remember me" box is left unticked. A right PIN therefore removes the screen from
        // the remembered list instead of keeping it there.
        enter(dialog, "654321");
        assertNull(pinDialog(activity));
        assertTrue(App.get().screen("secret").isPinEntered());
        assertTrue(texts(currentFragment(activity).getView()).contains("The secret fruit"));
        assertFalse(AppQurApplication.getTinyDb().getListString("SECURE_SCREEN_IDS").contains("secret"));
    }

    @Test
    public void rememberMeKeepsTheScreenOpenAndCancelGoesBack() {
        MainActivity activity = AppTestSupport.startApp();
        AppTestSupport.tapDrawerItem(activity, activity.getFirstDrawer(), "Secret fruit (PIN)");
        SecureScreenDialog dialog = pinDialog(activity);
        // Cancelling the PIN dialog leaves the secret screen and returns to the list screen.
        dialog.getDialog().cancel();
        idle();
        assertTrue(currentFragment(activity) instanceof ListFragment);

        AppTestSupport.tapDrawerItem(activity, activity.getFirstDrawer(), "Secret fruit (PIN)");
        dialog = pinDialog(activity);
        ((CheckBox) dialog.getView().findViewById(R.id.remember_me)).setChecked(true);
        enter(dialog, "123456");
        assertTrue(AppQurApplication.getTinyDb().getListString("SECURE_SCREEN_IDS").contains("secret"));

        // Reloading clears pinEntered on the model, so only the id saved in TinyDB lets the screen
        // open without the dialog.
        App.reload();   // a new session: the remembered screen opens without asking
        // Opens another screen first, so the next tap opens the secret screen afresh.
        AppTestSupport.tapDrawerItem(activity, activity.getFirstDrawer(), "Fruit list");
        AppTestSupport.tapDrawerItem(activity, activity.getFirstDrawer(), "Secret fruit (PIN)");
        assertNull(pinDialog(activity));
        assertTrue(texts(currentFragment(activity).getView()).contains("The secret fruit"));
    }

    @Test
    public void encodedPinListIsDecodedWithTheAppSalt() {
        String salt = AppHelper.md5Hex(AppHelper.getAppVersionName() + AppHelper.getAppPackageName());
        // Hashids with the app salt, a minimum length of 32 and this alphabet packs the PINs
        // 246810 and 135790 into one string. That string replaces the screen's PIN list.
        String encoded = new Hashids(salt, 32, "ABCDEFGHIJKLMNOPQRSTUVWXYZ1234567890").encode(246810L, 135790L);
        App.get().screen("secret").setPinsOfScreen(encoded);

        MainActivity activity = AppTestSupport.startApp();
        AppTestSupport.tapDrawerItem(activity, activity.getFirstDrawer(), "Secret fruit (PIN)");
        SecureScreenDialog dialog = pinDialog(activity);
        enter(dialog, "123456");        // a plain-list PIN is no longer valid
        assertNotNull(pinDialog(activity));
        enter(dialog, "135790");
        assertNull(pinDialog(activity));
        assertTrue(App.get().screen("secret").isPinEntered());
    }

    @Test
    public void threeWrongPinsLockEntryForThirtySeconds() throws Exception {
        MainActivity activity = AppTestSupport.startApp();
        AppTestSupport.tapDrawerItem(activity, activity.getFirstDrawer(), "Secret fruit (PIN)");
        SecureScreenDialog dialog = pinDialog(activity);
        enter(dialog, "111111");
        enter(dialog, "222222");
        assertNotNull(pinDialog(activity));
        enter(dialog, "333333");
        assertTrue(toastTexts().contains("Wrong PIN entered three times. Try again in 30 seconds."));
        assertNull(pinDialog(activity));
        assertTrue(currentFragment(activity) instanceof ListFragment);   // went back

        AppTestSupport.tapDrawerItem(activity, activity.getFirstDrawer(), "Secret fruit (PIN)");
        dialog = pinDialog(activity);
        EditText pin = enter(dialog, "123456");   // locked: even the right PIN is refused
        assertEquals("", pin.getText().toString());
        // Only the start of the message is checked, because the number of seconds left can differ
        // from the first message.
        assertTrue(toastTexts().toString(), toastTexts().get(0).startsWith("Wrong PIN entered three times. Try again in"));
        assertNotNull(pinDialog(activity));

        // Moves the lock start 31 s into the past, beyond the 30 s window, so the right PIN is
        // accepted again.
        setStatic(SecureScreenDialog.class, "lockedAt", System.currentTimeMillis() - 31_000L);   // the lock began 31 s ago
        enter(dialog, "123456");
        assertNull(pinDialog(activity));
        assertTrue(App.get().screen("secret").isPinEntered());
    }

    private static SecureScreenDialog pinDialog(MainActivity activity) {
        Fragment screen = currentFragment(activity);
        // The dialog is found by its tag in the current screen's child fragment manager. A
        // fragment that is found but no longer added counts as closed.
        Fragment dialog = screen.getChildFragmentManager().findFragmentByTag("SecureScreenDialog");
        return dialog != null && dialog.isAdded() ? (SecureScreenDialog) dialog : null;
    }

    /** Types the PIN into the pass-code field as the user does. */
    private static EditText enter(SecureScreenDialog dialog, String pin) {
        // The pass-code view's first child is its EditText. Setting its text and idling lets the
        // dialog check the PIN with no further step.
        EditText field = (EditText) ((android.view.ViewGroup) dialog.getView().findViewById(R.id.pass_code_view)).getChildAt(0);
        field.setText(pin);
        idle();
        return field;
    }
}
