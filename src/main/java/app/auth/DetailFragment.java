/*
 * Shows one movie's detail page with an embedded video player, and nearly all of its UI work runs
 * through UiHandler messages. onCreate builds the handler, listeners and adapters; onCreateView
 * inflates the layout once, attaches them and asks VodDataManager for the details, which come back
 * as MSG_MOVIE_DETAIL. Playing an item asks for a url, which arrives as MSG_NEXT_URL. Key presses,
 * touch gestures and player callbacks share fields such as curPosition, playing and seekable, and
 * they schedule delayed progress, seek and hide messages on the same handler. onExecDestroy saves
 * progress and favourite state, then clears the references the cleaned listeners hold.
 */
package app.auth;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.collection.ArrayMap;
import androidx.core.view.GestureDetectorCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.cr.vod.R;
import com.base.FragmentTracker;
import com.bumptech.glide.Glide;
import com.data.db.cls.DBMgr;
import com.datas.VODMovie;
import com.datas.VODMovieDetail;
import com.datas.VODMovieUrl;
import com.rendara.interfaces.OnTokenListener;
import com.rendara.utils.AppAdapter;
import com.rendara.utils.MLog;
import com.rendara.utils.Utils;
import com.views.MarqueeView;
import com.views.UiSeeKBar;
import com.views.medias.IjkVideoView;

import common.view.util.ViewUtils;

import app.adapter.JuJiAdapter;
import app.adapter.KindAdapter;
import app.base.BaseFragment;
import app.listener.ItemEventListener;
import app.vod.VodDataManager;
import app.widget.BitmapTransform;
import app.widget.SpacingDecoration;
import app.widget.ListItemDecoration;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import utils.AppMain;

/**
 * 视频详情页面
 *
 */
public class DetailFragment extends BaseFragment {
	public static final String TAG = DetailFragment.class.getSimpleName();

	/**
	 * Shows the scrolling notice if one is stored. It is posted once from onCreateView.
	 */
	private static final int MSG_NOTICE = 19;// scrollView

	/**
	 * Hides the notice bar. MSG_NOTICE posts it after the stored stay time, or at once when there
	 * is no notice.
	 */
	private static final int MSG_NOTICE_HIDE = 20;// scrollView

	/**
	 * Handled after startMovieDetails has been given uiHandler. The handler reads the detail back
	 * from DBMgr instead of from the message.
	 */
	private static final int MSG_MOVIE_DETAIL = 7;

	/**
	 * Refreshes the seek bar from the live position and posts itself again one second later.
	 */
	private static final int MSG_PROGRESS_UI = 11;

	/**
	 * Performs the seek to curPosition. Keys and drags post it 500 ms late and remove any pending
	 * copy first, so a burst of steps ends in a single seek.
	 */
	private static final int MSG_SEEKTO_STEP = 12;

	/**
	 * Hides the control bar. Each interaction posts it 5000 ms late after removing the earlier
	 * copy, so the bar stays up while input continues.
	 */
	private static final int MSG_HIDE_SEEK_CTRL = 13;

	// load ui
	private static final int MSG_SHOW_LOAD_HIDE_CTRL = 9;// 显示/隐藏加载

	/**
	 * Carries the next VODMovieUrl in its data bundle, under the R.string.load_datas key.
	 */
	private static final int MSG_NEXT_URL = 8;
	/**
	 * msg.obj is the speed text. uiHandler is the target passed to startSpeedTask.
	 */
	private static final int MSG_UPDATE_SPEED = 10;

	// 手势状态
	private static final int NONE_GESTURE = 0;

	/**
	 * Entered once horizontal motion outweighs vertical motion. Only this value and NONE_GESTURE
	 * are used.
	 */
	private static final int SEEK_GESTURE = 3;

	/**
	 * Set in onCreateView and used as the Glide context.
	 */
	public Activity activity;

	/**
	 * Read from the arguments in onCreate. Its playPos is the index of the item being played, and
	 * the code treats -1 as no item.
	 */
	public VODMovie movie;

	/**
	 * The url being played. Its play progress and total length decide whether onExecDestroy stores
	 * it.
	 */
	public VODMovieUrl movieUrl;

	/**
	 * Stays null until MSG_MOVIE_DETAIL finds a stored detail. Playback, paging and the favourite
	 * toggle all read it.
	 */
	public VODMovieDetail movieDetail;

	/**
	 * Every delayed UI step goes through this handler. onExecDestroy empties and detaches it.
	 */
	public UiHandler uiHandler;

	/**
	 * Receives the player's prepared, info, error and completion callbacks for videoView.
	 */
	public ComponentListener componentListener;


	/**
	 * Prefix for every media and image path, joined to relative urls with "%s%s".
	 */
	public String hostUrl;

	/**
	 * Stores the movie under the R.string.load_datas key, which onCreate reads back with the same
	 * key.
	 */
	public static DetailFragment newInstance(Context context, VODMovie movie) {
		DetailFragment fragment = new DetailFragment();
		Bundle args = new Bundle();
		args.putParcelable(context.getString(R.string.load_datas), movie);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onExecStop() {
		super.onExecStop();
		MLog.d(TAG, "execExStop");
		VodDataManager.getInstance().delTokenListener(tokenListener);
		if (videoView != null) {
			if (movieUrl != null && playing) {
				// Saves the position on stop so onResume can seek back to it; a completed episode
				// keeps the 0 that onCompletion set.
				int curPos = videoView.getCurrentPosition();
				MLog.d(TAG, "curPos = " + curPos);
				movieUrl.setPlayProgress(curPos);
			}
			videoView.releaseServicePlayer();
			videoView.stopPlayback();
		}
		// Stops the marquee only when the notice bar is up. onResume restarts it under the same
		// check.
		if (scrollRoot != null && (scrollRoot.isShown() || scrollRoot.getVisibility() == View.VISIBLE)) {
			if (scrollText != null) {
				scrollText.stopScroll();
			}
		}
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MLog.d(TAG, "onCreate");
		hostUrl = getString(R.string.cr_host);
		uiHandler = new UiHandler(this);
		// 获取屏幕宽度
		WindowManager wm = (WindowManager) AppMain.ctx().
				getSystemService(Context.WINDOW_SERVICE);
		// A missing WindowManager leaves screenWidth at -1. onScroll divides the drag distance by
		// this width.
		if (wm == null) {
			screenWidth = -1;
		} else {
			Point point = new Point();
			// getRealSize, available from API 17, gives the full display size without subtracting
			// system decorations. Older versions fall back to getSize.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
				wm.getDefaultDisplay().getRealSize(point);
			} else {
				wm.getDefaultDisplay().getSize(point);
			}
			screenWidth = point.x;
		}
		tokenListener = new TokenListener(this);
		clickListener = new ClickListener(this);
		focusListener = new FocusListener(this);
		keyListener = new KeyListener(this);
		touchListener = new TouchListener(this);
		kindItemListener = new KindItemListener(this);
		juJiItemListener = new JuJiItemListener(this);
		Bundle args = getArguments();
		// Without arguments, movie stays null and onCreateView skips the detail request.
		if (args != null) {
			movie = args.getParcelable(getString(R.string.load_datas));
		}
		kindAdapter = new KindAdapter(getContext());
		juJiAdapter = new JuJiAdapter(getContext());
		// The adapters report selection, click and key events to these listeners. onExecDestroy
		// removes them in the reverse order.
		kindAdapter.addRvItemListener(kindItemListener);
		juJiAdapter.addRvItemListener(juJiItemListener);

		componentListener = new ComponentListener(this);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		MLog.d(TAG, "onDestroyView");
	}

