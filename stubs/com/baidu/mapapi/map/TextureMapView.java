/*
 * Stand-in for Baidu's map view (com.baidu.mapapi.map.TextureMapView), a renderer that needs
 * Baidu's servers. It holds a stand-in BaiduMap that keeps what it is given, and draws a plain
 * background.
 */
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

public class TextureMapView extends View {
    private BaiduMap map = new BaiduMap();

    public TextureMapView(Context context) {
        this(context, null);
    }

    public TextureMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.LTGRAY);
    }

    public void showZoomControls(boolean show) {
    }

    public BaiduMap getMap() {
        return map;
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }
}
