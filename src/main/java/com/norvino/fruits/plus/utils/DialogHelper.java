/*
 * Shows a ScreenDialogFragment for a screen or a node on the current activity, and finds or
 * removes it again. Both show methods add the fragment under the shared tag "dialog", which is the
 * tag that dismissDialog and isDialogShowing look up. Every method catches any exception, logs it
 * and reports failure through its boolean result instead of throwing.
 */
package com.norvino.fruits.plus.utils;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.norvino.fruits.plus.AppQurApplication;
import com.norvino.fruits.plus.fragments.ScreenDialogFragment;
import com.norvino.fruits.plus.models.NodeItem;
import com.norvino.fruits.plus.models.Screen;

public class DialogHelper {

    /**
     * Returns true once the dialog has been requested; a null screen throws at getMachineName,
     * ends in the catch and returns false.
     */
    public static boolean showScreenDialog(Screen screen){
        try{
            FragmentTransaction transaction = AppQurApplication.getCurrentActivity().getSupportFragmentManager().beginTransaction();
            ScreenDialogFragment screenDialogFragment = new ScreenDialogFragment();
            screenDialogFragment.setScreen(screen);
            Bundle bundle = new Bundle();
            // The id also goes into the arguments bundle, which the fragment manager keeps when it
            // recreates the fragment.
            bundle.putString("SCREEN_ID", screen.getMachineName());
            screenDialogFragment.setArguments(bundle);
            screenDialogFragment.show(transaction, "dialog");
            screenDialogFragment.setCancelable(true);
            return true;
        }catch (Exception e){
            com.orhanobut.logger.Logger.e(e, e.getMessage());
        }
        return false;
    }

    public static boolean showNodeDialog(NodeItem nodeItem){
        try{
            FragmentTransaction transaction = AppQurApplication.getCurrentActivity().getSupportFragmentManager().beginTransaction();
            ScreenDialogFragment screenDialogFragment = new ScreenDialogFragment();
            screenDialogFragment.setScreen(nodeItem.getScreen());
            screenDialogFragment.setNode(nodeItem);
            Bundle bundle = new Bundle();
            // A node without a screen still opens; SCREEN_ID is then stored as null.
            bundle.putString("SCREEN_ID", nodeItem.getScreen() != null ? nodeItem.getScreen().getMachineName() : null);
            bundle.putString("NODE_ID",nodeItem.getId());
            screenDialogFragment.setArguments(bundle);
            screenDialogFragment.show(transaction, "dialog");
            screenDialogFragment.setCancelable(true);
            return true;
        }catch (Exception e){
            com.orhanobut.logger.Logger.e(e, e.getMessage());
        }
        return false;
    }

    /**
     * True only when a fragment tagged "dialog" was found. ft.commitAllowingStateLoss() runs whether or not one was.
     */
    public static boolean dismissDialog(){
        boolean dismissed = false;
        try {
            FragmentManager fm = AppQurApplication.getCurrentActivity().getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            Fragment prev = fm.findFragmentByTag("dialog");
            if (prev != null) {
                ft.remove(prev);
                dismissed = true;
            }
            // Committing with state loss lets this run even after the activity has saved its
            // state, where a plain commit would throw.
            ft.commitAllowingStateLoss();
        }catch (Exception e){
            com.orhanobut.logger.Logger.e(e, e.getMessage());
        }
        return dismissed;
    }

    /**
     * Checks the tag only; it does not check that the fragment is visible.
     */
    public static boolean isDialogShowing(){
        try {
            FragmentManager fm = AppQurApplication.getCurrentActivity().getSupportFragmentManager();
            Fragment prev = fm.findFragmentByTag("dialog");
            return prev != null;
        }catch (Exception e){
            com.orhanobut.logger.Logger.e(e, e.getMessage());
        }
        return false;
    }
}
