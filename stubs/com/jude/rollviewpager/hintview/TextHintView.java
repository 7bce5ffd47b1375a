/*
 * Stand-in for com.jude.rollviewpager.hintview.TextHintView: a text that shows a
 * RollPagerView's page as "current/total".
 */
package com.jude.rollviewpager.hintview;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;

public class TextHintView extends TextView {
    public TextHintView(Context context) {
        super(context);
        setTextColor(Color.WHITE);
        setPadding(16, 8, 16, 8);
    }

    public void setCurrent(int current, int total) {
        setText((current + 1) + "/" + total);
    }
}
