/*
 * Hosts a JS-bridge web view in a dialog whose size and anchor depend on screen orientation, with
 * a progress bar, an error panel with a retry link and a close area. The constructor hides the
 * system UI. onCreate inflates the layout, lets an optional DialogViewListener bind to the dialog,
 * then initDialog sets the window geometry, wires the views and starts loading. The web view keeps
 * http(s) navigation inside itself and hands other schemes to external activities. A global-layout
 * listener on the activity's content view toggles cancel-on-outside-touch with the keyboard, and
 * dismiss removes it.
 */
package com.valrovan.sdk.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.valrovan.sdk.jsbridge.LnJsWebView;
import com.valrovan.sdk.util.AndroidUtil;
import com.valrovan.sdk.util.ResourcesUtil;
import com.valrovan.sdk.util.ViewUtils;

public class LnWebViewDialog extends AlertDialog {
	private final static String TAG = LnWebViewDialog.class.getSimpleName();
	private Activity mActivity;
	private LnJsWebView mJsWebview;
	private ProgressBar mProgressBar;
	private String mUrl;
	private TextView mRetryText;// 重新加载按钮
	private LinearLayout mErrorLayout;
	/**
	 * Must be non-null whenever the screen is portrait, because initDialog calls equals on it;
	 * only the exact value "1" selects the full-height layout.
	 */
	private String mIs_vertical_open;// 是否竖屏全屏打开

	public interface LnWebListener {
		public void close();
	}
	
	public interface DialogViewListener {
		public void bindViewListener(LnWebViewDialog dialog);
	}
	
	/**
	 * Must be set before the first show, since it is read only inside onCreate.
	 */
	private DialogViewListener mDialogListener;
	

	public LnWebViewDialog(Activity context, String url, String is_vertical_open) {
		super(context);
		this.mUrl = url;
		this.mActivity = context;
		this.mIs_vertical_open = is_vertical_open;
		ViewUtils.HideSystemUi(getWindow());
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// super.onCreate runs only above API 23; on API 23 and lower it is skipped.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
			super.onCreate(savedInstanceState);
		}
		LayoutInflater inflater = LayoutInflater.from(mActivity);
		int layoutId = ResourcesUtil.get().getLayout("lnfusion_webview");
		View view = inflater.inflate(layoutId, null);
		
