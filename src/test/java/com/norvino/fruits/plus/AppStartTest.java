package com.norvino.fruits.plus;

import android.support.v7.widget.Toolbar;

import com.norvino.fruits.plus.fragments.ListFragment;
import com.norvino.fruits.plus.models.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void launcherStartLoadsDataAndShowsDefaultScreen() {
        MainActivity activity = AppTestSupport.startApp();

        assertNotNull(App.get());
        assertNotNull(AppQurApplication.getStartupTasks().getDatabase());
        assertEquals("Fruits", String.valueOf(((Toolbar) activity.findViewById(R.id.toolbar)).getTitle()));
        assertTrue(AppTestSupport.currentFragment(activity) instanceof ListFragment);
        List<String> texts = AppTestSupport.texts(activity.findViewById(R.id.frame_container));
        assertTrue(texts.toString(), texts.contains("Apple") && texts.contains("Banana"));
    }
}
