/*
 * Per-row cache of child views keyed by id, so a found view is looked up only once per row.
 */
package com.ixnelin.common;

import android.util.SparseArray;
import android.view.View;

/**
 * 一行的视图，找到后保存起来
 */
public class ViewHolder {
    SparseArray<View> views = new SparseArray<>();
    View convertView;

    public ViewHolder(View convertView) {
        this.convertView = convertView;
    }

    @SuppressWarnings("unchecked")
    public <V extends View> V getView(int id) {
        View view = views.get(id);
        if (view == null) {
            view = convertView.findViewById(id);
            views.put(id, view);
        }
        // This is an unchecked cast, so the caller's type must match the view with that id.
        return (V) view;
    }
}
