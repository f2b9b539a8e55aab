/*
 * Full-screen pager of images with toolbar actions to share, save to the gallery or set as
 * wallpaper. A caller fills the static images list and startPosition before starting the activity;
 * onCreate pages to that position and the adapter reads the same static list. Each action looks up
 * the File at the pager's current item, resolves its name to a path and reads it from bundled
 * assets or from the file system. finish and onBackPressed reset the static state, so a later
 * launch needs fresh input.
 */
package com.norvino.fruits.plus;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.SET_WALLPAPER;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;

import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ShareCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.FileIOUtils;
import com.blankj.utilcode.util.ImageUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.orhanobut.logger.Logger;
import com.github.chrisbanes.photoview.PhotoView;
import com.norvino.fruits.plus.models.File;
import com.norvino.fruits.plus.utils.FilePathUtils;
import com.norvino.fruits.plus.utils.ImageLoader;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class ImageViewActivity extends AppCompatActivity {

    /**
     * Shared with ImagePagerAdapter; null means nothing to show and makes getCount return 0.
     */
    public static List<File> images;
    /**
     * Index of the first page; set to -1 when the activity closes, which onCreate treats as no
     * input.
     */
    public static int startPosition;

    Toolbar toolbar;
    ViewPager viewPager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keeps the screen on while images are viewed.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.activity_image_viewer);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("");

        // Created before the early return below, so the save and wallpaper actions still have a
        // checker when there are no images.
        permissionChecker = new ru.alexbykov.nopermission.PermissionHelper(this);
        viewPager = (ViewPager) findViewById(R.id.view_pager);

        // With no input the pager stays empty and no up button is shown.
        if (images == null || startPosition < 0) return;

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        viewPager.setAdapter(new ImagePagerAdapter(this));
        // Set after the adapter, since the pager can only move to a page its adapter provides.
        viewPager.setCurrentItem(startPosition);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.image_view_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow closes the viewer, which also clears the static state in finish.
            case android.R.id.home:
                finish();
                return true;
            case R.id.share:
                shareImage();
                return true;
            case R.id.set_as_wallpaper:
                setAsWallpaper();
                return true;
            case R.id.save:
                saveImage();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    //Actions
    public void shareImage() {
        try {
            int index = viewPager.getCurrentItem();
            File file = images.get(index);

            String path = FilePathUtils.resolvePath(file.getName());
            Uri uri;
            // Assets have no file on disk, so the asset is copied to share.png in the app's
            // external files directory and that file's URI is shared; if copying throws, the
            // content URI built first is used.
            if (FilePathUtils.isAssetPath(path)) {
                uri = Uri.parse("content://" + AppUtils.getAppPackageName() + "/" + path);
                AssetManager assetManager = getAssets();
                try {
                    String assetPath = path.replace("file:///android_asset/", "");
                    // openFd throws IOException for an asset it cannot open, which skips the copy.
                    AssetFileDescriptor fd = assetManager.openFd(assetPath);
                    fd.close();

                    java.io.File outFile = new java.io.File(getExternalFilesDir(null).getPath() + java.io.File.separator + "share.png");
                    if (!outFile.exists()) {
                        outFile.delete();
                        outFile.createNewFile();
                    }
                    FileIOUtils.writeFileFromIS(outFile, assetManager.open(assetPath));
                    uri = Uri.fromFile(outFile);
                }
                catch (IOException e) { e.printStackTrace(); }
            }
            else{
                uri = Uri.fromFile(new java.io.File(path));
            }
            if (uri == null) return;

            // The MIME type comes from the model, and the app name is sent along as text.
            Intent shareIntent = ShareCompat.IntentBuilder.from(this)
                    .setType(file.getMimeType())
                    .setText(AppUtils.getAppName())
                    .setStream(uri)
                    .getIntent();
            startActivity(Intent.createChooser(shareIntent, "Share image to.."));
        }
        catch (Exception e) {
            // Any failure, such as images being null, is logged and no chooser is shown.
            Logger.d(e.getMessage(), e);
        }
    }

    ru.alexbykov.nopermission.PermissionHelper permissionChecker;

    public void saveImage() {
        // Storage permissions are asked for before writing to the public Pictures folder;
        // saveToGallery runs from the success callback.
        permissionChecker
                .check(WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE)
                .onSuccess(this::saveToGallery)
                .onDenied(this::showPermissionDenied)
                .onNeverAskAgain(this::releasePermissions)
                .run();
    }

    public void setAsWallpaper() {
        // Same flow as saveImage, using the wallpaper permission.
        permissionChecker
                .check(SET_WALLPAPER)
                .onSuccess(this::applyWallpaper)
                .onDenied(this::showPermissionDenied)
                .onNeverAskAgain(this::releasePermissions)
                .run();
    }

    //ActionsImpl
    private void saveToGallery() {
        try {
            int index = viewPager.getCurrentItem();
            File file = images.get(index);

            String path = FilePathUtils.resolvePath(file.getName());
            InputStream input;
            if (FilePathUtils.isAssetPath(path)) {
                AssetManager assetManager = getAssets();
                input = assetManager.open(path.replace("file:///android_asset/", ""));
            } else {
                input = new FileInputStream(path);
            }

            // Writes to Pictures/<app name>/<real name>, so a file whose real name is apple.jpg
            // ends up in Pictures/<app name>/apple.jpg; the toast follows only when nothing threw.
            FileIOUtils.writeFileFromIS(
                    Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath() + java.io.File.separator + AppUtils.getAppName() + java.io.File.separator  + file.getRealName(),
                    input
            );
            ToastUtils.showShort(R.string.image_viewer_file_saved);
        }
        catch (Exception e) {
            Logger.d(e.getMessage(), e);
        }
    }

    private void applyWallpaper() {
        try {
            WallpaperManager myWallpaperManager = WallpaperManager.getInstance(getApplicationContext());

            int index = viewPager.getCurrentItem();
            File file = images.get(index);

            String path = FilePathUtils.resolvePath(file.getName());
            Bitmap bitmap;
            // Asset images are decoded from their stream, others straight from their path.
            if (FilePathUtils.isAssetPath(path)) {
                AssetManager assetManager = getAssets();
                bitmap = ImageUtils.getBitmap(assetManager.open(path.replace("file:///android_asset/", "")));
            } else {
                bitmap = ImageUtils.getBitmap(path);
            }

            // Errors from decoding or from setting the wallpaper are only logged; the toast
            // appears on success.
            myWallpaperManager.setBitmap(bitmap);
            ToastUtils.showShort(R.string.image_viewer_wallpaper_set);
        } catch (Exception e) {
            Logger.d(e.getMessage(), e);
        }
    }

    //PermissionCallback
    private void showPermissionDenied() {
        // Shown when the user declines; the action can be tried again from the menu.
        ToastUtils.showShort("Please, give a permission.");
    }

    private void releasePermissions() {
        // After a never-ask-again answer, the checker's callbacks are released.
        permissionChecker.unsubscribe();
    }

    @Override
    public void finish() {
        // Cleared here and in onBackPressed so a stale list is not shown on the next launch.
        images = null;
        startPosition = -1;
        super.finish();
    }

    @Override
    public void onBackPressed() {
        images = null;
        startPosition = -1;
        super.onBackPressed();
    }

    //Adapter
    static class ImagePagerAdapter extends PagerAdapter {
        private Context context;

        public ImagePagerAdapter(Context context) {
            this.context = context;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return createPhotoView(container, position);
        }

        @Override
        public int getCount() {
            return images == null ? 0 : images.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object obj) {
            return view == obj;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        public View createPhotoView(ViewGroup container, int position) {
            PhotoView photoView = new PhotoView(context);

            container.addView(photoView, MATCH_PARENT, MATCH_PARENT);
            // The model's name is passed to ImageLoader as a URL or path.
            ImageLoader.displayUrlOrPath(images.get(position).getName(), photoView);

            return photoView;
        }
    }
}
