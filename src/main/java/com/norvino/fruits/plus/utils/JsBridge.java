/*
 * Exposes app functions to JavaScript in a WebView: toasts, interstitial ads, opening links,
 * menus, screens and nodes, and reading the last QR code, node code, form values and language.
 * WebView calls these methods off the main thread, so calls that touch the UI are handed to the
 * current activity with runOnUiThread and run in a private static helper. Failures are swallowed,
 * logged, turned into a toast, or turned into a null or false return, so a JavaScript caller never
 * sees an exception.
 */
package com.norvino.fruits.plus.utils;

import android.webkit.JavascriptInterface;

import com.blankj.utilcode.util.ToastUtils;
import com.norvino.fruits.plus.AppQurApplication;
import com.norvino.fruits.plus.BaseMainActivity;
import com.norvino.fruits.plus.fragments.BasicFragment;
import com.norvino.fruits.plus.models.Action;
import com.norvino.fruits.plus.models.Ad;
import com.norvino.fruits.plus.models.App;
import com.norvino.fruits.plus.models.FormBuilder;
import com.norvino.fruits.plus.models.NodeItem;

import java.util.Map;

public class JsBridge {
    public static JsBridge create(){return new JsBridge();}
    @JavascriptInterface public void toast(String msg){ToastUtils.showShort(msg);}
    /**
     * Shows an interstitial for the current screen in node mode with the on-open behavior.
     */
    @JavascriptInterface public void showAd(){try{ AppQurApplication.getCurrentActivity().runOnUiThread(()->showNodeAd());}catch(Exception e){}}
    private static void showNodeAd(){AdUtils.showInterstitial(AppQurApplication.getBaseActivity(), BasicFragment.getCurrentScreen(), Ad.Mode.NODE, Ad.Behavior.ON_OPEN);}
    @JavascriptInterface public String lastScannedQrCode(){return AppQurApplication.getTinyDb().getString("LAST_SCANNED_QR_CODE");}
    @JavascriptInterface public String lastNodeCode(){try{return NodeItem.selected().getCode();}catch (Exception e){return null;}}
    @JavascriptInterface public void consumeAction(Action action, boolean close){try{ActionUtils.consumeAction(action, close);}catch (Exception e){toast("Error, "+e.getMessage());}}
    /**
     * True means only that the task was posted; an error inside LinkOpener.open happens later and
     * is not reported.
     */
    @JavascriptInterface public boolean openLink(String link){try{ AppQurApplication.getCurrentActivity().runOnUiThread(()->openLinkNow(link));return true;}catch(Exception e){return false;}}
    private static void openLinkNow(String link){LinkOpener.open(link);}
    @JavascriptInterface public void openMenu(boolean secondDrawer){try{AppQurApplication.getCurrentActivity().runOnUiThread(()->openMenuNow(secondDrawer));}catch (Exception e){com.orhanobut.logger.Logger.d(e.getMessage(), e);}}
    private static void openMenuNow(boolean secondDrawer){try{BaseMainActivity mainActivity = AppQurApplication.getDrawerActivity();if (secondDrawer) mainActivity.getSecondDrawer().openDrawer();else mainActivity.getFirstDrawer().openDrawer();}catch (Exception e){com.orhanobut.logger.Logger.d(e.getMessage(), e);}}
    @JavascriptInterface public void openScreen(String screen_id){try{ AppQurApplication.getCurrentActivity().runOnUiThread(()->openScreenNow(screen_id));}catch(Exception e){com.orhanobut.logger.Logger.d(e.getMessage(), e);}}
    private static void openScreenNow(String screen_id){ActionUtils.consumeAction(Action.screen(screen_id), true);}
    @JavascriptInterface public void openNode(String code){try{ AppQurApplication.getCurrentActivity().runOnUiThread(()->openNodeNow(code));}catch(Exception e){com.orhanobut.logger.Logger.d(e.getMessage(), e);}}
    /**
     * Resolves the code with nodeByCode on the UI thread, then opens the node with close set to
     * true, as openScreenNow does for screens.
     */
    private static void openNodeNow(String code){ActionUtils.consumeAction(Action.nodeItem(App.get().nodeByCode(code)), true);}
    @JavascriptInterface public Map<String, Object> lastFormValues(){return FormBuilder.lastFormValues();}
    /**
     * Returns null both when the key is absent and when reading the form values throws.
     */
    @JavascriptInterface public Object lastFormValuesByKey(String key){try{return FormBuilder.lastFormValues().get(key);}catch (Exception e){return null;}}
    @JavascriptInterface public String lang(){try{return App.language().getLanguageCode();}catch(Exception e){return null;}}
}
