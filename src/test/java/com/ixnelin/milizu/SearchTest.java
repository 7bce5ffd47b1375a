/*
 * Checks the search screen, always opened from the home screen's search menu item. Each search
 * types the keyword and fires the IME search action. The tests cover the history kept across
 * openings and cleared for good, which fields the keyword matches, and which posts are left out.
 * They also cover the screen when offline and loading a second page after the first 20 results.
 */
package com.ixnelin.milizu;

import static com.ixnelin.milizu.AppDriver.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ixnelin.entity.ItemBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    /** A listing that holds the keyword 张江 nowhere (the driver's default is in 张江). */
    private static ItemBean elsewhere(String title, int rentalType) {
        ItemBean item = listing(title, rentalType);
        item.region = "闵行-莘庄";
        item.village = "莘庄小区";
        item.description = "安静";
        return item;
    }

    /** Opens the search screen as the home screen's search menu item does. */
    private static Activity openSearch() {
        MainActivity main = start(MainActivity.class);
        shadowOf(main).clickMenuItem(R.id.ad_search);
        // The menu item must send from=main, and that same intent then starts the search screen.
        Intent sent = nextStarted(main);
        assertEquals("main", sent.getStringExtra("from"));
        return start(SearchResultActivity.class, sent);
    }

    private static void search(Activity a, String keyword) {
        type(a, R.id.et_search, keyword);
        ((TextView) a.findViewById(R.id.et_search)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        idleWatching(results(a));
    }

    private static ListView results(Activity a) {
        return ((PullToRefreshListView) a.findViewById(R.id.lv_serachresult)).getRefreshableView();
    }

    private static List<String> history(Activity a) {
        return rows((ListView) a.findViewById(R.id.list1), R.id.tv_historyText);
    }

    @Test
    public void searchesByKeywordAndKeepsTheHistory() {
        seed(listing("张江两房", 0));
        seed(elsewhere("莘庄一房", 0));
        Activity a = openSearch();
        // A new install starts with no history.
        assertEquals(asList(), history(a));

        search(a, "张江");
        // Only the listing with 张江 in its fields is found; 莘庄一房 has it nowhere.
        assertEquals(asList("张江两房"), rows(results(a), R.id.title));

        Activity again = openSearch();
        // A keyword searched once shows in the history the next time the screen opens.
        assertEquals(asList("张江"), history(again));
        clickText(again, "清空");
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_yes).performClick();
        assertEquals("搜索历史清理成功", toast());
        assertEquals(asList(), history(again));
        // Reopening after clearing still shows nothing, so clearing removes the kept history and
        // not just the rows shown.
        assertEquals(asList(), history(openSearch()));
    }

    @Test
    public void matchesTheKeywordInAnyFieldAndEveryOtherCondition() {
        seed(elsewhere("张江标题", 0));
        ItemBean region = elsewhere("区域", 0);
        region.region = "浦东-张江";
        seed(region);
        ItemBean village = elsewhere("小区", 1);
        village.village = "张江苑";
        seed(village);
        ItemBean description = elsewhere("描述", 0);
        description.description = "近张江地铁";
        seed(description);
        seed(elsewhere("无关", 0));
        // Has the keyword, but rentalType 2 marks a request, so the search must leave it out.
        seed(elsewhere("张江求租", 2));
        ItemBean unchecked = elsewhere("张江未审", 0);
        // Has the keyword, but a post with isPass false must not be found.
        unchecked.isPass = false;
        seed(unchecked);

        Activity a = openSearch();
        search(a, "张江");
        // Matches by title, region, village or description are all kept, newest first. They were
        // seeded 张江标题, 区域, 小区, 描述, so they come back reversed. 无关, the request and the unpassed
        // post are left out.
        assertEquals(asList("描述", "小区", "区域", "张江标题"), rows(results(a), R.id.title));

        offline();
        // 张江苑 has not been searched before, so offline there is nothing earlier to show.
        search(a, "张江苑");
        assertEquals(true, shown(a, R.id.tv_empty));
        assertEquals(asList(), rows(results(a), R.id.title));
        // Offline, the empty view shows with no rows and a network toast.
        assertEquals("网络不可用，请检查网络设置", toast());
        online();
        search(a, "张江苑");
        assertEquals(false, shown(a, R.id.tv_empty));
        // Back online, only 小区, whose village is 张江苑, matches, and the empty view hides.
        assertEquals(asList("小区"), rows(results(a), R.id.title));
    }

    @Test
    public void loadsTheNextPageAfter20() {
        List<String> newestFirst = new ArrayList<>();
        for (int i = 0; i < 25; i++) {
            seed(listing("张江" + i, 0));
            // Inserting at index 0 makes newestFirst run 张江24 down to 张江0, the order the results
            // use.
            newestFirst.add(0, "张江" + i);
        }
        Activity a = openSearch();
        search(a, "张江");
        // The first page holds 20 rows, 张江24 to 张江5.
        assertEquals(newestFirst.subList(0, 20), rows(results(a), R.id.title));
        // The last row shows twice before the next page arrives: it comes once.
        dragToEnd(results(a));
        nudge(results(a));
        idle();
        // After the next page loads, all 25 show once each, so 张江5 is not repeated at the page
        // boundary.
        assertEquals(newestFirst, rows(results(a), R.id.title));
    }
}
