/*
 * Draws a draggable floating icon in the "redbag" style, which is animated, or the "default"
 * style, and moves it through the window manager using layout params supplied by the caller.
 * onTouch drives it. A press restores a shrunk icon, a move beyond a third of its size drags it,
 * and a release snaps it to the nearer side and calls autoHide, which after 2 s swaps in a
 * side-specific edge image. A tap that is not taken as a drag reaches onClick, which opens the web
 * dialog through LnWebViewDialogManger. The one-argument constructor builds no icon and only shows
 * a first-run dialog while a preference flag is unset.
 */
package com.valrovan.sdk.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valrovan.sdk.logic.LnWebViewDialogManger;
import com.valrovan.sdk.util.AndroidUtil;
import com.valrovan.sdk.util.PreferencesHelper;
import com.valrovan.sdk.util.ResourcesUtil;

import java.util.Timer;
import java.util.TimerTask;

public class RebateFloatView extends LinearLayout implements View.OnTouchListener, View.OnClickListener {
	private final static String TAG = RebateFloatView.class.getSimpleName();
	private float mTouchStartX, mTouchStartY;

	private boolean mIsSlide;

	public static final int REBATE_ICON_DEFAULT_WIDTH = 165;

	public static final int REBATE_ICON_DEFAULT_HEIGHT = 176;

	public static final int REBATE_ICON_SMALL_WIDTH = 85;

	public static final int REBATE_ICON_SMALL_HEIGHT = 135;

	private Activity mActivity;

	private WindowManager.LayoutParams mWmParams;
	/**
	 * Field initializers run after the superclass constructor has set the context, so getContext
	 * is usable here. This manager performs every later position update.
	 */
	private WindowManager wm = (WindowManager) getContext().getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
	private float x;
	private float y;
	private ImageView rebateImg;
	
	private RedBateGetDialog redBateGetDialog;
	private RedBateGetDialogNew redBateGetDialogNew;
	private boolean isCanClick = true;
	private TextView red_tips;
	private AnimationDrawable animationDrawable;
	private boolean mIsSmallIcon;
	private boolean mIsRight;
	private int mStatusBarHeight;
	/**
	 * init treats a null style as "default". Only "redbag" and "default" inflate a layout and set
	 * rebateImg and red_tips.
	 */
	private String mUrl, content, is_show, tk, type, is_vertical_open, style;
	private int ori;

	public Timer timer;

	public TimerTask timerTask;

	private float downx = 0;
	private float downy = 0;

	public RebateFloatView(Activity context) {
		super(context, null);
		// This path leaves mActivity, style and the views unset, so the instance serves only to
		// trigger the first-run dialog.
		showGetRedBateDialogNew(context);
	}

	public RebateFloatView(Activity context, WindowManager.LayoutParams params, String url, String content, String is_show,
						   String tk,  String type, String style, String is_vertical_open) {
		super(context, null);
		Log.i(TAG, "url: " + url);
		this.mUrl = url;
		this.is_show = is_show;
		this.content = content;
		this.tk = tk;
		this.type = type;
		this.style = style;
		this.is_vertical_open = is_vertical_open;
		init(context, params);
	}

	private void init(Activity context, WindowManager.LayoutParams wmParams) {
		this.mWmParams = wmParams;
		this.mActivity = context;
		mStatusBarHeight = AndroidUtil.getStatusBarHeight(context);
		Log.e(TAG, "悬浮窗样式---" + style);
		if (style ==null){
			style = "default";
		}
		if (style.equals("redbag")) {// 红包
			inflate(context, ResourcesUtil.get().getLayout("lnfusion_rebate"), this);
			red_tips = findViewById(ResourcesUtil.get().getId("redbate_red_tips"));
			rebateImg = findViewById(ResourcesUtil.get().getId("img_rebate"));
			Resources res = context.getResources();
			animationDrawable = (AnimationDrawable) res.getDrawable(ResourcesUtil.get().getDrawable("ln_fusion_rebate_gif"));
			animationDrawable.start();
			rebateImg.setImageDrawable(animationDrawable);
			// The tip dot is visible only when is_show is exactly "1".
			if (is_show != null && is_show.equals("1")){
				red_tips.setVisibility(View.VISIBLE);
			}else {
				red_tips.setVisibility(View.GONE);
			}
		}else if (style.equals("default")) {// 默认
			inflate(context, ResourcesUtil.get().getLayout("lnfusion_default"), this);
			rebateImg = findViewById(ResourcesUtil.get().getId("img_float"));
			rebateImg.setImageResource(ResourcesUtil.get().getDrawable("lnfusion_default_float"));
			red_tips = findViewById(ResourcesUtil.get().getId("redbate_red_tips"));
			if (is_show != null && is_show.equals("1")){
				red_tips.setVisibility(View.VISIBLE);
			}else {
				red_tips.setVisibility(View.GONE);
			}
		}
		setOnTouchListener(this);
		setOnClickListener(this);
		ori = mActivity.getResources().getConfiguration().orientation; //获取屏幕方向
	}

