/*
 * Drives the image viewer under Robolectric from its two callers: a picture in the media screen's
 * gallery and a single node image. Callers hand pictures to the viewer through the static fields
 * ImageViewActivity.images and startPosition, which the tests read directly and the @After method
 * resets. The first test follows one picture through share, save, set as wallpaper and home. The
 * second checks that each caller replaces those statics, and that a viewer started with nothing
 * set shows no pager adapter and saves nothing. Helpers open media nodes, build the viewer from
 * the intent the caller started, find the gallery by walking the view tree, and read assets and
 * files into byte arrays for comparison.
 */
package com.norvino.fruits.plus;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.norvino.fruits.plus.fragments.NodeListScreen;
import com.norvino.fruits.plus.models.App;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import static com.norvino.fruits.plus.AppTestSupport.idle;
import static com.norvino.fruits.plus.AppTestSupport.idleFor;
import static com.norvino.fruits.plus.AppTestSupport.startApp;
import static com.norvino.fruits.plus.AppTestSupport.tapDrawerItem;
import static com.norvino.fruits.plus.AppTestSupport.texts;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 19: the image viewer, opened from a gallery picture or a node image. */
@RunWith(RobolectricTestRunner.class)
public class ImageViewerTest {

    /**
     * The statics outlive the activity, so without this reset the pictures and position from one
     * test would still be there in the next.
     */
    @After
    public void closeViewer() {
        ImageViewActivity.images = null;
        ImageViewActivity.startPosition = -1;
    }

    /**
     * The Wallpaper shadow replaces WallpaperManager.setBitmap and keeps the bitmap it is given,
     * so the test can inspect what the menu item set.
     */
    @Test
    @Config(shadows = Wallpaper.class)
    public void galleryPictureOpensTheViewerWhichSharesSavesAndSetsTheWallpaper() throws IOException {
        MainActivity main = openMedia();
        openNode(main, "m_gallery");
        RecyclerView gallery = galleryOf(main.findViewById(R.id.frame_container));
        // The gallery holds five pictures, and the viewer's pager is expected to hold the same
        // five.
        assertEquals(5, gallery.getAdapter().getItemCount());
        // Scrolling and idling lay out the row at position 2; findViewHolderForAdapterPosition
        // returns null for a position that is not bound.
        gallery.scrollToPosition(2);
        idleFor(100);
        gallery.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.gallery_image).performClick();

        // The click only starts an intent; viewer() checks that it targets ImageViewActivity and
        // builds the activity from it.
        ImageViewActivity viewer = viewer(shadowOf(main).getNextStartedActivity());
        ViewPager pager = viewer.findViewById(R.id.view_pager);
        assertEquals(5, pager.getAdapter().getCount());
        assertEquals(2, pager.getCurrentItem());

        // Swipe on to the fourth picture: the menu works on the picture shown.
        pager.setCurrentItem(3);
        idle();
        // After the swipe, the page at index 3 must be grape.png, so the shared bytes prove the
        // menu used the shown page and not the start position of 2.
        shadowOf(viewer).clickMenuItem(R.id.share);
        Intent chooser = shadowOf(viewer).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/png", share.getType());
        Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
        File shared = new File(stream.getPath());
        // The shared stream must point at a file written directly into the app's external files
        // directory.
        assertEquals(viewer.getExternalFilesDir(null), shared.getParentFile());
        assertArrayEquals(asset("images/grape.png"), read(new FileInputStream(shared)));

        // Permissions are granted only here, after sharing, because saving and setting the
        // wallpaper are the steps that ask for them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.SET_WALLPAPER);
        shadowOf(viewer).clickMenuItem(R.id.save);
        // The saved copy goes to the public Pictures folder, under Fruits and the asset's file
        // name.
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Fruits/grape.png");
        assertArrayEquals(asset("images/grape.png"), read(new FileInputStream(saved)));
        assertEquals("Image saved.", latestToast());

        shadowOf(viewer).clickMenuItem(R.id.set_as_wallpaper);
        assertEquals("Wallpaper set.", latestToast());
        Bitmap wallpaper = Wallpaper.bitmap;
        Bitmap grape = BitmapFactory.decodeByteArray(asset("images/grape.png"), 0, asset("images/grape.png").length);
        // Only the widths are compared: the shadow's bitmap and a freshly decoded asset are
        // different objects.
        assertEquals(grape.getWidth(), wallpaper.getWidth());

