/*
 * Plays one lesson video in a VideoView, either from a URI passed in the launching intent or from
 * a remote address built from the lesson's mediaId, and wraps it in a tap-to-toggle control panel.
 * onCreate picks the source, then initData, setPlayData, setListener and systemUiListener run in
 * that order, so the views and the gesture detector exist before playback or callbacks start. One
 * Handler drives two loops on the main thread: a progress refresh every second once the video is
 * prepared, and an auto-hide of the controls six seconds after the last interaction. Flags such as
 * isPlaying, isShowControl, isBuffering and isFullScreen are shared between click handlers, media
 * callbacks and the Handler, and keep the buttons and panels in step with the player.
 */
package com.valritia.wuliuke.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.valritia.wuliuke.MainActivity;
import com.valritia.wuliuke.R;
import com.valritia.wuliuke.base.BaseActivity;
import com.valritia.wuliuke.domain.CurriculumData;
import com.valritia.wuliuke.load.DownloadService;
import com.valritia.wuliuke.tools.WifiUtils;
import com.valritia.wuliuke.ui.VideoView;
import com.valritia.wuliuke.utils.ActivityTaskManager;
import com.valritia.wuliuke.utils.PrefUtils;
import com.valritia.wuliuke.utils.Utils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

public class PlayActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Message codes for the Handler: PROGRESS refreshes time and seek bar, DELAYED_HIDE_MESSAGE
     * hides the control panel, FINISH stops playback and closes the screen.
     */
    protected static final int PROGRESS = 0;
    protected static final int DELAYED_HIDE_MESSAGE = 1;
    private static final int FINISH = 2;

    @ViewInject(R.id.vv_videoview)
    private VideoView videoview;
    @ViewInject(R.id.iv_back)
    private ImageView iv_back;
    @ViewInject(R.id.fl_control)
    private FrameLayout fl_control;
    @ViewInject(R.id.btn_play_pause)
    private Button btn_play_pause;
    @ViewInject(R.id.tv_name)
    private TextView tv_name;
    @ViewInject(R.id.tv_goproblem)
    private TextView tv_goproblem;
    @ViewInject(R.id.iv_explain)
    private ImageView iv_explain;
    @ViewInject(R.id.btn_full)
    private Button btn_full;
    @ViewInject(R.id.tv_time)
    private TextView tv_time;
    @ViewInject(R.id.tv_alltime)
    private TextView tv_alltime;
    @ViewInject(R.id.seekBar_video)
    private SeekBar seekBar_video;
    @ViewInject(R.id.btn_download)
    private Button btn_download;
    @ViewInject(R.id.iv_praise)
    private ImageView iv_praise;
    @ViewInject(R.id.progressBar)
    private ProgressBar progressBar;

    /**
     * Mirrors whether fl_control is visible; a single tap reads it to decide between showing and
     * hiding.
     */
    private boolean isShowControl = false;
    /**
     * Read only by the progress loop: while true the seek bar's secondary progress shows the
     * buffered share, otherwise it is cleared to zero.
     */
    private boolean isNewUrl = true;
    /**
     * Set in onDestroy; once true the progress loop stops rescheduling itself.
     */
    private boolean isStoped = false;
    private boolean isPlaying = false;
    private boolean isBuffering = false;
    /**
     * Starts true, so the first tap on btn_full or the first toggle leaves full screen; back-key
     * handling relies on this value.
     */
    private boolean isFullScreen = true;
    private boolean isPraise = false;
    private Utils utils;
    private int currentPosition;
    private CurriculumData.Lessons lessons;
    private String videoUri;
    private GestureDetector detector;
    private AlertDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers this screen under the key "PlayActivity" so it can be looked up elsewhere by
        // that name.
        ActivityTaskManager.getInstance().putActivity("PlayActivity", this);

        setContentView(R.layout.activity_play);
        ViewUtils.inject(this);

        Intent intent = getIntent();
        // The lesson extra feeds the title, the remote address, the praise request, the questions
        // screen and the download name.
        lessons = (CurriculumData.Lessons) intent.getSerializableExtra("lessons");
        isPraise = intent.getBooleanExtra("isPraise", false);
        iv_praise.setSelected(isPraise);

        // A data URI means a direct video source, so the lesson-only actions (download, questions,
        // praise) are hidden and the title comes from the "videoName" extra.
        Uri uri = intent.getData();
        if (uri != null) {
            videoUri = uri.toString();

            btn_download.setVisibility(View.GONE);
            tv_goproblem.setVisibility(View.GONE);
            iv_praise.setVisibility(View.GONE);
            tv_name.setText(intent.getStringExtra("videoName"));
        } else {
            // Without a mediaId no address can be built, so the screen closes; the return skips
            // all setup below, leaving no listeners or player configured.
            if (TextUtils.isEmpty(lessons.mediaId)) {
                Toast.makeText(this, "视频地址出错...", Toast.LENGTH_SHORT).show();
                finish();
                return;
            }
            // The mediaId becomes the file name of an .mp4 on the server, e.g. mediaId "abc" gives
            // a path ending in "/mediaId/abc.mp4"; downLoad later takes that same last segment as
            // the file name.
            videoUri = String.format("http://dev01.edu-host.example/edu/uploads/uploadFile/Lesson/mediaId/%s.mp4",
                    lessons.mediaId);

            tv_name.setText(lessons.title);
        }

        initData();
        setPlayData();
        setListener();
        systemUiListener();
    }

    private void initData() {

        // The explain overlay appears only when a token is set and the "explain_play" preference
        // is still false; tapping it sets that preference, so it is shown at most once per
        // install.
        if (!TextUtils.isEmpty(MainActivity.token)) {
            if (!PrefUtils.getBoolean(this, "explain_play", false)) {
                iv_explain.setVisibility(View.VISIBLE); //有token才展示，否则不展示
                iv_explain.setBackgroundResource(R.drawable.explain_play);
            }
        }
        iv_explain.setOnClickListener(this);

        utils = new Utils();
        // Keeps the display awake for as long as this window is showing.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        iv_back.setOnClickListener(this);
        tv_goproblem.setOnClickListener(this);
        iv_praise.setOnClickListener(this);
        btn_full.setOnClickListener(this);
        btn_download.setOnClickListener(this);

        // Single taps toggle the control panel; onTouchEvent feeds this detector every touch
        // event.
        detector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            /**
             * 监听单击事件
             */
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (isShowControl) {
                    // 隐藏控制面板
                    hideControl();
                    // 删除所有消息
                    removeHideMessage();
                } else {
                    // 显示控制面板
                    showControl();
                    // 发出6秒钟后自动隐藏的消息
                    sendHideMessage();
                }
                return super.onSingleTapConfirmed(e);
            }
        });
    }

    private void setPlayData() {
        // With a remote source on mobile data and the "sb_play" preference off, the user is asked
        // first; otherwise the URI is set at once and preparation begins.
        if (videoUri != null) {
            WifiUtils wifiUtils = new WifiUtils(this);
            if (!(wifiUtils.isWifiConnected() || PrefUtils.getBoolean(this, "sb_play",
                    false))) {
                showSelectDialog();
            } else {
                videoview.setVideoURI(Uri.parse(videoUri));
            }
        }
    }

    /**
     * Confirmation dialog for playing without WiFi. Cancel closes the whole screen, OK sets the
     * video URI. A touch outside dismisses the dialog without either, so the video stays unloaded
     * until the screen is reopened.
     */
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
                // The dialog field is assigned further down, before show(), so it is non-null by
                // the time any button can be tapped.
                dialog.dismiss();
                finish();
            }
        });

        tv_ok_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                videoview.setVideoURI(Uri.parse(videoUri));
                dialog.dismiss();
            }
        });

        dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);

        dialog.setView(view, 0, 0, 0, 0);

        dialog.show();
    }

    // 设置监听
    private void setListener() {
        // 监听seekbar改变
        seekBar_video.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Restarts the six-second auto-hide once dragging ends; onStartTrackingTouch
                // cancels it so the panel stays up while the thumb is held.
                sendHideMessage();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                removeHideMessage();
            }

            // seekBar进度改变是调用
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                // fromUser 用户操作
                if (fromUser) {
                    // Only user drags seek; the Handler's own setProgress calls arrive with
                    // fromUser false, which prevents the per-second update from seeking the player
                    // to where it already is.
                    videoview.seekTo(progress);
                }
            }
        });

        // 监听视频是否已经准备完成开始播放
        videoview.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            // Runs once the source is ready: starts playback, enables the play/pause button, which
            // has no listener until this point, and sets the seek bar range in milliseconds equal
            // to the duration so progress values map directly to seekTo positions.
            @Override
            public void onPrepared(MediaPlayer mp) {
                // 开始播放
                videoview.start();

                btn_play_pause.setOnClickListener(PlayActivity.this);

                if (progressBar.isShown()) {
                    progressBar.setVisibility(View.GONE);
                }

                isPlaying = true;
                isStoped = false;

                int duration = videoview.getDuration();
                // 获得视频长度
                tv_alltime.setText("/" + utils.stringForTime(duration));
                // 设置seekBar总长度
                seekBar_video.setMax(duration);

                // 隐藏控制面板
                hideControl();
                // 发消息显示播放进度
                handler.sendEmptyMessage(PROGRESS);
            }
        });

        // 设置播放完成监听
        videoview.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            // On completion the position is rewound to zero and isPlaying cleared, so the next
            // play/pause tap restarts from the beginning through playAndPause.
            @Override
            public void onCompletion(MediaPlayer mp) {
                // 重新播放
                videoview.seekTo(0);
                // 同步更改播放状态
                isPlaying = false;
                btn_play_pause.setBackgroundResource(R.drawable.play);
            }
        });

        // 设置播放失败监听
        videoview.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            // Returning true marks the error as handled, so MediaPlayer does not go on to call the
            // completion listener.
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Toast.makeText(getApplicationContext(), "视频播放出错了..", Toast.LENGTH_LONG)
                        .show();
                return true;
            }
        });

        // 设置视频网络状态监听
        videoview.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                // Buffering start and end show and hide the spinner and keep isBuffering in step;
                // other info codes are also reported as handled by returning true.
                switch (what) {
                    case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                        // 显示加载进度条
                        if (!progressBar.isShown()) {
                            progressBar.setVisibility(View.VISIBLE);
                        }
                        isBuffering = true;
                        break;
                    case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                        // 隐藏加载进度条
                        if (progressBar.isShown()) {
                            progressBar.setVisibility(View.GONE);
                        }
                        isBuffering = false;
                        break;
                }
                return true;
            }
        });

        videoview.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {

            @Override
            public void onSeekComplete(MediaPlayer mp) {
                // A seek can finish while isBuffering is still true; the spinner is hidden then
                // anyway, even though BUFFERING_END has not arrived.
                if (isBuffering) {
                    if (progressBar.isShown()) {
                        progressBar.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Saves the playback position in milliseconds so onRestart can resume from it after the
        // screen returns from the background.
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
        // Only onRestart restores the position, so a fresh launch always starts at zero; the
        // default of 0 also covers a missing saved value.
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
            case R.id.btn_full:
                toFullShow();
                break;
            case R.id.iv_explain:
                PrefUtils.putBoolean(this, "explain_play", true);
                iv_explain.setVisibility(View.GONE);
                break;
            case R.id.iv_praise://课点赞
                MobclickAgent.onEvent(this, "XX_KeShiPraise");
                // Sends the toggle request for this lesson's mediaId; the icon changes only after
                // the server confirms, in responsePraiseData.
                responsePraiseData(lessons.mediaId);

                break;
            case R.id.tv_goproblem://跳到问题
                MobclickAgent.onEvent(this, "XX_GoTo_Dati");
                Intent intent = new Intent(this, QuestionsActivity.class);
                intent.putExtra("lessonId", lessons.id);
                startActivity(intent);

                break;
            case R.id.btn_download:
                MobclickAgent.onEvent(this, "XX_Video_Download");
                // The button is made unclickable before the download starts and stays that way for
                // the rest of this screen's life, so one screen starts the download once.
                btn_download.setClickable(false);
                downLoad();
                break;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returns true after feeding the gesture detector, so this screen consumes every touch
        // that reaches it. ACTION_DOWN cancels a pending hide and ACTION_UP schedules a new one,
        // so the panel stays up while a finger is down.
        super.onTouchEvent(event);
        // 自定义监听处理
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

    /**
     * Flips isFullScreen and sets or clears FLAG_FULLSCREEN and FLAG_LAYOUT_NO_LIMITS to match,
     * then swaps between portrait and landscape. The orientation swap and the button icon change
     * only when the requested orientation is exactly portrait or landscape; any other value leaves
     * orientation and icon as they are.
     */
    private void toFullShow() {
        isFullScreen = !isFullScreen;

        if (isFullScreen) {
            WindowManager.LayoutParams attrs = getWindow().getAttributes();
            attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getWindow().setAttributes(attrs);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        } else {
            WindowManager.LayoutParams attrs = getWindow().getAttributes();
            attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().setAttributes(attrs);
            getWindow().clearFlags(
                    WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }

        if (this.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            btn_full.setBackgroundResource(R.drawable.btn_unfull);
        } else if (this.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            btn_full.setBackgroundResource(R.drawable.btn_full);
        }
    }

    private void downLoad() {
        Intent intent = new Intent(this, DownloadService.class);

        String url = videoUri;
        if (url != null) {
            // The file name is everything after the last '/', e.g. ".../mediaId/abc.mp4" gives
            // "abc.mp4"; the service receives this name and the lesson title, not the full URL.
            String fileName = url.substring(url.lastIndexOf('/') + 1);
            intent.putExtra("fileName", fileName);
            intent.putExtra("VideoName", lessons.title);
            intent.putExtra("flag", "startDownload");
            startService(intent);
        }
    }

    private void showControl() {
        fl_control.setVisibility(View.VISIBLE);
        isShowControl = true;
    }

    private void hideControl() {
        // Hiding the controls also hides the navigation bar, so the video gets the whole screen.
        hideNavigation();

        fl_control.setVisibility(View.GONE);
        isShowControl = false;
    }

    private void removeHideMessage() {
        handler.removeMessages(DELAYED_HIDE_MESSAGE);
    }

    private void sendHideMessage() {
        // Schedules a hide in 6000 ms. Callers pair it with removeHideMessage, because repeated
        // sends would queue several hides.
        handler.sendEmptyMessageDelayed(DELAYED_HIDE_MESSAGE, 6 * 1000);
    }

    /**
     * isPlaying is the only state read here, so it must match the player; onPrepared and
     * onCompletion keep it in step.
     */
    private void playAndPause() {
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

        WindowManager wm = (WindowManager) this
                .getSystemService(Context.WINDOW_SERVICE);
        int screenWidth = wm.getDefaultDisplay().getWidth();
        int screenHeight = wm.getDefaultDisplay().getHeight();

        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            int dip2px = Utils.dip2px(210, this);
            videoview.setVideoSize(screenWidth, dip2px);

            tv_name.setWidth(Utils.dip2px(200, this));
        } else {
            videoview.setVideoSize(screenWidth, screenHeight);

            tv_name.setWidth(screenWidth - 200);
        }
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case PROGRESS:
                    // Copies the current position in milliseconds to the time label and the seek
                    // bar, which share units because setMax took the duration.
                    currentPosition = videoview.getCurrentPosition();
                    tv_time.setText(utils.stringForTime(currentPosition));
                    seekBar_video.setProgress(currentPosition);

                    //设置二级缓存
                    if (isNewUrl) {
                        int percentage = videoview.getBufferPercentage();
                        int totalTime = seekBar_video.getMax();
                        // Converts the buffer percentage into seek bar units, e.g. a 120000 ms
                        // video buffered to 25% gives 120000 * 25 / 100 = 30000. Multiplying
                        // before dividing keeps the integer result precise.
                        int secondaryProgress = totalTime * percentage / 100;
                        seekBar_video.setSecondaryProgress(secondaryProgress);
                    } else {
                        seekBar_video.setSecondaryProgress(0);
                    }
                    // 每间隔1秒发一次消息
                    if (!isStoped) {
                        // Reschedules itself every second, so the loop runs until onDestroy sets
                        // isStoped.
                        handler.sendEmptyMessageDelayed(PROGRESS, 1000);
                    }
                    break;
                case DELAYED_HIDE_MESSAGE:
                    hideControl();
                    break;
                case FINISH:
                    // Stops playback before closing the screen.
                    videoview.stopPlayback();
                    finish();
                    break;
            }
        }
    };

    // 隐藏虚拟按键
    private void hideNavigation() {
        // The navigation bar is hidden only when no system UI flags are set at all; any other
        // combination is left unchanged.
        int currentVisibility = getWindow().getDecorView().getSystemUiVisibility();
        if (currentVisibility == View.SYSTEM_UI_FLAG_VISIBLE) {
            View decorView = getWindow().getDecorView();
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }
    }

    // 监听系统是否隐藏
    private void systemUiListener() {
        // When the system shows the bars again (visibility back to zero), the controls are shown
        // with a fresh six-second hide. Any other visibility hides them and cancels pending hides,
        // which keeps the panel and the system bars in step.
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(
                new View.OnSystemUiVisibilityChangeListener() {

                    @Override
                    public void onSystemUiVisibilityChange(int visibility) {
                        View decorView = getWindow().getDecorView();
                        int currentVisibility = decorView.getSystemUiVisibility();

                        if (currentVisibility == View.SYSTEM_UI_FLAG_VISIBLE) {
                            showControl();
                            sendHideMessage();
                        } else {
                            hideControl();
                            removeHideMessage();
                        }
                    }
                });
    }

    private void responsePraiseData(String id) {
        HttpUtils httpUtils = new HttpUtils();
        // Sets a short cache expiry for this HttpUtils instance, so a repeated praise request is
        // not served from an old cached response.
        httpUtils.configCurrentHttpCacheExpiry(10);
        // The request carries the lesson's mediaId, the user id and the token from MainActivity in
        // the path; the server replies with JSON holding a "flag" field.
        httpUtils.send(HttpRequest.HttpMethod.GET, "https://dev01.edu-host.example/edu/index.php?r=api/auth/index/type/lessonpraise/id/" + id + "/uid/" + MainActivity.userId + "/token/" + MainActivity.token, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    JSONObject jo = new JSONObject(responseInfo.result);
                    String flag = jo.getString("flag");
                    // Only a flag of "1" toggles the local praise state and the icon; any other
                    // value, a JSON error or a network failure leaves the icon as it was.
                    if ("1".equals(flag)) {
                        isPraise = !isPraise;
                        iv_praise.setSelected(isPraise);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {

            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ends the progress loop at its next tick; messages already queued may still run once.
        isStoped = true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isUpPage;//点击返回键退出全屏
        // While not in full screen, back calls toFullShow and the default back handling in super
        // is skipped, so the press restores full screen and landscape instead of closing the page.
        if ((keyCode == KeyEvent.KEYCODE_BACK && !isFullScreen)) {
            toFullShow();
            isUpPage = false;
        } else {
            isUpPage = super.onKeyDown(keyCode, event);
        }
        return isUpPage;
    }

    @Override
    public void onBackPressed() {
        // Runs the default back behaviour, which finishes the screen, then shows a toast.
        super.onBackPressed();
        Toast.makeText(this, "点击返回", Toast.LENGTH_LONG).show();
    }
}