	private void showGetRedBateDialogNew(Activity context) {
		PreferencesHelper mPreferencesHelper=new PreferencesHelper(context, "deviceId");
		// The first call shows the dialog and sets the flag to true. Later calls with the same
		// preference file only log.
		if(mPreferencesHelper.getBoolean("isShowRed", false)) {
			Log.e("lnsdk", "非首次-红包是否显示-" + mPreferencesHelper.getBoolean("isShowRed", false));
		}else {
			redBateGetDialogNew = new RedBateGetDialogNew(context, ResourcesUtil.get().getStyle("MyDialogStyle"));
			redBateGetDialogNew.show();
			redBateGetDialogNew.setCancelable(false);
			mPreferencesHelper.setBoolean("isShowRed", true);
			Log.e("lnsdk", "首次-红包是否显示-" + mPreferencesHelper.getBoolean("isShowRed", false));
		}
		Log.e("lnsdk", ""+AndroidUtil.getStatusBarHeight(context));
	}

	private void showGetRedBateDialog() {
		redBateGetDialog = new RedBateGetDialog(mActivity,  content, this, tk, type, ResourcesUtil.get().getStyle("MyDialogStyle"));
		redBateGetDialog.show();
		redBateGetDialog.setCancelable(false);
		Log.e("lnsdk", ""+AndroidUtil.getStatusBarHeight(mActivity));
	}

	/**
	 * 拖动时实时更新悬浮窗位置
	 * @param e 触摸事件
	 */
	private void updateViewPosition(MotionEvent e) {
		mIsSlide = true;

		int ori = mActivity.getResources().getConfiguration().orientation; //获取屏幕方向
		if (ori == Configuration.ORIENTATION_LANDSCAPE) {//横屏
			// Centers the icon horizontally under the finger. Portrait example with screen height
			// 2340, status bar 80, icon width 120, raw (500, 1500): x = 500 - 60 = 440 and y =
			// 1500 - 1170 - 80 = 250. Landscape subtracts the status bar height from x instead of
			// y.
			mWmParams.x = (int) (e.getRawX() - mStatusBarHeight - getWidth() / 2);
			mWmParams.y = (int) (e.getRawY() - AndroidUtil.getScreenPixHeight(mActivity) / 2);
		} else if (ori == Configuration.ORIENTATION_PORTRAIT) {//竖屏
			mWmParams.x = (int) (e.getRawX() - getWidth() / 2);
			mWmParams.y = (int) (e.getRawY() - AndroidUtil.getScreenPixHeight(mActivity) / 2 - mStatusBarHeight);
		}
		wm.updateViewLayout(this, mWmParams);
	}

	private void updateViewDefaultPosition(MotionEvent e) {
		// Example: on a 1080 px wide screen, a release at raw x 700 is past 540, so the icon snaps
		// to the right edge.
		mIsRight = e.getRawX() > (AndroidUtil.getScreenPixWidth(mActivity) / 2);

		setHidePosition(false);
		wm.updateViewLayout(this, mWmParams);
		mIsSlide = false;
		autoHide();
	}