        // Home must finish the viewer and clear the static picture list.
        shadowOf(viewer).clickMenuItem(android.R.id.home);
        assertTrue(viewer.isFinishing());
        assertNull(ImageViewActivity.images);
    }

    @Test
    public void everyCallerSetsItsOwnPicturesAndStartPosition() {
        MainActivity main = openMedia();
        openNode(main, "m_gallery");
        RecyclerView gallery = galleryOf(main.findViewById(R.id.frame_container));
        gallery.scrollToPosition(4);
        idleFor(100);
        gallery.findViewHolderForAdapterPosition(4).itemView.findViewById(R.id.gallery_image).performClick();
        // startPosition is set by the gallery's click before the viewer starts, so position 4 can
        // be read without building the activity.
        assertEquals(4, ImageViewActivity.startPosition);
        // This consumes the gallery's intent, so the next getNextStartedActivity returns the one
        // started by the node image.
        shadowOf(main).getNextStartedActivity();

        // A node image after a gallery picture: one picture, shown from the start.
        tapDrawerItem(main, main.getFirstDrawer(), "Media (staggered grid)");
        openNode(main, "m_image");
        View image = AppTestSupport.currentFragment(main).getView().findViewById(R.id.item_image);
        // The failure message names the fragment and view, so a missing image or a missing click
        // listener can be told apart.
        assertTrue(AppTestSupport.currentFragment(main) + " " + image, image != null && image.hasOnClickListeners());
        image.performClick();
        ImageViewActivity viewer = viewer(shadowOf(main).getNextStartedActivity());
        ViewPager pager = viewer.findViewById(R.id.view_pager);
        assertEquals(1, pager.getAdapter().getCount());
        assertEquals(0, pager.getCurrentItem());
        assertEquals("images/lemon.png", ImageViewActivity.images.get(0).getName());

        // Started again after it was closed, with nothing set by a caller: an empty viewer.
        viewer.onBackPressed();
        ImageViewActivity empty = viewer(new Intent(main, ImageViewActivity.class));
        assertNull(((ViewPager) empty.findViewById(R.id.view_pager)).getAdapter());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        shadowOf(empty).clickMenuItem(R.id.save);
        // Save on an empty viewer must not even create the Fruits folder.
        assertFalse(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Fruits").exists());
    }

    // --- helpers

    /**
     * Robolectric 4.18.1's own ShadowWallpaperManager cannot load on SDK 35 (it names the SDK 36 class
     * WallpaperDescription), so this one stands in for the system's wallpaper service.
     */
    @Implements(WallpaperManager.class)
    public static class Wallpaper {
        /**
         * Holds the last bitmap passed to setBitmap; it is static and is not reset between tests.
         */
        static Bitmap bitmap;

        /**
         * Stores the full image and returns a fixed 1 without reaching any system wallpaper
         * service.
         */
        @Implementation
        protected int setBitmap(Bitmap fullImage, Rect visibleCropHint, boolean allowBackup, int which) {
            bitmap = fullImage;
            return 1;
        }
    }

    /**
     * Starts the app and opens the media screen from the first drawer.
     */
    private static MainActivity openMedia() {
        MainActivity main = startApp();
        tapDrawerItem(main, main.getFirstDrawer(), "Media (staggered grid)");
        return main;
    }

    /** Taps a node of the media screen, as its list does. */
    private static void openNode(MainActivity main, String id) {
        ((NodeListScreen) AppTestSupport.currentFragment(main)).openNode(App.get().node(id));
        idle();
    }

    private static ImageViewActivity viewer(Intent intent) {
        assertNotNull(intent);
        assertEquals(ImageViewActivity.class.getName(), intent.getComponent().getClassName());
        // setup() takes the activity through create, start and resume, and the idle that follows
        // drains the main looper.
        ImageViewActivity viewer = Robolectric.buildActivity(ImageViewActivity.class, intent).setup().get();
        idle();
        return viewer;
    }

    /**
     * Depth-first search for the first RecyclerView whose adapter's simple class name is
     * GalleryAdapter; returns null when the tree has none.
     */
    private static RecyclerView galleryOf(View view) {
        if (view instanceof RecyclerView && ((RecyclerView) view).getAdapter() != null
                && ((RecyclerView) view).getAdapter().getClass().getSimpleName().equals("GalleryAdapter")) {
            return (RecyclerView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RecyclerView found = galleryOf(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    private static byte[] asset(String name) throws IOException {
        return read(RuntimeEnvironment.getApplication().getAssets().open(name));
    }

    /**
     * try-with-resources closes the given stream even when a read fails; the loop copies 8192-byte
     * chunks until read returns zero or -1.
     */
    private static byte[] read(InputStream in) throws IOException {
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = input.read(buffer)) > 0; ) out.write(buffer, 0, n);
            return out.toByteArray();
        }
    }

    private static String latestToast() {
        // Joins every text in the latest toast's view with "|"; this throws if no toast has been
        // shown.
        return String.join("|", texts(ShadowToast.getLatestToast().getView()));
    }
}
