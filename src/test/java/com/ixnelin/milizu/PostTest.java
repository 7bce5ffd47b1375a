/*
 * Tests posting and editing listings end to end under Robolectric. The chooser opens
 * NewItemActivity with from "0" or "1", or FbqzActivity, and the form's validation is walked field
 * by field through its toasts. Photos are picked in MultiImageSelectorActivity and handed back
 * with answer(), and AsyncTask work is captured and run by hand so the upload toasts can be
 * checked in order. Stored rows are read back through stored(), and the editor is reached through
 * MyIssueTest's myIssue() and tap().
 */
package com.ixnelin.milizu;

import static com.ixnelin.milizu.AppDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;

import com.ixnelin.entity.ItemBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Executor;

import javax.imageio.ImageIO;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

@RunWith(RobolectricTestRunner.class)
public class PostTest {

    /**
     * The registered user's phone; MyIssueTest seeds its posts under it too.
     */
    static final String PHONE = "13900000011";

    /** The rows of ItemBean, read as the backend's operator would. */
    static List<ItemBean> stored() {
        final List<ItemBean> rows = new ArrayList<>();
        new BmobQuery<ItemBean>().findObjects(new FindListener<ItemBean>() {
            @Override
            public void done(List<ItemBean> list, BmobException e) {
                rows.addAll(list);
            }
        });
        // Runs the query's callback before the list is returned; rows stays empty until then.
        idle();
        return rows;
    }

    /** Hands the finished screen's result back to the screen that asked for it with this Intent. */
    private static void answer(Activity caller, Intent asked, Activity callee) {
        // Caller and callee are driven separately, so the callee's result code and intent are
        // delivered to the caller under the request intent it sent.
        shadowOf(caller).receiveResult(asked, shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
        idle();
    }

    private static Intent form(String from) {
        return new Intent(RuntimeEnvironment.getApplication(), NewItemActivity.class).putExtra("from", from);
    }

    private static void picture(File folder, String name) throws Exception {
        folder.mkdirs();
        FileOutputStream out = new FileOutputStream(new File(folder, name));
        // An 8x8 PNG, far under 100 KB.
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }

    /** A photo of random dots, so that it is over 100 KB as a PNG. */
    private static void bigPicture(File folder, String name) throws Exception {
        folder.mkdirs();
        // Random pixels barely compress: 300x300 RGB is 270,000 bytes raw, so the PNG stays above
        // 100 KB. Seed 1 gives the same image on every run.
        BufferedImage image = new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB);
        Random random = new Random(1);
        for (int x = 0; x < 300; x++) {
            for (int y = 0; y < 300; y++) {
                image.setRGB(x, y, random.nextInt());
            }
        }
        ImageIO.write(image, "png", new File(folder, name));
    }

