/*
 * Stand-in for com.jude.rollviewpager.OnItemClickListener: told the position of the page
 * tapped in a RollPagerView.
 */
package com.jude.rollviewpager;

public interface OnItemClickListener {
    void onItemClick(int position);
}
