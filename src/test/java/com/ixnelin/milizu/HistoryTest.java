/*
 * Checks the browsing history end to end. Listings are seeded through the Bmob API and tapped in
 * the rental lists. They are then shown, opened and cleared on the history screen, which is
 * reached from the me screen. The separately started screens share only the stored history, which
 * outlives each of them.
 */
package com.ixnelin.milizu;

import static com.ixnelin.milizu.AppDriver.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.ixnelin.entity.ItemBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class HistoryTest {

    /**
     * The "zhengzu" and "qiuzu" lists both use the lv_zhengzu view. The ListView inside the
     * pull-to-refresh wrapper is what gets returned.
     */
    private static ListView listOf(String from) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ListActivity.class);
        intent.putExtra("from", from);
        return list(start(ListActivity.class, intent), R.id.lv_zhengzu);
    }

    /** Opens the history from the me screen's 浏览历史 row. */
    private static HistoryActivity history() {
        MeActivity me = start(MeActivity.class);
        clickText(me, "浏览历史");
        return (HistoryActivity) follow(me);
    }

    @Test
    public void keepsTappedListingsNewestFirstOpensThemAndClears() {
        ItemBean flat = listing("张江整租两室", 0);
        String flatId = seed(flat);
        ItemBean wanted = listing("王先生正在找浦东的整租房", 2);
        // A distinct unit lets the unit column show that each row keeps its own listing's data.
        wanted.unit = "元/月起";
        String wantedId = seed(wanted);

        // A new install: the history screen is the first to make the table.
        assertEquals(Arrays.asList(), rows(list(history(), R.id.lv_histroy), R.id.title));

        // The first listing is tapped twice with another in between. History holds it once and
        // moves it to the top, giving two rows and not three.
        ListView zhengzu = listOf("zhengzu");
        tap(zhengzu, "张江整租两室");
        tap(listOf("qiuzu"), "王先生正在找浦东的整租房");
        tap(zhengzu, "张江整租两室");

        HistoryActivity history = history();
        ListView rows = list(history, R.id.lv_histroy);
        assertEquals(Arrays.asList("张江整租两室", "王先生正在找浦东的整租房"), rows(rows, R.id.title));
        assertEquals(Arrays.asList("元/月", "元/月起"), rows(rows, R.id.unit));

        // Each row opens the detail screen for its listing's kind, passing the objectId returned
        // by seed.
        tap(rows, "王先生正在找浦东的整租房");
        Intent opened = nextStarted(history);
        assertEquals(QiuzuInfoActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(wantedId, opened.getStringExtra("objectId"));
        tap(rows, "张江整租两室");
        opened = nextStarted(history);
        assertEquals(HouseInfoActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(flatId, opened.getStringExtra("objectId"));

        // Clearing is confirmed in a dialog. The open list empties at once, and a freshly opened
        // history stays empty.
        shadowOf(history).clickMenuItem(R.id.clearhistroy);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_yes).performClick();
        idle();
        assertEquals("浏览历史清理成功", toast());
        assertEquals(Arrays.asList(), rows(rows, R.id.title));
        assertEquals(Arrays.asList(), rows(list(history(), R.id.lv_histroy), R.id.title));
    }
}