    @Test
    public void chooserOpensTheFormOfEachType() {
        RentalTypeActivity chooser = start(RentalTypeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), RentalTypeActivity.class).putExtra("from", "main"));
        clickText(chooser, "发布整租房源");
        Activity zhengzu = follow(chooser);
        // from "0" shows ll_houseType2, and from "1" shows ll_houseType1.
        assertEquals("0", zhengzu.getIntent().getStringExtra("from"));
        assertTrue(shown(zhengzu, R.id.ll_houseType2));
        assertFalse(shown(zhengzu, R.id.ll_houseType1));
        clickText(chooser, "发布合租房源");
        Activity hezu = follow(chooser);
        assertEquals("1", hezu.getIntent().getStringExtra("from"));
        assertTrue(shown(hezu, R.id.ll_houseType1));
        assertFalse(shown(hezu, R.id.ll_houseType2));
        clickText(chooser, "发布求租信息");
        assertEquals(FbqzActivity.class.getName(), nextStarted(chooser).getComponent().getClassName());

        // Started without a from extra, back still finishes the chooser.
        RentalTypeActivity noOrigin = start(RentalTypeActivity.class);
        back(noOrigin);
        assertTrue(noOrigin.isFinishing());
    }

    @Test
    public void postsAListingWithPhotos() throws Exception {
        register(PHONE, "secret1");
        picture(new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DCIM), "a.png");
        picture(new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_PICTURES), "b.png");
        File camera = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DCIM + "/Camera");
        bigPicture(camera, "c.png");
        // camera/../a.png is DCIM/a.png. Both sizes are kept to show later that the originals are
        // unchanged.
        long[] sizes = {new File(camera, "../a.png").length(), new File(camera, "c.png").length()};
        assertTrue(sizes[1] > 100 * 1024);
        // Background work is only collected here, so the upload toast can be checked before any
        // upload runs.
        final List<Runnable> background = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(new Executor() {
            @Override
            public void execute(Runnable command) {
                background.add(command);
            }
        });

        ActivityController<NewItemActivity> controller = Robolectric.buildActivity(NewItemActivity.class, form("0")).setup();
        NewItemActivity post = controller.get();
        idle();
        // The phone field starts out holding the registered user's phone.
        assertEquals(PHONE, text(post, R.id.et_phone));
        shadowOf(post).clickMenuItem(R.id.fabuxuzi);
        Dialog notice = ShadowDialog.getLatestDialog();
        assertTrue(notice.isShowing());
        notice.findViewById(R.id.dialog_yes).performClick();
        assertFalse(notice.isShowing());

        clickText(post, "发布");
        // Missing fields are reported one at a time, in this order: region, decoration, rent,
        // title, origin.
        assertEquals("请选择区域", toast());
        click(post, R.id.et_region);
        choose(R.id.list1, "闵行");
        choose(R.id.list2, "七宝");
        // The district from list1 and the area from list2 are joined with '-'.
        assertEquals("闵行-七宝", text(post, R.id.et_region));
        clickText(post, "发布");
        assertEquals("请选择装修情况", toast());
        click(post, R.id.et_decoration);
        choose(R.id.list1, "精装修");
        clickText(post, "发布");
        assertEquals("请输入租金", toast());
        type(post, R.id.et_content, "4500");
        clickText(post, "发布");
        assertEquals("请输入标题", toast());
        type(post, R.id.et_title, "七宝两房");
        clickText(post, "发布");
        assertEquals("请选择来源", toast());
        click(post, R.id.et_origin);
        choose(R.id.list1, "个人");

        GridView grid = (GridView) post.findViewById(R.id.image_grid);
        assertTrue(grid.getChildAt(0).findViewById(R.id.image_default).isShown());
        // The first grid cell shows the default add image, and clicking it starts the picker.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        Intent asked = nextStarted(post);
        // The form is paused and stopped while the picker is in front, and restarted once the
        // result is in.
        controller.pause().stop();
        MultiImageSelectorActivity picker = start(MultiImageSelectorActivity.class, asked);
        ViewGroup content = (ViewGroup) picker.findViewById(android.R.id.content);
        // The picker's picture list is the first child of its content view's first child.
        ListView pictureList = (ListView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
        // Picks the first three pictures listed.
        for (int i = 0; i < 3; i++) {
            pictureList.performItemClick(pictureList.getChildAt(i), i, i);
        }
        clickText(picker, "完成");
        answer(post, asked, picker);
        controller.restart().resume();
        idle();
        // Three picked photos give the grid four entries.
        assertEquals(4, grid.getAdapter().getCount());
        clickText(post, "发布");
        assertEquals("照片上传中，请稍候...", toast());
        // Runs the captured uploads; idle() then delivers their results on the main thread.
        for (Runnable task : background) {
            task.run();
        }
        idle();
        assertEquals("照片上传成功", toast());
        // The user's own photos stay, small and watermarked alike.
        assertEquals(sizes[0], new File(camera, "../a.png").length());
        assertEquals(sizes[1], new File(camera, "c.png").length());

        type(post, R.id.et_shi, "2");
        type(post, R.id.et_ting, "1");
        type(post, R.id.et_wei, "1");
        // cb_kongtiao is facility code 5, stored as "5,".
        click(post, R.id.cb_kongtiao);
        clickText(post, "发布");
        assertEquals("房源信息发布成功", toast());
        assertEquals(MyIssueActivity.class.getName(), nextStarted(post).getComponent().getClassName());
        List<ItemBean> rows = stored();
        assertEquals(1, rows.size());
        ItemBean item = rows.get(0);
        // Traced: 2, 1 and 1 give "2室1厅1卫" with houseCode 2; 精装修 stores decoration 1; 个人 stores
        // origin 0; the district is the region's part before '-'.
        assertEquals(Arrays.asList("七宝两房", 0, "闵行", "闵行-七宝", "2室1厅1卫", 2, 1, 4500, 0, "5,", PHONE),
                Arrays.<Object>asList(item.title, item.rentalType, item.district, item.region, item.houseType,
                        item.houseCode, item.decoration, item.content, item.origin, item.facilities, item.issuer));
        String[] urls = item.imageUrl.split(";");
        assertEquals(3, urls.length);
        assertTrue(new File(urls[1].substring("file://".length())).exists());
        // A new form opens with the origin chosen last time.
        assertEquals("个人", text(start(NewItemActivity.class, form("0")), R.id.et_origin));
    }

    @Test
    public void photosPickedOfflineHoldNothingBack() {
        register(PHONE, "secret1");
        ActivityController<NewItemActivity> controller = Robolectric.buildActivity(NewItemActivity.class, form("0")).setup();
        NewItemActivity post = controller.get();
        GridView grid = (GridView) post.findViewById(R.id.image_grid);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        Intent asked = nextStarted(post);
        controller.pause().stop();
        // The picker result arrives while offline, and the form resumes online.
        offline();
        shadowOf(post).receiveResult(asked, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("select_result", new ArrayList<>(Arrays.asList("/none/a.png"))));
        controller.restart().resume();
        online();
        controller.pause().resume();
        idle();
        // After the offline pick the grid holds one entry, and publishing still stops at the
        // region check.
        assertEquals(1, grid.getAdapter().getCount());
        clickText(post, "发布");
        assertEquals("请选择区域", toast());
    }

    @Test
    public void editsASharedRoomPost() {
        register(PHONE, "secret1");
        // The origin preference is set to 经纪人; the stored origin is checked as 1 below.
        RuntimeEnvironment.getApplication().getSharedPreferences("mypref", 0).edit().putString("origin", "经纪人").commit();
        NewItemActivity post = start(NewItemActivity.class, form("1"));
        click(post, R.id.et_region);
        choose(R.id.list1, "浦东");
        choose(R.id.list2, "张江");
        click(post, R.id.tv_houseTpye);
        choose(R.id.list1, "主卧");
        click(post, R.id.et_decoration);
        choose(R.id.list1, "简单装修");
        type(post, R.id.et_content, "2500");
        type(post, R.id.et_title, "张江主卧");
        // A phone other than PHONE, to check the edited post keeps it.
        type(post, R.id.et_phone, "13700000000");
        clickText(post, "发布");
        String id = stored().get(0).getObjectId();

        MyIssueActivity mine = MyIssueTest.myIssue();
        MyIssueTest.tap(mine, "张江主卧", R.id.tv_modify);
        NewItemActivity edit = (NewItemActivity) follow(mine);
        assertEquals("主卧", text(edit, R.id.tv_houseTpye));
        assertTrue(shown(edit, R.id.ll_houseType1));
        assertFalse(shown(edit, R.id.ll_houseType2));
        assertEquals("浦东-张江", text(edit, R.id.et_region));
        assertEquals("13700000000", text(edit, R.id.et_phone));
        // Clears earlier started activities, so the null check below sees only what this publish
        // starts.
        shadowOf(edit).clearNextStartedActivities();
        clickText(edit, "发布");
        // An unchanged form is refused and starts nothing.
        assertEquals("暂无修改任何内容，无法提交", toast());
        assertNull(nextStarted(edit));

        type(edit, R.id.et_content, "2800");
        clickText(edit, "发布");
        assertEquals("房源信息更新成功", toast());
        assertEquals(MyIssueActivity.class.getName(), nextStarted(edit).getComponent().getClassName());
        List<ItemBean> rows = stored();
        assertEquals(1, rows.size());
        // The edit updates the same row: objectId, houseType, origin and phone stay, and only the
        // rent changes.
        assertEquals(id, rows.get(0).getObjectId());
        assertEquals(2800, (int) rows.get(0).content);
        assertEquals("主卧", rows.get(0).houseType);
        assertEquals(1, (int) rows.get(0).origin);
        assertEquals("13700000000", rows.get(0).phone);
    }

    @Test
    public void villageSearchFillsTheForm() {
        register(PHONE, "secret1");
        NewItemActivity post = start(NewItemActivity.class, form("0"));
        click(post, R.id.et_village);
        Intent asked = nextStarted(post);
        SearchVillageActivity search = start(SearchVillageActivity.class, asked);
        type(search, R.id.et_village, "古北新城");
        clickText(search, "确定");
        answer(post, asked, search);
        // The typed village comes back into the form.
        assertEquals("古北新城", text(post, R.id.et_village));

        click(post, R.id.et_village);
        asked = nextStarted(post);
        search = start(SearchVillageActivity.class, asked);
        // The search screen opens with the current village already filled in.
        assertEquals("古北新城", text(search, R.id.et_village));
        search.onBackPressed();
        answer(post, asked, search);
        // Leaving with back keeps the village as it was.
        assertEquals("古北新城", text(post, R.id.et_village));
    }
}
