/*
 * Vertical LinearLayout that builds every adapter row at once as a child view, for places where a
 * scrolling ListView cannot be nested. Row clicks are passed on to a listener.
 */
package com.ixnelin.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

/**
 * 放在 ScrollView 里的列表：每一项是一个子视图
 */
public class LinearLayoutForListView extends LinearLayout {
    BaseAdapter adapter;
    OnItemClickListener onItemClickListener;

    public LinearLayoutForListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setAdapter(BaseAdapter adapter) {
        this.adapter = adapter;
        // The children are rebuilt from scratch on each setAdapter call, so later changes to the
        // adapter's data appear only after setAdapter is called again.
        removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            final int position = i;
            // No convertView is passed, so each row is inflated anew and nothing is recycled.
            View view = adapter.getView(i, null, this);
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is read when the click happens, so it may be set after
                    // setAdapter, but it must be set before any row is clicked.
                    onItemClickListener.onItemClicked(v, LinearLayoutForListView.this.adapter.getItem(position), position);
                }
            });
            addView(view);
        }
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClicked(View v, Object obj, int position);
    }
}
