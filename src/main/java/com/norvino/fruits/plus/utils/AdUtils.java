/*
 * Loads AdMob banner and interstitial ads for a Screen into a BaseActivity, using the screen's ad
 * list and the app-wide AdMob app id. Each public entry point returns early when that id is blank,
 * and calls initAds lazily; the static initialized flag makes MobileAds.initialize run at most
 * once. Banners go into the activity's top and bottom ad layouts, which setBannerPaused later
 * walks. The interstitial is created once, stored on the activity and reloaded after each close.
 * When AppHelper.isPreviewApp() is true, fixed test ids replace every configured id. Interstitial
 * frequency counters persist in TinyDb, keyed by the ad's id.
 */
package com.norvino.fruits.plus.utils;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.norvino.fruits.plus.AppHelper;
import com.norvino.fruits.plus.AppQurApplication;
import com.norvino.fruits.plus.BaseActivity;
import com.norvino.fruits.plus.R;
import com.norvino.fruits.plus.models.Ad;
import com.norvino.fruits.plus.models.App;
import com.norvino.fruits.plus.models.Screen;

public class AdUtils {
    /**
     * Set only once initialize has been called, so a blank app id leaves it false and the next
     * call tries again.
     */
    private static boolean initialized;
    public static void initAds() {

        if (initialized) {
            return;
        }

        String adMobAppId = App.get().getAdMobAppId();
        if (AppHelper.isBlankString(adMobAppId)) {
            return;
        }

        Log.v("AdUtils", "Start MobileAds.initialize()");

        if (AppHelper.isPreviewApp()) {
            MobileAds.initialize(AppQurApplication.getInstance(), "ca-app-pub-3940256099942544~3347511713");    // test app id
        } else {
            MobileAds.initialize(AppQurApplication.getInstance(), adMobAppId);    // production app id

        }

        initialized = true;
    }

    /**
     * Makes both ad layouts match the screen's banners: a layout with a matching banner goes to
     * loadBanner, and a layout without one is cleared. When several banners share a location, the
     * last one in the list wins; for example, TOP banners A then B loads B.
     */
    public static void loadBannerAds(Screen screen, final BaseActivity activity) {
        if (screen == null || activity == null) {
            return;
        }

        String adMobAppId = App.get().getAdMobAppId();
        if (AppHelper.isBlankString(adMobAppId)) {
            return;
        }

        if (!initialized) {
            initAds();
        }

        // A screen with no ads clears both layouts, so banners from a previous screen do not
        // linger.
        if (AppHelper.isEmptyValue(screen.getAds())) {
            if (activity.getBottomAdLayout() != null) {
                activity.getBottomAdLayout().removeAllViews();
            }

            if (activity.getTopAdLayout() != null) {
                activity.getTopAdLayout().removeAllViews();
            }

            return;
        }

        Ad topBannerAd = null;
        Ad bottomBannerAd = null;

        for (Ad ad : screen.getAds()) {
            if (ad.getLocation() == Ad.Location.TOP && ad.getType() == Ad.Type.BANNER) {
                topBannerAd = ad;
            } else if (ad.getLocation() == Ad.Location.BOTTOM && ad.getType() == Ad.Type.BANNER) {
                bottomBannerAd = ad;
            }
        }

        // loadBanner leaves an occupied layout alone, so calling this again for the same screen
        // keeps the existing banner instead of stacking a second one.
        if (bottomBannerAd != null) {
            loadBanner(activity, bottomBannerAd);
        } else if (activity.getBottomAdLayout() != null) {
            activity.getBottomAdLayout().removeAllViews();
        }

        if (topBannerAd != null) {
            loadBanner(activity, topBannerAd);
        } else if (activity.getTopAdLayout() != null) {
            activity.getTopAdLayout().removeAllViews();
        }
    }

