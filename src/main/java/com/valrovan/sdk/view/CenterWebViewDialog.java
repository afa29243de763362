/*
 * Shows a web page in a dialog that cannot be cancelled by the back key or outside touches, so the
 * close button or a caller's dismiss is the way out. onCreate inflates the layout by resource name
 * and calls initListener, which finds the web view and close button and starts loading the URL
 * passed to the constructor. show then makes the window focusable and able to take the keyboard,
 * so inputs in the page can be typed into. getWebView returns null until onCreate has run.
 */
package com.valrovan.sdk.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;

import com.valrovan.sdk.jsbridge.LnJsWebView;
import com.valrovan.sdk.util.ResourcesUtil;

public class CenterWebViewDialog extends AlertDialog {
	private final static String TAG = CenterWebViewDialog.class.getSimpleName();
	private Activity mActivity;
	private LnJsWebView mWebView;
	private String mUrl;

	private ImageButton mImbClose;

	public CenterWebViewDialog(Activity context, String url) {
		super(context);
		this.mUrl = url;
		this.mActivity = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setCanceledOnTouchOutside(false);
		this.setCancelable(false);
		setContentView(ResourcesUtil.get(mActivity).getLayout("lnfusion_center_webview"));
		getWindow().setDimAmount(0.5f);
		getWindow().getAttributes().flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
		initListener();
	}

	private void initListener() {
		mWebView = findViewById(ResourcesUtil.get(mActivity).getId("ln_webview_center_webview"));
		mImbClose = findViewById(ResourcesUtil.get(mActivity).getId("imb_close_center_webview"));
		mImbClose.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		// The transparent color plus zero alpha on the resulting background lets the dimmed window
		// behind show through the page's transparent areas.
		mWebView.setBackgroundColor(Color.TRANSPARENT);
		mWebView.getBackground().setAlpha(0);
		mWebView.loadUrl(mUrl);
	}
	
	public LnJsWebView getWebView(){
		return mWebView;
	}
	
	@Override
	public void cancel() {
		super.cancel();
	}
	
	@Override
	public void dismiss() {
		super.dismiss();
	}
	
    @Override
    public void show() {
        super.show();
        // 允许窗口获取焦点和输入法，以便网页中的输入框可用
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        // Asks for the soft keyboard to be shown when the window takes focus, which only matters
        // now that the focus-blocking flags above are cleared.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }
}
