/*
 * Checks the listing detail screen and its photo viewer. Each test seeds a listing, opens
 * HouseInfoActivity with only its objectId and reads back the texts and badges the screen derives
 * from the stored fields. The facility row is read through each label's strike-through flag and
 * rebuilt into the same comma list the listing stores. The first test also follows the photo pager
 * into ImageBrowseActivity, and follows the call button through the CALL_PHONE permission request
 * into an ACTION_CALL intent.
 */
package com.ixnelin.milizu;

import static com.ixnelin.milizu.AppDriver.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Paint;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnelin.entity.ItemBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;


@RunWith(RobolectricTestRunner.class)
public class HouseInfoTest {

    /** The facility labels in the order of their codes 0 to 13, as the posting form numbers its check boxes. */
    private static final int[] FACILITY_LABELS = {R.id.tv_chuang, R.id.tv_nuanqi, R.id.tv_kuandai, R.id.tv_dianshi,
            R.id.tv_bingxiang, R.id.tv_kongtiao, R.id.tv_reshuiqi, R.id.tv_xiyiji, R.id.tv_weibolu,
            R.id.tv_kezuofan, R.id.tv_duwei, R.id.tv_yangtai, R.id.tv_shafa, R.id.tv_yigui};

    /** Opens the listing as MainActivity and ListActivity do, by its objectId. */
    private HouseInfoActivity open(String objectId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HouseInfoActivity.class);
        intent.putExtra("objectId", objectId);
        return start(HouseInfoActivity.class, intent);
    }

    /** The codes of the facility labels shown as present (not struck through), as the listing stores them. */
    private String marked(HouseInfoActivity info) {
        StringBuilder codes = new StringBuilder();
        for (int i = 0; i < FACILITY_LABELS.length; i++) {
            TextView label = (TextView) info.findViewById(FACILITY_LABELS[i]);
            // A label without STRIKE_THRU_TEXT_FLAG counts as present, and its index is appended
            // with a trailing comma. If only labels 0 and 6 are unstruck, the result is "0,6,",
            // the format of ItemBean.facilities.
            if ((label.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) == 0) {
                codes.append(i).append(',');
            }
        }
        return codes.toString();
    }

    /**
     * Sends a real down/up pair at (10,10), 50 ms apart, through dispatchTouchEvent, so the view's
     * own touch handling decides whether it was a tap; idle() then runs whatever the tap posted.
     */
    private void tap(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        idle();
    }

    @Test
    public void showsTheListingAndOpensItsPhotos() {
        ItemBean item = listing("张江精装两室", 0);
        item.region = "浦东-东昌路地铁";
        // Traced into the texts below: content 4500 gives "4500元/月", and the region splits at '-'
        // into "浦东 | 东昌路地铁". Decoration 1 reads 精装修, floor 7 falls in the middle band, and origin
        // 1 adds （经纪人） to the contact line.
        item.content = 4500;
        item.decoration = 1;
        item.area = 72;
        item.floor = "7";
        item.linkman = "李女士";
        item.origin = 1;
        // Codes 1 and 8 are left out, so those two labels must be struck through.
        item.facilities = "0,2,3,4,5,6,7,9,10,11,12,13,";
        item.imageUrl = "file:///none/a.jpg;file:///none/b.jpg";
        HouseInfoActivity info = open(seed(item));

        assertEquals(false, shown(info, R.id.loadingview));
        assertEquals("张江精装两室", text(info, R.id.tv_title));
        assertEquals("4500元/月", text(info, R.id.tv_content));
        assertEquals("浦东 | 东昌路地铁", text(info, R.id.tv_regionName));
        assertEquals("2室1厅1卫", text(info, R.id.tv_houseType));
        assertEquals("精装修", text(info, R.id.tv_decoration));
        assertEquals("72 平方米", text(info, R.id.tv_area));
        assertEquals("中层", text(info, R.id.tv_floor));
        // The village, description and house type are not set in this test, so they come from the
        // helpers that build and store the listing.
        assertEquals("张江小区", text(info, R.id.tv_village));
        assertEquals("近地铁", text(info, R.id.tv_description));
        assertEquals("联系-李女士（经纪人）", text(info, R.id.tv_call));
        assertEquals("0,2,3,4,5,6,7,9,10,11,12,13,", marked(info));
        assertEquals(true, shown(info, R.id.decoration));
        assertEquals(true, shown(info, R.id.facilities));
        assertEquals(true, shown(info, R.id.ditie));

        // The pager's image URLs arrive as one String[] extra, split from imageUrl at ';'.
        tap(info.findViewById(R.id.rollviewpager));
        Intent photos = nextStarted(info);
        assertEquals(ImageBrowseActivity.class.getName(), photos.getComponent().getClassName());
        assertArrayEquals(new String[]{"file:///none/a.jpg", "file:///none/b.jpg"},
                (String[]) photos.getSerializableExtra("imageUrls"));
        // The viewer is started with the intent exactly as sent, so its extras must be readable
        // there.
        start(ImageBrowseActivity.class, photos);

        click(info, R.id.tv_call);
        // Without CALL_PHONE granted, confirming the first dialog only requests that permission.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_yes).performClick();
        assertArrayEquals(new String[]{Manifest.permission.CALL_PHONE},
                shadowOf(info).getLastRequestedPermission().requestedPermissions);
        // Once permissions are granted, a second tap shows the number in the dialog, and its yes
        // button starts ACTION_CALL.
        grantInstallPermissions();
        click(info, R.id.tv_call);
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("tel:13800000000", ((TextView) confirm.findViewById(R.id.dialog_message)).getText().toString());
        confirm.findViewById(R.id.dialog_yes).performClick();
        Intent call = nextStarted(info);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:13800000000", call.getDataString());
    }

    @Test
    public void photoViewerFitsEachPhotoOnceItIsLoaded() throws Exception {
        String[] urls = new String[2];
        for (int i = 0; i < 2; i++) {
            File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo" + i + ".png");
            ImageIO.write(new BufferedImage(100, 50, BufferedImage.TYPE_INT_RGB), "png", photo);
            urls[i] = "file://" + photo.getPath();
        }
        ImageBrowseActivity browse = start(ImageBrowseActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ImageBrowseActivity.class).putExtra("imageUrls", urls));
        // The page ImageViews are children of the pager's first child.
        ViewGroup pages = (ViewGroup) ((ViewGroup) browse.findViewById(R.id.rollviewpagerBrowse)).getChildAt(0);
        // Images load off the main thread. This polls up to 500 times, 10 ms apart (about 5 s),
        // running the looper each round until both pages have a drawable.
        for (int wait = 0; wait < 500 && (((ImageView) pages.getChildAt(0)).getDrawable() == null
                || ((ImageView) pages.getChildAt(1)).getDrawable() == null); wait++) {
            Thread.sleep(10);
            idle();
        }
        for (int i = 0; i < 2; i++) {
            ImageView page = (ImageView) pages.getChildAt(i);
            assertNotNull(page.getDrawable());
            // A non-identity image matrix shows the page has scaled or moved the photo to fit its
            // view.
            assertFalse("page " + i, page.getImageMatrix().isIdentity());
        }
    }

    @Test
    public void plainListingShowsNoBadgesAndCrossesOutWhatItLacks() {
        ItemBean item = listing("老公房", 0);
        // Decoration 3 reads 简单装修, and the region as first seeded reads "浦东 张江".
        item.decoration = 3;
        item.floor = "12";
        item.facilities = "0,6,9,13,";
        HouseInfoActivity info = open(seed(item));

        assertEquals("简单装修", text(info, R.id.tv_decoration));
        assertEquals("浦东 张江", text(info, R.id.tv_regionName));
        assertEquals("0,6,9,13,", marked(info));
        // With these fields none of the three badges shows, unlike the richer listing in the first
        // test.
        assertEquals(false, shown(info, R.id.decoration));
        assertEquals(false, shown(info, R.id.facilities));
        assertEquals(false, shown(info, R.id.ditie));
    }

    @Test
    public void floorBandsTurnAtSixAndNine() {
        // Boundary values: 5 is low, 6 and 8 are middle, 9 is high, so the bands change at 6 and
        // at 9.
        String[][] bands = {{"5", "低层"}, {"6", "中层"}, {"8", "中层"}, {"9", "高层"}};
        for (String[] band : bands) {
            ItemBean item = listing("楼层" + band[0], 0);
            item.floor = band[0];
            assertEquals("floor " + band[0], band[1], text(open(seed(item)), R.id.tv_floor));
        }
    }
}
