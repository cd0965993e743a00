/*
 * Shows one reply passed in through the intent extra "InfoEntity": its title, praise count and
 * state, time, nickname, avatar, and a vertical list of text, image, audio and video pieces built
 * from its media list. Audio pieces play inline through one shared MediaPlayer, and the
 * isPlayAudio flag decides whether a tap plays or stops. Video pieces open JiangHuPlayActivity
 * with their URL. Tapping the praise count posts a like request, adjusts the count by the returned
 * flag and passes that flag on to JianghuReplyActivity.
 */
package com.valritia.wuliuke;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valritia.wuliuke.activity.JiangHuPlayActivity;
import com.valritia.wuliuke.activity.JianghuReplyActivity;
import com.valritia.wuliuke.base.BaseActivity;
import com.valritia.wuliuke.domain.JianghuAllData;
import com.valritia.wuliuke.global.GlobalConstants;
import com.valritia.wuliuke.tools.WifiUtils;
import com.valritia.wuliuke.ui.CircleImageView;
import com.valritia.wuliuke.ui.TitleBarView;
import com.valritia.wuliuke.utils.ActivityTaskManager;
import com.valritia.wuliuke.utils.Utils;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class MyReplayDetailActivity extends BaseActivity implements View.OnClickListener {

	private TitleBarView my_replay_detail_titleBar;
	private CircleImageView my_replay_userImageView;
	private TextView my_replay_detail_praiseNumText,my_replay_detail_timeText;
	/**
	 * One player shared by every audio piece; it is null when nothing is loaded and is rebuilt by
	 * playAudio after a stop, completion, back key or destroy has set it to null.
	 */
	private MediaPlayer mPlayer;
	/**
	 * The reply being shown, read from the intent in onCreate and then used by initData, addView,
	 * addAudioLayout and the praise click.
	 */
	private JianghuAllData.JiangHuAllList data;
	@ViewInject(R.id.my_replay_detail_usernameText)
	private TextView my_replay_detail_usernameText;
	@ViewInject(R.id.ll_content)
	public LinearLayout ll_content;
	private boolean isPlayAudio;
	/**
	 * Audio bar width bounds in pixels, 60% and 20% of the screen width, set in onCreate before
	 * addView builds any audio bar.
	 */
	private int mMaxItemWith;
	private int mMinItemWith;
	private HttpUtils httpUtils;
	private BitmapUtils utils;
    private RelativeLayout my_showTileLaayout;
    /**
     * True while the full-title panel is hidden; each tap of the title-bar button flips it.
     */
    private boolean isChecked =true;
    private TextView showAllTitleTextView;
    private ImageView tv_showAllTitleImage;
    private TextView titleText;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_replay_detail);
		ViewUtils.inject(this);
		
		//获取手机屏幕的宽
		WindowManager wManager = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics outMetrics = new DisplayMetrics();
		wManager.getDefaultDisplay().getMetrics(outMetrics);
		
		// Example: on a 1080-pixel-wide screen the max is 648 and the min is 216.
		mMaxItemWith = (int) (outMetrics.widthPixels *0.6f);
        mMinItemWith = (int) (outMetrics.widthPixels * 0.2f);
        data = (JianghuAllData.JiangHuAllList) getIntent().getSerializableExtra("InfoEntity");
		
		// initView must run before initData, because initData writes into the views that initView
		// looks up.
		initView();
		initData();
	}

	/**
	 * Copies each non-empty field of data into its view, so an empty field leaves the layout's own
	 * text in place. A mypraisestatus of "0" clears the praise view's selected state, and any
	 * other non-empty value sets it.
	 */
	private void initData() {
		
		if(!TextUtils.isEmpty(data.title)){
			setTitleView(data.title);
		}
		if(!TextUtils.isEmpty(data.praisenum)){
			my_replay_detail_praiseNumText.setText(data.praisenum);
		}
		if(!TextUtils.isEmpty(data.mypraisestatus)){
			if("0".equals(data.mypraisestatus)){
				my_replay_detail_praiseNumText.setSelected(false);
			}else{
				my_replay_detail_praiseNumText.setSelected(true);
			}
		}
		
		if(!TextUtils.isEmpty(data.addtime)){
			my_replay_detail_timeText.setText(Utils.getStrTime_ymd2(Utils.getTime(data.addtime)));
		}
		if(!TextUtils.isEmpty(data.praisenum)){
			my_replay_detail_praiseNumText.setText(data.praisenum);
		}
		if(!TextUtils.isEmpty(data.nickname)){
			my_replay_detail_usernameText.setText(data.nickname);
		}
		if(!TextUtils.isEmpty(data.face)){
			if (utils == null) {
				utils = new BitmapUtils(this);
			}
			utils.display(my_replay_userImageView, data.face);
		}
		// Without a media list the content area stays empty.
		if(data.media !=null){
			addView();
		}
		// The praise listener is attached whether or not the praise fields were filled.
		my_replay_detail_praiseNumText.setOnClickListener(this);
	}
	
	/**
	 * 设置标题
	 * @param title
	 */
	private void  setTitleView(String title){
		titleText = (TextView) my_replay_detail_titleBar.getTitleTextView();
		titleText.setText(data.title);
		tv_showAllTitleImage = (ImageView) my_replay_detail_titleBar.getShowTileButton();
		tv_showAllTitleImage.setVisibility(View.VISIBLE);
		tv_showAllTitleImage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The first tap shows the panel and the checked image; the next tap hides it
				// again. The else branch always runs when the first test fails.
				if(isChecked){
					isChecked =false;
					tv_showAllTitleImage.setBackgroundDrawable(getResources().getDrawable(R.drawable.my_showtitle_checkbox_checked));
					my_showTileLaayout.setVisibility(View.VISIBLE);
					showAllTitleTextView.setText(title);
				}else if(!isChecked){
					isChecked =true;
					tv_showAllTitleImage.setBackgroundDrawable(getResources().getDrawable(R.drawable.my_showtitle_checkbox_nochecked));
					my_showTileLaayout.setVisibility(View.GONE);
				}
			}
		});
	}

	/**
	 * Looks up the views by id; the username text and ll_content are filled by ViewUtils.inject in
	 * onCreate instead.
	 */
	private void initView() {
		my_showTileLaayout = (RelativeLayout) findViewById(R.id.my_showTileLaayout);
		showAllTitleTextView = (TextView) findViewById(R.id.showAllTitleTextView);
		my_replay_detail_titleBar = (TitleBarView) findViewById(R.id.my_replay_detail_titleBar);
		my_replay_userImageView = (CircleImageView) findViewById(R.id.my_replay_userImageView);
		my_replay_detail_praiseNumText = (TextView) findViewById(R.id.my_replay_detail_praiseNumText);
		my_replay_detail_timeText = (TextView) findViewById(R.id.my_replay_detail_timeText);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		//点赞
		case R.id.my_replay_detail_praiseNumText:
				// data.id is sent as the reply id for the like request.
				addZan(my_replay_detail_praiseNumText,data.id);
			
			break;

		default:
			break;
		}
	}
	
	
	/**
	 * Walks data.media in list order and appends views to ll_content, so the screen follows the
	 * list order. Each item's mtype picks the layout: "text" adds only its describe text, while
	 * "img", "audio" and "video" add their media view when url is non-empty and then the describe
	 * text below it. Items with an empty or other mtype add nothing.
	 */
	private void addView(){
		
		// A local loader for the content images, separate from the utils field used for the
		// avatar.
		BitmapUtils utils = new BitmapUtils(this);
		for (int i = 0; i < data.media.size(); i++) {
			if(!TextUtils.isEmpty(data.media.get(i).mtype)){
				
				//文字布局
				if("text".equals(data.media.get(i).mtype)){
					
					if(!TextUtils.isEmpty(data.media.get(i).describe)){
						TextView textView = new TextView(this);
						textView.setText(data.media.get(i).describe);
						textView.setTextColor(Color.parseColor("#606060"));
						textView.setTextSize(15);
						textView.setLineSpacing(0, 1.2f);
						textView.setPadding(0, 10, 0, 10);
						ll_content.addView(textView);
					}
				}
				
				//图片布局
				if("img".equals(data.media.get(i).mtype)){
					
					//显示图片
					if(!TextUtils.isEmpty(data.media.get(i).url)){
						ImageView imageView = new ImageView(this);
						utils.display(imageView, data.media.get(i).url);
						LinearLayout.LayoutParams  p =new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
						p.setMargins(0, 10, 0, 0);
						ll_content.addView(imageView,p);
					}
					//显示文字
					if(!TextUtils.isEmpty(data.media.get(i).describe)){
						
						TextView textView = new TextView(this);
						textView.setText(data.media.get(i).describe);
						textView.setTextColor(Color.parseColor("#606060"));
						textView.setTextSize(15);
						textView.setPadding(0, 10, 0, 10);
						ll_content.addView(textView);
					}
				}
				//语音布局
				if("audio".equals(data.media.get(i).mtype)){
					
					//显示语音
					if(!TextUtils.isEmpty(data.media.get(i).url)){
						ll_content.addView(addAudioLayout(data.media.get(i).url));
					}
					//显示文字
					if(!TextUtils.isEmpty(data.media.get(i).describe)){
						
						TextView textView = new TextView(this);
						textView.setText(data.media.get(i).describe);
						textView.setTextColor(Color.parseColor("#606060"));
						textView.setTextSize(15);
						textView.setPadding(0, 10, 0, 10);
						ll_content.addView(textView);
					}
					
				}
				//视频布局
				if("video".equals(data.media.get(i).mtype)){
					
					//显示视频
					if(!TextUtils.isEmpty(data.media.get(i).url)){
						ll_content.addView(addVideoLayout(data.media.get(i).url));
					}
					//显示文字
					if(!TextUtils.isEmpty(data.media.get(i).describe)){
						
						TextView textView = new TextView(this);
						textView.setText(data.media.get(i).describe);
						textView.setTextColor(Color.parseColor("#606060"));
						textView.setTextSize(15);
						textView.setPadding(0, 10, 0, 10);
						ll_content.addView(textView);
					}
				}
			}
		}
		
		
	}
	
	/**
	 * 增加视频控件和点击事件（跳转到JianghuPlayActivity
	 * @return
	 */
	private View addVideoLayout(final String url) {
		View view = View.inflate(this, R.layout.jianghu_video_showlayout, null);
		ImageView iv_begin = (ImageView) view.findViewById(R.id.iv_begin);
		iv_begin.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MyReplayDetailActivity.this,JiangHuPlayActivity.class);
				intent.putExtra("url", url);
				startActivity(intent);
			}
			
		});
		return view;
	}
	/**
	 * 增加音频控件和点击事件
	 * @return
	 */
	private View addAudioLayout(final String url) {
		View view = View.inflate(this, R.layout.jianghu_audio_showlayout, null);
		FrameLayout fl_audio_length = (FrameLayout) view.findViewById(R.id.fl_audio_length);
		TextView tv_audio_time = (TextView) view.findViewById(R.id.tv_audio_time);
		final View view_audio_anim = view.findViewById(R.id.view_audio_anim);
		
		int length = 0;
		if (data.media != null) {
			for (int i = 0; i < data.media.size(); i++) {
				if ("audio".equals(data.media.get(i).mtype)) {
					//如果有多条音频，暂时先显示最后一条的长度
					if (!TextUtils.isEmpty(data.media.get(i).mlenth)) {
						length = (int)Double.parseDouble(data.media.get(i).mlenth);
					}
				}
			}
			tv_audio_time.setText(length + "\"");
			ViewGroup.LayoutParams lParams = fl_audio_length.getLayoutParams();
			lParams.width = (int) (mMinItemWith + mMaxItemWith / 60f * length);
			fl_audio_length.setLayoutParams(lParams);
		}
		fl_audio_length.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A tap while playing resets the player and drops it, and the static image comes
				// back.
				if (!isPlayAudio) {
					playAudio(view_audio_anim,url);
				} else {
					isPlayAudio = false;
					view_audio_anim.setBackgroundResource(R.drawable.adj);
					if (mPlayer != null) {
						mPlayer.stop();
						mPlayer.reset();
						mPlayer = null;
					}
				}
			}
		});
		return view;
	}
	/**
	 * 播放音频
	 * @param view_audio_anim
	 */
	private void playAudio(final View view_audio_anim,String path) {
		isPlayAudio = true;
		if (mPlayer == null) {
			mPlayer = new MediaPlayer();
			mPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {

				
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					mPlayer.reset();
					return false;
				}
			});
		} else {
			mPlayer.reset();
		}
		mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		try {
			mPlayer.setDataSource(path);
			// prepareAsync() returns at once and the source is made ready off the UI thread.
			// Exceptions are only printed, which leaves the player unprepared.
			mPlayer.prepareAsync();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		
		}
		// The prepared listener, attached right after prepareAsync() on this thread, starts
		// playback once the source is ready.
		mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			
			@Override
			public void onPrepared(MediaPlayer mp) {
				mp.getDuration();
				view_audio_anim.setBackgroundResource(R.drawable.playaudioanim);
				// The cast depends on playaudioanim being an animation drawable.
				AnimationDrawable drawable = (AnimationDrawable) view_audio_anim.getBackground();
				drawable.start();
				mp.start();
			}
		});
		mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			
			@Override
			public void onCompletion(MediaPlayer mp) {
				view_audio_anim.setBackgroundResource(R.drawable.adj);
				mPlayer.reset();
				mPlayer=null;
			}
		});
	}
	/**
	 * 点赞
	 * @param tv_zan 
	 * @param id 回复的ID
	 */
	private void addZan(final TextView tv_zan, String id) {
		WifiUtils wifiUtils = new WifiUtils(this);
		if (!wifiUtils.isConnected()) {
			Toast.makeText(this, "亲，网络好像有些不给力吆,请稍后再试试", Toast.LENGTH_SHORT).show();
			return;
		} 
		
		if (httpUtils == null) {
			httpUtils = new HttpUtils();
		}
		httpUtils.configCurrentHttpCacheExpiry(10L);
		RequestParams params = new RequestParams();
		params.addBodyParameter("replyid",id );
		params.addBodyParameter("uid",MainActivity.userId );
		params.addBodyParameter("token",MainActivity.token );
		httpUtils.send(HttpRequest.HttpMethod.POST, GlobalConstants.JIANGHU_REPLY_ZAN_URL, params,new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String flag;
				try {
					// A flag of "1" means the praise was added, so the view is selected and the
					// count goes up by one, for example "5" becomes "6". A flag of "0" means it
					// was removed, so the view is cleared and the count goes down by one. Any
					// other flag leaves the view unchanged but is still passed on.
					flag = new JSONObject(responseInfo.result).getString("flag");
					if ("1".equals(flag)) {
						tv_zan.setSelected(true);
						tv_zan.setText(Integer.parseInt(tv_zan.getText().toString()) + 1+"");
					} else if ("0".equals(flag)) {
						tv_zan.setSelected(false);
						tv_zan.setText(Integer.parseInt(tv_zan.getText().toString()) - 1+"");
					}
					 // Fetches the reply list screen by name through ActivityTaskManager so it can
					 // show the same praise state.
					 JianghuReplyActivity activity= (JianghuReplyActivity)ActivityTaskManager.getInstance().getActivity("JianghuReplyActivity");
					activity.styleChange(flag);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				System.out.println("msg========"+msg);
			}
		});
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Releases the player on the back key before the default handling closes the screen.
		if (keyCode == KeyEvent.KEYCODE_BACK && mPlayer != null) {
			mPlayer.stop();
			mPlayer.release();

			mPlayer = null;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Left any other way, such as finish() or the up button, the player is stopped and released here.
		if (mPlayer != null) {
			mPlayer.stop();
			mPlayer.release();
			mPlayer = null;
		}
	}
}
