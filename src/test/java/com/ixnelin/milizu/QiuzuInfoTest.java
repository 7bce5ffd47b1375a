/*
 * Checks the screen that shows one wanted-to-rent post, opened by objectId as other screens open
 * it. Two posts are seeded first. The first checks how stored codes become labels: qiuzuType 1
 * shows 合租, qiuzuHouseType 3 shows 4室及以上, checkInDate 1 shows 7天内, and content 2500 shows 预算
 * 2500元/月. It also checks the contact flow: confirm dialog, CALL_PHONE request, then the call. The
 * second post checks the labels for unset values.
 */
package com.ixnelin.milizu;

import static com.ixnelin.milizu.AppDriver.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;

import com.ixnelin.entity.ItemBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class QiuzuInfoTest {

    /** Opens the post as ListActivity (from "qiuzu") and HistoryActivity do, by its objectId. */
    private QiuzuInfoActivity open(String objectId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QiuzuInfoActivity.class);
        intent.putExtra("objectId", objectId);
        return start(QiuzuInfoActivity.class, intent);
    }

    @Test
    public void showsTheWantedToRentPost() {
        // The title is stored whole and shown as it is; the screen does not build it from region
        // and type.
        ItemBean post = listing("王先生正在找浦东的合租房", 2);
        post.qiuzuType = 1;
        post.region = "浦东";
        post.qiuzuHouseType = 3;
        post.checkInDate = 1;
        post.content = 2500;
        post.description = "希望安静";
        ItemBean open = listing("李女士正在找闵行的整租房", 2);
        open.linkman = "李女士";
        open.qiuzuHouseType = -1;
        open.checkInDate = -1;
        // Seeded now but opened only at the end, so both rows are already stored when the first
        // post loads.
        String openId = seed(open);

        QiuzuInfoActivity info = open(seed(post));
        // A hidden loading view shows the fetch has finished and the fields below are filled.
        assertEquals(false, shown(info, R.id.loadingview));
        assertEquals("王先生正在找浦东的合租房", text(info, R.id.tv_title));
        assertEquals("合租", text(info, R.id.tv_qiuzuType));
        assertEquals("浦东", text(info, R.id.tv_region));
        assertEquals("4室及以上", text(info, R.id.tv_houseType));
        assertEquals("7天内", text(info, R.id.tv_CheckInDate));
        assertEquals("预算  2500元/月", text(info, R.id.tv_content));
        assertEquals("希望安静", text(info, R.id.tv_description));
        assertEquals("联系-王先生", text(info, R.id.tv_call));
        click(info, R.id.tv_call);
        View yes = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_yes);
        // The first tap on yes, before the permission is granted, only requests CALL_PHONE and
        // places no call.
        yes.performClick();
        assertArrayEquals(new String[]{Manifest.permission.CALL_PHONE},
                shadowOf(info).getLastRequestedPermission().requestedPermissions);
        grantInstallPermissions();
        // With the permission granted, the same yes view now starts an ACTION_CALL intent.
        yes.performClick();
        Intent call = nextStarted(info);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:13800000000", call.getDataString());

        // Unset house type and move-in time (-1) keep the screen's 不限 and 待定.
        info = open(openId);
        // This post's qiuzuType is left as listing gives it, and the screen shows 整租 for it.
        assertEquals("整租", text(info, R.id.tv_qiuzuType));
        assertEquals("不限", text(info, R.id.tv_houseType));
        assertEquals("待定", text(info, R.id.tv_CheckInDate));
    }
}
