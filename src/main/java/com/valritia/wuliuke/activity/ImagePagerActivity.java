/*
 * Shows a list of image URLs in a ViewPager, one page per URL, each loaded asynchronously through
 * one shared BitmapUtils. onCreate reads the image_urls list and image_index from the intent, then
 * sets the adapter. Only after that does it move to the requested page, which is the first page
 * when image_index is absent.
 */
package com.valritia.wuliuke.activity;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.valritia.wuliuke.R;
import com.valritia.wuliuke.base.BaseActivity;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;

/**
 * 图片浏览：左右滑动查看帖子的图片，从点击的那张开始
 */
public class ImagePagerActivity extends BaseActivity {
	@ViewInject(R.id.viewpager)
	private ViewPager viewpager;
	private ArrayList<String> imageUrls;
	private BitmapUtils bitmapUtils;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_pager);
		ViewUtils.inject(this);
		// The extra must be an ArrayList<String>; the cast is unchecked, which is what the
		// suppression on onCreate covers.
		imageUrls = (ArrayList<String>) getIntent().getSerializableExtra("image_urls");
		bitmapUtils = new BitmapUtils(this);
		viewpager.setAdapter(new ImageAdapter());
		// Must come after setAdapter, because ViewPager ignores setCurrentItem while it has no
		// adapter. E.g. index 2 with five URLs opens on the third image.
		viewpager.setCurrentItem(getIntent().getIntExtra("image_index", 0));
	}

	class ImageAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return imageUrls.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page is the ImageView itself, so the key from instantiateItem is compared by
			// identity.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// A new ImageView is made for every page and nothing is reused; destroyItem removes it
			// when the pager drops that page.
			ImageView imageView = new ImageView(ImagePagerActivity.this);
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			bitmapUtils.display(imageView, imageUrls.get(position));
			container.addView(imageView);
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
