package com.ixnelin.milizu;

import static com.ixnelin.milizu.AppDriver.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.ixnelin.entity.ItemBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MyIssueTest {

    /** Opens my posts from the me screen and waits for its delayed first query. */
    static MyIssueActivity myIssue() {
        MeActivity me = start(MeActivity.class);
        clickText(me, "我的发布");
        MyIssueActivity mine = (MyIssueActivity) follow(me);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        return mine;
    }

    /** Taps the view (tv_modify, tv_refeash) in the row of the post with this title. */
    static void tap(MyIssueActivity mine, String title, int id) {
        ListView list = list(mine, R.id.lv_serachresult);
        int p = rows(list, R.id.title).indexOf(title) + list.getHeaderViewsCount();
        list.getAdapter().getView(p, null, list).findViewById(id).performClick();
        idle();
    }

    private static String post(String title, int rentalType, boolean isPass, String issuer) {
        ItemBean item = listing(title, rentalType);
        item.isPass = isPass;
        item.issuer = issuer;
        return seed(item);
    }

    @Test
    public void showsMyPostsRefreshesAndOpensTheirEditors() {
        register(PostTest.PHONE, "secret1");
        String qiuzu = post("求租丙", 2, false, PostTest.PHONE);
        String zhengzu = post("整租甲", 0, true, PostTest.PHONE);
        post("合租乙", 1, true, PostTest.PHONE);
        post("别人的", 0, true, "13700000000");

        MyIssueActivity mine = myIssue();
        assertEquals(Arrays.asList("求租丙", "合租乙", "整租甲"), rows(list(mine, R.id.lv_serachresult), R.id.title));
        assertEquals(Arrays.asList("审核中", "已发布", "已发布"), rows(list(mine, R.id.lv_serachresult), R.id.isPass));

        tap(mine, "整租甲", R.id.tv_refeash);
        idle();
        assertEquals("刷新成功", toast());
        assertEquals(Arrays.asList("求租丙", "整租甲", "合租乙"), rows(list(mine, R.id.lv_serachresult), R.id.title));

        tap(mine, "整租甲", R.id.tv_modify);
        Intent edit = nextStarted(mine);
        assertEquals(NewItemActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(zhengzu, ((ItemBean) edit.getSerializableExtra("itemBean")).getObjectId());
        assertEquals("myissue", edit.getStringExtra("from"));
        tap(mine, "求租丙", R.id.tv_modify);
        edit = nextStarted(mine);
        assertEquals(FbqzActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(qiuzu, ((ItemBean) edit.getSerializableExtra("itemBean")).getObjectId());
    }
}
