/*
 * Two Robolectric checks of MainActivity's start. The first starts the app through AppTestSupport
 * and checks that App data and the database are loaded and that the Fruits list screen shows Apple
 * and Banana. The second checks that an accelerometer listener is registered while the activity
 * lives and removed once it is destroyed.
 */
package com.norvino.fruits.plus;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.support.v7.widget.Toolbar;

import com.norvino.fruits.plus.fragments.ListFragment;
import com.norvino.fruits.plus.models.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSensor;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void launcherStartLoadsDataAndShowsDefaultScreen() {
        MainActivity activity = AppTestSupport.startApp();

        assertNotNull(App.get());
        assertNotNull(AppQurApplication.getDatabaseHelper().getDatabase());
        assertEquals("Fruits", String.valueOf(((Toolbar) activity.findViewById(R.id.toolbar)).getTitle()));
        assertTrue(AppTestSupport.currentFragment(activity) instanceof ListFragment);
        List<String> texts = AppTestSupport.texts(activity.findViewById(R.id.frame_container));
        assertTrue(texts.toString(), texts.contains("Apple") && texts.contains("Banana"));
    }

    @Test
    public void shakingIsListenedToUntilTheStartActivityIsDestroyed() {
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        // An accelerometer is added to the shadow sensor manager before the activity starts, so
        // the activity has a sensor to register its listener on.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        ActivityController<MainActivity> start = Robolectric.buildActivity(MainActivity.class).setup();
        // Exactly one listener after setup; pause, stop and destroy must remove it, leaving the
        // list empty.
        assertEquals(1, shadowOf(sensors).getListeners().size());
        start.pause().stop().destroy();
        assertTrue(shadowOf(sensors).getListeners().isEmpty());
    }
}
