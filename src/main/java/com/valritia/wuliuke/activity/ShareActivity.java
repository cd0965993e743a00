/*
 * Shows an ability report and shares it as an image. The report comes from the serializable
 * "abilityData" intent extra and fills a summary sentence, a level header with a HomeArc, and a
 * fixed five-row list of ability progress bars. When MainActivity.token is null the header shows a
 * not-logged-in text and every row falls back to level 0. Tapping a share icon captures rl_content
 * as a bitmap and writes it to one file on external storage. That file's path is then handed to
 * the chosen ShareSDK platform; the save icon only writes the file.
 */
package com.valritia.wuliuke.activity;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.valritia.wuliuke.MainActivity;
import com.valritia.wuliuke.R;
import com.valritia.wuliuke.base.BaseActivity;
import com.valritia.wuliuke.domain.AbilityData;
import com.valritia.wuliuke.ui.HomeArc;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;

/**
 * 能力报告分享页面
 */
public class ShareActivity extends BaseActivity implements View.OnClickListener{
	@ViewInject(R.id.lv_share)
	private ListView lv_share;
	@ViewInject(R.id.tv_page)
	private TextView tv_page;
	@ViewInject(R.id.iv_authentication)
	private ImageView iv_authentication;
	@ViewInject(R.id.fl_content)
	private LinearLayout fl_content;
	@ViewInject(R.id.tv_share)
	private TextView tv_share;
	@ViewInject(R.id.tv_share_title)
	private TextView tv_share_title;
	@ViewInject(R.id.iv_icon)
	private ImageView iv_icon;
	@ViewInject(R.id.iv_weixin)
	private ImageView iv_weixin;
	@ViewInject(R.id.iv_person)
	private ImageView iv_person;
	@ViewInject(R.id.iv_qq)
	private ImageView iv_qq;
	@ViewInject(R.id.iv_save)
	private ImageView iv_save;
	@ViewInject(R.id.rl_content)
	private RelativeLayout rl_content;
	private AbilityData abilityData;
	private Calendar c;
	private int month;
	private int day;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share_activity);
		ViewUtils.inject(this);
		// The extra may be absent. Every later read checks abilityData for null before using it.
		abilityData = (AbilityData) this.getIntent().getSerializableExtra("abilityData");
		if(abilityData != null){
			// userpr is a fraction string scaled to a whole percent; for example "0.874" becomes
			// 87.4 and then 87. The "%" is appended after format() because a bare % inside the
			// format string would be read as a conversion.
			tv_share.setText(new StringBuilder(String.format("我通过了物留客%s个课时,积分超越了%d",abilityData.info.pass_lesson_count,(int)(Float.parseFloat(abilityData.info.userpr) * 100))).append("%的小伙伴").toString());
		}
		//获取当前时间
		c = Calendar.getInstance();
		// Calendar.MONTH counts from zero, so January is 0 and shows as 1. The date is read once
		// here, and onClick reuses these values.
		month = c.get(Calendar.MONTH) + 1;
		day = c.get(Calendar.DAY_OF_MONTH);
		iv_weixin.setOnClickListener(this);
		iv_person.setOnClickListener(this);
		iv_qq.setOnClickListener(this);
		iv_save.setOnClickListener(this);
		detailAdapter = new Share_Adapter();
		lv_share.setAdapter(detailAdapter);
		
		
		if(MainActivity.token == null){
			tv_page.setText("暂未登录");
			iv_authentication.setVisibility(View.GONE);
		}else{
			if(abilityData != null && abilityData.info.synthesize != null){
				tv_page.setText("Lev."+abilityData.info.synthesize.level);
				// level_percent is a fraction turned into 0..100 before it goes to HomeArc; for
				// example "0.35" becomes 35.
				fl_content.addView(new HomeArc(this, (int) (Float.parseFloat(abilityData.info.synthesize.level_percent) * 100), 0,0));
			}else{
				tv_page.setText("Lev."+0);
				fl_content.addView(new HomeArc(this, 0, 0,0));
			}
			iv_authentication.setVisibility(View.VISIBLE);
		}
		tv_share_title.setText("来自物留客"+month+"月"+day+"日");
	}
	/**
	 * progressArray and abilityNames are indexed by list position and must both hold getCount()
	 * (5) entries in the same order.
	 */
	private int[] progressArray = {R.drawable.progress_horizontal_vocational,R.drawable.progress_horizontal_management,R.drawable.progress_horizontal_innovate,R.drawable.progress_horizontal_job,R.drawable.progress_horizontal_other};
	private Share_Adapter detailAdapter;
	public String[] abilityNames = new String[] { "专业能力", "管理能力", "创新能力", "职场能力", "其他能力" };
	/**
	 * Each row is built from its position alone. getItem and getItemId carry no data.
	 */
	class Share_Adapter extends BaseAdapter {

		@Override
		public int getCount() {
			// The count is fixed and must match the lengths of abilityNames and progressArray,
			// which are indexed by position.
			return 5;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Each row view is inflated once and its child views are cached in a ViewHolder tag.
			// Recycled views reuse that holder instead of calling findViewById again.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(getApplicationContext(),
						R.layout.ability_listview, null);
				holder.tv_title = (TextView) convertView
						.findViewById(R.id.tv_title);
				holder.pg_lev = (TextView) convertView
						.findViewById(R.id.pg_lev);
				holder.tv_pglev = (TextView) convertView
						.findViewById(R.id.tv_pglev);
				holder.pb_progess = (ProgressBar) convertView
						.findViewById(R.id.pb_progess);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.tv_title.setText(abilityNames[position]);
			// A new drawable is made for each row and given the bounds of the current progress
			// drawable, so swapping it in keeps the bar's size.
			Drawable draw=getResources().getDrawable(progressArray[position]);
			draw.setBounds(holder.pb_progess.getProgressDrawable().getBounds());
			holder.pb_progess.setProgressDrawable(draw);

			// These defaults apply when not logged in or when that ability is missing: the row
			// shows Lev.0 on both ends with an empty bar.
			int progressValue = 0;
			String beforeLev = "0";
			int endLev = 0;
			switch (position) {
			case 0:
				// All five cases follow one pattern, shown here. The level string must parse as an
				// integer, and the next level is that value plus one. For example, level "3" with
				// level_percent "0.6" shows Lev.3, Lev.4 and a progress of 60.
				if (MainActivity.token == null||abilityData == null||abilityData.info.vocational == null) {
				}else{
					progressValue= (int) (Float.parseFloat(abilityData.info.vocational.level_percent) * 100);
					beforeLev= abilityData.info.vocational.level;
					endLev=Integer.parseInt(abilityData.info.vocational.level) +1;
				}
				break;
			case 1:
				if (MainActivity.token == null||abilityData == null||abilityData.info.management == null) {
				}else{
					progressValue= (int) (Float.parseFloat(abilityData.info.management.level_percent) * 100);
					beforeLev= abilityData.info.management.level;
					endLev=Integer.parseInt(abilityData.info.management.level)+1;
				}
				break;
			case 2:
				if (MainActivity.token == null||abilityData == null||abilityData.info.innovate == null) {
				}else{
					progressValue= (int) (Float.parseFloat(abilityData.info.innovate.level_percent) * 100);
					beforeLev= abilityData.info.innovate.level;
					endLev=Integer.parseInt(abilityData.info.innovate.level)+1;
				}
				break;
			case 3:
				if (MainActivity.token == null||abilityData == null||abilityData.info.job == null) {
				}else{
					progressValue= (int) (Float.parseFloat(abilityData.info.job.level_percent) * 100);
					beforeLev= abilityData.info.job.level;
					endLev=Integer.parseInt(abilityData.info.job.level)+1;
				}
				break;
			case 4:
				if (MainActivity.token == null||abilityData == null||abilityData.info.other == null) {
				}else{
					progressValue= (int) (Float.parseFloat(abilityData.info.other.level_percent) * 100);
					beforeLev= abilityData.info.other.level;
					endLev=Integer.parseInt(abilityData.info.other.level)+1;
				}
				break;
			default:
				break;
			}
			holder.tv_pglev.setText("Lev." + beforeLev);
			holder.pg_lev.setText("Lev." + endLev);
			holder.pb_progess.setProgress(progressValue);
			return convertView;
		}
	}

	class ViewHolder {
		public TextView tv_title, pg_lev, tv_pglev;
		public ProgressBar pb_progess;
	}

	@Override
	public void onClick(View v) {
		// The title is set again just before capture so the date line is in the image.
		tv_share_title.setText("来自物留客"+month+"月"+day+"日");
		// The capture is written to disk before the share parameters are built, because the image
		// path below points at that file.
		Bitmap viewBitmap = getViewBitmap(rl_content);
		saveBitmap(viewBitmap);
		ShareSDK.initSDK(this);
		Platform.ShareParams sp = new Platform.ShareParams();
	    // This path must match the directory and file name used in saveBitmap.
	    sp.setImagePath(Environment.getExternalStorageDirectory().getAbsolutePath()+"/wuliuke.jpg");
		switch (v.getId()) {
		case R.id.iv_weixin:
			 sp.setShareType(Platform.SHARE_IMAGE);
			 Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
			 wechat.share(sp);
			break;
		case R.id.iv_person:
			sp.setShareType(Platform.SHARE_IMAGE);
			 Platform wechatmoments = ShareSDK.getPlatform(WechatMoments.NAME);
			 wechatmoments.share(sp);
			break;
		case R.id.iv_qq:
			sp.setShareType(8);
			Platform qq = ShareSDK.getPlatform(QQ.NAME);
			 qq.share(sp);
			break;
		case R.id.iv_save:
			saveBitmap(getViewBitmap(rl_content));
			break;
		default:
			break;
		} 
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		  // Stopping the SDK matches the initSDK calls made in onClick.
		  ShareSDK.stopSDK(this);  
	}
	
	/**
	 * 对界面进行截图
	 * @param v
	 * @return
	 */
	public Bitmap getViewBitmap(View v) {

		// Clearing focus and pressed state keeps highlight drawing out of the capture.
		v.clearFocus();
		v.setPressed(false);

		// The view's own caching flag and background color are saved here and restored after the
		// capture.
		boolean willNotCache = v.willNotCacheDrawing();
		v.setWillNotCacheDrawing(false);

		int color = v.getDrawingCacheBackgroundColor();
		v.setDrawingCacheBackgroundColor(Color.WHITE); // 白色
		// A cache built under an earlier non-zero background color is discarded so the rebuild
		// uses white.
		if (color != 0) {
			v.destroyDrawingCache();
		}
		v.buildDrawingCache();
		Bitmap cacheBitmap = v.getDrawingCache();
		// The cache can be null, for example when the view has not been laid out. saveBitmap
		// ignores a null bitmap.
		if (cacheBitmap == null) {
			return null;
		}

		// The copy is needed because destroyDrawingCache below releases the cache bitmap.
		Bitmap bitmap = Bitmap.createBitmap(cacheBitmap);

		v.destroyDrawingCache();
		v.setWillNotCacheDrawing(willNotCache);
		v.setDrawingCacheBackgroundColor(color);

		return bitmap;
	}
	/**
	 * 把原始位图保存到本地sd中
	 * @param bitmap
	 */
	public void saveBitmap(Bitmap bitmap){
    
		if(bitmap!=null){
            try {
                    
            	    // The name is fixed, so each save overwrites the previous image.
            	    String imagePath = "wuliuke.jpg";
                    
                    File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath(),imagePath);
                    // createNewFile returns false if the file already exists. The FileOutputStream
                    // then truncates it either way.
                    file.createNewFile();
                    BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));
                    
                     // PNG is lossless, so Bitmap.compress ignores the quality argument here.
                     bitmap.compress(Bitmap.CompressFormat.PNG, 0, bos);
                     bos.flush();
                     bos.close();
            } catch (IOException e) {
                    
                    // A failure is only logged. The caller still shares whatever file is at the
                    // path.
                    Log.e("", "FileCache中：保存图片失败-------为：" + e);
            }
		}
            
	}
	@Override
	public void onResume() {
		super.onResume();
		// These calls pair with onPageEnd and onPause in onPause under the same page name.
		MobclickAgent.onPageStart("能力分享页面"); // 统计页面
		MobclickAgent.onResume(this); // 统计时长
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("能力分享页面");
		MobclickAgent.onPause(this);
	}
}
