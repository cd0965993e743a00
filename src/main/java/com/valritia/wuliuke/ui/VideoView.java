/*
 * Plays one video URI through a MediaPlayer that this view creates, owns and releases, drawing on
 * the SurfaceView's surface. setVideoURI and surfaceCreated both go through openVideo, which
 * discards any old player and starts an asynchronous prepare. Until onPrepared sets mPrepared,
 * start, pause and seekTo only record the request in mStartWhenPrepared and mSeekWhenPrepared.
 * When the surface goes away, the position is saved and the player released; the next
 * surfaceCreated reopens the same URI and seeks back. Player callbacks are handled here first and
 * then forwarded to the listeners set from outside.
 */
package com.valritia.wuliuke.ui;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import java.io.IOException;

/**
 * 播放视频的SurfaceView，内部用 MediaPlayer。
 * setVideoURI 后立即开始准备；Surface创建后再把画面交给 MediaPlayer，Surface销毁时释放播放器，
 * 重新创建时再打开同一个视频（之前 seekTo 的位置在准备好后生效）。
 * 视频按原比例显示在控件给定的大小内。
 */
public class VideoView extends SurfaceView implements SurfaceHolder.Callback,
		MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
		MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener,
		MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnBufferingUpdateListener,
		MediaPlayer.OnVideoSizeChangedListener {

	private Uri mUri;
	private MediaPlayer mMediaPlayer;
	private SurfaceHolder mSurfaceHolder;
	/**
	 * True only between onPrepared and the next release; every call into the player that needs a
	 * prepared state checks this flag first.
	 */
	private boolean mPrepared;
	/** 准备好后是否开始播放（start/pause 的最后一次调用） */
	private boolean mStartWhenPrepared;
	/** 准备好之前 seekTo 的位置 */
	private int mSeekWhenPrepared;
	private int mBufferPercentage;
	private int mVideoWidth;
	private int mVideoHeight;

	private MediaPlayer.OnPreparedListener mOnPreparedListener;
	private MediaPlayer.OnCompletionListener mOnCompletionListener;
	private MediaPlayer.OnErrorListener mOnErrorListener;
	private MediaPlayer.OnInfoListener mOnInfoListener;
	private MediaPlayer.OnSeekCompleteListener mOnSeekCompleteListener;

	public VideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		getHolder().addCallback(this);
	}

	public void setVideoURI(Uri uri) {
		mUri = uri;
		mSeekWhenPrepared = 0;
		// Works whether or not the surface exists yet; without a holder, the display is attached
		// later in surfaceCreated.
		openVideo();
		requestLayout();
		invalidate();
	}

	private void openVideo() {
		// There is nothing to play before setVideoURI, so a surface created early does not build a
		// player.
		if (mUri == null) {
			return;
		}
		// Releasing the previous player first keeps at most one MediaPlayer alive and resets
		// mPrepared to false.
		release();
		mMediaPlayer = new MediaPlayer();
		mMediaPlayer.setOnPreparedListener(this);
		mMediaPlayer.setOnCompletionListener(this);
		mMediaPlayer.setOnErrorListener(this);
		mMediaPlayer.setOnInfoListener(this);
		mMediaPlayer.setOnSeekCompleteListener(this);
		mMediaPlayer.setOnBufferingUpdateListener(this);
		mMediaPlayer.setOnVideoSizeChangedListener(this);
		mBufferPercentage = 0;
		try {
			mMediaPlayer.setDataSource(getContext(), mUri);
			if (mSurfaceHolder != null) {
				mMediaPlayer.setDisplay(mSurfaceHolder);
			}
			mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			// Returns at once; onPrepared runs when the player is ready, or onError runs if
			// preparing fails.
			mMediaPlayer.prepareAsync();
		} catch (IOException | IllegalArgumentException e) {
			// Setup failures take the same path as player errors, so the outside error listener
			// sees them and any pending start is cancelled.
			onError(mMediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		}
	}

	private void release() {
		if (mMediaPlayer != null) {
			mMediaPlayer.reset();
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
		mPrepared = false;
	}

	public void start() {
		mStartWhenPrepared = true;
		if (mPrepared) {
			// If already prepared, playback starts now; otherwise onPrepared starts it because of
			// the flag set above.
			mMediaPlayer.start();
		}
	}

	public void pause() {
		mStartWhenPrepared = false;
		if (mPrepared && mMediaPlayer.isPlaying()) {
			mMediaPlayer.pause();
		}
	}

	public void seekTo(int msec) {
		if (mPrepared) {
			mMediaPlayer.seekTo(msec);
		} else {
			// Kept until onPrepared; a second call before then overwrites the first.
			mSeekWhenPrepared = msec;
		}
	}

	/**
	 * @return 视频总时长（毫秒），还没准备好时为 -1
	 */
	public int getDuration() {
		return mPrepared ? mMediaPlayer.getDuration() : -1;
	}

	public int getCurrentPosition() {
		// Before preparation this reports the pending seek, so a progress display does not jump to
		// zero while the video reopens.
		return mPrepared ? mMediaPlayer.getCurrentPosition() : mSeekWhenPrepared;
	}

	/**
	 * @return 网络视频已缓冲的百分比 0~100
	 */
	public int getBufferPercentage() {
		return mMediaPlayer != null ? mBufferPercentage : 0;
	}

	public void stopPlayback() {
		if (mMediaPlayer != null) {
			// mStartWhenPrepared is cleared so that a reopen from surfaceCreated prepares the
			// video without starting it.
			mMediaPlayer.stop();
		}
		release();
		mStartWhenPrepared = false;
	}

	/**
	 * 设置控件的大小（竖屏时的高度、横屏全屏）
	 */
	public void setVideoSize(int width, int height) {
		// Needs existing layout params, so the view must already have been added to a parent.
		ViewGroup.LayoutParams params = getLayoutParams();
		params.width = width;
		params.height = height;
		setLayoutParams(params);
	}

	public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
		mOnPreparedListener = listener;
	}

	public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
		mOnCompletionListener = listener;
	}

	public void setOnErrorListener(MediaPlayer.OnErrorListener listener) {
		mOnErrorListener = listener;
	}

	public void setOnInfoListener(MediaPlayer.OnInfoListener listener) {
		mOnInfoListener = listener;
	}

	public void setOnSeekCompleteListener(MediaPlayer.OnSeekCompleteListener listener) {
		mOnSeekCompleteListener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = getDefaultSize(mVideoWidth, widthMeasureSpec);
		int height = getDefaultSize(mVideoHeight, heightMeasureSpec);
		if (mVideoWidth > 0 && mVideoHeight > 0) {
			// 保持视频比例
			if (mVideoWidth * height > width * mVideoHeight) {
				// Example: a 1280x720 video in a 1080x1080 box gives 1280*1080 > 1080*720, so the
				// height becomes 1080*720/1280 = 607 and the width stays 1080.
				height = width * mVideoHeight / mVideoWidth;
			} else if (mVideoWidth * height < width * mVideoHeight) {
				width = height * mVideoWidth / mVideoHeight;
			}
		}
		setMeasuredDimension(width, height);
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		mPrepared = true;
		mVideoWidth = mp.getVideoWidth();
		mVideoHeight = mp.getVideoHeight();
		requestLayout();
		// The saved position is applied before the outside listener runs and before starting, so
		// playback resumes there instead of at zero; 0 means no seek is pending.
		if (mSeekWhenPrepared != 0) {
			mp.seekTo(mSeekWhenPrepared);
			mSeekWhenPrepared = 0;
		}
		if (mOnPreparedListener != null) {
			mOnPreparedListener.onPrepared(mp);
		}
		// isPlaying prevents a second start if the outside listener has already started playback.
		if (mStartWhenPrepared && !mp.isPlaying()) {
			mp.start();
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// Reaching the end clears the start request, so a reopen after the surface is lost stays
		// paused.
		mStartWhenPrepared = false;
		if (mOnCompletionListener != null) {
			mOnCompletionListener.onCompletion(mp);
		}
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		mStartWhenPrepared = false;
		if (mOnErrorListener != null) {
			return mOnErrorListener.onError(mp, what, extra);
		}
		// Returning true marks the error as handled, so MediaPlayer does not also call
		// onCompletion.
		return true;
	}

	@Override
	public boolean onInfo(MediaPlayer mp, int what, int extra) {
		if (mOnInfoListener != null) {
			return mOnInfoListener.onInfo(mp, what, extra);
		}
		return false;
	}

	@Override
	public void onSeekComplete(MediaPlayer mp) {
		if (mOnSeekCompleteListener != null) {
			mOnSeekCompleteListener.onSeekComplete(mp);
		}
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		mBufferPercentage = percent;
	}

	@Override
	public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
		mVideoWidth = width;
		mVideoHeight = height;
		// Re-runs onMeasure so the aspect ratio follows the new frame size.
		requestLayout();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		mSurfaceHolder = holder;
		if (mMediaPlayer != null) {
			mMediaPlayer.setDisplay(holder);
		} else {
			openVideo();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		// 画面大小由 onMeasure 决定，MediaPlayer 自动适应Surface
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Cleared first so that a player opened while no surface exists is not given a dead
		// holder.
		mSurfaceHolder = null;
		// 记住位置，Surface重新创建后从这里继续
		if (mPrepared) {
			// Saving the position lets the reopen in surfaceCreated continue from here; if the
			// player was not yet prepared, any pending seek stays as it was.
			mSeekWhenPrepared = mMediaPlayer.getCurrentPosition();
		}
		release();
	}
}
