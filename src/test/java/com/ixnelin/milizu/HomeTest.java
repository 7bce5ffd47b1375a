/*
 * Drives the home screen under Robolectric. Each test first gives the device a location fix, seeds
 * listings, starts MainActivity and counts the rows it puts in ll_listview. The first test also
 * clicks a row and checks that the opened HouseInfoActivity gets the same objectId as the first
 * row of the itembean table in the local mulizu.db database.
 */
package com.ixnelin.milizu;

import static com.ixnelin.milizu.AppDriver.*;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.LinearLayout;

import com.ixnelin.entity.ItemBean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.bmob.v3.datatype.BmobGeoPoint;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @Before
    public void giveTheDeviceAFix() {
        AppDriver.giveTheDeviceAFix();
    }

    private LinearLayout list(MainActivity main) {
        return (LinearLayout) main.findViewById(R.id.ll_listview);
    }

    @Test
    public void showsListingsNearTheFixAndOpensOne() {
        for (int i = 0; i < 6; i++) {
            // Six rental-type-0 listings at the default point; with the far one and the type-2 one
            // added below, the list must still hold exactly these six.
            seed(listing("近处" + i, 0));
        }
        ItemBean far = listing("远处", 0);
        far.latlng = new BmobGeoPoint(-58.5, -31.2);
        seed(far);
        seed(listing("求租", 2));

        MainActivity main = start(MainActivity.class);
        assertEquals(6, list(main).getChildCount());
        assertEquals(true, shown(main, R.id.ll_tuijian));

        list(main).getChildAt(0).performClick();
        Intent opened = nextStarted(main);
        assertEquals(HouseInfoActivity.class.getName(), opened.getComponent().getClassName());
        // The clicked listing is checked against the first locally stored row, whose unit must
        // read 元/月.
        SQLiteDatabase db = main.openOrCreateDatabase("mulizu.db", Context.MODE_PRIVATE, null);
        Cursor c = db.rawQuery("select objectid, unit from itembean", null);
        c.moveToFirst();
        assertEquals(opened.getStringExtra("objectId"), c.getString(0));
        assertEquals("元/月", c.getString(1));
        c.close();
        db.close();
    }

    @Test
    public void showsTheGeneralListWhenFiveOrFewerAreNear() {
        for (int i = 0; i < 3; i++) {
            ItemBean far = listing("远处" + i, 1);
            far.latlng = new BmobGeoPoint(-58.5, -31.2);
            seed(far);
        }
        MainActivity main = start(MainActivity.class);
        // Lets queued main-thread work finish before the rows are counted.
        idle();
        // All three far listings appear, since five or fewer are near.
        assertEquals(3, list(main).getChildCount());
        assertEquals(true, shown(main, R.id.ll_tuijian));
    }
}
