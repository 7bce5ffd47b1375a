/*
 * Single-button variant of the dialog: the no button is hidden right after the parent constructor
 * has found it.
 */
package com.ixnelin.common;

import android.content.Context;
import android.view.View;

/**
 * 自定义对话框：标题、内容和一个确定按钮
 */
public class SelfDialog2 extends SelfDialog {

    public SelfDialog2(Context context) {
        super(context);
        no.setVisibility(View.GONE);
    }
}
