/*
 * Full-screen photo browser opened from the listing screen. It reads the String[] passed as the
 * "imageUrls" extra and shows one zoomable page per URL in a RollPagerView. Each page's ImageView
 * is wrapped in a PhotoViewAttacher, which is refreshed when its bitmap finishes loading.
 */
package com.ixnelin.milizu;

import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import com.jude.rollviewpager.RollPagerView;
import com.jude.rollviewpager.adapter.StaticPagerAdapter;
import com.jude.rollviewpager.hintview.TextHintView;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.umeng.analytics.MobclickAgent;
import com.ixnelin.common.AppContext;
import com.ixnelin.common.CommonHelper;
import com.ixnelin.common.SystemBarTintManager;

import uk.co.senab.photoview.PhotoViewAttacher;

public class ImageBrowseActivity extends AppCompatActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.imageview_browse);
		helper = new CommonHelper(this);
		// From KitKat the status bar is made translucent and tinted black.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			Window win = getWindow();
			helper.setTranslucentStatus(true, win);
			SystemBarTintManager tintManager = new SystemBarTintManager(this);
			tintManager.setStatusBarTintEnabled(true);
			tintManager.setStatusBarTintResource(R.color.black);
		}
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbarBrowse);
		toolbar.setTitle("");
		if (toolbar != null) {
			setSupportActionBar(toolbar);
		}
		ActionBar ab = getSupportActionBar();
		if (ab != null) {
			ab.setDisplayHomeAsUpEnabled(true);// 设置向左箭头
		}

		// Expects the serialized array from the sender. Entries that are null are passed to the
		// image loader like any other URL.
		imageUrls = (String[]) getIntent().getSerializableExtra("imageUrls");

		mRollViewPagerBrowse = (RollPagerView) findViewById(R.id.rollviewpagerBrowse);
		mRollViewPagerBrowse.setHintView(new TextHintView(this));
		mRollViewPagerBrowse.setAdapter(new imageAdapter());
		// Paused right after the adapter is set so the pager does not roll through photos by
		// itself.
		mRollViewPagerBrowse.pause();
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}

	private class imageAdapter extends StaticPagerAdapter {
		@Override
		public View getView(ViewGroup container, final int position) {
			final ImageView imageView = new ImageView(container.getContext());
			// Each page keeps its own attacher.
			final PhotoViewAttacher attacher = new PhotoViewAttacher(imageView);
			AppContext.getImageLoader().displayImage(imageUrls[position],
					imageView, AppContext.getImageOptions1(),
					new ImageLoadingListener() {
						@Override
						public void onLoadingStarted(String imageUri, View view) {
						}

						@Override
						public void onLoadingFailed(String imageUri, View view,
								FailReason failReason) {
						}

						@Override
						public void onLoadingComplete(String imageUri, View view,
								Bitmap loadedImage) {
							// Refreshes this page's attacher when its load completes, so zoom
							// bounds match the loaded bitmap.
							attacher.update();
						}

						@Override
						public void onLoadingCancelled(String imageUri, View view) {
						}
					});
			imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			// The scale type is set on the attacher, not on the ImageView, so the attacher
			// controls how the image fits the page.
			attacher.setScaleType(ImageView.ScaleType.FIT_CENTER);
			return imageView;
		}

		@Override
		public int getCount() {
			return imageUrls.length;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	CommonHelper helper;
	RollPagerView mRollViewPagerBrowse;
	String[] imageUrls;
}