    /**
     * Builds one standard-size AdView and puts it in the top layout for TOP or the bottom layout
     * for any other location.
     */
    private static void loadBanner(final BaseActivity activity, Ad ad) {
        if (ad.getType() != Ad.Type.BANNER) {
            return;
        }

        ViewGroup parentGroup;
        if (ad.getLocation() == Ad.Location.TOP) {
            parentGroup = activity.getTopAdLayout();
        } else {
            parentGroup = activity.getBottomAdLayout();
        }

        if (parentGroup == null) {
            return;
        }

        // Any child, whether an AdView or the no-fill placeholder image, counts as occupied, which
        // keeps at most one ad per layout.
        if (parentGroup.getChildCount() > 0) {
            return;
        }

        final AdView adView = new AdView(activity);
        adView.setAdSize(AdSize.BANNER);

        if (AppHelper.isPreviewApp()) {
            adView.setAdUnitId("ca-app-pub-3940256099942544/6300978111"); // test
        } else {
            adView.setAdUnitId(ad.getAdId().trim());
        }

        // The final copy lets the anonymous listener add the fallback image to the same layout.
        final ViewGroup container = parentGroup;
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                // On no fill, a drawable placeholder is added beside the hidden AdView, so the
                // slot still shows something.
                if (AdRequest.ERROR_CODE_NO_FILL == errorCode) {
                    AnalyticsTracker.trackEvent("Ads", "NO FILL");

                    ImageView imageView = new ImageView(activity);
                    imageView.setImageResource(R.drawable.ads);
                    container.addView(imageView);

                    adView.setVisibility(View.GONE);
                }

                // Error code 2 only hides the AdView and logs "NETWORK_ERROR". Codes other than
                // this and no fill leave the view as it is.
                if(2 == errorCode) {
                    AnalyticsTracker.trackEvent("Ads", "NETWORK_ERROR");

                    adView.setVisibility(View.GONE);
                }
            }
        });

        // The view is attached before loadAd, so a failure callback finds it already inside the
        // container.
        parentGroup.addView(adView);
        adView.loadAd(AppHelper.buildAdRequest().build());
    }

    /**
     * Applies the same pause or resume to the top and bottom layouts. Either layout may be null.
     */
    public static void setBannerPaused(BaseActivity activity, boolean paused) {
        if (activity == null) {
            return;
        }

        ViewGroup parentGroup = activity.getTopAdLayout();
        setGroupBannerPaused(parentGroup, paused);

        parentGroup = activity.getBottomAdLayout();
        setGroupBannerPaused(parentGroup, paused);
    }

    private static void setGroupBannerPaused(ViewGroup parentGroup, boolean paused) {
        if (parentGroup == null) {
            return;
        }

        int count = parentGroup.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = parentGroup.getChildAt(i);
            // Skips non-AdView children, such as the no-fill placeholder ImageView.
            if (!(child instanceof AdView)) {
                continue;
            }

            if (paused) {
                ((AdView) child).pause();
            } else {
                ((AdView) child).resume();
            }
        }
    }

    /**
     * Takes the first INTERSTITIAL ad regardless of its mode or behavior. It requires a non-blank
     * ad id even in preview, where the test id is used instead.
     */
    public static void loadInterstitial(Screen screen, BaseActivity activity) {
        if (screen == null || activity == null) {
            return;
        }

        String adMobAppId = App.get().getAdMobAppId();
        if (AppHelper.isBlankString(adMobAppId)) {
            return;
        }

        if (!initialized) {
            initAds();
        }

        if (AppHelper.isEmptyValue(screen.getAds())) {
            return;
        }

        Ad interstitialAd = null;
        for (Ad ad : screen.getAds()) {
            if (ad.getType() != Ad.Type.INTERSTITIAL) {
                continue;
            }

            interstitialAd = ad;
            break;
        }

        if (interstitialAd == null || AppHelper.isBlankString(interstitialAd.getAdId())) {
            return;
        }

        // The activity holds at most one InterstitialAd. It is built only when none is stored yet,
        // and reused on later calls.
        InterstitialAd interstitial = activity.getInterstitialAd();
        if (interstitial == null) {

            if(AppHelper.isPreviewApp()){
                interstitial = new InterstitialAd(activity);

                interstitial.setAdUnitId("ca-app-pub-3940256099942544/1033173712"); // test

                final InterstitialAd interstitialRef = interstitial;
                // Reloading on close keeps a new ad in progress for the next show.
                interstitial.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        interstitialRef.loadAd(AppHelper.buildAdRequest().build());
                    }
                });

                interstitial.loadAd(AppHelper.buildAdRequest().build());
                activity.setInterstitialAd(interstitial);
            } else {
                interstitial = new InterstitialAd(activity);

                interstitial.setAdUnitId(interstitialAd.getAdId());
                final InterstitialAd interstitialRef = interstitial;
                interstitial.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        interstitialRef.loadAd(AppHelper.buildAdRequest().build());
                    }
                });

                interstitial.loadAd(AppHelper.buildAdRequest().build());
                activity.setInterstitialAd(interstitial);
            }
        }

        // Requests a new ad on every call, including right after the creation branch above has
        // already requested one.
        interstitial.loadAd(AppHelper.buildAdRequest().build());
    }

    /**
     * Shows the interstitial ad matching the given mode and behavior, loading it first
     * if needed and honouring its frequency.
     */
    public static void showInterstitial(BaseActivity activity, Screen screen, Ad.Mode mode, Ad.Behavior behavior) {
        if (screen == null || activity == null) {
            return;
        }

        String adMobAppId = App.get().getAdMobAppId();
        if (AppHelper.isBlankString(adMobAppId)) {
            return;
        }

        if (!initialized) {
            initAds();
        }

        if (AppHelper.isEmptyValue(screen.getAds())) {
            return;
        }

        // Picks the first interstitial whose mode and behavior both match. A screen whose
        // interstitials match neither shows nothing.
        Ad interstitialAd = null;
        for (Ad ad : screen.getAds()) {
            if (ad.getType() != Ad.Type.INTERSTITIAL) {
                continue;
            }

            if (ad.getMode() != mode) {
                continue;
            }

            if (ad.getBehavior() != behavior) {
                continue;
            }

            interstitialAd = ad;
            break;
        }

        if (interstitialAd == null) {
            return;
        }

        InterstitialAd interstitial = activity.getInterstitialAd();
        // loadAd completes asynchronously, so on this first call isLoaded is normally still false
        // and nothing shows yet.
        if (interstitial == null) {
            loadInterstitial(screen, activity);

            interstitial = activity.getInterstitialAd();
        }

        com.orhanobut.logger.Logger.e("InterstitialAd show, mode=" + mode + ", behavior=" + behavior);
        com.orhanobut.logger.Logger.e("InterstitialAd show, ad=" + interstitialAd);

        Ad.Frequency frequency = interstitialAd.getFrequency();
        // ALWAYS shows on every call once loaded, and bypasses the stored counter entirely.
        if (frequency == Ad.Frequency.ALWAYS) {
            if (interstitial != null && interstitial.isLoaded()) {
                interstitial.show();
            }

            return;
        }

        int count = frequency.getCount();
        String adId = interstitialAd.getId();

        // Count how many times ads showed
        int showedCount = AppQurApplication.getTinyDb().getInt("AD_FREQUENCY_COUNT_" + adId);
        // A read of 0 is stored as 1, so counting starts at 1. With a count of 3, successive calls
        // see 1, 2, 3, 4, 5, 6, and the ad shows on the third and sixth.
        if (showedCount == 0) {
            showedCount = 1;

            AppQurApplication.getTinyDb().putInt("AD_FREQUENCY_COUNT_" + adId, showedCount);
        }

        // Show ad
        if (showedCount % count == 0) {
            if (interstitial != null && interstitial.isLoaded()) {
                interstitial.show();
            }
        }

        // Update ad counter
        if (showedCount >= 10000 + 1) {
            // Once the counter exceeds 10000 it restarts at 1, so the next value stored is 2.
            showedCount = 1;
        }

        // The counter advances on every call, even when the ad was not loaded and so did not show.
        AppQurApplication.getTinyDb().putInt("AD_FREQUENCY_COUNT_" + adId, showedCount + 1);
    }
}
