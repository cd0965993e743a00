/*
 * Lets the user compose a question post or a reply: a title, a main text, and up to three
 * pictures, one video and one recorded voice clip, each shown as a block in ll_content with its
 * own caption field. Each media file is uploaded as soon as it is added. postFileData reserves an
 * empty mapUrl slot under an increasing addViewid and fills it with the server's URL when the
 * upload succeeds. Posting waits until no slot is empty; then createJson pairs the slots, in key
 * order, with the caption fields in listEdit. Reward choices set cb_reward's text, which is
 * checked against a gold balance fetched from the server. Voice recording runs a MediaRecorder
 * alongside a one-second Timer that reports to the UI through mHandler.
 */
package com.valritia.wuliuke.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.ExifInterface;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valritia.wuliuke.BalanceOfAccountActivity;
import com.valritia.wuliuke.MainActivity;
import com.valritia.wuliuke.R;
import com.valritia.wuliuke.base.BaseActivity;
import com.valritia.wuliuke.fragment.ContentFragment;
import com.valritia.wuliuke.global.GlobalConstants;
import com.valritia.wuliuke.utils.ActivityTaskManager;
import com.valritia.wuliuke.utils.Bimp;
import com.valritia.wuliuke.utils.Utils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PostMsgActivity extends BaseActivity implements OnClickListener {

	@ViewInject(R.id.tv_cancel)
	private TextView tv_cancel;

	@ViewInject(R.id.tv_post)
	private TextView tv_post;

	@ViewInject(R.id.cb_image)
	private CheckBox cb_image;

	@ViewInject(R.id.cb_audio)
	private CheckBox cb_audio;

	@ViewInject(R.id.cb_video)
	private CheckBox cb_video;

	@ViewInject(R.id.cb_reward)
	private CheckBox cb_reward;

	@ViewInject(R.id.rl_record)
	private RelativeLayout rl_record;

	@ViewInject(R.id.bt_record)
	private Button bt_record;

	@ViewInject(R.id.tv_time)
	private TextView tv_time;

	@ViewInject(R.id.rl_record_complete)
	private RelativeLayout rl_record_complete;

	@ViewInject(R.id.iv_record)
	private CheckBox iv_record;

	@ViewInject(R.id.iv_record_time)
	private TextView iv_record_time;

	@ViewInject(R.id.iv_again_record)
	private ImageView iv_again_record;

	@ViewInject(R.id.bt_record_complete)
	private Button bt_record_complete;

	@ViewInject(R.id.rl_reward)
	private RelativeLayout rl_reward;

	@ViewInject(R.id.cb_first)
	private CheckBox cb_first;

	@ViewInject(R.id.cb_second)
	private CheckBox cb_second;

	@ViewInject(R.id.cb_third)
	private CheckBox cb_third;

	@ViewInject(R.id.cb_fourth)
	private CheckBox cb_fourth;

	@ViewInject(R.id.iv_title)
	private ImageView iv_title;

	@ViewInject(R.id.ev_title)
	private EditText ev_title;

	@ViewInject(R.id.iv_image)
	private ImageView iv_image;

	@ViewInject(R.id.et_content)
	private EditText et_content;

	@ViewInject(R.id.ll_content)
	private LinearLayout ll_content;

	@ViewInject(R.id.tv_headline)
	private TextView tv_headline;

	private HttpUtils httpUtils;

	protected Boolean firstIsChecked = false;
	protected Boolean secondIsChecked = false;
	protected Boolean thirdIsChecked = false;
	protected Boolean fourthIsChecked = false;

	/**
	 * Holds the last bitmap loaded from the gallery; addImage's parameter of the same name shadows
	 * it inside that method.
	 */
	private Bitmap bm;

	/**
	 * Caption fields of all media blocks, in the order the blocks were added; createJson pairs
	 * index i with the i-th uploaded URL, so the order must match mapUrl's key order.
	 */
	private ArrayList<EditText> listEdit;

	/**
	 * The three count lists enforce the per-type limits checked in onClick; each block's delete
	 * handler removes its field from both listEdit and its own count list.
	 */
	private ArrayList<EditText> listImageCount;

	private ArrayList<EditText> listVideoCount;

	private ArrayList<EditText> listAudioCount;

	/**
	 * Set to "v0001" only from the launching intent; otherwise postData picks a value once, from
	 * the reward choice.
	 */
	private String subtype;

	// startActivityForResult 请求码
	private static final int TAKE_PICTURE = 0; // 拍照
	/**
	 * Request codes matched in onActivityResult; TAKE_PICK_PHOTO is handled only when the result
	 * is RESULT_OK.
	 */
	private static final int TAKE_PICK_PHOTO = 1; // 从相册选择
	private static final int TAKE_VIDEO = 2; // 拍摄视频
	private static final int TAKE_GOLD = 3; // 充值

	// 定义编辑数据中 编辑框 和图片或者语音视频对用关系
	private Map<Integer, String> mapUrl;

	/**
	 * Incremented once per upload in postFileData and then reused as the id of the new block's
	 * delete button, which is how a failed upload finds its block again.
	 */
	private int addViewid;

	/**
	 * Reply mode hides title and reward, skips the balance fetch, and posts with ftype "r" plus
	 * questionid.
	 */
	private boolean isReply;

	/**
	 * -1 means no caption match; the delete handlers set it to the matched index, use it, and
	 * always reset it to -1 afterwards.
	 */
	private int flagView = -1;

	@ViewInject(R.id.tv_balance)
	private TextView tv_balance;

	/**
	 * Kept in a field so the dialog's own button listeners can dismiss it.
	 */
	private AlertDialog dialog = null;

	@ViewInject(R.id.tv_chongzhi)
	private TextView tv_chongzhi;

	/**
	 * Stays -1 until the balance request succeeds, so checkGold reports any positive reward as too
	 * expensive before then.
	 */
	private int goldNum = -1;

	/**
	 * Set by checkSystemUi and read by PopupWindows to show an extra view when the device seems to
	 * have on-screen keys.
	 */
	private boolean hasSystemUi = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_postmsg);
		// Injection fills the annotated view fields, so it must run before any of them is touched
		// below.
		ViewUtils.inject(this);
		checkSystemUi();
		Intent intent = getIntent();
		String extra = intent.getStringExtra("subtype");
		questionid = intent.getStringExtra("questionid");
		isReply = intent.getBooleanExtra("isReply", false);
		// Reply mode and the "v0001" mode both hide the reward checkbox; only the remaining
		// question mode asks the server for the balance.
		if (isReply) {
			cb_reward.setVisibility(View.INVISIBLE);
			iv_title.setVisibility(View.GONE);
			ev_title.setVisibility(View.GONE);
			tv_headline.setText("添加回复");
		} else {
			if ("v0001".equals(extra)) {
				subtype = "v0001";
				cb_reward.setVisibility(View.INVISIBLE);
				tv_headline.setText("吐槽");
			} else {
				getUsersGoldNums(); // 获取用户金币数据
			}
		}
		// 屏幕宽度
		WindowManager wManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics outMetrics = new DisplayMetrics();
		wManager.getDefaultDisplay().getMetrics(outMetrics);
		// On a 1080-pixel-wide screen this gives 540 and 216; addAudioLayout then sizes a
		// 10-second clip's bar as 216 + 540/60*10 = 306 pixels.
		mMaxItemWith = (int) (outMetrics.widthPixels * 0.5f);// 最大条目宽度是屏幕宽度的50%
		mMinItemWith = (int) (outMetrics.widthPixels * 0.2f);// 最小条目宽度是屏幕宽度的20%
		mRecordMaxTime = 60;// 最大录音时间这里是60s
		listEdit = new ArrayList<EditText>();
		listImageCount = new ArrayList<EditText>();
		listVideoCount = new ArrayList<EditText>();
		listAudioCount = new ArrayList<EditText>();
		// A TreeMap iterates in ascending addViewid order, which is the order in which blocks were
		// added and their caption fields appended to listEdit.
		mapUrl = new TreeMap<Integer, String>();
		initView();
	}

	private void initView() {
		tv_cancel.setOnClickListener(this);
		tv_post.setOnClickListener(this);
		cb_image.setOnClickListener(this);
		cb_video.setOnClickListener(this);
		cb_audio.setOnClickListener(this);
		cb_reward.setOnClickListener(this);
		iv_again_record.setOnClickListener(this);
		iv_record.setOnClickListener(this);
		bt_record_complete.setOnClickListener(this);
		tv_chongzhi.setOnClickListener(this);
		// Touching a text field collapses the recording and reward panels; returning false lets
		// the EditText still take focus and place the cursor.
		et_content.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				hideAudioLayout();
				hideRewardLayout();
				return false;
			}
		});
		// The title field collapses only the recording panel, not the reward picker.
		ev_title.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				hideAudioLayout();
				return false;
			}
		});
		cb_first.setOnClickListener(this);
		cb_second.setOnClickListener(this);
		cb_third.setOnClickListener(this);
		cb_fourth.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The keyboard is closed first for every click handled here.
		Utils.closeKeyboard(this);
		switch (v.getId()) {
		case R.id.tv_cancel:
			finish();
			break;

		case R.id.tv_post:
			// TreeMap iterates in ascending key order. Any empty value means an upload is still
			// running, and posting is refused.
			for (Entry<Integer, String> entry : mapUrl.entrySet()) {
				if (!TextUtils.isEmpty(entry.getValue())) {

				} else {
					Toast.makeText(this, "亲，数据还未上传完成，请稍等", Toast.LENGTH_SHORT).show();
					return;
				}
			}
			// Disabled here to stop double submits; every early return in postData and the failure
			// callback, which a refused or unreadable reply also takes, re-enable it.
			tv_post.setClickable(false);
			postData();
			break;

		case R.id.cb_image:
			hideAudioLayout();
			hideRewardLayout();
			// The checkbox is unchecked at once so it behaves like a plain button that only opens
			// the picker.
			cb_image.setChecked(false);
			// A size above 2 means three pictures are already present.
			if (listImageCount.size() > 2) {
				Toast.makeText(this, "亲，只能添加3张图片哦", Toast.LENGTH_SHORT).show();
				return;
			}
			new PopupWindows(this, cb_image);
			break;

		case R.id.cb_video:
			cb_video.setChecked(false);
			if (listVideoCount.size() > 0) {
				Toast.makeText(this, "亲，只能添加1个视频哦", Toast.LENGTH_SHORT).show();
				return;
			}
			hideAudioLayout();
			hideRewardLayout();
			// Video capture goes through RewardActivity, which returns the recorded path as
			// "mRecordFilePath".
			Intent intent = new Intent(this, RewardActivity.class);
			startActivityForResult(intent, TAKE_VIDEO);
			break;

		case R.id.cb_audio:
			// Unlike the image and video buttons, cb_audio keeps its checked state, and addAudio
			// uses that state to toggle the recording panel.
			if (listAudioCount.size() > 0) {
				Toast.makeText(this, "亲，只能添加1个音频哦", Toast.LENGTH_SHORT).show();
				return;
			}
			hideRewardLayout();
			addAudio();
			break;

		case R.id.iv_record:
			// Replays the clip just recorded; playAudio(String) stops instead if a clip is already
			// playing.
			playAudio(mRecordAudioFile.getAbsolutePath());
			break;

		case R.id.bt_record_complete:
			if (mPlayer != null && mPlayer.isPlaying()) {
				mPlayer.stop();
				mPlayer.release();
				mPlayer = null;
			}
			// Playback is stopped first so the new block can start its own player; addAudioLayout
			// then uploads the clip and adds its block.
			addAudioLayout();
			break;

		case R.id.iv_again_record:
			iv_record.setChecked(false);
			if (mPlayer != null && mPlayer.isPlaying()) {
				mPlayer.stop();
				mPlayer.release();
				mPlayer = null;
			}
			// Confirming the dialog discards the recording and returns to the record panel.
			showDeleteDialog();
			break;

		case R.id.cb_reward:
			hideAudioLayout();
			// The checked state of cb_reward shows or hides the reward picker.
			if (cb_reward.isChecked()) {
				rl_reward.setVisibility(View.VISIBLE);
			} else {
				rl_reward.setVisibility(View.GONE);
			}
			break;

		case R.id.cb_first:
			// Clearing the other three makes the group single-choice; unchecking the chosen one
			// resets cb_reward to "悬赏" through setRewardText.
			cb_second.setChecked(false);
			cb_third.setChecked(false);
			cb_fourth.setChecked(false);
			setRewardText(cb_first);
			// The result is not used here; only the toast matters at selection time, and postData
			// checks again before sending.
			checkGold();
			break;

		case R.id.cb_second:
			cb_first.setChecked(false);
			cb_third.setChecked(false);
			cb_fourth.setChecked(false);
			setRewardText(cb_second);
			checkGold();
			break;

		case R.id.cb_third:
			cb_first.setChecked(false);
			cb_second.setChecked(false);
			cb_fourth.setChecked(false);
			setRewardText(cb_third);
			checkGold();
			break;

		case R.id.cb_fourth:
			cb_first.setChecked(false);
			cb_second.setChecked(false);
			cb_third.setChecked(false);
			setRewardText(cb_fourth);
			checkGold();
			break;

		case R.id.tv_chongzhi: // 充值
			Intent intent1 = new Intent(this, BalanceOfAccountActivity.class);
			// Any return from the top-up screen refreshes the balance in onActivityResult.
			startActivityForResult(intent1, TAKE_GOLD);
			break;

		default:
			break;
		}

	}

	/**
	 * 检测金币是否足够
	 */
	private boolean checkGold() {
		// Returns true only when the chosen reward costs more than goldNum. "悬赏" means no reward.
		// Otherwise the last two characters of the label are dropped and the rest is parsed, so a
		// label of 20 followed by a two-character unit gives 20, which fails when goldNum is 15.
		String reward = cb_reward.getText().toString();
		if ("悬赏".equals(reward)) {
			return false;
		}
		reward = reward.substring(0, reward.length() - 2);
		if (goldNum < Integer.parseInt(reward)) {
			Toast.makeText(this, "金币不足，请充值", Toast.LENGTH_SHORT).show();
			return true;
		}
		return false;
	}

	/**
	 * 点击添加视频布局
	 */
	private void addVideo(final String mRecordFilePath) {
		// The upload must start before setId below, because postFileData increments addViewid and
		// the delete button takes that new value.
		postFileData(mRecordFilePath, "mp4");
		Bitmap mVideoBitmap = Utils.createVideoThumbnail(mRecordFilePath);
		View view = View.inflate(this, R.layout.jianghu_add_video_content, null);
		ImageView iv_begin = (ImageView) view.findViewById(R.id.iv_begin);
		iv_begin.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Playback uses the local file path, not the uploaded URL.
				Intent intent = new Intent(PostMsgActivity.this,
						JiangHuPlayActivity.class);
				intent.putExtra("url", mRecordFilePath);
				startActivity(intent);
			}
		});
		ImageView iv_image = (ImageView) view.findViewById(R.id.iv_image);
		BitmapDrawable drawable = new BitmapDrawable(mVideoBitmap);
		iv_image.setBackgroundDrawable(drawable);
		final EditText et_addcontent = (EditText) view
				.findViewById(R.id.et_addcontent);
		et_addcontent.requestFocus();
		et_addcontent.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				hideAudioLayout();
				hideRewardLayout();
				return false;
			}
		});
		listEdit.add(et_addcontent);
		listVideoCount.add(et_addcontent);
		final ImageButton ib_delete = (ImageButton) view
				.findViewById(R.id.ib_delete);
		// The delete button takes the current addViewid as its view id so it can clear that mapUrl
		// slot, the one postFileData reserved for this block.
		ib_delete.setId(addViewid);
		ib_delete.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The block's slot leaves the map, so the post check at onClick does not take it
				// for an unfinished upload.
				mapUrl.remove(ib_delete.getId());
				String text = et_addcontent.getText().toString();
				if (!TextUtils.isEmpty(text) && listEdit.size() > 0) {
					// The search runs from the end and takes the last caption equal to this
					// block's text, normally this block itself. Example: listEdit holds A, B, C
					// with C reading "x"; deleting C finds index 2, so "x" is appended to B.
					for (int i = listEdit.size() - 1; i >= 0; i--) {
						String content = listEdit.get(i).getText().toString();
						if (!TextUtils.isEmpty(content) && text.equals(content)) {
							flagView = i;
							break;
						}
					}
				}
				// When the block is found at index above 0, its caption is appended to the block
				// before it; otherwise, including index 0 or no match, its caption is appended to
				// the main content field.
				if (flagView > 0) {
					String content = listEdit.get(flagView - 1).getText()
							.toString();
					listEdit.get(flagView - 1).setText(content + text);
				} else {
					et_content.setText(et_content.getText().toString()
							+ text);
				}
				listEdit.remove(et_addcontent);
				listVideoCount.remove(et_addcontent);
				ll_content.removeView(view);
				flagView = -1;
			}
		});
		// New blocks always go to the end of ll_content, matching their position in listEdit.
		ll_content.addView(view);
	}

	/**
	 * 设置悬赏选择文本
	 */
	private void setRewardText(CheckBox cb) {
		// cb_reward mirrors the chosen checkbox's label, which checkGold and postData parse later.
		if (cb.isChecked()) {
			cb_reward.setText(cb.getText());
		} else {
			cb_reward.setText("悬赏");
		}
	}

	/**
	 * 点击添加语音布局
	 */
	private void addAudioLayout() {
		// Uses the file and mTimeCount left by the last recording, so it must run after recording
		// has stopped.
		postFileData(mRecordAudioFile.getAbsolutePath(), "mp3");
		View view = View.inflate(this, R.layout.jianghu_add_audio_content, null);
		final FrameLayout fl_audio_length = (FrameLayout) view
				.findViewById(R.id.fl_audio_length);
		final TextView tv_audio_time = (TextView) view
				.findViewById(R.id.tv_audio_time);
		final View view_audio_anim = view.findViewById(R.id.view_audio_anim);
		// Shows the recorded length in whole seconds, as counted by the timer.
		tv_audio_time.setText(mTimeCount + "\"");
		LayoutParams lParams = fl_audio_length.getLayoutParams();
		lParams.width = (int) (mMinItemWith + (mMaxItemWith / 60f) * mTimeCount);// 根据录音时间设置语音bar的长度
		fl_audio_length.setLayoutParams(lParams);
		fl_audio_length.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The bar toggles: a tap while isPlayAudio is set stops playback and restores the
				// static icon.
				if (!isPlayAudio) {// 如果没有语音播放
					playAudio(view_audio_anim, mRecordAudioFile
							.getAbsolutePath());// 播放本地录制的语音
				} else {
					isPlayAudio = false;
					view_audio_anim.setBackgroundResource(R.drawable.adj);
					if (mPlayer != null) {// 把语音停掉
						mPlayer.stop();
						mPlayer.reset();
						mPlayer = null;
					}
				}
			}
		});
		final EditText et_addcontent = (EditText) view
				.findViewById(R.id.et_addcontent);
		et_addcontent.requestFocus();
		et_addcontent.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				hideAudioLayout();
				hideRewardLayout();
				return false;
			}
		});
		listEdit.add(et_addcontent);
		listAudioCount.add(et_addcontent);
		final ImageButton ib_delete = (ImageButton) view
				.findViewById(R.id.ib_delete);
		// Same id scheme as addVideo: the id equals the slot postFileData just reserved.
		ib_delete.setId(addViewid);
		ib_delete.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mapUrl.remove(ib_delete.getId());
				String text = et_addcontent.getText().toString();
				if (!TextUtils.isEmpty(text) && listEdit.size() > 0) {
					for (int i = listEdit.size() - 1; i >= 0; i--) {
						String content = listEdit.get(i).getText().toString();
						if (!TextUtils.isEmpty(content) && text.equals(content)) {
							flagView = i;
							break;
						}
					}
				}
				if (flagView > 0) {
					String content = listEdit.get(flagView - 1).getText()
							.toString();
					listEdit.get(flagView - 1).setText(content + text);
				} else {
					et_content.setText(et_content.getText().toString()
							+ text);
				}
				listEdit.remove(et_addcontent);
				listAudioCount.remove(et_addcontent);
				ll_content.removeView(view);
				flagView = -1;
			}
		});
		ll_content.addView(view);
		// Collapsing the panel also unchecks cb_audio and hides the replay row.
		hideAudioLayout();
	}

	/**
	 * 添加音频
	 */
	private void addAudio() {
		// The panel opens only when cb_audio was just checked and is not already showing; any
		// other click closes it.
		if (cb_audio.isChecked() && !rl_record.isShown()) {// 判断语音按钮是否被点击
			showAudioLayout();
		} else {// 语音布局消失
			hideAudioLayout();
		}
		// The touch listener is installed again on every call, replacing the previous one.
		bt_record.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Pressing starts both the one-second counter and a new recording file.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {// 按下录音
					bt_record.setText("松开结束录音");
					bt_record.setSelected(true);
					tv_time.setVisibility(View.VISIBLE);
					timer();
					recordAudio(false);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {// 松手完成录音
					bt_record.setText("按下开始录音");
					bt_record.setSelected(false);
					if (mTimer != null)
						mTimer.cancel();
					// Clips under 3 seconds are discarded; stop can throw when almost nothing was
					// recorded, so its exception is swallowed before the recorder is released.
					if (mTimeCount < 3) {
						if (mRecordAudioFile != null)
							mRecordAudioFile.delete();
						if (mRecorder != null) {
							mRecorder.setOnErrorListener(null);
							mRecorder.setPreviewDisplay(null);
							try {
								mRecorder.stop();
							} catch (Exception e) {
							}
							mRecorder.release();
							mRecorder = null;
						}
						Toast.makeText(PostMsgActivity.this, "录音时间太短",
								Toast.LENGTH_SHORT).show();
						tv_time.setText("0\"");
					} else {
						// The replay row appears before the recorder stops; recordAudio(true)
						// finalizes the file.
						showAudioComplete();
						recordAudio(true);
					}
				}
				// Returning true consumes every touch event, so the button gets no click handling
				// of its own.
				return true;
			}
		});
	}

	/**
	 * 录音最大时长
	 */
	private int mRecordMaxTime;
	/**
	 * 录音最大条目宽度
	 */
	private int mMaxItemWith;
	/**
	 * 录音最小条目宽度
	 */
	private int mMinItemWith;
	/**
	 * 录音实例
	 */
	private MediaRecorder mRecorder;
	/**
	 * 定时器实例
	 */
	private Timer mTimer;
	/**
	 * 记时
	 */
	private int mTimeCount;
	/**
	 * 录音文件
	 */
	private File mRecordAudioFile;

	/**
	 * 开始录音
	 */
	private void recordAudio(boolean isStop) {
		// Passing true stops and releases the current recorder, if there is one; passing false
		// creates a file and starts a new one.
		if (isStop) {
			if (mRecorder != null) {
				mRecorder.stop();
				mRecorder.release();
				mRecorder = null;
			}
		} else {
			try {
				// Each recording gets a fresh temp file, so a discarded take does not overwrite a
				// kept one.
				createRecordAudioDir();
				mRecorder = new MediaRecorder();
				mRecorder.setOutputFile(mRecordAudioFile.getAbsolutePath());
				mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
				// createJson decides the block type from the URL the server returns, not from this
				// container or encoder.
				mRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
				mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
				mRecorder.prepare();
				mRecorder.start();
			} catch (RuntimeException | IOException e) {
				// No file or no recording: the recorder is dropped and the count stopped, so
				// releasing the button takes the too-short path, which keeps nothing.
				e.printStackTrace();
				if (mRecorder != null) {
					mRecorder.release();
					mRecorder = null;
				}
				mTimer.cancel();
			}
		}
	}

	/**
	 * 创建录音文件
	 */
	private void createRecordAudioDir() throws IOException {
		// Files live under wuliuke/audio on external storage; createTempFile adds a unique part
		// between "recording" and ".mp3".
		File sampleDir = new File(Environment.getExternalStorageDirectory()
				+ File.separator + "wuliuke/audio/");
		if (!sampleDir.exists()) {
			sampleDir.mkdirs();
		}
		mRecordAudioFile = File.createTempFile("recording", ".mp3",
				sampleDir);
	}

	/**
	 * 音频播放器
	 */
	private MediaPlayer mPlayer = null;

	private void playAudio(String path) {
		// Resets the elapsed-time label that the 1001 messages update during playback.
		iv_record_time.setText("0\"");
		if (mPlayer == null) {
			mPlayer = new MediaPlayer();
			mPlayer.setOnErrorListener(new OnErrorListener() {
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					mPlayer.reset();
					return false;
				}
			});
		} else {
			// A second tap while playing stops and frees the player and returns, so this method
			// acts as a play/stop toggle.
			if (mPlayer.isPlaying()) {
				mPlayer.stop();
				mPlayer.release();
				mPlayer = null;
				return;
			} else {
				mPlayer.reset();
			}
		}
		mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		try {
			mPlayer.setDataSource(path);
			mPlayer.prepare();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		mPlayer.setOnPreparedListener(new OnPreparedListener() {

			@Override
			public void onPrepared(MediaPlayer mp) {
				// Starts the once-a-second 1001 updates of iv_record_time.
				mHandler.sendEmptyMessageDelayed(1001, 1000);
				mp.start();
			}
		});
		mPlayer.setOnCompletionListener(new OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				// At the end of playback the play toggle is unchecked and the player dropped, so
				// the next tap builds a new one.
				iv_record.setChecked(false);
				mPlayer.reset();
				mPlayer = null;
			}
		});
	}

	private boolean isPlayAudio;// 记录是否在播放音频

	/**
	 * Plays a clip inside a posted audio block; isPlayAudio tells the bar's click handler whether
	 * the next tap should stop playback.
	 */
	private void playAudio(final View view_audio_anim, String path) {
		isPlayAudio = true;
		if (mPlayer == null) {
			mPlayer = new MediaPlayer();
			mPlayer.setOnErrorListener(new OnErrorListener() {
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
			mPlayer.prepare();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		mPlayer.setOnPreparedListener(new OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				mp.getDuration();
				view_audio_anim
						.setBackgroundResource(R.drawable.playaudioanim);
				// The view's background is the animation set just above, so the cast holds.
				AnimationDrawable anim = (AnimationDrawable) view_audio_anim
						.getBackground();
				anim.start();
				mp.start();
			}
		});
		mPlayer.setOnCompletionListener(new OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				// The static icon replaces the animation when the clip ends.
				view_audio_anim.setBackgroundResource(R.drawable.adj);
				mPlayer.reset();
				mPlayer = null;
			}
		});
	}

	/**
	 * Runs on the main thread, so the Timer thread and player callbacks change views only through
	 * these messages.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1000:
				tv_time.setText(mTimeCount + "\"");
				break;
			case 1001:
				if (mPlayer != null) {
					// The position is shown rounded up to whole seconds: 2500 ms gives 2 + 1 = 3.
					iv_record_time.setText(mPlayer.getCurrentPosition() / 1000
							+ 1 + "\"");
					// Reposts itself each second until the position reaches the duration, or until
					// the player is gone.
					if (mPlayer.getCurrentPosition() < mPlayer.getDuration()) {
						mHandler.sendEmptyMessageDelayed(1001, 1000);
					}
				}
				break;
			default:
				break;
			}
		};
	};

	/**
	 * 设置定时器
	 */
	private void timer() {
		// TimerTask runs on a background thread, so it only sends a message for the label and
		// counts.
		mTimeCount = 0;
		mTimer = new Timer();
		mTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				mHandler.sendEmptyMessage(1000);
				// The first message goes out at delay 0, before the first increment, so the label
				// starts at 0. At mRecordMaxTime, 60 ticks, the recorder is stopped from the timer
				// thread.
				if (++mTimeCount == mRecordMaxTime) {
					recordAudio(true);
					if (mTimer != null)
						mTimer.cancel();
				}
			}
		}, 0, 1000);
	}

	/**
	 * 隐藏音频布局
	 */
	private void hideAudioLayout() {
		cb_audio.setChecked(false);
		// bt_record is shown only while rl_record is visible, so this check stands for the record
		// panel being open.
		if (bt_record.isShown()) {
			rl_record.setVisibility(View.GONE);
		}
		if (rl_record_complete.isShown()) {
			hideAudioComplete();
		}
	}

	/**
	 * 显示音频布局
	 */
	private void showAudioLayout() {
		rl_record.setVisibility(View.VISIBLE);
		// The time label stays hidden until the next press makes it visible.
		if (tv_time.isShown()) {
			tv_time.setVisibility(View.INVISIBLE);
		}
	}

	private void showAudioComplete() {
		rl_record.setVisibility(View.GONE);
		rl_record_complete.setVisibility(View.VISIBLE);
	}

	private void hideAudioComplete() {
		rl_record_complete.setVisibility(View.GONE);
	}

	/**
	 * 隐藏悬赏布局
	 */
	private void hideRewardLayout() {
		// The reward checkbox is hidden in reply and "v0001" modes, so the picker is only reset
		// when it can be used.
		if (cb_reward.isShown()) {
			cb_reward.setChecked(false);
			rl_reward.setVisibility(View.GONE);
		}
	}

	/**
	 * 添加图片
	 */
	@SuppressLint("InflateParams")
	private void addImage(Bitmap bm) {
		// A picture that could not be read or decoded adds nothing.
		if (bm == null) {
			return;
		}
		try {
			// The file name is the current time in milliseconds, so two pictures saved in the same
			// millisecond would share a path.
			imagePath = Environment.getExternalStorageDirectory()
					+ File.separator + "wuliuke/image/"
					+ String.valueOf(System.currentTimeMillis()) + ".jpg";
			File sampleDir = new File(Environment.getExternalStorageDirectory()
					+ File.separator + "wuliuke/image/");
			if (!sampleDir.exists()) {
				sampleDir.mkdirs();
			}
			FileOutputStream fos = new FileOutputStream(imagePath);
			// Written as JPEG at quality 100; the upload starts only after the bitmap has been
			// written.
			bm.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			postFileData(imagePath, "jpg");
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		}

		View view = View.inflate(this, R.layout.jianghu_add_image_content, null);
		// Binds this activity's annotated fields from the new block, so iv_image below now refers
		// to the block's picture view rather than the screen's.
		ViewUtils.inject(this, view);
		final EditText et_addcontent = (EditText) view
				.findViewById(R.id.et_addcontent);
		final ImageButton ib_delete = (ImageButton) view
				.findViewById(R.id.ib_delete);
		et_addcontent.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				hideAudioLayout();
				hideRewardLayout();
				return false;
			}
		});
		listEdit.add(et_addcontent);
		listImageCount.add(et_addcontent);
		iv_image.setImageBitmap(bm);
		et_addcontent.requestFocus();
		// Same id scheme as the other blocks; the value is the slot reserved by the postFileData
		// call above.
		ib_delete.setId(addViewid);
		ib_delete.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mapUrl.remove(ib_delete.getId());
				String text = et_addcontent.getText().toString();
				if (!TextUtils.isEmpty(text)) {
					for (int i = listEdit.size() - 1; i >= 0; i--) {
						String content = listEdit.get(i).getText().toString();
						if (!TextUtils.isEmpty(content) && text.equals(content)) {
							flagView = i;
							break;
						}
					}
				}
				if (flagView > 0) {
					String content = listEdit.get(flagView - 1).getText()
							.toString();
					listEdit.get(flagView - 1).setText(content + text);
				} else {
					et_content.setText(et_content.getText().toString()
							+ text);
				}
				listEdit.remove(et_addcontent);
				ll_content.removeView(view);
				listImageCount.remove(et_addcontent);
				flagView = -1;
			}
		});
		ll_content.addView(view);
	}

	@SuppressLint("InflateParams")
	public class PopupWindows extends PopupWindow {

		/**
		 * Opens itself at once: a full-screen popup anchored at the bottom with camera, album and
		 * cancel buttons.
		 */
		public PopupWindows(Context mContext, View parent) {

			View view = View.inflate(mContext, R.layout.item_popupwindows, null);
			if (hasSystemUi) {
				view.findViewById(R.id.view).setVisibility(View.VISIBLE);
			}
			view.startAnimation(AnimationUtils.loadAnimation(mContext,
					R.anim.fade_ins));
			final LinearLayout ll_popup = (LinearLayout) view
					.findViewById(R.id.ll_popup);
			ll_popup.startAnimation(AnimationUtils.loadAnimation(mContext,
					R.anim.push_bottom_in_2));

			setWidth(LayoutParams.MATCH_PARENT);
			setHeight(LayoutParams.MATCH_PARENT);
			// PopupWindow needs a background drawable for outside touches to dismiss it.
			setBackgroundDrawable(new BitmapDrawable());
			setFocusable(true);
			setOutsideTouchable(true);
			setContentView(view);
			showAtLocation(parent, Gravity.BOTTOM, 0, 0);
			update();

			Button cameraButton = (Button) view
					.findViewById(R.id.item_popupwindows_camera);
			Button photoButton = (Button) view
					.findViewById(R.id.item_popupwindows_Photo);
			Button cancelButton = (Button) view
					.findViewById(R.id.item_popupwindows_cancel);
			cameraButton.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {// 此处添加拍照事件
					Intent intent = new Intent(PostMsgActivity.this,
							CameraActivity.class);
					// CameraActivity returns the saved path as "mImagePath", handled under
					// TAKE_PICTURE.
					startActivityForResult(intent, TAKE_PICTURE);
					dismiss();
				}

			});
			photoButton.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {// 此处添加从相册里选择图片事件
					photoSelect();
					dismiss();
				}
			});
			cancelButton.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					dismiss();
				}
			});
		}
	}

	private void photoSelect() {
		// Opens the system picker on external images; the chosen content URI comes back under
		// TAKE_PICK_PHOTO.
		Intent choosePictureIntent = new Intent(Intent.ACTION_PICK,
				android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(choosePictureIntent, TAKE_PICK_PHOTO);
	}

	public Bitmap getRotateBitmap(Bitmap b, float rotateDegree) {
		// Rotates without filtering, unlike rotaingImageView, which filters.
		Matrix matrix = new Matrix();
		matrix.postRotate(rotateDegree);
		Bitmap rotaBitmap = Bitmap.createBitmap(b, 0, 0, b.getWidth(),
				b.getHeight(), matrix, false);
		return rotaBitmap;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// This first switch ignores the result code and acts only when data is present; the top-up
		// case needs neither and always refreshes the balance.
		switch (requestCode) {
		case TAKE_PICTURE:
			if (data != null) {
				String imagePath = data.getStringExtra("mImagePath");
				Bitmap bm = rotateImage(imagePath);
				addImage(bm);
			}
			break;

		case TAKE_VIDEO:
			if (data != null) {
				String mRecordFilePath = data.getStringExtra("mRecordFilePath");
				addVideo(mRecordFilePath);
			}
			break;
		case TAKE_GOLD: // 充值返回
			getUsersGoldNums();
			break;
		default:
			break;
		}
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case TAKE_PICK_PHOTO:
				// The content URI is turned into a file path through the MediaStore DATA column of
				// its first row.
				Uri uri = data.getData();
				String[] proj = { MediaStore.Images.Media.DATA };
				Cursor actualimagecursor = managedQuery(uri, proj, null, null,
						null);
				int actual_image_column_index = actualimagecursor
						.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				actualimagecursor.moveToFirst();
				String path = actualimagecursor
						.getString(actual_image_column_index);
				try {
					// Stored in the bm field and added as a block; unlike camera shots, no EXIF
					// rotation is applied.
					bm = Bimp.revitionImageSize(path);
					addImage(bm);
				} catch (IOException e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Applies the EXIF rotation to the downsampled bitmap so camera shots display upright. A shot
	 * that cannot be read or decoded gives null.
	 */
	private Bitmap rotateImage(String path) {
		int degree = readPictureDegree(path);

		// Prints the degree to standard output.
		System.out.println("degree=========" + degree);
		Bitmap bitmap = null;
		try {
			bitmap = Bimp.revitionImageSize(path);
		} catch (IOException e) {
			e.printStackTrace();
		}

		return bitmap == null ? null : rotaingImageView(degree, bitmap);
	}

	/**
	 * Maps the EXIF orientation to 0, 90, 180 or 270. A missing tag counts as normal, and any
	 * other value, or an unreadable file, gives 0.
	 */
	public static int readPictureDegree(String path) {
		int degree = 0;
		try {
			ExifInterface exifInterface = new ExifInterface(path);
			int orientation = exifInterface.getAttributeInt(
					ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				degree = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degree = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degree = 270;
				break;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return degree;
	}

	public static Bitmap rotaingImageView(int angle, Bitmap bitmap) { // 旋转图片 动作
		// Filtering is on, so rotated images are smoothed.
		Matrix matrix = new Matrix();
		matrix.postRotate(angle);
		// 创建新的图片
		Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0,
				bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		return resizedBitmap;
	}

	/**
	 * 删除录音对话框
	 */
	@SuppressLint("InflateParams")
	private void showDeleteDialog() {
		// Builds a confirm dialog from a custom layout; the field dialog must be set before either
		// button can be pressed.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View view = View.inflate(this, R.layout.look_dialog, null);
		TextView tv_cancel_btn = (TextView) view
				.findViewById(R.id.tv_cancel_btn);
		TextView tv_content = (TextView) view.findViewById(R.id.tv_content);
		tv_content.setText("是否确定删除");
		TextView tv_ok_btn = (TextView) view.findViewById(R.id.tv_ok_btn);

		tv_cancel_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		tv_ok_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Confirming returns to the record panel and deletes the clip file; a recorder
				// still running is stopped and released.
				hideAudioComplete();
				showAudioLayout();
				if (mRecordAudioFile != null)
					mRecordAudioFile.delete();
				if (mRecorder != null) {
					mRecorder.setOnErrorListener(null);
					mRecorder.setPreviewDisplay(null);
					mRecorder.stop();
					mRecorder.release();
					mRecorder = null;
				}
				dialog.dismiss();
			}
		});

		dialog = builder.create();
		dialog.setCanceledOnTouchOutside(true);

		// The view is set with zero spacing so the custom layout fills the dialog.
		dialog.setView(view, 0, 0, 0, 0);
		dialog.show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back releases the recorder and player before the default handling, which still
			// finishes the activity.
			if (mRecorder != null) {
				mRecorder.setOnErrorListener(null);
				mRecorder.setPreviewDisplay(null);
				mRecorder.stop();
				mRecorder.release();
				mRecorder = null;
			}
			if (mPlayer != null) {
				mPlayer.stop();
				mPlayer.release();
				mPlayer = null;
			}
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Left any other way, such as 取消 or a sent post, the player is stopped and released here.
		if (mPlayer != null) {
			mPlayer.stop();
			mPlayer.release();
			mPlayer = null;
		}
	}

	private String imagePath;

	/**
	 * 上传文件
	 */
	private void postFileData(String path, final String type) {
		// Reserves a slot keyed by the next addViewid with an empty URL before the upload starts;
		// the block added after this call takes the same addViewid as its delete id. The post
		// button refuses to submit while any value is empty, so this blocks posting until the
		// upload finishes.
		final int id = ++addViewid;
		mapUrl.put(id, "");
		if (httpUtils == null) {
			// One HttpUtils instance is created lazily and shared by all three requests.
			httpUtils = new HttpUtils();
		}
		RequestParams params = new RequestParams();
		// The file part is sent with the given type string, together with the user id and token.
		params.addBodyParameter("file", new File(path), type);
		params.addBodyParameter("uid", MainActivity.userId);
		params.addBodyParameter("token", MainActivity.token);
		httpUtils.send(HttpRequest.HttpMethod.POST,
				GlobalConstants.JIANGHU_UPLOADE_URL, params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							JSONObject jsonObject = new JSONObject(
									responseInfo.result);
							String flag = jsonObject.getString("flag");
							String info = jsonObject.getString("info");
							// The URL goes into the slot reserved for this upload, unless its
							// block was taken out meanwhile. An upload the server refuses fails.
							if (!"1".equals(flag)) {
								// Failures are routed through onFailure with a null error, so the
								// toast and block removal run in one place.
								onFailure(null, info);
							} else if (mapUrl.containsKey(id)) {
								mapUrl.put(id, info);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							onFailure(null, e.getMessage());
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Toast.makeText(PostMsgActivity.this, "上传失败",
								Toast.LENGTH_SHORT).show();
						// The failed block is taken out through its delete button, which
						// clears its slot, so posting is not held up for it.
						View failed = ll_content.findViewById(id);
						if (failed != null) {
							failed.performClick();
						}
					}
				});
	}

	/**
	 * 提交数据
	 */
	private void postData() {
		// Content is built before validation; in reply mode an empty result, null included, blocks
		// the post.
		String content = createJson(mapUrl, listEdit);
		RequestParams params = new RequestParams();
		if (!isReply) {
			String title = ev_title.getText().toString();
			if (TextUtils.isEmpty(title)) {
				Toast.makeText(this, "标题不能为空", Toast.LENGTH_SHORT).show();
				tv_post.setClickable(true);
				return;
			}
			String reward = cb_reward.getText().toString();
			// The balance is checked again at submit time, since it may have changed after the
			// reward was chosen.
			if (checkGold()) { // 金币不足
				tv_post.setClickable(true);
				return;
			}
			// Decided only when no subtype came from the intent. "悬赏" gives "v0002" with reward
			// "0"; a chosen label like 50 followed by two unit characters gives "v0010" with
			// reward "50".
			if (TextUtils.isEmpty(subtype)) {
				if ("悬赏".equals(reward)) {
					subtype = "v0002";
					reward = "0";
				} else {
					subtype = "v0010";
					reward = reward.substring(0, reward.length() - 2);
				}
			}
			params.addBodyParameter("ftype", "q");
			params.addBodyParameter("subtype", subtype);
			params.addBodyParameter("reward", reward);
			params.addBodyParameter("reward_type", "2");
			params.addBodyParameter("title", title);
			params.addBodyParameter("content", content);
			params.addBodyParameter("uid", MainActivity.userId);
			params.addBodyParameter("token", MainActivity.token);
		} else {
			if (TextUtils.isEmpty(content)) {
				Toast.makeText(this, "回复内容不能为空", Toast.LENGTH_SHORT).show();
				tv_post.setClickable(true);
				return;
			}
			params.addBodyParameter("ftype", "r");
			params.addBodyParameter("questionid", questionid);
			params.addBodyParameter("content", content);
			params.addBodyParameter("uid", MainActivity.userId);
			params.addBodyParameter("token", MainActivity.token);
		}
		if (httpUtils == null) {
			httpUtils = new HttpUtils();
		}
		httpUtils.send(HttpRequest.HttpMethod.POST,
				GlobalConstants.JIANGHU_POSTMSG_URL, params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							JSONObject jsonObject = new JSONObject(
									responseInfo.result);
							String flag = jsonObject.getString("flag");
							String info = jsonObject.getString("info");
							if ("1".equals(flag)) {
								Toast.makeText(PostMsgActivity.this, "提交成功",
										Toast.LENGTH_SHORT).show();
								// After a successful post the result is set, MainActivity is
								// looked up by name to close its content fragment's window, and
								// this screen finishes.
								setResult(1);
								MainActivity activity = (MainActivity) ActivityTaskManager
										.getInstance().getActivity(
												"MainActivity");
								ContentFragment contentFragment = activity
										.getContentFragment();
								contentFragment.closeWindow();
								finish();
							} else {
								onFailure(null, info);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							onFailure(null, e.getMessage());
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// Any failure, including a refused or unreadable reply, makes the post
						// button clickable again.
						tv_post.setClickable(true);
						Toast.makeText(PostMsgActivity.this, "提交失败",
								Toast.LENGTH_SHORT).show();
					}
				});
	}

	private String questionid;

	/**
	 * 生成Json字符串
	 */
	public String createJson(Map<Integer, String> mapUrl,
			ArrayList<EditText> listEdit) {
		// Only finished uploads are kept, in ascending addViewid order.
		ArrayList<String> listUrl = new ArrayList<String>();
		for (Entry<Integer, String> entry : mapUrl.entrySet()) {
			if (!TextUtils.isEmpty(entry.getValue())) {
				listUrl.add(entry.getValue());
			}
		}
		String str = null;
		// Returns null when the main text is empty and there are neither URLs nor caption fields.
		if (!TextUtils.isEmpty(et_content.getText().toString())
				|| listUrl.size() != 0 || listEdit.size() != 0) {
			try {
				JSONObject json = new JSONObject();
				JSONArray jsonArray = new JSONArray();

				JSONObject jsonObject1 = new JSONObject();
				// The main text always comes first, as a "text" entry. Example result: media holds
				// the main text, then one picture with ctype "img", its describe caption and its
				// url.
				jsonObject1.put("ctype", "text");
				jsonObject1.put("describe", et_content.getText().toString());
				jsonArray.put(jsonObject1);

				for (int i = 0; i < listEdit.size(); i++) {
					JSONObject jsonObject = new JSONObject();
					// Entries deleted from the layout leave mapUrl and listEdit together, so the
					// two stay in step; were listUrl shorter than listEdit here, get(i) would throw
					// and the catch below would turn that into an empty content string.
					String url = listUrl.get(i);
					String text = listEdit.get(i).getText().toString();
					jsonObject.put("describe", text);
					// The type comes from the URL's ending; an unknown or empty URL is sent as
					// "text".
					if (!TextUtils.isEmpty(url) && url.endsWith("jpg")) {
						jsonObject.put("ctype", "img");
					} else if (!TextUtils.isEmpty(url) && url.endsWith("mp3")) {
						jsonObject.put("ctype", "audio");
					} else if (!TextUtils.isEmpty(url) && url.endsWith("mp4")) {
						jsonObject.put("ctype", "video");
					} else {
						jsonObject.put("ctype", "text");
					}
					jsonObject.put("url", url);
					jsonArray.put(jsonObject);
				}
				json.put("media", jsonArray);
				str = json.toString();
			} catch (Exception e) {
				e.printStackTrace();
				str = "";
			}
		}
		return str;
	}

	/**
	 * 获取用户的金币
	 */
	private void getUsersGoldNums() {
		if (httpUtils == null) {
			httpUtils = new HttpUtils();
		}
		RequestParams goldsParams = new RequestParams();
		goldsParams.addBodyParameter("uid", MainActivity.userId);
		goldsParams.addBodyParameter("token", MainActivity.token);
		httpUtils.send(HttpMethod.POST, GlobalConstants.USERGOLD_URL,
				goldsParams, new RequestCallBack<String>() {
					// A failed request leaves goldNum and the balance label unchanged.
					@Override
					public void onFailure(HttpException arg0, String arg1) {
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							JSONObject jsonObject = new JSONObject(responseInfo.result);
							JSONObject jsonObject2 = jsonObject
									.getJSONObject("info");
							// num is parsed as a decimal and truncated, so "12.5" becomes 12.
							goldNum = (int) Double.parseDouble(jsonObject2
									.getString("num"));
							SpannableString ss = new SpannableString(
									String.format("账户余额：%s金币",
											jsonObject2.getString("num")));
							// Colors the first five characters, the "账户余额：" label, leaving the
							// number in the view's default color.
							ss.setSpan(new ForegroundColorSpan(
									Color.parseColor("#333333")), 0, 5,
									SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
							tv_balance.setText(ss);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	/**
	 * 检测设备是否有实体返回键和home键，没有则认为有虚拟按键
	 */
	@SuppressWarnings("deprecation")
	private void checkSystemUi() {
		// A device is taken to have on-screen keys unless it reports both a back key and a home
		// key.
		boolean hasBackKey = KeyCharacterMap
				.deviceHasKey(KeyEvent.KEYCODE_BACK);
		boolean hasHomeKey = KeyCharacterMap
				.deviceHasKey(KeyEvent.KEYCODE_HOME);
		if (hasBackKey && hasHomeKey) {
			hasSystemUi = false;
		} else {
			hasSystemUi = true;
		}
	}
}