	@Override
	public void onPause() {
		super.onPause();
		MLog.d(TAG, "onPause");
	}

	@Override
	public void onResume() {
		super.onResume();
		MLog.d(TAG, "onResume");
		// Restarts the marquee only if the notice bar is still shown, matching the stop in
		// onExecStop.
		if (scrollRoot != null && (scrollRoot.isShown() || scrollRoot.getVisibility() == View.VISIBLE)) {
			if (scrollText != null) {
				scrollText.startScroll();
			}
		}
		// Resuming reloads the url and seeks to the saved position. This assumes the player was
		// released in onExecStop().
		if (playing) {
			videoView.setVideoPath(String.format("%s%s", hostUrl, movieUrl.getUrl()));
			videoView.seekTo(movieUrl.getPlayProgress());
			videoView.start();
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		MLog.d(TAG, "onStart");
		VodDataManager.getInstance().addTokenListener(tokenListener);
	}

	@Override
	public void onExecDestroy() {
		super.onExecDestroy();
		MLog.d(TAG, "execExDestroy");
		VodDataManager.getInstance().cancelSpeed();
		FragmentTracker.getInstance().remove(this);
		// 是否更改收藏
		if (isFav != movie.getIsFav()) {
			// 更新
			VodDataManager.getInstance().startFavHistoryUpdate(getContext(), null,
					movie, isFav, true, null);
		}
		// A url is stored when its progress is below the total set in onPrepared. For example,
		// 120000 of 5400000 ms is stored.
		if (movieUrl != null && movieUrl.getPlayProgress()
				< movieUrl.getPlayTotalProgress()) {
			// 未播放完则保存播放记录
			DBMgr.Ins().insertPlayedMovieUrl(movieUrl);
		}
		if (videoView != null) {
			// 释放资源
			videoView.releaseHeader();
			videoView.clean();
			videoView = null;
		}
		if (touchListener != null) {
			touchListener.clean();
			touchListener = null;
		}

		movieUrl = null;
		movie = null;
		// clean msg
		if (uiHandler != null) {
			// Drops pending delayed messages (hide, seek, progress, notice) before the handler is
			// cleaned, so none of them runs on released views.
			uiHandler.removeCallbacksAndMessages(null);
			uiHandler.clean();
			uiHandler = null;
		}
		// 取消事件监听
		if (tokenListener != null) {
			tokenListener.clean();
			tokenListener = null;
		}
		if (clickListener != null) {
			clickListener.clean();
			clickListener = null;
		}
		if (keyListener != null) {
			keyListener.clean();
			keyListener = null;
		}
		// Each adapter drops its listener before clean, so no item event reaches a listener that
		// is being released.
		if (kindAdapter != null) {
			kindAdapter.delRvItemListener(kindItemListener);
			kindAdapter.clean();
			kindAdapter = null;
		}
		if (juJiAdapter != null) {
			juJiAdapter.delRvItemListener(juJiItemListener);
			juJiAdapter.clean();
			juJiAdapter = null;
		}
		if (kindItemListener != null) {
			kindItemListener.release();
			kindItemListener = null;
		}
		if (juJiItemListener != null) {
			juJiItemListener.release();
			juJiItemListener = null;
		}
	}

	// 总页面
	public FrameLayout playRoot;
	/**
	 * Hidden in full screen. KeyListener uses its visibility to tell whether the page is in
	 * full-screen mode.
	 */
	public FrameLayout contentRoot;
	// 播放控制
	public FrameLayout videoCtrlRoot;

	/**
	 * Title above the seek bar. It carries the item number when the movie has more than one url.
	 */
	public TextView titleView;
	/**
	 * Progress is set as a percent, from 0 to 100, by updateSeekBar and updateSeekBarAt.
	 */
	public UiSeeKBar seekBar;
	public TextView totalTimeView;
	/**
	 * Speed text shown while the control bar is visible. loadSpeedView shows the same text while
	 * loading.
	 */
	public TextView speedView;
	// 加载缓冲
	public LinearLayout loadRoot;
	public TextView loadSpeedView;
	//scrollView
	public FrameLayout scrollRoot;
	public MarqueeView scrollText;

	/**
	 * Shown when the last item finishes. It is hidden again on a url switch or at the end of
	 * buffering.
	 */
	public TextView playTipsView;

	public ImageView smallImage;
	public TextView mainTitleView;
	public TextView directorView;
	public TextView actorView;
	public TextView overviewView;
	/**
	 * listUp is a horizontal page list backed by kindAdapter. listDown is a grid of gridSpan
	 * columns backed by juJiAdapter.
	 */
	public RecyclerView listUp;
	public RecyclerView listDown;
	public Button playButton;
	public Button favButton;
	public Button fullScreenButton;
	public Button juJiButton;

	/**
	 * Holds the operation buttons. Its descendants are blocked from focus while either list owns
	 * focus.
	 */
	public LinearLayout opRoot;

	/**
	 * Overlay icon for pause and seek direction, set by setPlayIcon.
	 */
	public ImageView opView;

	/**
	 * Focus moves between the button row and the two lists by toggling the descendant focusability
	 * of these roots.
	 */
	public FrameLayout listRootUp;
	public FrameLayout listRootDown;

	/**
	 * Only one of these two is shown at a time, depending on whether the play button or juJiButton
	 * has focus.
	 */
	public LinearLayout overviewLayout;
	public LinearLayout juJiRoot;

	public IjkVideoView videoView;

	public JuJiAdapter juJiAdapter;

	public KindAdapter kindAdapter;

	public ClickListener clickListener;

	public FocusListener focusListener;

	public KeyListener keyListener;

	public TokenListener tokenListener;

	public TouchListener touchListener;
	/** 焦点 */
	public View focusedView;
	/** 是否收藏 */
	public boolean isFav;
	/** 设备宽度 */
	public int screenWidth;

	public ViewGroup rootView;
	/** 剧集列表列数 */
	public int gridSpan;
	/** 是否已准备好播放 */
	public boolean playing;

	/**
	 * True from onPrepared until MSG_NEXT_URL switches the url. onDown uses it to choose between
	 * the live position and the last drag percent.
	 */
	public boolean seekable;
	/** 当前播放位置(毫秒) */
	public int curPosition;
	/** 总时长(毫秒) */
	public int duration;
	/** 总时长(秒) */
	public int durationSec;
	/** 判定为左右拖动的最小位移 */
	public int touchSlop = 1;
	/** 手势按下时的进度百分比 */
	public int seekStartPercent;

	/**
	 * Reset to NONE_GESTURE on each touch down. onScroll switches it to SEEK_GESTURE.
	 */
	public int gestureMode = NONE_GESTURE;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		MLog.d(TAG, "onCreateView " + rootView);
		if (rootView == null) {
			activity = getActivity();
			rootView = (ViewGroup) inflater.inflate(R.layout.detail_page, container, false);
			titleView = rootView.findViewById(R.id.movie_title_v);
			seekBar = rootView.findViewById(R.id.ui_seekbar);
			totalTimeView = rootView.findViewById(R.id.total_time_v);
			speedView = rootView.findViewById(R.id.speed_v);
			smallImage = rootView.findViewById(R.id.details_small_img);
			ImageView operStatus = rootView.findViewById(R.id.oper_status);
			mainTitleView = rootView.findViewById(R.id.details_main_title);
			directorView = rootView.findViewById(R.id.details_dy);
			actorView = rootView.findViewById(R.id.details_yy);
			overviewView = rootView.findViewById(R.id.details_overview_text);
			listUp = rootView.findViewById(R.id.details_list_up);
			listDown = rootView.findViewById(R.id.details_list_down);
			playButton = rootView.findViewById(R.id.details_op_play);
			favButton = rootView.findViewById(R.id.details_op_fav);
			fullScreenButton = rootView.findViewById(R.id.details_op_fulls);
			juJiButton = rootView.findViewById(R.id.details_op_juji);
			opRoot = rootView.findViewById(R.id.details_op_root);
			playRoot = rootView.findViewById(R.id.detail_page_play_root_v);
			loadRoot = rootView.findViewById(R.id.detail_load_root_v);
			contentRoot = rootView.findViewById(R.id.detail_page_content_root_v);
			videoCtrlRoot = rootView.findViewById(R.id.detail_video_ctrl_root_v);
			loadSpeedView = rootView.findViewById(R.id.detail_load_speed_v);
			playTipsView = rootView.findViewById(R.id.detail_play_tips_v);
			opView = rootView.findViewById(R.id.detail_op_v);
			scrollRoot = rootView.findViewById(R.id.scroll_root);
			scrollText = rootView.findViewById(R.id.scroll_tv);
			listRootUp = rootView.findViewById(R.id.details_list_root_up_v);
			listRootDown = rootView.findViewById(R.id.details_list_root_down_v);
			overviewLayout = rootView.findViewById(R.id.details_overview);
			juJiRoot = rootView.findViewById(R.id.details_rv_root);
			videoView = rootView.findViewById(R.id.video_view);

			// componentListener handles all four player callbacks. The key and touch listeners
			// drive pausing and seeking on the video itself.
			videoView.setOnCompletionListener(componentListener);
			videoView.setOnPreparedListener(componentListener);
			videoView.setOnInfoListener(componentListener);
			videoView.setOnErrorListener(componentListener);
			videoView.setOnKeyListener(keyListener);
			videoView.setOnTouchListener(touchListener);


			playButton.setOnClickListener(clickListener);
			juJiButton.setOnClickListener(clickListener);
			favButton.setOnClickListener(clickListener);
			fullScreenButton.setOnClickListener(clickListener);

			playButton.setOnKeyListener(keyListener);
			juJiButton.setOnKeyListener(keyListener);
			favButton.setOnKeyListener(keyListener);
			fullScreenButton.setOnKeyListener(keyListener);

			playButton.setOnFocusChangeListener(focusListener);
			juJiButton.setOnFocusChangeListener(focusListener);
			favButton.setOnFocusChangeListener(focusListener);
			fullScreenButton.setOnFocusChangeListener(focusListener);

			listUp.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
			listUp.setAdapter(kindAdapter);
			listUp.addItemDecoration(new ListItemDecoration(getContext()));
			// The same column count feeds GridLayoutManager, SpacingDecoration and the first-row
			// check in JuJiItemListener.onItemKey.
			gridSpan = 10;
			listDown.setLayoutManager(new GridLayoutManager(activity, gridSpan));
			listDown.setAdapter(juJiAdapter);
			listDown.addItemDecoration(new SpacingDecoration(getContext(), gridSpan));

			// The result comes back on uiHandler as MSG_MOVIE_DETAIL.
			if (movie != null) {
				VodDataManager.getInstance().startMovieDetails(getContext(), movie, uiHandler);
			}
			Utils.sendMsg(uiHandler, MSG_NOTICE);
		}
		return rootView;
	}


	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		MLog.d(TAG, "onViewCreated");
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		MLog.d(TAG, "onActivityCreated");
	}

	/**
	 * Static handler holding an explicit reference. clean() nulls it, and every message after that
	 * is dropped by the check below.
	 */
	public static class UiHandler extends Handler {
		public DetailFragment fragment;

		public UiHandler(DetailFragment fragment) {
			this.fragment = fragment;
		}

		void clean() {
			fragment = null;
		}

		@Override
		public void handleMessage(Message msg) {
			if (fragment == null) {
				return;
			}
			switch (msg.what) {
				case MSG_MOVIE_DETAIL:
					if (fragment.movie != null) {
						// Records the starting favourite flag. onExecDestroy compares isFav
						// against the movie's flag to decide whether to send an update.
						fragment.isFav = fragment.movie.getIsFav();//初次获取是否收藏
					}
					VODMovieDetail detail = DBMgr.Ins().queryVodMovieDetail();
					if (detail != null) {
						// 主标题
						String title = detail.getTitle();
						if (!TextUtils.isEmpty(title)) {
							Resources res = fragment.getResources();
							int bigsize = (int) res.getDimension(R.dimen.details_main_title_big_textsize);
							int smallsize = (int) res.getDimension(R.dimen.details_main_title_small_textsize);
							// The big size covers the first title.length() characters, which is
							// the title when detail_title_fmt puts it first. For title "Abc",
							// characters 0 to 2 are big and the rest are small.
							int pos = title.length();
							String titleLine = fragment.getString(R.string.detail_title_fmt, title, detail.getArea(),
									detail.getLanguage(), detail.getYear(), detail.getDuration());
							SpannableString spannableString = new SpannableString(titleLine);
							spannableString.setSpan(new AbsoluteSizeSpan(bigsize), 0, pos,
									Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
							spannableString.setSpan(new AbsoluteSizeSpan(smallsize), pos,
									titleLine.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
							fragment.mainTitleView.setText(spannableString);
						}
						fragment.directorView.setText(fragment.getString(R.string.detail_dy_fmt, detail.getDirector()));
						fragment.actorView.setText(fragment.getString(R.string.detail_yy_fmt, detail.getActor()));
						fragment.overviewView.setText(fragment.getString(R.string.detail_overview_fmt, detail.getContent()));
						fragment.favButton.setText(fragment.getString(fragment.movie.getIsFav() ? R.string.unfav : R.string.fav));
						// glide load
						Glide.with(fragment.activity).
								load(String.format("%s%s", fragment.hostUrl,
										detail.getImgUrl())).
								placeholder(R.drawable.linkvod).
								error(R.drawable.linkvod).
								transform(new BitmapTransform(90.0f)).
								into(fragment.smallImage);
						// 播放按钮获取焦点
						fragment.playButton.post(new Runnable() {
							@Override
							public void run() {
								ViewUtils.setFocusState(fragment.playButton, true, true);
							}
						});

						// The page button appears only for movies with more than one url.
						if (detail.getPlayUrlNum() > 1) {
							fragment.juJiButton.setVisibility(View.VISIBLE);
						} else {
							fragment.juJiButton.setVisibility(View.GONE);
						}
						fragment.movieDetail = detail;
					}
					break;
				case MSG_NEXT_URL:
					// Seeking stays off until onPrepared fires for the new url, so onDown falls
					// back to dragPercent meanwhile.
					fragment.seekable = false;
					fragment.playTipsView.setVisibility(View.GONE);
					// temp save
					if (fragment.movieUrl != null) {
						// Saves the outgoing episode's position before switching, so its progress
						// survives the change; a completed one keeps the 0 that onCompletion set.
						if (fragment.playing) {
							fragment.movieUrl.setPlayProgress(fragment.videoView.getCurrentPosition());
						}
						// The outgoing url is stored on every switch, whatever its progress.
						DBMgr.Ins().insertPlayedMovieUrl(fragment.movieUrl);
					}
					fragment.movieUrl = msg.getData().getParcelable(fragment.getString(R.string.load_datas));
					if (fragment.movieUrl != null) {
						int playNum = fragment.movieDetail.getPlayUrlNum();
						String title = fragment.movieDetail.getTitle();
						// getUrlIndex is zero-based, so index 0 is shown as item 1.
						if (playNum > 1) {
							// 大于一集则显示集数
							title = fragment.getString(R.string.detail_seekbar_title_fmt,
									title, fragment.movieUrl.getUrlIndex() + 1);
						}
						fragment.titleView.setText(title);
						fragment.videoView.setVideoPath(String.format("%s%s", fragment.hostUrl, fragment.movieUrl.getUrl()));
						fragment.videoView.seekTo(fragment.movieUrl.getPlayProgress());
						fragment.videoView.start();
						// Shows the loading view until onPrepared or the end of buffering hides
						// it.
						DetailFragment.setLoading(fragment, true);
					}
					break;
				case MSG_NOTICE:
					// The notice text and its stay time in seconds come from AppAdapter under
					// KEY_NOTICE and KEY_NOTICE_TIME.
					AppAdapter appAdapter = AppAdapter.getInstance(fragment.getContext());
					String noticeStr = appAdapter.getStr("KEY_NOTICE");
					long stayTime = appAdapter.getLong("KEY_NOTICE_TIME");

					boolean noticeEmpty = TextUtils.isEmpty(noticeStr);
					if (!noticeEmpty){
						fragment.scrollText.setTextSize(fragment.getResources().getDimension(R.dimen.detail_scroll_text_size));

						fragment.scrollRoot.setVisibility(View.VISIBLE);
						fragment.scrollText.stopScroll();
						fragment.scrollText.setContent(noticeStr);
					}
					// A stay time of 8 hides the notice after 8000 ms, and -1 keeps it shown. An
					// empty notice always posts the hide with no delay, whatever the stay time.
					if (stayTime != -1 || noticeEmpty){
						//-1则不自动隐藏
						Utils.sendMsg(this, MSG_NOTICE_HIDE, noticeEmpty ? 0 :
								stayTime * 1000);
					}
					break;
				case MSG_NOTICE_HIDE:
					fragment.scrollText.stopScroll();
					fragment.scrollRoot.setVisibility(View.GONE);
					break;
				case MSG_HIDE_SEEK_CTRL:
					// Pending seek and progress updates are removed so neither runs while the bar
					// is hidden.
					Utils.removeMsg(this, MSG_SEEKTO_STEP);
					Utils.removeMsg(this, MSG_PROGRESS_UI);
					fragment.videoCtrlRoot.setVisibility(View.GONE);
					break;
				case MSG_PROGRESS_UI:
					// 更新seek bar
					DetailFragment.updateSeekBar(fragment);
					// Reschedules itself every second while the control bar is visible.
					// MSG_HIDE_SEEK_CTRL removes it, and seek actions remove it too.
					Utils.sendMsg(this, MSG_PROGRESS_UI, 1000L);
					break;
				case MSG_SEEKTO_STEP:
					// Hides the direction icon before seeking.
					DetailFragment.setPlayIcon(fragment, false, 0);
					// A target equal to duration means the user stepped or dragged to the very
					// end. The seek then backs off 30 s, so for duration 600000 it seeks to
					// 570000.
					if (fragment.curPosition == fragment.duration) {
						// 倒退30s
						fragment.curPosition -= 30000;
					}
					fragment.videoView.seekTo(fragment.curPosition);
					fragment.videoView.start();
					// Restarts the progress loop that the key and drag handlers removed.
					Utils.sendMsg(this, MSG_PROGRESS_UI, 1000L);
					break;
				case MSG_SHOW_LOAD_HIDE_CTRL:
					// obj is the Boolean passed to setLoading.
					boolean show = (Boolean) msg.obj;
					if (fragment.loadRoot != null) {
						fragment.loadRoot.setVisibility(show ? View.VISIBLE : View.GONE);
					}
					// The speed task is started or cancelled only while the control bar is hidden.
					// cancelSpeed runs before startSpeedTask so only one task reports at a time.
					if (show) {
						// 开始更新下载速度
						if (!fragment.videoCtrlRoot.isShown()) {
							VodDataManager.getInstance().cancelSpeed();
							VodDataManager.getInstance().startSpeedTask(this);
						}
					} else {
						if (!fragment.videoCtrlRoot.isShown()) {
							VodDataManager.getInstance().cancelSpeed();
						}
					}
					break;
				case MSG_UPDATE_SPEED:
					String speed = (String) msg.obj;
					// The speed text goes to whichever of the two speed views is on screen.
					if (fragment.loadRoot.isShown()) {
						fragment.loadSpeedView.setText(speed);
					}
					if (fragment.videoCtrlRoot.isShown()){
						fragment.speedView.setText(speed);
					}
					break;
				default:
					break;
			}
		}
	}

	/**
	 * 点击事件
	 *
	 */
	public static class ClickListener implements View.OnClickListener {
		public DetailFragment detailFragment;

		public ClickListener(DetailFragment detailFragment) {
			this.detailFragment = detailFragment;
		}

		void clean() {
			detailFragment = null;
		}

		@Override
		public void onClick(View v) {
			if (detailFragment == null) {
				return;
			}
			switch (v.getId()) {
				case R.id.details_op_play:
					// -------播放-----
					if (detailFragment.playing) {
						setFullScreen(detailFragment, true);
					} else {
						// 播放url
						VodDataManager.getInstance().
								startPlayUrl(detailFragment.getContext(),
										detailFragment.movie,
										detailFragment.movieDetail,
										detailFragment.uiHandler);
					}
					break;
				case R.id.details_op_fav:
					// -------收藏----
					if (detailFragment.movieDetail != null) {
						// Toggles only the local flag and label. The change is saved in onExecDestroy().
						detailFragment.isFav = !detailFragment.isFav;
						detailFragment.favButton.setText(detailFragment.
								getString(detailFragment.isFav ? R.string.unfav :
										R.string.fav));
					}
					break;
				case R.id.details_op_fulls:
					// -------全屏-----
					if (detailFragment.playing) {
						setFullScreen(detailFragment, true);
					}
					break;
			}
		}
	}

	public static class TokenListener implements OnTokenListener {
		public DetailFragment fragment;

		public TokenListener(DetailFragment fragment) {
			this.fragment = fragment;
		}

		void clean() {
			fragment = null;
		}

		@Override
		public void onToken(ArrayMap<String, String> token) {
			if (fragment == null) {
				return;
			}
			fragment.videoView.setHeader(token);
		}
	}

	public static class KeyListener implements View.OnKeyListener {
		public DetailFragment fragment;

		public KeyListener(DetailFragment fragment) {
			this.fragment = fragment;
		}

		void clean() {
			fragment = null;
		}


		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			if (event.getAction() == KeyEvent.ACTION_UP || fragment == null) {
				return false;
			}
			int id = v.getId();
			switch (keyCode) {
				case KeyEvent.KEYCODE_BACK:
					if (id == R.id.video_view) {
						// 先隐藏控制条, 再退出全屏
						if (fragment.videoCtrlRoot.isShown()) {
							Utils.sendMsg(fragment.uiHandler, MSG_HIDE_SEEK_CTRL);
							return true;
						}
						if (!fragment.contentRoot.isShown()) {
							DetailFragment.setFullScreen(fragment, false);
							return true;
						}
					}
					break;
				case KeyEvent.KEYCODE_ENTER:
				case KeyEvent.KEYCODE_DPAD_CENTER:
					if (id == R.id.video_view) {
						// Pause and resume apply only after onPrepared. The icon shows while
						// paused.
						if (fragment.playing) {
							if (fragment.videoView.isPlaying()) {
								fragment.videoView.pause();
								DetailFragment.setPlayIcon(fragment, true, R.drawable.ic_liv_stop);
							} else {
								fragment.videoView.start();
								DetailFragment.setPlayIcon(fragment, false, 0);
							}
						}
					}
					break;
				case KeyEvent.KEYCODE_DPAD_RIGHT:
					// 播放时快进
					if (id == R.id.video_view) {
						Utils.removeMsg(fragment.uiHandler, MSG_HIDE_SEEK_CTRL);
						if (fragment.videoCtrlRoot.isShown()) {
							Utils.removeMsg(fragment.uiHandler, MSG_SEEKTO_STEP);
							Utils.removeMsg(fragment.uiHandler, MSG_PROGRESS_UI);
							fragment.curPosition += 30000;// 30s快进
							if (fragment.curPosition > fragment.duration) {
								fragment.curPosition = fragment.duration;
							}
							DetailFragment.updateSeekBarAt(fragment, fragment.curPosition);
							Utils.sendMsg(fragment.uiHandler,
									MSG_SEEKTO_STEP, 500);
							DetailFragment.setPlayIcon(fragment, true,
									R.drawable.ic_liv_right);
						} else {
							fragment.videoCtrlRoot.setVisibility(View.VISIBLE);
							DetailFragment.updateSeekBar(fragment);
							fragment.curPosition = fragment.videoView.getCurrentPosition();
							Utils.sendMsg(fragment.uiHandler, MSG_PROGRESS_UI,
									1000);
						}
						Utils.sendMsg(fragment.uiHandler, MSG_HIDE_SEEK_CTRL,
								5000);
					}
					break;
				// Mirrors the right key, stepping back 30 s and clamping at 0.
				case KeyEvent.KEYCODE_DPAD_LEFT:
					if (id == R.id.video_view) {
						Utils.removeMsg(fragment.uiHandler, MSG_HIDE_SEEK_CTRL);
						if (fragment.videoCtrlRoot.isShown()) {
							Utils.removeMsg(fragment.uiHandler, MSG_SEEKTO_STEP);
							Utils.removeMsg(fragment.uiHandler, MSG_PROGRESS_UI);
							fragment.curPosition -= 30000;// 30s快退
							if (fragment.curPosition < 0) {
								fragment.curPosition = 0;
							}
							DetailFragment.updateSeekBarAt(fragment, fragment.curPosition);
							Utils.sendMsg(fragment.uiHandler,
									MSG_SEEKTO_STEP, 500);
							DetailFragment.setPlayIcon(fragment, true,
									R.drawable.ic_liv_left);
						} else {
							fragment.videoCtrlRoot.setVisibility(View.VISIBLE);
							DetailFragment.updateSeekBar(fragment);
							fragment.curPosition = fragment.videoView.getCurrentPosition();
							Utils.sendMsg(fragment.uiHandler, MSG_PROGRESS_UI,
									1000);
						}
						Utils.sendMsg(fragment.uiHandler, MSG_HIDE_SEEK_CTRL,
								5000);
					}
					break;
				case KeyEvent.KEYCODE_DPAD_DOWN:
					// 向下移动焦点处理
					if (id == R.id.details_op_fulls ||
							id == R.id.details_op_juji ||
							id == R.id.details_op_fav) {
						if (fragment.kindAdapter.pageCount > 0) {
							ViewUtils.setFocusState(fragment.opRoot, false, false);
							fragment.opRoot.setDescendantFocusability(
									ViewGroup.FOCUS_BLOCK_DESCENDANTS);

							ViewUtils.setFocusState(fragment.listRootUp, true, false);
							ViewUtils.setFocusState(fragment.listUp, true, true);
							int page = fragment.kindAdapter.selectedPage;
							int playPos = fragment.movie.getPlayPos();
							// With no page selected (-1), selects the page holding the current
							// play position through integer division. Positions 0 to PAGE_SIZE-1
							// fall on page 0.
							page = page == -1 ? playPos / VODMovieDetail.PAGE_SIZE :
									page;
							fragment.kindAdapter.selectPage(page);
							// Re-enables descendant focus and focuses the selected page after the
							// list has been laid out.
							fragment.listUp.post(new Runnable() {
								@Override
								public void run() {
									fragment.listRootUp.setDescendantFocusability(
											ViewGroup.FOCUS_AFTER_DESCENDANTS);
									fragment.kindAdapter.requestItemFocus(fragment.kindAdapter.selectedPage);
								}
							});
						}
					} else {
						fragment.contentRoot.isShown();
					}
					break;
			}
			return false;
		}
	}

	/**
	 * 视频触摸监听, 交给手势检测器处理
	 *
	 */
	public static class TouchListener implements View.OnTouchListener {
		// 组件对象
		public DetailFragment detailFragment;
		// 手势监听器
		public SeekGestureListener gestureListener;
		// 手势检测器
		public GestureDetectorCompat gestureDetector;

		public TouchListener(DetailFragment d) {
			// Built in onCreate, where getActivity() already returns the host.
			detailFragment = d;
			gestureListener = new SeekGestureListener(detailFragment);
			gestureDetector = new GestureDetectorCompat(d.getActivity(), gestureListener);
		}

		void clean() {
			if (gestureListener != null) {
				gestureListener.clean();
				gestureListener = null;
			}
			gestureDetector = null;
			detailFragment = null;
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// 点击阻截
			boolean ret = gestureDetector.onTouchEvent(event);
			MLog.d(TAG, "onTouch " + ret);
			return true;
		}
	}

	/**
	 * 自定义手势检测器
	 *
	 */
	public static class SeekGestureListener extends GestureDetector.SimpleOnGestureListener {
		// 组件对象
		public DetailFragment detailFragment;
		// 记录拖动得到的进度百分比
		public int dragPercent;

		public SeekGestureListener(DetailFragment detailFragment) {
			this.detailFragment = detailFragment;
		}

		void clean() {
			detailFragment = null;
		}

		@Override
		public boolean onDown(MotionEvent e) {
			if (detailFragment == null || !detailFragment.playing) {
				return false;
			}
			// 清除消息避免影响
			Utils.removeMsg(detailFragment.uiHandler, MSG_SEEKTO_STEP);
			Utils.removeMsg(detailFragment.uiHandler, MSG_PROGRESS_UI);
			MLog.d(TAG, "onDown " + detailFragment.seekStartPercent +
					" old");
			if (detailFragment.seekable) {
				detailFragment.seekStartPercent = (int) (detailFragment.videoView.
						getCurrentPosition() * 100L / detailFragment.duration);
			} else {
				detailFragment.seekStartPercent = dragPercent;
			}
			MLog.d(TAG, "onDown " + detailFragment.seekStartPercent +
					" new");
			// Each new touch starts undecided, so a vertical move never seeks.
			detailFragment.gestureMode = NONE_GESTURE;
			// 延迟进度条通知
			Utils.sendMsg(detailFragment.uiHandler, MSG_PROGRESS_UI, 1000L);
			// 用来隐藏
			Utils.sendMsg(detailFragment.uiHandler, MSG_HIDE_SEEK_CTRL,
					5000L);
			return false;
		}

		@Override
		public void onLongPress(MotionEvent e) {
			super.onLongPress(e);
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float
				distanceX, float distanceY) {
			MLog.d(TAG, String.format("onScroll distanceX=%f distanceY=%f",
					distanceX, distanceY));
			if (detailFragment == null || !detailFragment.playing) {
				return true;
			}

			switch (detailFragment.gestureMode) {
				case NONE_GESTURE:
					if (Math.abs(distanceX) - Math.abs(distanceY) >
							detailFragment.touchSlop) {
						// 左右位移大于上下位移,认定为seek to拖动
						detailFragment.gestureMode = SEEK_GESTURE;
						// 清除消息
						Utils.removeMsg(detailFragment.uiHandler, MSG_HIDE_SEEK_CTRL);
						Utils.removeMsg(detailFragment.uiHandler, MSG_SEEKTO_STEP);
						if (!detailFragment.videoCtrlRoot.isShown()) {
							// 显示出视频控制view
							detailFragment.videoCtrlRoot.setVisibility(View.VISIBLE);
							// 更新进度条
							DetailFragment.updateSeekBar(detailFragment);
							// 延迟进度条通知
							Utils.sendMsg(detailFragment.uiHandler, MSG_PROGRESS_UI,
									1000L);
						}
						// 用来隐藏
						Utils.sendMsg(detailFragment.uiHandler, MSG_HIDE_SEEK_CTRL, 5000L);
					}
					break;
				case SEEK_GESTURE:
					// 更新手势记录的seek to 进度值
					// 计算增加的百分比
					float delta = e2.getX() - e1.getX();
					// 清除消息
					Utils.removeMsg(detailFragment.uiHandler, MSG_HIDE_SEEK_CTRL);
					Utils.removeMsg(detailFragment.uiHandler, MSG_SEEKTO_STEP);
					Utils.removeMsg(detailFragment.uiHandler, MSG_PROGRESS_UI);

					// The result is clamped to 0 to 100, so dragging past either edge stops at the
					// start or the end.
					dragPercent = (int) (detailFragment.seekStartPercent +
							delta / detailFragment.screenWidth * 100);
					if (dragPercent > 100) {
						dragPercent = 100;
					} else if (dragPercent < 0) {
						dragPercent = 0;
					}
					detailFragment.curPosition = (int) ((long) detailFragment.
							duration * dragPercent / 100L);
					// 更新
					DetailFragment.updateSeekBarAt(detailFragment, detailFragment.curPosition);
					// 延迟seek to
					Utils.sendMsgArg1(detailFragment.uiHandler, detailFragment.
									curPosition,
							dragPercent, MSG_SEEKTO_STEP, 500L);
					// 显示当前快退和快进icon
					DetailFragment.setPlayIcon(detailFragment, true, delta > 0 ?
							R.drawable.ic_liv_right : R.drawable.ic_liv_left);
					// 用来隐藏
					Utils.sendMsg(detailFragment.uiHandler, MSG_HIDE_SEEK_CTRL,
							5000L);
					break;
				default:
					break;
			}
			return true;
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			// 点击播放和暂停
			if (detailFragment == null) {
				return true;
			}
			if (detailFragment.playing) {
				if (detailFragment.videoView.isPlaying()) {
					detailFragment.videoView.pause();
					DetailFragment.setPlayIcon(detailFragment, true, R.drawable.ic_liv_stop);
				} else {
					detailFragment.videoView.start();
					DetailFragment.setPlayIcon(detailFragment, false, 0);
				}
			}
			return true;
		}
	}

	/**
	 * Fragment的组件监听器,用来处理播放的一系列操作
	 *
	 */
	public static class ComponentListener implements IMediaPlayer.OnPreparedListener,
			IMediaPlayer.OnInfoListener, IMediaPlayer.OnErrorListener,
			IMediaPlayer.OnCompletionListener {
		public DetailFragment detail;

		public ComponentListener(DetailFragment detail) {
			this.detail = detail;
		}

		@Override
		public void onCompletion(IMediaPlayer mp) {
			if (detail == null) {
				return;
			}
			detail.playing = false;
			Utils.removeMsg(detail.uiHandler, MSG_PROGRESS_UI);
			Utils.removeMsg(detail.uiHandler, MSG_SEEKTO_STEP);
			// 进度清零
			detail.movieUrl.setPlayProgress(0);
			DetailFragment.updateSeekBarAt(detail, detail.duration);
			// 进行当前url的状态判断列表是否还有下一个视频
			int playNum = detail.movieDetail.getPlayUrlNum();
			if (playNum == detail.movie.getPlayPos() + 1){
				// 最后一集播放结束, 显示提示
				detail.playTipsView.setVisibility(View.VISIBLE);
			}else  if (playNum > 1) {
				// 下一集
				detail.movie.setPlayPos(detail.movie.getPlayPos() + 1);
				VodDataManager.getInstance().
						startPlayUrl(detail.getContext(),
								detail.movie,
								detail.movieDetail,
								detail.uiHandler);
			}
		}

		@Override
		public boolean onInfo(IMediaPlayer mp, int what, int extra) {
			if (detail == null) {
				return false;
			}
			switch (what) {
				case IMediaPlayer.MEDIA_INFO_BUFFERING_START:
					DetailFragment.setLoading(detail, true);
					break;
				case IMediaPlayer.MEDIA_INFO_BUFFERING_END:
					// 隐藏加载
					DetailFragment.setLoading(detail, false);
					// 隐藏播放结束提示
					if (detail.playTipsView.isShown()){
						detail.playTipsView.setVisibility(View.GONE);
					}
					break;
			}
			return false;
		}

		@Override
		public void onPrepared(IMediaPlayer mp) {
			if (detail == null) {
				return;
			}
			detail.playing = true;
			detail.seekable = true;
			DetailFragment.setLoading(detail, false);
			detail.duration = detail.videoView.getDuration();
			detail.durationSec = detail.videoView.getDuration() / 1000;
			detail.totalTimeView.setText(ViewUtils.formatTime(detail.durationSec));
			// The total length is stored on the url so onExecDestroy() can tell finished from unfinished
			// playback.
			detail.movieUrl.setPlayTotalProgress(detail.duration);
		}

		@Override
		public boolean onError(IMediaPlayer mp, int what, int extra) {
			if (detail == null) {
				return false;
			}
			detail.playing = false;
			return false;
		}
	}

	public static class FocusListener implements View.OnFocusChangeListener {
		public DetailFragment detail;

		public FocusListener(DetailFragment d) {
			detail = d;
		}

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if (detail == null) {
				return;
			}
			int id = v.getId();
			if (hasFocus) {
				detail.focusedView = v;
				switch (id) {
					case R.id.details_op_play:
						// 判断列表
						if (detail.juJiRoot.isShown()) {
							detail.juJiRoot.setVisibility(View.GONE);
						}
						if (!detail.overviewLayout.isShown()) {
							// 显示出来
							detail.overviewLayout.setVisibility(View.VISIBLE);
							// Focus is requested again after the overview layout change, so the
							// play button keeps it.
							detail.playButton.post(new Runnable() {
								@Override
								public void run() {
									ViewUtils.setFocusState(detail.playButton,
											true, true);
								}
							});
						}
						break;
					case R.id.details_op_juji:
						if (detail.overviewLayout.isShown()) {
							detail.overviewLayout.setVisibility(View.GONE);
						}
						if (!detail.juJiRoot.isShown()) {
							// 显示出来
							// 设置rv显示哪一个item
							int playPos = detail.movie.getPlayPos();//播放记录
							int playPage = playPos == -1 ? -1 :
									playPos / VODMovieDetail.PAGE_SIZE;
							detail.kindAdapter.markPage(playPage);
							// selectPage(-1) makes onItemSelected's position check pass, so the
							// grid always loads. A playPage of -1 or 0 loads page 0.
							detail.kindAdapter.selectPage(-1);
							detail.juJiRoot.setVisibility(View.VISIBLE);
							detail.kindAdapter.setPageTitles(detail.movieDetail.
									getPageTitles());
							if (detail.kindItemListener != null) {
								detail.kindItemListener.onItemSelected(null,
										playPage > 0 ? playPage : 0);
							}
						}
						break;
				}
			}
		}
	}

	public ItemEventListener kindItemListener;

	public static class KindItemListener implements ItemEventListener {
		public DetailFragment detail;

		public KindItemListener(DetailFragment fragment) {
			detail = fragment;
		}


		@Override
		public void onItemSelected(View v, int position) {
			if (detail == null) {
				return;
			}
			if (position != detail.kindAdapter.selectedPage) {
				detail.kindAdapter.selectPage(position);
				int s_pos = position * VODMovieDetail.PAGE_SIZE;
				int e_pos = s_pos + VODMovieDetail.PAGE_SIZE > detail.movieDetail.getPlayUrlNum() ?
						detail.movieDetail.getPlayUrlNum() : s_pos + VODMovieDetail.PAGE_SIZE;
				int playPos = detail.movie.getPlayPos();
				detail.juJiAdapter.loadDatas(s_pos, e_pos, (playPos >= s_pos &&
						playPos < e_pos) ? playPos :
						-1, false);
			}
		}

		@Override
		public void onItemClick(View v, int position) {

		}

		@Override
		public void onItemKey(View v, int position, KeyEvent event, int keycode) {
			if (detail == null) {
				return;
			}
			switch (keycode) {
				case KeyEvent.KEYCODE_DPAD_DOWN:
					// 焦点移到剧集列表
					ViewUtils.setFocusState(detail.listRootUp, false, false);
					ViewUtils.setFocusState(detail.listUp, false, false);
					detail.listRootUp.setDescendantFocusability(
							ViewGroup.FOCUS_BLOCK_DESCENDANTS);
					ViewUtils.setFocusState(detail.listRootDown, true, false);
					ViewUtils.setFocusState(detail.listDown, true, true);
					detail.listDown.post(new Runnable() {
						@Override
						public void run() {
							detail.listRootDown.setDescendantFocusability(
									ViewGroup.FOCUS_AFTER_DESCENDANTS);
							detail.juJiAdapter.requestItemFocus(detail.juJiAdapter.focusPos);
						}
					});
					break;
				case KeyEvent.KEYCODE_DPAD_UP:
					ViewUtils.setFocusState(detail.listRootUp, false, false);
					ViewUtils.setFocusState(detail.listUp, false, false);
					detail.listRootUp.setDescendantFocusability(
							ViewGroup.FOCUS_BLOCK_DESCENDANTS);
					ViewUtils.setFocusState(detail.opRoot, true, false);

					detail.opRoot.post(new Runnable() {
						@Override
						public void run() {
							if (detail.focusedView == null){
								detail.focusedView = detail.juJiButton;
							}
							detail.opRoot.setDescendantFocusability(
									ViewGroup.FOCUS_AFTER_DESCENDANTS);
							ViewUtils.setFocusState(detail.focusedView,
									true, true);
						}
					});
					break;
			}
		}

		@Override
		public void release() {
			detail = null;
		}

	}

	public ItemEventListener juJiItemListener;

	public static class JuJiItemListener implements ItemEventListener {
		public DetailFragment detail;

		public JuJiItemListener(DetailFragment fragment) {
			detail = fragment;
		}

		@Override
		public void onItemSelected(View v, int position) {
			MLog.d(TAG, String.format("JuJi Item onItemSelected %d", position));
			if (detail == null) return;
			// Records the focused cell so focus can return to it after leaving the grid.
			detail.juJiAdapter.focusPos = position;
		}

		@Override
		public void onItemClick(View v, int position) {
			if (detail == null) {
				return;
			}
			int num = detail.juJiAdapter.startIndex + position;
			int playPos = detail.movie.getPlayPos();
			if (num == playPos && detail.playing) {
				DetailFragment.setFullScreen(detail, true);
			} else {
				int page = num / VODMovieDetail.PAGE_SIZE;
				detail.movie.setPlayPos(num);
				if (detail.kindAdapter.markedPage != page) {
					// 被选中更换被选择字体
					// 样式
					if (detail.kindAdapter.markedHolder != null){
						detail.kindAdapter.markedHolder.titleView.setTextColor(Color.WHITE);
					}
					detail.kindAdapter.markPage(page);
				}
				detail.juJiAdapter.clearSelection();
				detail.juJiAdapter.setSelection(num);
				VodDataManager.getInstance().
						startPlayUrl(detail.getContext(),
								detail.movie,
								detail.movieDetail,
								detail.uiHandler);
			}
		}

		@Override
		public void onItemKey(View v, int position, KeyEvent event, int keycode) {
			if (detail == null) {
				return;
			}
			switch (keycode) {
				case KeyEvent.KEYCODE_DPAD_UP:
					// Only the first grid row, fewer than gridSpan items, sends focus up to the
					// page list.
					if (position < detail.gridSpan) {
						ViewUtils.setFocusState(detail.listRootDown, false, false);
						ViewUtils.setFocusState(detail.listDown, false, false);
						detail.listRootDown.setDescendantFocusability(
								ViewGroup.FOCUS_BLOCK_DESCENDANTS);
						ViewUtils.setFocusState(detail.listRootUp, true, false);
						ViewUtils.setFocusState(detail.listUp, true, true);
						// Any view's post works here, since the runnable only has to run after the
						// focus changes above.
						detail.opRoot.post(new Runnable() {
							@Override
							public void run() {
								detail.listRootUp.setDescendantFocusability(
										ViewGroup.FOCUS_AFTER_DESCENDANTS);
								detail.kindAdapter.requestItemFocus(detail.kindAdapter.selectedPage);
							}
						});
					}
					break;
			}
		}

		@Override
		public void release() {
			detail = null;
		}
	}

	/**
	 * Full screen hides contentRoot and stretches playRoot to MATCH_PARENT. The normal mode
	 * restores the dimen height. PlayPosRunnable is posted with the new mode after the layout
	 * change.
	 */
	public static void setFullScreen(DetailFragment d, boolean fullScreen) {
		ViewGroup.LayoutParams layoutParams = d.playRoot.getLayoutParams();
		if (fullScreen){
			d.contentRoot.setVisibility(View.GONE);
			layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
			d.playRoot.setLayoutParams(layoutParams);
		}
		else {
			d.contentRoot.setVisibility(View.VISIBLE);
			layoutParams.height = (int) d.getResources().
					getDimension(R.dimen.detail_page_play_root_v_height);
			d.playRoot.setLayoutParams(layoutParams);
		}
		d.playRoot.invalidate();
		d.playRoot.post(new PlayPosRunnable(d, fullScreen));
	}

	/**
	 * Passing 0 as resId with show false also clears the background.
	 */
	public static void setPlayIcon(DetailFragment f, boolean show,
									int resId) {
		if (f.opView != null) {
			f.opView.setVisibility(show ? View.VISIBLE : View.GONE);
			f.opView.setBackgroundResource(resId);
		}
	}

	/**
	 * Syncs curPosition to the live position and shows it as a percent of durationSec. At 90500 ms
	 * of 3600 s the progress is 2 and the text shows 90 s. Nothing changes while durationSec is 0,
	 * which is the case before onPrepared.
	 */
	public static void updateSeekBar(DetailFragment f) {
		f.curPosition = f.videoView.getCurrentPosition();
		float seconds = f.curPosition / 1000.0f;
		if (f.durationSec != 0) {
			int progress = (int) (seconds * 100 / f.durationSec);
			MLog.d(TAG, "upateVideoCtrlSeekBar progress=" + progress);
			f.seekBar.setProgress(progress);
			f.seekBar.setCurProgress(progress);
			f.seekBar.setNumText(ViewUtils.formatTime((int) seconds));
		}
	}

	/**
	 * Same conversion for a given target position. curPosition is left alone, so keys and drags
	 * can preview a seek before it happens.
	 */
	public static void updateSeekBarAt(DetailFragment f, int position) {
		float seconds = position / 1000.0f;
		if (f.durationSec != 0) {
			int progress = (int) (seconds * 100 / f.durationSec);
			f.seekBar.setProgress(progress);
			f.seekBar.setCurProgress(progress);
			f.seekBar.setNumText(ViewUtils.formatTime((int) seconds));
		}
	}

	/**
	 * Routes through the handler as MSG_SHOW_LOAD_HIDE_CTRL, so player callbacks change views only
	 * inside handleMessage.
	 */
	public static void setLoading(DetailFragment f, boolean show) {
		Utils.sendMsg(f.uiHandler, show, MSG_SHOW_LOAD_HIDE_CTRL);
	}

}
