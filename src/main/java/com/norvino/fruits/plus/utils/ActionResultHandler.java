package com.norvino.fruits.plus.utils;

import android.content.Intent;

import com.norvino.fruits.plus.models.Action;
import com.norvino.fruits.plus.views.ImageSelectView;

// Hooks: the image picker's result goes to the ImageSelectView that asked; every activity result
// counts as handled and actions are ignored.
public class ActionResultHandler {
    /**
     * Returns true for every request code, known or not.
     */
    public static boolean handleActivityResult(int requestCode, int resultCode, Intent data){
        if (requestCode == ImageSelectView.REQUEST_CODE) {
            ImageSelectView.onImagesPicked(resultCode, data);
        }
        return true;
    }

    public static void handleAction(Action action) {

    }
}