	private void setHidePosition(boolean small) {
		// x becomes either 0 or the full screen width. The small edge image and stopping the
		// animation apply only when small is true.
		mWmParams.x = mIsRight ? AndroidUtil.getScreenPixWidth(mActivity) : 0;
		if (small) {
			if (style.equals("redbag")) {
				rebateImg.setImageResource(
						ResourcesUtil.get().getDrawable(mIsRight ? "ln_fusion_rebate_small_right" : "ln_fusion_rebate_small_left"));
			}else if (style.equals("default")) {
				rebateImg.setImageResource(
						ResourcesUtil.get().getDrawable(mIsRight ? "lnfusion_default_float_right" : "lnfusion_default_float_left"));
			}
			mIsSmallIcon = true;
			if (style.equals("redbag")) {
				animationDrawable.stop();
			}
		}
	}

	/**
	 * Each call cancels the previous timer and schedules a fresh 2 s one. The shrink is skipped if a drag is in progress when
	 * it fires.
	 */
	public void autoHide() {
		// Cancelling the earlier timer ensures only the latest release's countdown can shrink the
		// icon.
		if (timer != null) {
			timer.cancel();
		}
		timer = new Timer();
		timerTask = new TimerTask() {
			@Override
			public void run() {
				// TimerTask runs on the Timer's background thread, and view and window updates
				// must run on the main thread, so the work is posted there.
				Handler mainHandler = new Handler(Looper.getMainLooper());
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						if(!mIsSlide){
							try {
								setHidePosition(true);
							wm.updateViewLayout(RebateFloatView.this, mWmParams);
							}catch (Exception e){
								// updateViewLayout throws if the view is no longer attached to the
								// window manager, for example when it was removed before the timer
								// fired.
								e.printStackTrace();
							}
						}
					}
				});

			}
		};
		timer.schedule(timerTask, 2000);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event == null) {
			return false;
		}
		x = event.getRawX();
		y = event.getRawY() - mStatusBarHeight;

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// 获取相对View的坐标，即以此View左上角为原点
			mTouchStartX = event.getX();
			mTouchStartY = event.getY();
			// 记录按下时的屏幕坐标
			downx = event.getRawX();
			downy = event.getRawY();

			// A press on a shrunk icon first restores the full image at the same side edge and
			// restarts the animation, so a drag or tap starts from the full-size icon.
			if (mIsSmallIcon) {
				setHidePosition(false);
				if (style.equals("redbag")) {
					rebateImg.setImageDrawable(animationDrawable);
				}else if (style.equals("default")) {
					rebateImg.setImageResource(ResourcesUtil.get().getDrawable("lnfusion_default_float"));
				}

				wm.updateViewLayout(this, mWmParams);
				mIsSmallIcon = false;
				if (style.equals("redbag")) {
					animationDrawable.start();
				}
			}
			
			break;

		case MotionEvent.ACTION_MOVE:
			// Drag threshold example: for a 120 x 120 icon, the finger must move more than 40 px
			// on either axis before the icon follows.
			if (Math.abs(event.getRawX() - downx) > getWidth() / 3 || Math.abs(event.getRawY() - downy) > getHeight() / 3) {
				updateViewPosition(event);
			}
			break;

		case MotionEvent.ACTION_UP:
			// Every release snaps to an edge and restarts the hide timer, even a plain tap.
			updateViewDefaultPosition(event);
			float x = event.getRawX();
			float y = event.getRawY();
			mTouchStartX = mTouchStartY = 0;
			// Returning true for a move over 5 px consumes the release, so no click fires.
			// Returning false lets the view's own touch handling deliver onClick.
			if (Math.abs(downx - x) > 5 || Math.abs(downy - y) > 5) {
				return true;
			} else {
				return false;
			}
		}
		return false;
	}
	@Override
	public void onClick(View v) {
		if (isCanClick) {
			showWebView();
		}
	}

	public void setIsCanClick(boolean isCanClick) {
		this.isCanClick = isCanClick;
	}

	public void showWebView() {
		if (isCanClick) {

			// The tip dot is hidden once the page is opened. is_vertical_open is passed through to
			// size the web dialog.
			if (style.equals("redbag") || style.equals("default")) {
				red_tips.setVisibility(View.GONE);
			}
			LnWebViewDialogManger.getInstance().showLnWebView(mActivity, mUrl, is_vertical_open);

		}
	}

	public RebateFloatView getRebateFloatView() {
		return this;
	}
}
