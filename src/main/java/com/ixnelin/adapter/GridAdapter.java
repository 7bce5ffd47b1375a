/*
 * Feeds a grid of picture tiles from a list of ImageBean entries. It inflates griditem_addpic only
 * when no recycled cell is passed in, and caches that cell's three child views in a ViewHolder
 * stored as the view's tag. Position 0 is always drawn as the add tile, with its text shown and no
 * image or delete icon. So the list's first entry is counted in getCount but its picture is never
 * shown. Every other position shows a delete icon and loads its bean's URL through the shared
 * AppContext image loader.
 */
package com.ixnelin.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnelin.common.AppContext;
import com.ixnelin.entity.ImageBean;
import com.ixnelin.milizu.R;

import java.util.List;

public class GridAdapter extends BaseAdapter {
    List<ImageBean> imageBeans;
    LayoutInflater inflater;

    public GridAdapter(List<ImageBean> imageBeans, Context context) {
        this.imageBeans = imageBeans;
        inflater = LayoutInflater.from(context);
    }

    public int getCount() {
        return this.imageBeans.size();
    }

    public Object getItem(int position) {
        return this.imageBeans.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * Both branches set the visibility of all three child views, because a recycled cell may come
     * from the other kind of position.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = this.inflater.inflate(R.layout.griditem_addpic, null);
            viewHolder = new ViewHolder();
            viewHolder.image = (ImageView) convertView.findViewById(R.id.image_add);
            viewHolder.tvadd = (TextView) convertView.findViewById(R.id.image_default);
            viewHolder.delete = (ImageView) convertView.findViewById(R.id.deleteimg);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        if (position == 0) {
            viewHolder.image.setImageResource(R.mipmap.image_add);
            viewHolder.tvadd.setVisibility(View.VISIBLE);
            viewHolder.image.setVisibility(View.GONE);
            viewHolder.delete.setVisibility(View.GONE);
        } else {
            viewHolder.tvadd.setVisibility(View.GONE);
            viewHolder.image.setVisibility(View.VISIBLE);
            viewHolder.delete.setVisibility(View.VISIBLE);
            // The placeholder is set before the loader call so a recycled cell does not keep the
            // previous picture while the new one loads.
            viewHolder.image.setImageResource(R.mipmap.pic_defult);
            AppContext.getImageLoader().displayImage(this.imageBeans.get(position).getImageUrl(),
                    viewHolder.image, AppContext.getImageOptions());
        }


        return convertView;
    }

    class ViewHolder {
        ImageView delete;
        ImageView image;
        TextView tvadd;
    }
}
