/*
 * Stand-in for the picture pager com.jude.rollviewpager.RollPagerView (the library is not
 * served): a support-library ViewPager with an optional hint view in the bottom right corner.
 * It never rolls by itself, so pause() keeps it still. A tap on the shown page gives its
 * position to the OnItemClickListener.
 */
package com.jude.rollviewpager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.jude.rollviewpager.adapter.StaticPagerAdapter;
import com.jude.rollviewpager.hintview.TextHintView;

public class RollPagerView extends FrameLayout {
    private ViewPager pager;
    private TextHintView hintView;
    private OnItemClickListener onItemClickListener;
    private GestureDetector tapDetector;

    public RollPagerView(Context context) {
        this(context, null);
    }

    public RollPagerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        pager = new ViewPager(context);
        addView(pager, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showHint();
            }
        });
        tapDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(pager.getCurrentItem());
                }
                return true;
            }
        });
    }

    /**
     * Only a StaticPagerAdapter is taken here, whereas the library's setAdapter accepts any
     * PagerAdapter.
     */
    public void setAdapter(StaticPagerAdapter adapter) {
        pager.setAdapter(adapter);
        showHint();
    }

    /**
     * Only a TextHintView fits here, whereas the library's setHintView accepts any HintView
     * implementation.
     */
    public void setHintView(TextHintView hintView) {
        if (this.hintView != null) {
            removeView(this.hintView);
        }
        this.hintView = hintView;
        if (hintView != null) {
            addView(hintView, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                    Gravity.BOTTOM | Gravity.RIGHT));
            showHint();
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    public void pause() {
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        tapDetector.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    private void showHint() {
        if (hintView != null && pager.getAdapter() != null) {
            hintView.setCurrent(pager.getCurrentItem(), pager.getAdapter().getCount());
        }
    }
}
