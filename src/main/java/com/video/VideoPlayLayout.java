/*
 * Embeds a MediaPlayer in a SurfaceView with a cover image, spinner, pause overlay and seek bar,
 * and drives loading, pausing, resuming and seeking of one network stream. setVideoPath stores the
 * path, mode and display; once surfaceCreated has set isSurfaceCreated, it calls initPlayer, which
 * releases any old player and starts an asynchronous prepare through startPlay. onPrepared sets
 * isReady, sizes the surface with setPlayerLayout, seeks to the saved position, starts a
 * one-second timer that copies progress into the seek bar, and plays if the surface still exists.
 * The Handler carries spinner, error and start requests onto its thread, and onError replaces a
 * failed player once before reporting failure.
 */
package com.video;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.util.Utils;

import jallalix.lib.R;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class VideoPlayLayout extends RelativeLayout implements
		MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
		MediaPlayer.OnInfoListener, MediaPlayer.OnPreparedListener,
		MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnVideoSizeChangedListener,
		SurfaceHolder.Callback, SeekBar.OnSeekBarChangeListener {

	private Context context;
	private View pauseLayout;
	private ImageView coverImage;
	private ProgressBar progressBar;
	private SeekBar seekBar;
	private MediaPlayer player;
	private View controlBar;
	private View playArea;
	private ImageView playBtn, fullScreenBtn, pauseBtn;
	private TextView timeTv, totalTv;
	private SurfaceView surfaceView;
	private SurfaceHolder holder;
	/** 播放的位置 */
	public int position = 0;
	/**
	 * Starts empty so onStartPlay will not create a player before a path has been set.
	 */
	public String videoPath="";
	private Timer playerTimerTask;
	/** 计算视频播放总时长的格式 */
	private SimpleDateFormat simpleDateFormat;
	private int vWidth, vHeight;
	private int[] location;
	public boolean isRotation;
	public boolean isRotation2;
	private FullScreenCallBack fullScreenCallBack;
	/** 判断Surface是否已经创建 */
	private boolean isSurfaceCreated = false;
	/** 视频正在缓冲的进度 */
	private int lastSize;
	/** 播放区域限制的宽和高 */
	private float limitWidth, limitHeight;
	/** 判断视频是否缓冲数据成功,因为缓存成功才能调用play()播放，否则无效 */
	public boolean isReady;
	/**
	 * 0 fits the width, 1 also fits the screen height, and 2 leaves the height ratio at 0 in
	 * setPlayerLayout, so only the width limits the size.
	 */
	int mode = 0;
	private String videoUrl = "";
	private Display currDisplay;
	/**
	 * Last layout given to playArea by setPlayerLayout and returned by getParams; null until a
	 * layout succeeds.
	 */
	private RelativeLayout.LayoutParams playAreaParams;
	private boolean isALive = false;
	/** 本次加载出错后是否已重试过 */
	private boolean isRetried = false;
	private StartPlayListener startPlayListener;

	/**
	 * 处理开始播放、显示加载状态及重新初始化播放器的消息
	 */
	private Handler handler = new Handler() {
		@Override
		@SuppressLint("HandlerLeak")
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// 110 forwards to startPlayListener, 11 shows the spinner, and 12 hides it and shows
			// the load failure.
			if (msg.what == 110) {
				startPlayListener.start();
			}
			if (msg.what == 11) {
				progressBar.setVisibility(View.VISIBLE);
				pauseBtn.setVisibility(View.GONE);
			}
			if (msg.what == 12) {
				progressBar.setVisibility(View.GONE);
				pauseBtn.setVisibility(View.VISIBLE);
				Toast.makeText(context, "视频加载失败！", Toast.LENGTH_SHORT).show();
			}

			// Every other code, including 11, 12 and 110, also goes through this check: a code at
			// least 20 above lastSize becomes the new lastSize and rebuilds the player if none is
			// ready. With lastSize 0, a 110 message passes (110 − 0 ≥ 20), while 11 and the
			// timer's -5 do not.
			if (msg.what != -4 && (msg.what - lastSize >= 20)) {
				lastSize = msg.what;
				if (player == null || !isReady) {
					initPlayer(videoPath);
				}
			}
		};
	};

	public VideoPlayLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.init(context);
	}

	public VideoPlayLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.init(context);

	}

	public VideoPlayLayout(Context context) {
		super(context);
		this.init(context);
	}

	/**
	 * 动态设置播放器显示区域大小
	 * 
	 * @param width
	 *            限制的宽度
	 * @param height
	 *            限制的高度
	 */
	public void setLimitPlayAreaSize(float width, float height) {
		// Only limitHeight is read, in mode 0 of setPlayerLayout when limitWidth is 0, and it
		// takes effect at the next layout pass.
		this.limitWidth = width;
		this.limitHeight = height;

	}

	/**
	 * 设置播放区域的背景色
	 * 
	 * @param color
	 */
	public void setbackgroundColor(int color) {
		playArea.setBackgroundColor(color);
	}

	private void init(Context context) {
		this.context = context;
		// Formats the millisecond duration shown in totalTv.
		simpleDateFormat = new SimpleDateFormat("mm:ss", Locale.CHINA);
		// Inflated with attachToRoot true so the children sit inside this layout; initView must
		// run before event, which reads seekBar and controlBar.
		View v = LayoutInflater.from(context).inflate(R.layout.video_play_layout, this, true);
		initView(v);
		event();
	}

	/**
	 * 初始化视频组件
	 * 
	 * @param v
	 */
	public void initView(View v) {
		progressBar = (ProgressBar) v.findViewById(R.id.video_surface_progress);
		coverImage = (ImageView) v.findViewById(R.id.video_surface_fistImage);
		pauseLayout = v.findViewById(R.id.video_surface_Pause_layout);
		pauseBtn = (ImageView) v.findViewById(R.id.video_surface_PauseBtn);
		progressBar.setVisibility(View.GONE);
		pauseBtn.setVisibility(View.VISIBLE);
		playBtn = (ImageView) v.findViewById(R.id.video_surface_playBtn);
		seekBar = (SeekBar) v.findViewById(R.id.video_surface_seekBarId);
		controlBar = v.findViewById(R.id.video_surface_controlBarId);
		playArea = v.findViewById(R.id.play_areaId);
		surfaceView = (SurfaceView) v.findViewById(R.id.video_surface);
		timeTv = (TextView) v.findViewById(R.id.video_surface_seekBar_timeId);
		totalTv = (TextView) v.findViewById(R.id.video_surface_seekBar_totalTimeId);
		fullScreenBtn = (ImageView) v.findViewById(R.id.video_surface_fullScreenBtn);
		// Stays hidden until setFullScreenCallBack supplies a handler.
		fullScreenBtn.setVisibility(View.GONE);
		fullScreenBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (fullScreenCallBack != null) {
					fullScreenCallBack.setFullScreen();
				}
			}
		});
		// Does nothing until a player exists; setBtnEnable also keeps this button disabled until
		// onPrepared.
		playBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (player != null && player.isPlaying()) {
					onPausePlay();
				} else if (player != null) {
					onStartPlay();
				}

			}
		});

		// The surface callbacks drive isSurfaceCreated; playback begins only after surfaceCreated.
		holder = surfaceView.getHolder();// 取得holder
		holder.addCallback(this); // holder加入回调接口
		// SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS:3.0以下必须设置，否则无法播放。3.0以上则不用设置。
		holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		// The seek bar, play and full-screen buttons stay disabled until onPrepared enables them.
		setBtnEnable(false);
		pauseLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// While the spinner is showing, taps are ignored so a second load cannot start. If
				// no prepared player exists yet, the tap is passed to startPlayListener, which must
				// be set or this throws.
				if (!Utils.isOnline(context)) {
					Toast.makeText(VideoPlayLayout.this.context, "网络未连接！",
							Toast.LENGTH_SHORT).show();
					return;
				}
				if (progressBar.getVisibility() != View.VISIBLE) {
					if (isReady && player != null && player.isPlaying()) {
						onPausePlay();
					} else if (isReady && player != null) {
						onStartPlay();
					} else {
						startPlayListener.start();
					}
				}
			}
		});
	}

	/**
	 * Releases the previous MediaPlayer and builds a new one. It prepares asynchronously, so it
	 * returns at once and onPrepared follows once the stream is buffered.
	 */
	private synchronized void initPlayer(String videoPath) {
		// Releasing first frees the previous load; isReady goes false, so taps and isPlaying
		// ignore the new player until onPrepared.
		if (player != null) {
			player.release();
		}
		isReady = false;
		player = new MediaPlayer();
		player.setLooping(true);// 循环播放
		// 监听回调方法
		player.setOnCompletionListener(this);
		player.setOnErrorListener(this);
		player.setOnInfoListener(this);
		player.setOnPreparedListener(this);
		player.setOnSeekCompleteListener(this);
		player.setOnVideoSizeChangedListener(this);
		player.setScreenOnWhilePlaying(true);
		try {
			// setDisplay needs the holder; after onDestroy clears it, a player is still built but
			// nothing is loaded.
			if (player != null && holder != null) {
				player.setDisplay(holder);
				startPlay(videoPath);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 控制播放界面播放按钮启用状态
	 * 
	 * @param b
	 */
	private void setBtnEnable(boolean b) {
		seekBar.setEnabled(b);
		playBtn.setEnabled(b);
		fullScreenBtn.setEnabled(b);
	}

	/**
	 * 设置封面图片
	 * 
	 * @param bmp
	 *            资源图片
	 */
	public void setCoverImage(Bitmap bmp) {
		coverImage.setVisibility(View.VISIBLE);
		coverImage.setImageBitmap(bmp);
	}

	public void setCoverBackground(int color) {
		coverImage.setBackgroundColor(color);
		coverImage.setVisibility(View.VISIBLE);
	}

	/**
	 * 设置视频播放路径
	 * 
	 * @param path
	 *            视频资源路径
	 * @param mode
	 *            显示模式<br />
	 *            0代表适应宽度;1代表适应高度
	 * */
	public void setVideoPath(String path, int mode, Display display) {
		if (!Utils.isOnline(context)) {
			Toast.makeText(VideoPlayLayout.this.context, "网络未连接！",
					Toast.LENGTH_SHORT).show();
			return;
		}
		Log.e("tag", "setVideoPath111");
		handler.sendEmptyMessage(11);
		Log.e("tag", "setVideoPath222");
		// Computed before videoPath is overwritten, so mode 1 can tell whether the path changed.
		boolean isNewPath = !videoPath.equals(path);
		// Each new load gets exactly one retry in onError.
		isRetried = false;
		this.currDisplay = display;
		this.videoPath = path;
		this.mode = mode;
		this.videoUrl = path;
		// Without a surface only the settings are stored; surfaceCreated replays this call while
		// no player exists.
		if (isSurfaceCreated) {
			if (mode == 0) {
				initPlayer(videoPath);
			} else if (mode == 1) {
				RelativeLayout.LayoutParams fillParams = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT,
						RelativeLayout.LayoutParams.MATCH_PARENT);
				playArea.setLayoutParams(fillParams);
				setPlayerLayout();
				// For the same path, mode 1 keeps and resumes the existing player; if there is
				// none, onStartPlay starts a fresh load.
				if (player != null && isNewPath) {
					initPlayer(videoPath);
				} else {
					onStartPlay();
				}
			} else if (mode == 2) {
				initPlayer(videoPath);
			}

		}
	}

	/**
	 * 设置界面全屏的监听器
	 * 
	 * @param fullScreen
	 */
	public void setFullScreenCallBack(FullScreenCallBack fullScreen) {
		this.fullScreenCallBack = fullScreen;
		fullScreenBtn.setVisibility(View.VISIBLE);
	}

	public int getCurrentPosition() {
		// Milliseconds into the video, or 0 when no player exists.
		return player != null ? player.getCurrentPosition() : 0;
	}

	public void setCurrentPosition(int position) {
		this.position = position;

	}

	public void event() {
		seekBar.setOnSeekBarChangeListener(this);
		location = new int[2];
		controlBar.getLocationInWindow(location);
	}

	/**
	 * 设置播放器控制条(进度条控件)显示与否
	 * 
	 * @param visible
	 *            传入View.GONE 或 View.VISIBLE
	 */
	public void setControlBarVisible(int visible) {
		if (controlBar != null) {
			controlBar.setVisibility(visible);
		}
	}

	/**
	 * 设置视频资源在线播放地址
	 * 
	 * @param videoUrl
	 */
	public void setVideoUrl(String videoUrl) {
		this.videoUrl = videoUrl;
	}

	private int ticks = 1;

	/**
	 * Guarded by isALive so only one counter thread runs at a time. It waits until ticks passes 6, in
	 * 500 ms steps, then posts -4. onStopTrackingTouch resets ticks to 1, so the next run waits about
	 * 3 s again.
	 */
	private void startTimer() {
		if (!isALive) {
			new Thread(new Runnable() {

				@Override
				public void run() {
					isALive = true;
					try {
						while (VideoPlayLayout.this.ticks <= 6) {
							VideoPlayLayout.this.ticks++;
							Thread.sleep(500);
						}
						handler.sendEmptyMessage(-4);
						isALive = false;
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}).start();

		}
	}

	/**
	 * Calls prepareAsync(), so onPrepared follows later on the main thread. If the path cannot be
	 * set, the spinner is hidden and the failure shown.
	 */
	private void startPlay(String videoPath) {
		if (player != null) {
			Log.e("tag", "~~~prepare");
			try {
				player.setDataSource(videoPath);
				player.prepareAsync();// 缓冲

			} catch (IllegalArgumentException e1) {
				e1.printStackTrace();
				handler.sendEmptyMessage(12);
			} catch (SecurityException e1) {
				e1.printStackTrace();
				handler.sendEmptyMessage(12);
			} catch (IllegalStateException e1) {
				e1.printStackTrace();
				handler.sendEmptyMessage(12);
			} catch (IOException e1) {
				e1.printStackTrace();
				isReady = false;
				handler.sendEmptyMessage(12);
			}
		}
	}

	/**
	 * Only a change of mode does anything; if the new layout cannot be computed, such as when
	 * there is no player or the video size is unknown, the player is rebuilt for the same path.
	 */
	public void resetLayout(int mode) {
		if (this.mode != mode) {
			this.mode = mode;
			if (!setPlayerLayout()) {
				initPlayer(videoPath);
			}
		}
	}

	public void onPause() {
		onPausePlay();
	}

	public void onPausePlay() {
		// Pauses only a ready, playing player, then shows the pause overlay and switches the play
		// icon.
		if (player != null && player.isPlaying()) {
			if (player != null && isReady) {
				player.pause();
				pauseBtn.setVisibility(View.VISIBLE);
				pauseBtn.setBackgroundResource(0);
				playBtn.setImageResource(R.drawable.video_play2_ico);
			}
		}
	}

	public void onStartPlay() {
		pauseBtn.setVisibility(View.GONE);
		// Starts only when the player is prepared, paused and the surface exists; otherwise, if
		// there is no player and a path was set, it begins a fresh load that plays once prepared
		// while the surface exists.
		if (player != null && !player.isPlaying() && isReady && isSurfaceCreated) {
			player.start();
			coverImage.setVisibility(View.GONE);
			playBtn.setImageResource(R.drawable.video_play1_ico);
		} else if (player == null && !isReady && !"".equals(videoPath)) {
			initPlayer(videoPath);
		}
	}

	public boolean isPlaying() {
		return player != null && isReady ? player.isPlaying() : false;
	}

	/** 获得播放视频缓冲数据的路径 */
	public String getVideoPath() {
		return videoPath;
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		isSurfaceCreated = true;
		// Replays a setVideoPath call made before the surface existed, with the stored mode and
		// display.
		if (videoUrl != null && !"".equals(videoUrl) && player == null) {
			setVideoPath(videoUrl, mode, currDisplay);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		if (player != null) {
			// Re-attaches the player to this view's holder after a size or format change.
			player.setDisplay(this.holder);
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Pausing keeps the player and its position; onStartPlay will not resume it until the
		// surface is back.
		if (player != null && player.isPlaying()) {
			player.pause();
		}
		isSurfaceCreated = false;
	}

	@Override
	public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
	}

	@Override
	public void onSeekComplete(MediaPlayer mp) {
	}

	@Override
	public void onPrepared(MediaPlayer player) {
		if (player != null) {
			isReady = true;
			coverImage.setVisibility(View.GONE);
			progressBar.setVisibility(View.GONE);
			// The seek bar range is the duration in milliseconds, so its progress maps directly to
			// player positions.
			seekBar.setMax(player.getDuration());
			seekBar.setProgress(0);
			setBtnEnable(true);
			startTimer();
			totalTv.setText(simpleDateFormat.format(player.getDuration()));
			setPlayerLayout();
			player.seekTo(position);
			seekBar.setProgress(position);
			if (position > 0) {
				position = 0;
			}
			// Created once and reused across reloads; onCompletion cancels and clears it so a
			// later prepare starts a new one.
			if (playerTimerTask == null) {
				playerTimerTask = new Timer();
				playerTimerTask.schedule(new PlayerTimerTask(), 0, 1000);
			}
			// If the surface went away during the prepare, the video waits paused behind the
			// overlay.
			if (isSurfaceCreated) {
				pauseBtn.setVisibility(View.GONE);
				player.start();
			} else {
				pauseBtn.setVisibility(View.VISIBLE);
				playBtn.setImageResource(R.drawable.video_play2_ico);
			}
		}
	}

	public RelativeLayout.LayoutParams getParams() {
		return playAreaParams;
	}

	private boolean setPlayerLayout() {
		boolean canShow = false;
		if (player == null) {
			return canShow;
		}
		vWidth = player.getVideoWidth();
		vHeight = player.getVideoHeight();
		if (currDisplay != null) {
			float wRatio = 0.0f, hRatio;
			wRatio = (float) vWidth / (float) currDisplay.getWidth();
			hRatio = 0.0f;
			if (mode == 0) {
				if (limitHeight != 0 && limitWidth == 0) {
					hRatio = (float) vHeight / limitHeight;
				} else {
					hRatio = (float) vHeight / (float) currDisplay.getWidth();
				}

			} else if (mode == 1) {
				hRatio = (float) vHeight / (float) currDisplay.getHeight();
			}
			// The larger ratio sets the scale so the video fits the reference size. A 640×360
			// video on a 1080×1920 display in mode 0 gives wRatio 0.593 and hRatio 0.333, so it
			// scales to about 1080×608 with margLeft 0.
			float ratio = Math.max(wRatio, hRatio);
			vWidth = (int) Math.ceil((float) vWidth / ratio);
			vHeight = (int) Math.ceil((float) vHeight / ratio);

			// Before the video size is known both are 0, 0/0 gives NaN and the int cast gives 0,
			// so this check fails and the method returns false.
			if (vWidth > 0 && vHeight > 0) {
				playAreaParams = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT, vHeight);
				playArea.setLayoutParams(playAreaParams);

				RelativeLayout.LayoutParams parms = new RelativeLayout.LayoutParams(
						vWidth, vHeight);
				int margTop = 0;
				if (mode == 0) {
					// 设置拉伸适应宽度方式的边界为0
				} else if (mode == 1) {
					// Mode 1 also centres vertically; the 640×360 example on a 1080×1920 display
					// gives (1920 − 608) / 2 = 656.
					margTop = (currDisplay.getHeight() - vHeight) / 2;
				}
				int margLeft = (currDisplay.getWidth() - vWidth) / 2;
				parms.setMargins(margLeft, margTop, 0, 0);
				surfaceView.setLayoutParams(parms);
				canShow = true;
			}
		}

		return canShow;
	}

	@Override
	public boolean onInfo(MediaPlayer player, int whatInfo, int extra) {
		switch (whatInfo) {
		default:
			break;
		}
		return false;
	}

	@Override
	public boolean onError(MediaPlayer player, int whatError, int extra) {
		// The failed player is released and replaced once with a new one for the same path; a
		// second error in the same load hides the spinner and shows the failure.
		isReady = false;
		pauseBtn.setVisibility(View.GONE);
		playBtn.setImageResource(R.drawable.video_play1_ico);
		switch (whatError) {
		case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
			Log.e("Play Error:::", "MEDIA_ERROR_SERVER_DIED");
			break;
		case MediaPlayer.MEDIA_ERROR_UNKNOWN:
			Log.e("Play Error:::", "MEDIA_ERROR_UNKNOWN");
			break;
		}
		Log.e("Play Error:::", "~~~~~~~whatError=" + whatError);
		if (player != null) {
			player.release();
		}
		progressBar.setVisibility(View.VISIBLE);
		// Clearing the field before initPlayer stops it from releasing the already released player
		// again.
		this.player = null;
		if (!isRetried) {
			isRetried = true;
			initPlayer(videoPath);
		} else {
			handler.sendEmptyMessage(12);
		}
		return false;
	}

	@Override
	public void onCompletion(MediaPlayer player) {
		if (playerTimerTask != null) {
			playerTimerTask.cancel();
			playerTimerTask = null;
		}
	}

	/**
	 * After this the holder is null, so a later initPlayer builds a player but never attaches or
	 * loads it.
	 */
	public void onDestroy() {
		if (player != null) {
			player.release();
			player = null;
		}
		if (playerTimerTask != null) {
			playerTimerTask.cancel();
		}
		holder = null;
	}

	@Override
	public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
	}

	@Override
	public void onStartTrackingTouch(SeekBar bar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		try {
			ticks=1;
			this.position = seekBar.getProgress();
			// Progress 30000 of a 120000 maximum gives lastSize 25, the seek point as a
			// percentage.
			lastSize=(int) (((float) position / (float) seekBar.getMax()) * 100);
			if (player != null && isReady) {
				player.seekTo(seekBar.getProgress());
			} else {
				// With no ready player the load starts again, and onPrepared seeks to the stored
				// position.
				initPlayer(videoPath);
			}
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Must be set before the pause overlay starts a load or a 110 message arrives, because both
	 * call it without a null check.
	 */
	public void setStartPlayListener(StartPlayListener startPlayListener) {
		this.startPlayListener = startPlayListener;
	}

	/**
	 * 设置暂停图片
	 * 
	 * @param id
	 */
	public void setPauseImg(int id) {
		pauseBtn.setImageResource(id);
	}

	public interface FullScreenCallBack {
		void setFullScreen();
	}
	public interface StartPlayListener {
		void start();
	}

	/**
	 * Runs on the Timer's thread each second, copying the player position into the seek bar and
	 * posting -5 to the handler.
	 */
	private class PlayerTimerTask extends TimerTask {
		@Override
		public void run() {
			try {
				if (seekBar != null && player != null) {
					seekBar.setProgress(player.getCurrentPosition());
					handler.sendEmptyMessage(-5);
				}
			} catch (Exception e) {
				e.printStackTrace();
				// On any failure, such as reading the position of a released player, the timer
				// cancels itself and clears the field so onPrepared can start a new one.
				if (playerTimerTask != null) {
					playerTimerTask.cancel();
					playerTimerTask = null;
				}
			}
		}
	}
}
