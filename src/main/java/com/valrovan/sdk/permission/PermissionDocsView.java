/*
 * A LinearLayout that inflates a named layout resource and fills its title and body text views
 * with the strings given at construction. PermissionManager places it on an activity's
 * WindowManager as an overlay and later removes it.
 */
package com.valrovan.sdk.permission;

import android.app.Activity;
import android.content.Context;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valrovan.official.view.LoginSuccessView;
import com.valrovan.sdk.util.ResourcesUtil;

public class PermissionDocsView extends LinearLayout {

    private String mTitle;
    private String mDocs;
    private LoginSuccessView.Listener mListener;
    private Activity mActivity;
    private WindowManager.LayoutParams mWmParams;
    private WindowManager wm = (WindowManager) getContext()
            .getApplicationContext().getSystemService(Context.WINDOW_SERVICE);

    public interface Listener {
        void closeListener();
    }

    public Activity getActivity() {
        return mActivity;
    }

    /**
     * The text is set once, here. The stored activity is what removePermissionDocsView later uses
     * to reach the right WindowManager.
     */
    public PermissionDocsView(Activity activity, String title, String docs, WindowManager.LayoutParams wmParams) {
        super(activity, null);
        mWmParams = wmParams;
        mActivity = activity;
        mTitle = title;
        mDocs = docs;
        // The layout and view ids are resolved by name through ResourcesUtil rather than through R
        // constants.
        inflate(activity, ResourcesUtil.get(activity).getLayout("ln_fusion_permission_docs_view_layout"), this);
        initView();
    }

    private void initView() {
        TextView tvTitle = findViewById(ResourcesUtil.get(mActivity).getId("tv_permission_title"));
        TextView tvDocs = findViewById(ResourcesUtil.get(mActivity).getId("tv_permission_docs"));
        tvTitle.setText(mTitle);
        tvDocs.setText(mDocs);
    }
}
