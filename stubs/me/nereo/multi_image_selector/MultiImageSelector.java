/*
 * Stand-in for the image picker library's builder me.nereo.multi_image_selector.MultiImageSelector
 * (the library is not served). start opens the stand-in MultiImageSelectorActivity, which
 * answers with the ArrayList<String> extra "select_result". There is no camera here, so
 * showCamera has no effect.
 */
package me.nereo.multi_image_selector;

import android.app.Activity;
import android.content.Intent;

public class MultiImageSelector {
    private int count = 9;
    private boolean multi = true;

    public static MultiImageSelector create() {
        return new MultiImageSelector();
    }

    public MultiImageSelector showCamera(boolean show) {
        return this;
    }

    public MultiImageSelector count(int count) {
        this.count = count;
        return this;
    }

    public MultiImageSelector single() {
        multi = false;
        return this;
    }

    public MultiImageSelector multi() {
        multi = true;
        return this;
    }

    public void start(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, MultiImageSelectorActivity.class);
        intent.putExtra(MultiImageSelectorActivity.EXTRA_COUNT, multi ? count : 1);
        activity.startActivityForResult(intent, requestCode);
    }
}
