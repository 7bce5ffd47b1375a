/*
 * Generic list adapter that inflates one layout per row and reuses recycled rows through a
 * ViewHolder kept in the view tag. Subclasses only bind an item to a row, through convert. The
 * list passed in is held by reference, so changes to it appear after notifyDataSetChanged.
 */
package com.ixnelin.common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 通用适配器：每行使用给定的布局，由 convert 填充
 */
public abstract class CommonAdapter<T> extends BaseAdapter {
    Context context;
    List<T> datas;
    int layoutId;

    public CommonAdapter(Context context, List<T> datas, int layoutId) {
        this.context = context;
        this.datas = datas;
        this.layoutId = layoutId;
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public T getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids do not stay with items when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            // The parent is passed only for layout params; the list attaches the row itself.
            convertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            // A recycled row always carries the ViewHolder set in the branch above, so the cast
            // holds.
            viewHolder = (ViewHolder) convertView.getTag();
        }
        convert(viewHolder, getItem(position));
        return convertView;
    }

    public abstract void convert(ViewHolder viewHolder, T item);
}
