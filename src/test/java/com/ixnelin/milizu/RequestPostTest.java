/*
 * Drives the request form from an empty post to a stored row. Missing fields are refused one at a
 * time: type, then region, then budget. A full post is saved and leads to MyIssueActivity. The
 * post is then edited from that screen, which must change the same row. Last, the qiuzu list must
 * show the edited budget.
 */
package com.ixnelin.milizu;

import static com.ixnelin.milizu.AppDriver.*;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ixnelin.entity.ItemBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RequestPostTest {

    @Test
    public void postsAndEditsARequestThatShowsInTheQiuzuList() {
        register(PostTest.PHONE, "secret1");
        FbqzActivity request = start(FbqzActivity.class);
        // The phone field is filled in from the registered user.
        assertEquals(PostTest.PHONE, text(request, R.id.et_phone));
        clickText(request, "发布");
        // Each tap on 发布 reports only the first missing field, so the toasts come in the order
        // type, region, budget.
        assertEquals("请选择求租类型", toast());
        click(request, R.id.tv_qiuzuType);
        choose(R.id.list1, "合租");
        clickText(request, "发布");
        assertEquals("请选择区域", toast());
        click(request, R.id.tv_region);
        choose(R.id.list1, "徐汇");
        clickText(request, "发布");
        assertEquals("请输入预算", toast());
        type(request, R.id.et_content, "3000");
        click(request, R.id.tv_houseType);
        choose(R.id.list1, "2室");
        click(request, R.id.tv_checkInDate);
        choose(R.id.list1, "7天内");
        type(request, R.id.et_linkman, "李小姐");
        clickText(request, "发布");
        // Success opens MyIssueActivity, as the next assertion shows.
        assertEquals("求租信息发布成功", toast());
        assertEquals(MyIssueActivity.class.getName(), nextStarted(request).getComponent().getClassName());
        ItemBean item = PostTest.stored().get(0);
        // A request is stored with rentalType 2, the value the list and search tests treat as a
        // request.
        assertEquals(2, (int) item.rentalType);
        // The title is built from linkman, district and type: 李小姐 + 徐汇 + 合租 gives 李小姐正在找徐汇的合租房.
        assertEquals("李小姐正在找徐汇的合租房", item.title);
        assertEquals(1, (int) item.qiuzuType);
        assertEquals("徐汇", item.district);
        // The picked labels are stored as codes: 2室 as houseCode 2 and 7天内 as checkInDate 1.
        assertEquals(2, (int) item.houseCode);
        assertEquals(1, (int) item.checkInDate);
        assertEquals(3000, (int) item.content);
        assertEquals(PostTest.PHONE, item.issuer);

        MyIssueActivity mine = MyIssueTest.myIssue();
        MyIssueTest.tap(mine, item.title, R.id.tv_modify);
        // The modify tap opens the same form, refilled from the stored row, as the next assertion
        // checks.
        FbqzActivity edit = (FbqzActivity) follow(mine);
        assertEquals(Arrays.asList("合租", "徐汇", "2室", "7天内", "3000"), Arrays.asList(text(edit, R.id.tv_qiuzuType),
                text(edit, R.id.tv_region), text(edit, R.id.tv_houseType), text(edit, R.id.tv_checkInDate), text(edit, R.id.et_content)));
        type(edit, R.id.et_content, "3500");
        clickText(edit, "发布");
        assertEquals("求租信息更新成功", toast());
        List<ItemBean> rows = PostTest.stored();
        // One row with the same objectId shows the edit updated the post in place rather than
        // adding a second one.
        assertEquals(1, rows.size());
        assertEquals(item.getObjectId(), rows.get(0).getObjectId());
        assertEquals(3500, (int) rows.get(0).content);

        ListActivity list = start(ListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ListActivity.class).putExtra("from", "qiuzu"));
        ListView rowsView = ((PullToRefreshListView) list.findViewById(R.id.lv_zhengzu)).getRefreshableView();
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < rowsView.getChildCount(); i++) {
            View title = rowsView.getChildAt(i).findViewById(R.id.title);
            // List children without a title view are skipped, so only post rows are collected as
            // "title content".
            if (title != null) {
                shown.add(((TextView) title).getText() + " " + ((TextView) rowsView.getChildAt(i).findViewById(R.id.content)).getText());
            }
        }
        // One row with budget 3500 shows the list reads the edited row.
        assertEquals(Arrays.asList("李小姐正在找徐汇的合租房 3500"), shown);
    }
}
