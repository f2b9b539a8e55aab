/*
 * Inflates the caption layout into a LinearLayout and exposes its TextView through getCaption, so
 * callers set the caption text themselves.
 */
package com.norvino.fruits.plus.views;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvino.fruits.plus.R;

public class CaptionView extends LinearLayout {
    TextView captionView;

    public TextView getCaption() { return captionView; }

    public CaptionView(Context context) {
        super(context);
        initViews();
    }

    void initViews() {
        inflate(getContext(), R.layout.caption_layout, this);
        captionView = (TextView) findViewById(R.id.caption);
    }
}