		setContentView(view);
		// Runs after setContentView, so the listener can find views in the inflated layout. Click
		// handlers it sets on the close area or the retry link are replaced by initDialog, which
		// runs next.
		if (mDialogListener != null) {
			mDialogListener.bindViewListener(this);
		}
		initDialog();
		Log.i(TAG, mUrl);
	}
	
	/**
	 * If called before the first show, the value is overwritten, because initDialog sets
	 * cancel-on-outside to true when onCreate runs.
	 */
	public LnWebViewDialog setCancel(boolean cancelable){
		setCanceledOnTouchOutside(cancelable);
		return this;
	}

	public LnWebViewDialog setDialogViewListener(DialogViewListener listener){
		mDialogListener = listener;
		return this;
	}
	
	private void initDialog() {
		getWindow().setDimAmount(0.5f);
		this.setCanceledOnTouchOutside(true);

		// With FLAG_DIM_BEHIND cleared, the 0.5 dim amount is not applied, so the activity behind
		// is not dimmed.
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		WindowManager.LayoutParams layoutParams = getWindow().getAttributes();

		layoutParams.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;

		int screenPixWidth;
		int ori = mActivity.getResources().getConfiguration().orientation; //获取屏幕方向
        // Landscape example: on a 2400 px wide screen the width is (int)(2400 * 0.52) = 1248, with
        // full height, anchored top-left.
        if (ori == Configuration.ORIENTATION_LANDSCAPE) {//横屏
			layoutParams.gravity = Gravity.START | Gravity.TOP;
				// 横屏宽度为屏幕的0.52
				screenPixWidth = (int) (AndroidUtil.getScreenPixWidth(mActivity) * 0.52);
				layoutParams.width = screenPixWidth;
				layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        } else if (ori == Configuration.ORIENTATION_PORTRAIT) {//竖屏
			// Portrait example on a 1080 x 2340 screen: the width is 972, and the height is full
			// with "1" or else (int)(2340 * 0.5) = 1170, anchored bottom-left. Any other
			// orientation value leaves the size as it was.
			if (mIs_vertical_open.equals("1")) {// 判断是否需要全屏
				// 竖屏全屏,宽度为0.9
				layoutParams.gravity = Gravity.START | Gravity.BOTTOM;
				screenPixWidth = (int) (AndroidUtil.getScreenPixWidth(mActivity) * 0.9);
				layoutParams.width = screenPixWidth;
				layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
			} else {
				layoutParams.gravity = Gravity.START | Gravity.BOTTOM;
				screenPixWidth = (int) (AndroidUtil.getScreenPixWidth(mActivity) * 0.9);
				int screenPixHeight = (int) (AndroidUtil.getScreenPixHeight(mActivity) * 0.5);
				layoutParams.width = screenPixWidth;
				layoutParams.height = screenPixHeight;
			}
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			layoutParams.systemUiVisibility = View.SYSTEM_UI_FLAG_LOW_PROFILE;
        }
        getWindow().setAttributes(layoutParams);
		// A transparent window background means only the inflated layout's own drawing is visible
		// around the web page.
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		mJsWebview = findViewById(ResourcesUtil.get().getId("ln_webview_webview"));
		mProgressBar = findViewById(ResourcesUtil.get().getId("ln_webview_progress"));
		ImageView imgClose = findViewById(ResourcesUtil.get().getId("ln_webview_img_close"));
		LinearLayout layoutClose = findViewById(ResourcesUtil.get().getId("layout_webview_img_close"));
		mRetryText = findViewById(ResourcesUtil.get().getId("ln_webview_retry_connect_tv"));
		mErrorLayout = findViewById(ResourcesUtil.get().getId("ln_webview_error_ly"));

		mRetryText.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
		layoutClose.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		mRetryText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				hideError();
				mJsWebview.reload();
			}
		});

		mJsWebview.setWebChromeClient(new LnWebChromeClient());
		mJsWebview.setWebViewClient(new LnWebViewClient());
		// Loading starts only after both clients are set, so progress and errors for the first
		// page reach them.
		mJsWebview.loadUrl(mUrl);
		mRootView =mActivity.getWindow().getDecorView().findViewById(android.R.id.content);
		// Outside touches are re-enabled whenever the keyboard hides, so this listener decides the
		// final cancel-on-outside state, until dismiss removes it.
		mRootView.getViewTreeObserver().addOnGlobalLayoutListener(mLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// 软键盘弹出时禁止点击外部关闭
				boolean isShow=isKeyboardShown(mRootView);
				if(isShow){
					setCanceledOnTouchOutside(false);
				}else{
					setCanceledOnTouchOutside(true);
				}
			}
		});
	}
	
	public LnJsWebView getWebView(){
		return mJsWebview;
	}

	class LnWebChromeClient extends WebChromeClient {

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			
			if (mProgressBar != null) {
				mProgressBar.setProgress(newProgress);
				// The bar hides only at exactly 100, so a reload that reports lower progress shows
				// it again.
				mProgressBar.setVisibility(newProgress == 100 ? View.GONE : View.VISIBLE);
			}
			super.onProgressChanged(view, newProgress);
		}
	}

	class LnWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Log.i(TAG, url);
			Intent intent;
			// Only this exact string opens in an external viewer; a URL that differs in any
			// character, such as the query, falls to the http branch and loads inline.
			if("https://tb.53kf.com/code/client/YOUR_53KF_CLIENT_ID/1?custom_channel=hongbao".equals(url)) {
				intent = new Intent(Intent.ACTION_VIEW,Uri.parse(url));
				try {
					mActivity.startActivity(intent);
					Log.i(TAG, "客服-" + url);
				}catch (Exception e){
					e.printStackTrace();
				}
			}else if(url.startsWith("http")||url.startsWith("https")){
				view.loadUrl(url);
				Log.i(TAG, url);
			}else{
				// Other schemes are launched as browsable VIEW intents. With component and
				// selector cleared, only the URI decides which app handles it. A launch with no
				// handler throws, and that is caught and logged.
				intent =new Intent(Intent.ACTION_VIEW,Uri.parse(url));
				intent.addCategory(Intent.CATEGORY_BROWSABLE);
				intent.setComponent(null);
				intent.setSelector(null);
				Log.i(TAG, "非http-" + url);
				try {
					mActivity.startActivity(intent);
				}catch (Exception e){
					e.printStackTrace();
				}

			}
			// Returning true in every branch means the WebView never runs its own default
			// navigation.
			return true;
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			// -2 找不到主机, -6 无法连接服务器, -8 连接超时
			if (errorCode == ERROR_HOST_LOOKUP || errorCode == ERROR_CONNECT || errorCode == ERROR_TIMEOUT) {
				if (view.getUrl().equals(mUrl)) {
					Toast.makeText(mActivity, "加载网页失败 " + errorCode + ",请重试", Toast.LENGTH_SHORT).show();
					showError();
				}
			}
		}

		@Override
		public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
			super.onReceivedHttpError(view, request, errorResponse);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				// Any status of 400 or above on the main URL shows the error layout, with no
				// toast. Failed sub-resources are ignored.
				if (errorResponse.getStatusCode() >= 400) {
					// Compared against the request URL rather than view.getUrl, so only a failing
					// top-level load of the first URL counts.
					if (request.getUrl().toString().equals(mUrl)) {
						showError();
					}
				}
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		View decor = this.getWindow().getDecorView();
		// A touch outside the decor view's bounds cancels and closes the dialog. Inside touches
		// return false and are left to the normal handling.
		if (this.isShowing() && shouldCloseOnTouch(event, decor)) {
			this.cancel();
			this.dismiss();
			return true;
		}
		return false;
	}
	
	private View mRootView;
	private ViewTreeObserver.OnGlobalLayoutListener mLayoutListener;

	private boolean shouldCloseOnTouch(MotionEvent event, View decor) {
		final int x = (int) event.getX();
		final int y = (int) event.getY();

		// Coordinates are relative to the decor view. Example: with a 972 x 1170 decor, a touch at
		// (-5, 300) fails x > 0 and counts as outside. Exactly 0 on either axis also counts as
		// outside.
		boolean bInside = (x > 0 && y > 0 && x <= decor.getWidth() && y <= decor.getHeight());
		return !bInside;
	}

	private static boolean isKeyboardShown(View rootView) {
		// The gap between the root view's bottom and the visible frame's bottom counts as a
		// keyboard when it exceeds 100 dp. At density 3 the threshold is 300 px, so a 900 px gap
		// returns true and a 126 px navigation-bar gap returns false.
		final int softKeyboardHeight = 100;
		Rect r = new Rect();
		rootView.getWindowVisibleDisplayFrame(r);
		DisplayMetrics dm = rootView.getResources().getDisplayMetrics();
		int heightDiff = rootView.getBottom() - r.bottom;
		return heightDiff > softKeyboardHeight * dm.density;
	}

	@Override
	public void show() {
		super.show();
		// 允许窗口获取焦点和输入法，以便网页中的输入框可用
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
	}

	@Override
	public void cancel() {
		super.cancel();
	}

	@Override
	public void dismiss() {
		super.dismiss();
		// mRootView is null if the dialog is dismissed before onCreate ran. Removing the listener
		// stops layout changes in the activity from toggling this closed dialog's settings.
		if (mRootView != null) {
			mRootView.getViewTreeObserver().removeOnGlobalLayoutListener(mLayoutListener);
		}
	}

	
	private void showError() {
		if (mErrorLayout != null) {
			mErrorLayout.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Called by the retry link just before reload, so the panel stays hidden unless the reload
	 * fails again.
	 */
	private void hideError() {
		if (mErrorLayout != null) {
			mErrorLayout.setVisibility(View.GONE);
		}
	}
}
