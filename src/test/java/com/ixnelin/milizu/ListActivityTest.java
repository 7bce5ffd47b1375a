/*
 * Tests the list screen that serves the three listing types, 整租, 合租 and 求租. Listings are seeded
 * with a district and a "district-area" region, and the screen is opened from the home buttons or
 * by an Intent with a "from" extra. Filters are applied by tapping a label and picking entries in
 * its popup's list1 and list2, and titles are compared in display order, newest first. Other tests
 * cover pages of 20 rows, swipe refresh, the nearby radius, and the offline cache and empty view.
 */
package com.ixnelin.milizu;

import static com.ixnelin.milizu.AppDriver.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.ixnelin.entity.ItemBean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import cn.bmob.v3.datatype.BmobGeoPoint;

@RunWith(RobolectricTestRunner.class)
public class ListActivityTest {

    @Before
    public void giveTheDeviceAFix() {
        AppDriver.giveTheDeviceAFix();
    }

    private static ItemBean listingIn(String title, int rentalType, String district, String area) {
        ItemBean item = listing(title, rentalType);
        item.district = district;
        // District and area are joined by '-', the form whose parts the district and area filters
        // are checked against below.
        item.region = district + "-" + area;
        return item;
    }

    /** Opens the list with the Intent that the home screen's 整租 / 合租 / 求租 button sends. */
    private static ListActivity open(String from) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ListActivity.class);
        return start(ListActivity.class, intent.putExtra("from", from));
    }

    private static ListView list(Activity a) {
        return AppDriver.list(a, R.id.lv_zhengzu);
    }

    private static List<String> titles(Activity a) {
        return rows(list(a), R.id.title);
    }

    /** Taps a filter label, then the entries with these texts in its popup: list1, then list2. */
    private static void filter(Activity a, int label, String... entries) {
        click(a, label);
        choose(R.id.list1, entries[0]);
        if (entries.length > 1) {
            choose(R.id.list2, entries[1]);
        }
    }

    @Test
    public void listsEachTypeThroughItsFilters() {
        ItemBean z1 = listingIn("整租陆家嘴", 0, "浦东", "陆家嘴");
        ItemBean z2 = listingIn("整租莘庄", 0, "闵行", "莘庄");
        // houseCode 1 lets the 1室 filter keep only z2, and origin 1 makes the 个人 filter drop it.
        // Its distant point takes it out of the 1 km nearby filter.
        z2.houseCode = 1;
        z2.origin = 1;
        z2.latlng = new BmobGeoPoint(121.47, 31.30);
        ItemBean h1 = listingIn("合租主卧", 1, "浦东", "张江");
        ItemBean h2 = listingIn("合租次卧", 1, "浦东", "张江");
        h2.houseType = "次卧";
        ItemBean q1 = listing("求租三天", 2);
        ItemBean q2 = listing("求租待定", 2);
        // checkInDate 4 keeps q2 out of the 3天内 filter, while q1 keeps the value it was built
        // with.
        q2.checkInDate = 4;
        seedAll(asList(z1, z2, h1, h2, q1, q2));
        MainActivity main = start(MainActivity.class);

        clickText(main, "整租");
        Activity zhengzu = follow(main);
        // Newest first: z2 was seeded after z1.
        assertEquals(asList("整租莘庄", "整租陆家嘴"), titles(zhengzu));
        filter(zhengzu, R.id.fangxing, "1室");
        assertEquals(asList("整租莘庄"), titles(zhengzu));
        // Each filter goes back to 不限 before the next one, so only one narrows the list at a time.
        filter(zhengzu, R.id.fangxing, "不限");
        filter(zhengzu, R.id.laiyuan, "个人");
        assertEquals(asList("整租陆家嘴"), titles(zhengzu));
        filter(zhengzu, R.id.laiyuan, "不限");
        assertEquals(asList("整租莘庄", "整租陆家嘴"), titles(zhengzu));
        filter(zhengzu, R.id.quyue, "附近", "1km");
        assertEquals(asList("整租陆家嘴"), titles(zhengzu));

        clickText(main, "合租");
        Activity hezu = follow(main);
        assertEquals(asList("合租次卧", "合租主卧"), titles(hezu));
        filter(hezu, R.id.fangxing, "主卧");
        assertEquals(asList("合租主卧"), titles(hezu));

        clickText(main, "求租");
        Activity qiuzu = follow(main);
        assertEquals(asList("求租待定", "求租三天"), titles(qiuzu));
        filter(qiuzu, R.id.laiyuan, "3天内");
        assertEquals(asList("求租三天"), titles(qiuzu));
        // A 求租 row opens QiuzuInfoActivity rather than the house detail screen, passing the row's
        // objectId.
        tap(list(qiuzu), "求租三天");
        Intent opened = nextStarted(qiuzu);
        assertEquals(QiuzuInfoActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(q1.getObjectId(), opened.getStringExtra("objectId"));
    }

    @Test
    public void filtersDistrictOrAreaAndRangesWithTheirEnds() {
        ItemBean r1 = listingIn("陆家嘴四室", 0, "浦东", "陆家嘴");
        r1.houseCode = 4;
        r1.content = 1000;
        ItemBean r2 = listingIn("张江五室", 0, "浦东", "张江");
        r2.houseCode = 5;
        r2.content = 1500;
        ItemBean r3 = listingIn("莘庄三室", 0, "闵行", "莘庄");
        r3.houseCode = 3;
        r3.content = 8000;
        seedAll(asList(r1, r2, r3));
        ListActivity a = open("zhengzu");

        filter(a, R.id.quyue, "浦东", "全浦东");
        // 全浦东 matches on the district, while 陆家嘴 matches the area part of the region.
        assertEquals(asList("张江五室", "陆家嘴四室"), titles(a));
        filter(a, R.id.quyue, "浦东", "陆家嘴");
        assertEquals(asList("陆家嘴四室"), titles(a));
        filter(a, R.id.quyue, "全上海", "全上海");
        // 4室及以上 keeps houseCode 4 and 5 and drops 3.
        filter(a, R.id.fangxing, "4室及以上");
        assertEquals(asList("张江五室", "陆家嘴四室"), titles(a));
        filter(a, R.id.fangxing, "不限");
        filter(a, R.id.zujin, "1000元以内");
        assertEquals(asList("陆家嘴四室"), titles(a));
        // Both range ends count: 1000 fits 1000元以内 and 1000-1500元, and 1500 fits the latter.
        filter(a, R.id.zujin, "1000-1500元");
        assertEquals(asList("张江五室", "陆家嘴四室"), titles(a));
        // 8000 itself counts as 8000元以上.
        filter(a, R.id.zujin, "8000元以上");
        assertEquals(asList("莘庄三室"), titles(a));
    }

    @Test
    public void loadsEachNextPageAfter20() {
        List<ItemBean> items = new ArrayList<>();
        List<String> newestFirst = new ArrayList<>();
        for (int i = 0; i < 45; i++) {
            // 45 listings titled 房源0 to 房源4 in turn. Each title goes to the front of newestFirst,
            // so it holds the expected display order; i=44 puts 房源4 first.
            items.add(listing("房源" + i % 5, 0));
            newestFirst.add(0, "房源" + i % 5);
        }
        seedAll(items);
        ListActivity a = open("zhengzu");
        assertEquals(newestFirst.subList(0, 20), titles(a));
        // A swipe refresh empties the list before its rows come back, and tells the list so.
        idleWatching(list(a));
        a.onRefresh();
        idleWatching(list(a));
        // Still 20 rows after the refresh, not 40.
        assertEquals(newestFirst.subList(0, 20), titles(a));
        // The scroll stops twice at the end before the next page arrives: it comes once.
        dragToEnd(list(a));
        nudge(list(a));
        idle();
        // 40, not 60: the second stop at the end fetched no extra page.
        assertEquals(newestFirst.subList(0, 40), titles(a));
        scrollToEnd(list(a));
        scrollToEnd(list(a));
        // 45 after the third page of 5; the extra scroll adds nothing.
        assertEquals(newestFirst, titles(a));

        // Changing the nearby radius reloads from the first page, and scrolling then pages through
        // all 45 again.
        filter(a, R.id.quyue, "附近", "1km");
        filter(a, R.id.quyue, "附近", "3km");
        scrollToEnd(list(a));
        scrollToEnd(list(a));
        assertEquals(newestFirst, titles(a));
    }

    @Test
    public void offlineShowsTheCachedListOrTheEmptyView() {
        seed(listing("整租一", 0));
        seed(listing("合租一", 1));
        // This online visit loads 整租 only, before the device goes offline.
        open("zhengzu");
        offline();

        ListActivity cached = open("zhengzu");
        assertEquals(asList("整租一"), titles(cached));
        assertEquals(false, shown(cached, R.id.tv_empty));
        assertEquals("网络不可用，请检查网络设置", toast());

        // 合租 was never loaded online, so nothing is shown and the empty view appears.
        ListActivity none = open("hezu");
        assertEquals(asList(), titles(none));
        assertEquals(true, shown(none, R.id.tv_empty));
        online();
        // Back online, changing a filter reloads the list and hides the empty view.
        filter(none, R.id.fangxing, "主卧");
        assertEquals(asList("合租一"), titles(none));
        assertEquals(false, shown(none, R.id.tv_empty));
    }
}
