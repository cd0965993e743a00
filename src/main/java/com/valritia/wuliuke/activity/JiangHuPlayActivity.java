/*
 * Plays one lesson video in a VideoView, with a control panel that a tap shows or hides, a seek
 * bar and a play/pause button. onCreate injects the views and builds the tap detector, then takes
 * the source from the "url" extra or, failing that, from a fixed address that first goes through a
 * Wi-Fi check. It then wires the player and system-bar listeners. A single Handler runs both the
 * one-second progress refresh, which starts when the player is prepared, and the six-second
 * auto-hide of the panel; touches, seek-bar drags and system-bar changes post or cancel that hide
 * message. The playback position is saved to preferences on pause and sought back to on restart.
 */
package com.valritia.wuliuke.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.valritia.wuliuke.R;
import com.valritia.wuliuke.base.BaseActivity;
import com.valritia.wuliuke.domain.CurriculumData;
import com.valritia.wuliuke.tools.WifiUtils;
import com.valritia.wuliuke.ui.VideoView;
import com.valritia.wuliuke.utils.PrefUtils;
import com.valritia.wuliuke.utils.Utils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.analytics.MobclickAgent;

/**
 * 
 * 江湖版播放界面
 * 
 *
 */
public class JiangHuPlayActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Handler code for the progress refresh, which re-posts itself every 1000 ms until isStoped is
	 * set.
	 */
	protected static final int PROGRESS = 0;

	/**
	 * Handler code that hides the panel; it is posted with a 6000 ms delay and removed whenever
	 * the user starts interacting.
	 */
	protected static final int DELAYED_HIDE_MESSAGE = 1;

	private static final int FINISH = 2;

	@ViewInject(R.id.vv_videoview)
	private VideoView videoview;

	@ViewInject(R.id.rl_control)
	private RelativeLayout rl_control;

	@ViewInject(R.id.tv_name)
	private TextView tv_name;

	@ViewInject(R.id.seekBar_video)
	private SeekBar seekBar_video;

	@ViewInject(R.id.btn_play_pause)
	private Button btn_play_pause;

	@ViewInject(R.id.progressBar)
	private ProgressBar progressBar;

	@ViewInject(R.id.tv_time)
	private TextView tv_time;

	@ViewInject(R.id.tv_alltime)
	private TextView tv_alltime;

	@ViewInject(R.id.iv_back)
	private ImageView iv_back;

	/**
	 * Last playback position in milliseconds, read by the progress loop.
	 */
	private int currentPosition;

	private GestureDetector detector;

	private Utils utils;

	/**
	 * Mirrors rl_control's visibility so a single tap knows whether to show or hide it.
	 */
	private boolean isShowControl = false;

	private boolean isNewUrl = true;

	/**
	 * Once true, the PROGRESS loop stops re-posting itself; onPrepared clears it and onDestroy
	 * sets it.
	 */
	private boolean isStoped = false;

	/**
	 * Tracks the play/pause toggle from this class's own calls and from completion; it is not read
	 * back from the player.
	 */
	private boolean isPlaying = false;

	/**
	 * True between MEDIA_INFO_BUFFERING_START and MEDIA_INFO_BUFFERING_END, so a finished seek can
	 * also clear the spinner.
	 */
	private boolean isBuffering = false;

	private boolean isFulllScreen = true;

	private boolean isPraise = false;
	private CurriculumData.Lessons lessons;

	private String videoUri;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_jianghuplay);
		ViewUtils.inject(this);
		initData();
		// A non-empty url extra is played at once and skips the Wi-Fi check that setPlayData
		// makes.
		String url = getIntent().getStringExtra("url");
		if (!TextUtils.isEmpty(url)) {
			videoUri = url;
			videoview.setVideoURI(Uri.parse(videoUri));
		} else {
			videoUri = "http://media.example/edu/uploads/uploadFile/Lesson/mediaId/1056.mp4";
			setPlayData();
		}

		setListener();
		systemUiListener();
	}

	private void initData() {
		utils = new Utils();
		// Keeps the screen on for as long as this window is showing.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		iv_back.setOnClickListener(this);
		// onSingleTapConfirmed fires only once a double tap has been ruled out; the detector
		// receives its events from onTouchEvent.
		detector = new GestureDetector(this,
				new GestureDetector.SimpleOnGestureListener() {
					@Override
					public boolean onSingleTapConfirmed(MotionEvent e) {

						// Showing the panel arms the 6-second hide, while hiding it removes any
						// pending hide message.
						if (isShowControl) {
							hideControl();
							removeHideMessage();
						} else {
							showControl();
							sendHideMessage();
						}
						return super.onSingleTapConfirmed(e);
					}
				});
	}

	private void setPlayData() {

		if (videoUri != null) {
			WifiUtils wifiUtils = new WifiUtils(this);
			// On a non-Wi-Fi connection the user is asked first, unless the "sb_play" preference
			// is true; either branch ends in setVideoURI, or the activity closes if the user
			// cancels.
			if (!wifiUtils.isWifiConnected()
					&& !PrefUtils.getBoolean(this, "sb_play", false)) {
				showSelectDialog();
			} else {
				videoview.setVideoURI(Uri.parse(videoUri));
			}
		}
	}

	/**
	 * Kept as a field so the button listeners, which are created before builder.create(), can
	 * dismiss it.
	 */
	private AlertDialog dialog;

	private void showSelectDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View view = View.inflate(this, R.layout.activity_dialog, null);
		TextView tv_content = (TextView) view.findViewById(R.id.tv_content);
		tv_content.setText("当前为非WiFi状态，是否确定播放");
		TextView tv_cancel_btn = (TextView) view
				.findViewById(R.id.tv_cancel_btn);
		TextView tv_ok_btn = (TextView) view.findViewById(R.id.tv_ok_btn);

		tv_cancel_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				JiangHuPlayActivity.this.finish();
			}
		});

		tv_ok_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				videoview.setVideoURI(Uri.parse(videoUri));
				dialog.dismiss();
			}
		});

		dialog = builder.create();
		// A touch outside closes the dialog without running either button's action.
		dialog.setCanceledOnTouchOutside(true);
		// Zero spacing lets the inflated layout fill the dialog.
		dialog.setView(view, 0, 0, 0, 0);
		dialog.show();
	}

	private void setListener() {
		// 监听拖动播放进度
		seekBar_video
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {// 停止拖动的时候触发

						sendHideMessage();// 开始发隐藏消息
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {// 开始拖动的时候触发

						removeHideMessage();// 移除隐藏消息
					}

					@Override
					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser) {// 进度改变的时候触发
						// onPrepared sets the seek bar's max to the duration, so progress is in
						// milliseconds and goes straight to seekTo; the handler's own setProgress
						// calls arrive with fromUser false and are ignored.
						if (fromUser) {
							// 如果是用户引起的，例如用户用手指拖动，代码引起不算
							videoview.seekTo(progress);// 更新视频播放进度
						}
					}
				});

		videoview.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {// 监听视频准备好的事件

					@Override
					public void onPrepared(MediaPlayer mp) {// 当底层解析准备好的时候会调用此方法

						videoview.start();
						// The play/pause button only gets its listener once the video is prepared,
						// so taps before that do nothing.
						btn_play_pause.setOnClickListener(JiangHuPlayActivity.this);
						if (progressBar.isShown()) {
							progressBar.setVisibility(View.GONE);

						}

						isPlaying = true;
						isStoped = false;
						int duration = videoview.getDuration();// 获取视频的总时长

						tv_alltime.setText(utils.stringForTime(duration));
						seekBar_video.setMax(duration);
						hideControl();
						// Starts the refresh loop; each later tick is posted by the handler
						// itself.
						handler.sendEmptyMessage(PROGRESS);
					}
				});

		videoview.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				// Rewinds to the start but leaves isStoped false, so the progress loop keeps
				// running and shows 0.
				videoview.seekTo(0);
				isPlaying = false;
				btn_play_pause.setBackgroundResource(R.drawable.play);
			}
		});

		// 监听视频播放出错的事件
		videoview.setOnErrorListener(new MediaPlayer.OnErrorListener() {// 主线程

					@Override
					public boolean onError(MediaPlayer mp, int what, int extra) {
						Toast.makeText(getApplicationContext(), "视频播放出错了..",
								Toast.LENGTH_LONG).show();
						// Returning true reports the error as handled by this listener.
						return true;
					}
				});

		videoview.setOnInfoListener(new MediaPlayer.OnInfoListener() {

			@Override
			public boolean onInfo(MediaPlayer mp, int what, int extra) {
				switch (what) {
				case MediaPlayer.MEDIA_INFO_BUFFERING_START://开始缓冲
					
					if (!progressBar.isShown()) {
						progressBar.setVisibility(View.VISIBLE);
					}
					isBuffering=true;
					break;
				case MediaPlayer.MEDIA_INFO_BUFFERING_END://结束缓冲
					
					if (progressBar.isShown()) {
						progressBar.setVisibility(View.GONE);
					}
					isBuffering=false;
					break;
				default:
					break;
				}
				return true;
			}
		});
		videoview.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
			
			@Override
			public void onSeekComplete(MediaPlayer mp) {
				// If a seek finishes while buffering is still flagged, the spinner is hidden
				// anyway; isBuffering itself stays true until BUFFERING_END.
				if (isBuffering) {
					if(progressBar.isShown()){
						progressBar.setVisibility(View.GONE);
					}
					
				}
			}
		});
	}

	

	@Override
	protected void onPause() {
		super.onPause();
		// Saved in milliseconds under "current_time"; onRestart seeks back to it and falls back to
		// 0.
		PrefUtils.putInt(this, "current_time", videoview.getCurrentPosition());
		MobclickAgent.onPageEnd("播放页面");
		MobclickAgent.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("播放页面");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		videoview.seekTo(PrefUtils.getInt(this, "current_time", 0));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;

		case R.id.btn_play_pause:
			playAndPause();
			break;

		default:
			break;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Every event goes to the tap detector, while DOWN and UP separately pause and re-arm the
		// auto-hide; for example, a held finger keeps the panel up, and lifting it starts a new
		// 6-second countdown. Returning true consumes the event.
		super.onTouchEvent(event);
		detector.onTouchEvent(event);
		switch (event.getAction()) {

		case MotionEvent.ACTION_DOWN:
			removeHideMessage();
			break;
		case MotionEvent.ACTION_UP:
			sendHideMessage();
			break;
		}
		return true;
	}

	private void showControl() {
		rl_control.setVisibility(View.VISIBLE);
		isShowControl = true;
	}

	private void hideControl() {
		// Hiding the panel also asks for the navigation bar to be hidden.
		hideNavigation();
		rl_control.setVisibility(View.GONE);
		isShowControl = false;
	}

	private void removeHideMessage() {
		handler.removeMessages(DELAYED_HIDE_MESSAGE);
	}

	private void sendHideMessage() {
		handler.sendEmptyMessageDelayed(DELAYED_HIDE_MESSAGE, 6 * 1000);
	}

	/**
	 * 
	 * 监听播放器的播放进度
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case DELAYED_HIDE_MESSAGE:// 6秒钟之后隐藏面板
				hideControl();
				break;

			case PROGRESS:// 更新进度

				// 得到当前的视频播放进度
				currentPosition = videoview.getCurrentPosition();
				// 更新文本播放进度
				tv_time.setText(utils.stringForTime(currentPosition));
				// 更新进度条的进度
				seekBar_video.setProgress(currentPosition);

				if (isNewUrl) {
					// 获取缓冲的百分比
					int percent = videoview.getBufferPercentage();// 0~100
					// The percentage is applied to the max in milliseconds; for example, 40
					// percent of 300000 gives 12000000 / 100 = 120000. Multiplying before dividing
					// keeps the integer result exact.
					int max = percent * seekBar_video.getMax();
					int secondaryProgress = max / 100;
					seekBar_video.setSecondaryProgress(secondaryProgress);

				} else {
					seekBar_video.setSecondaryProgress(0);
				}

				// The loop reschedules itself only while isStoped is false.
				if (!isStoped) {
					// 每秒更新
					handler.sendEmptyMessageDelayed(PROGRESS, 1000);
				}
				break;

			// Stops the player and then closes the activity.
			case FINISH:
				videoview.stopPlayback();
				finish();

			}
		}
	};

	/**
	 * 播放暂停
	 */
	private void playAndPause() {
		// Chooses the branch from isPlaying and flips it; the button image shows the action a next
		// tap would take.
		if (isPlaying) {
			isPlaying = false;
			videoview.pause();
			btn_play_pause.setBackgroundResource(R.drawable.play);
		} else {
			isPlaying = true;
			videoview.start();
			btn_play_pause.setBackgroundResource(R.drawable.pause);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		// Both orientations use the full display width; only the height and the title width
		// differ.
		int sreen_Width = wm.getDefaultDisplay().getWidth();
		int sreen_Height = wm.getDefaultDisplay().getHeight();
		if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			// In portrait the video is a 210 dp band, converted to pixels for the current density.
			int height = Utils.dip2px(210, this);
			videoview.setVideoSize(sreen_Width, height);
			// 设置竖屏播放的时候画面的宽高

			tv_name.setWidth(Utils.dip2px(200, this));
		} else {
			videoview.setVideoSize(sreen_Width, sreen_Height);
			// In landscape the title is 200 raw pixels narrower than the screen, whereas portrait
			// uses a dp value.
			tv_name.setWidth(sreen_Width - 200);
		}
	}

	/**
	 * 隐藏导航栏
	 */
	private void hideNavigation() {
		View decorView = getWindow().getDecorView();
		int uiOptions = decorView.getSystemUiVisibility();
		// Acts only when no visibility flag is set, so any flag already set leaves the decor view
		// unchanged.
		if (uiOptions == View.SYSTEM_UI_FLAG_VISIBLE) {
			decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
		}
	}

	/**
	 * 监听系统的Ui改变事件
	 */
	private void systemUiListener() {
		getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(
				new View.OnSystemUiVisibilityChangeListener() {
					@Override
					public void onSystemUiVisibilityChange(int visibility) {
						View decorView = getWindow().getDecorView();
						int uiOptions = decorView.getSystemUiVisibility();
						// SYSTEM_UI_FLAG_VISIBLE means the system bars came back, which shows the
						// controls and arms the six-second auto-hide; any other value hides them
						// and cancels the pending hide.
						if (uiOptions == View.SYSTEM_UI_FLAG_VISIBLE) {
							showControl();
							sendHideMessage();
						} else {
							hideControl();
							removeHideMessage();
						}
					}
				});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the progress loop at its next tick; a PROGRESS message already queued still runs
		// once.
		isStoped = true;
	}

}
