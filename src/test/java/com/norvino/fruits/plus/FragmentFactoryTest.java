/*
 * Robolectric tests of the rules that routing depends on. One checks which fragment class
 * FragmentFactory builds for each shipped screen id. The other checks how App.defaultScreen picks
 * the start screen from a saved id, then the data's defaultScreen, then the first screen. The
 * second test switches the model to a changed data.json through the preview path. The @After
 * resets the static preview flag and the App instance, so the next test loads the shipped data
 * again.
 */
package com.norvino.fruits.plus;

import com.norvino.fruits.plus.fragments.BottomMenuFragment;
import com.norvino.fruits.plus.fragments.ContentMenuFragment;
import com.norvino.fruits.plus.fragments.FormFragment;
import com.norvino.fruits.plus.fragments.FragmentFactory;
import com.norvino.fruits.plus.fragments.GridFragment;
import com.norvino.fruits.plus.fragments.ListFragment;
import com.norvino.fruits.plus.fragments.PagerFragment;
import com.norvino.fruits.plus.fragments.RelatedNodesScreen;
import com.norvino.fruits.plus.fragments.StaggeredGridFragment;
import com.norvino.fruits.plus.fragments.TabMenuFragment;
import com.norvino.fruits.plus.fragments.TaggedNodesFragment;
import com.norvino.fruits.plus.fragments.WebViewFragment;
import com.norvino.fruits.plus.fragments.csv.CsvListFragment;
import com.norvino.fruits.plus.models.App;
import com.norvino.fruits.plus.models.Screen;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Scanner;

import static com.norvino.fruits.plus.AppTestSupport.setStatic;
import static org.junit.Assert.assertEquals;

/** The rules the routing rests on: which fragment a screen gets, which screen the app starts with. */
@RunWith(RobolectricTestRunner.class)
public class FragmentFactoryTest {

    @After
    public void reloadShippedData() throws Exception {
        // Clearing both statics makes the next App.get() read the shipped data.json again instead
        // of the preview copy written below.
        setStatic(AppHelper.class, "cachedPreviewFlag", null);
        setStatic(App.class, "instance", null);
    }

    @Test
    public void eachShippedScreenGetsTheFragmentOfItsKind() {
        // All the ids are compared as a single map, so a failure reports every wrong mapping at
        // once.
        Map<String, Class<?>> expected = new LinkedHashMap<>();
        expected.put("fruits", ListFragment.class);
        expected.put("grid", GridFragment.class);
        expected.put("media", StaggeredGridFragment.class);
        expected.put("pager", PagerFragment.class);
        expected.put("tabs", TabMenuFragment.class);
        expected.put("bottom", BottomMenuFragment.class);
        expected.put("content", ContentMenuFragment.class);
        expected.put("tagged", TaggedNodesFragment.class);
        expected.put("web", WebViewFragment.class);
        expected.put("order", FormFragment.class);
        expected.put("thanks", RelatedNodesScreen.class);    // defaultNodeCode: the node itself
        expected.put("table", CsvListFragment.class);
        expected.put("quizzes", ListFragment.class);         // no layoutType given: LIST

        Map<String, Class<?>> actual = new LinkedHashMap<>();
        for (String id : expected.keySet()) {
            actual.put(id, FragmentFactory.createScreenFragment(App.get().screen(id)).getClass());
        }
        assertEquals(expected, actual);
        // The fragment carries its screen's id in its arguments under "SCREEN_ID".
        assertEquals("fruits", FragmentFactory.createScreenFragment(App.get().screen("fruits")).getArguments().getString("SCREEN_ID"));
    }

    @Test
    public void startScreenIsTheSavedOneElseDefaultScreenElseTheFirst() throws Exception {
        // With nothing saved, the data's defaultScreen is used, which here is "fruits".
        assertEquals("fruits", App.get().defaultScreen().getMachineName());
        AppQurApplication.getTinyDb().putString("DEFAULT_SCREEN_ID", "media");
        assertEquals("media", App.get().defaultScreen().getMachineName());
        // A saved id that names no screen is ignored, and the data's default is used instead.
        AppQurApplication.getTinyDb().putString("DEFAULT_SCREEN_ID", "no_such_screen");
        assertEquals("fruits", App.get().defaultScreen().getMachineName());

        // data whose defaultScreen names no screen starts with the first screen (grid moved first here)
        JSONObject data = new JSONObject(shippedDataJson());
        // The saved "no_such_screen" from above is still in place when the data is reloaded, so
        // the saved id and the data's default both miss here.
        data.put("defaultScreen", "no_such_screen");
        JSONArray screens = data.getJSONArray("screens");
        JSONArray reordered = new JSONArray();
        for (int i = 0; i < screens.length(); i++) {
            // The first pass picks out grid and the second adds the other screens in their shipped
            // order, so only grid's position changes.
            if ("grid".equals(screens.getJSONObject(i).getString("machineName"))) reordered.put(screens.get(i));
        }
        for (int i = 0; i < screens.length(); i++) {
            if (!"grid".equals(screens.getJSONObject(i).getString("machineName"))) reordered.put(screens.get(i));
        }
        data.put("screens", reordered);
        File folder = Files.createTempDirectory("preview").toFile();
        Files.write(new File(folder, "data.json").toPath(), data.toString().getBytes(StandardCharsets.UTF_8));
        AppQurApplication.getTinyDb().putString("PREVIEW_PATH", folder.getAbsolutePath());
        // Setting the static flag directly makes the app treat this as a preview build without
        // changing the build itself.
        setStatic(AppHelper.class, "cachedPreviewFlag", true);   // the preview build reads data.json from PREVIEW_PATH

        App.reload();
        Screen start = App.get().defaultScreen();
        // Both the saved id and the data's defaultScreen miss, so the first screen in the list,
        // grid, is chosen.
        assertEquals("grid", start.getMachineName());
    }

    private static String shippedDataJson() throws Exception {
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open("data.json");
             Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            return scanner.next();
        }
    }
}
