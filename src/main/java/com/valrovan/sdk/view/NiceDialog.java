/*
 * Setters only store values and return this for chaining; onCreate, run when the dialog is first
 * shown, applies them in order.
 */
package com.valrovan.sdk.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.view.WindowManager;

/**
 * Dialog built from a layout, with an optional window background and width as a share of the
 * screen. The listener binds the views once the layout is set.
 */
public class NiceDialog extends AlertDialog {
    private final Activity mActivity;
    /**
     * 0 or below keeps the default width.
     */
    private float mWidthPercent;
    /**
     * Must hold a valid layout id before the first show, as setContentView takes it unchecked.
     */
    private int mLayoutRes;
    /**
     * 0 keeps the theme's window background.
     */
    private int mBackgroundRes;
    private DialogViewListener mListener;

    public interface DialogViewListener {
        void bindViewListener(NiceDialog dialog);
    }

    public NiceDialog(Activity activity) {
        super(activity);
        mActivity = activity;
    }

    public NiceDialog setScreenWidthPercent(float percent) {
        mWidthPercent = percent;
        return this;
    }

    public NiceDialog setLayoutRes(int layoutRes) {
        mLayoutRes = layoutRes;
        return this;
    }

    public NiceDialog setBackgroundRes(int backgroundRes) {
        mBackgroundRes = backgroundRes;
        return this;
    }

    /** Back key and outside touches alike. */
    public NiceDialog setCancel(boolean cancelable) {
        setCancelable(cancelable);
        setCanceledOnTouchOutside(cancelable);
        return this;
    }

    public NiceDialog setDialogViewListener(DialogViewListener listener) {
        mListener = listener;
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set before the listener runs, so bindViewListener can find views with
        // findViewById.
        setContentView(mLayoutRes);
        if (mBackgroundRes != 0) {
            getWindow().setBackgroundDrawableResource(mBackgroundRes);
        }
        if (mWidthPercent > 0) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            // Example: 0.8 on a 1080-pixel-wide screen gives a window 864 pixels wide; a value
            // above 1 asks for more than the screen width.
            lp.width = (int) (mActivity.getResources().getDisplayMetrics().widthPixels * mWidthPercent);
            getWindow().setAttributes(lp);
        }
        if (mListener != null) {
            mListener.bindViewListener(this);
        }
    }
}
