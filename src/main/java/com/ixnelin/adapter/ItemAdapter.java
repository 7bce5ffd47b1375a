/*
 * Binds a list of ItemBean listings to rows of item_layout, reusing recycled rows through a
 * ViewHolder kept in the view's tag. Each row shows the first image from the bean's
 * semicolon-separated URL string, plus the title, region, content and unit text. It also shows
 * three badges: one from the decoration flag, one from an exact match of the facilities string,
 * and one from a substring test on the region.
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
import com.ixnelin.entity.ItemBean;
import com.ixnelin.milizu.R;

import java.util.List;

public class ItemAdapter extends BaseAdapter {
    List<ItemBean> itemBeanList;
    LayoutInflater inflater;

    public ItemAdapter(Context context, List<ItemBean> itemBeanList) {
        this.itemBeanList = itemBeanList;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return itemBeanList.size();
    }

    @Override
    public Object getItem(int position) {
        return itemBeanList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_layout, null);
            viewHolder = new ViewHolder();
            viewHolder.iv_Image = (ImageView) convertView.findViewById(R.id.image);
            viewHolder.tv_Title = (TextView) convertView.findViewById(R.id.title);
            viewHolder.tv_Region = (TextView) convertView.findViewById(R.id.region);
            viewHolder.tv_Content = (TextView) convertView.findViewById(R.id.content);
            viewHolder.tv_unit = (TextView) convertView.findViewById(R.id.unit);
            viewHolder.tv_decoration = (TextView) convertView.findViewById(R.id.decoration);
            viewHolder.tv_facilities = (TextView) convertView.findViewById(R.id.facilities);
            viewHolder.tv_ditie = (TextView) convertView.findViewById(R.id.ditie);
            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }


        // Resetting to the placeholder first means a recycled row never shows the previous
        // listing's photo; when the URL string is empty, the placeholder stays as the final image.
        viewHolder.iv_Image.setImageResource(R.mipmap.pic_defult);

        String mImageUrl = itemBeanList.get(position).imageUrl;

        if (!mImageUrl.equals("")) {
            // Only the part before the first semicolon is loaded, e.g. "a.jpg;b.jpg" loads
            // "a.jpg".
            AppContext.getImageLoader().displayImage(mImageUrl.split(";")[0], viewHolder.iv_Image, AppContext.getImageOptions());
        }

        viewHolder.tv_Title.setText(itemBeanList.get(position).title);
        viewHolder.tv_Region.setText(itemBeanList.get(position).region);
        viewHolder.tv_Content.setText(itemBeanList.get(position).content.toString());
        viewHolder.tv_unit.setText(itemBeanList.get(position).unit);
        int mdecoration = itemBeanList.get(position).decoration;
        String mfacilities = itemBeanList.get(position).facilities;
        String mditie = itemBeanList.get(position).region;
        // Only the value 1 shows the decoration badge; any other number hides it.
        if (mdecoration == 1) {
            viewHolder.tv_decoration.setVisibility(View.VISIBLE);
        } else {
            viewHolder.tv_decoration.setVisibility(View.GONE);
        }
        // The test is exact string equality against four fixed lists, so the same numbers in
        // another order or without the trailing comma hide the badge.
        if (mfacilities.equals("0,1,2,3,4,5,6,7,8,9,10,11,12,13,") || mfacilities.equals("0,2,3,4,5,6,7,8,9,10,11,12,13,") || mfacilities.equals("0,1,2,3,4,5,6,7,9,10,11,12,13,") || mfacilities.equals("0,2,3,4,5,6,7,9,10,11,12,13,")) {
            viewHolder.tv_facilities.setVisibility(View.VISIBLE);
        } else {
            viewHolder.tv_facilities.setVisibility(View.GONE);
        }
        // This badge reads the region text rather than a field of its own, and shows whenever 地铁
        // appears anywhere in it.
        if (mditie.contains("地铁")) {
            viewHolder.tv_ditie.setVisibility(View.VISIBLE);
        } else {
            viewHolder.tv_ditie.setVisibility(View.GONE);
        }


        return convertView;
    }

    class ViewHolder {
        ImageView iv_Image;
        TextView tv_Title;
        TextView tv_Region;
        TextView tv_Content;
        TextView tv_unit;
        TextView tv_decoration;
        TextView tv_facilities;
        TextView tv_ditie;
    }
}
