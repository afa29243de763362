/*
 * Runtime permission helper held as one shared instance. A request registers its listener under
 * its request code and answers at once when nothing is missing. Otherwise it asks the system,
 * either directly or after a rationale dialog listing each permission's description. Results reach
 * that listener only through handlePermissionsResult, which finds it by the same code.
 * Descriptions can also come from a permissions.json asset of "permission:description" strings,
 * read on a worker thread before the request continues. Separately, it can show and remove a text
 * overlay built from PermissionDocsView on an activity's window.
 */
package com.valrovan.sdk.permission;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valrovan.sdk.util.ResourcesUtil;
import com.valrovan.sdk.view.NiceDialog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PermissionManager {
    private static final String TAG = PermissionManager.class.getSimpleName();
    private static final int DEFAULT_REQUEST_CODE = 10096;
    private static PermissionManager mPermissionManager;
    private NiceDialog mPermissionDocsDialog;
    private PermissionDocsView mPermissionDocsView;
    private Activity mActivity;
    // 权限请求回调集
    private HashMap<Integer, PermissionResultListener> mPermissionListenerMap = new HashMap<>();

    /**
     * Created lazily on the first call. The single instance holds every listener, so all callers
     * share one space of request codes.
     */
    public static PermissionManager getInstance() {
        if (mPermissionManager == null) {
            mPermissionManager = new PermissionManager();
        }
        return mPermissionManager;
    }

    public interface PermissionResultListener {
        /**
         * 权限申请成功回调
         */
        void onPermissionGranted();

        /**
         * 权限申请失败回调
         *
         * @param deniedPermissions    [{permission1,permission2}]
         * @param isAlwaysDeniedAccess [{true,false}]
         */
        void onPermissionDenied(String[] deniedPermissions, Boolean[] isAlwaysDeniedAccess);
    }

    /**
     * With jsonFile true, the asset entries are merged into requestPermissionInfo's map first, and
     * the whole request then continues on the parsing worker thread. With false it goes straight
     * on.
     */
    public void requestPermissions(Activity activity, RequestPermissionInfo requestPermissionInfo, boolean jsonFile, boolean enableDialogNotify, final PermissionResultListener permissionResultListener) {
        if (jsonFile) {
            parsePermissionFile(activity, new ParsePermissionListener() {
                @Override
                public void success(List<String> permissions) {
                    for (String permission : permissions) {
                        // Each entry is split on ':' into a permission and a description. For
                        // example, "android.permission.CAMERA:take photos" maps
                        // android.permission.CAMERA to "take photos", while "a:b:c" keeps only
                        // "b". An entry with no colon throws ArrayIndexOutOfBoundsException. A key
                        // already in the map is overwritten by the file's description.
                        requestPermissionInfo.getPermissionsInfoMap().put(permission.split(":")[0], permission.split(":")[1]);
                    }
                    requestPermissions(activity, requestPermissionInfo, enableDialogNotify, permissionResultListener);
                }
            });
        } else {
            requestPermissions(activity, requestPermissionInfo, enableDialogNotify, permissionResultListener);
        }
    }

    /**
     * 申请权限
     *
     * @param activity          上下文
     * @param enableDialogNotify 是否启用自定义弹框提示文案，true:启用；false:不启用
     * @param permissionResultListener 结果回调
     */
    public void requestPermissions(Activity activity, RequestPermissionInfo requestPermissionInfo, boolean enableDialogNotify, final PermissionResultListener permissionResultListener) {
        // 赋值
        this.mActivity = activity;
        // 声明
        final List<String> permissionsList = new ArrayList<>();
        // 获得请求code
        final int requestCode = requestPermissionInfo.getRequestCode();
        // Registered before any early return, so even an immediate grant leaves an entry. Entries
        // are not removed after a result, and a later request with the same code replaces the
        // listener.
        mPermissionListenerMap.put(requestCode, permissionResultListener);
        // 取值
        for (Map.Entry<String, String> permissionsInfoEntry : requestPermissionInfo.getPermissionsInfoMap()
                .entrySet()) {
            // Only the keys are requested; the values serve only as dialog text.
            permissionsList.add(permissionsInfoEntry.getKey());
        }
        // 检查
        if (permissionsList.isEmpty()) {
            permissionResultListener.onPermissionGranted();
            return;
        }
        // 遍历检查权限是否已授予
        boolean isAllGranted = true;
        for (String permission : permissionsList) {
            // The && short-circuits: once one permission is missing, hasPermission is not called
            // for the rest.
            isAllGranted = isAllGranted && hasPermission(activity, permission);
        }
        // When everything is already held, the listener hears success synchronously and the system
        // is never asked.
        if (isAllGranted) {
            permissionResultListener.onPermissionGranted();
            return;
        }

        // 申请权限
        if (!enableDialogNotify) {
            // The answer arrives through the activity's onRequestPermissionsResult, not here. It
            // reaches the listener only when passed on to handlePermissionsResult with the same
            // requestCode.
            ActivityCompat.requestPermissions(activity, permissionsList.toArray(new String[permissionsList.size()]), requestCode);
        } else {
            // Posting to the main looper keeps the dialog on the UI thread, even when this method
            // runs on the permissions.json worker thread.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    showRationaleDialog(activity, requestPermissionInfo, new ClickListener() {
                        @Override
                        public void confirm() {
                            // 一次申请多个权限
                            ActivityCompat.requestPermissions(activity, permissionsList.toArray(new String[permissionsList.size()]), requestCode);
                        }

                        @Override
                        public void cancel() {
                            // On cancel the system is never asked. Every requested permission is
                            // reported as denied with its "always denied" flag false, and both
                            // arrays have the same length.
                            int length = permissionsList.size();
                            Boolean[] isAlwaysDeniedAccess = new Boolean[length];
                            for (int i = 0; i < length; i++) {
                                isAlwaysDeniedAccess[i] = false;
                            }
                            permissionResultListener.onPermissionDenied(permissionsList.toArray(new String[permissionsList.size()]), isAlwaysDeniedAccess);
                        }
                    });
                }
            });
        }
    }

    /**
     * 权限申请文案弹框
     *
     * @param requestPermissionInfo
     * @param clickListener
     */
    private void showRationaleDialog(Activity activity, RequestPermissionInfo requestPermissionInfo, final ClickListener clickListener) {
        // Builds one bullet line for each entry with a non-empty description. With CAMERA mapped
        // to "take photos" and MICROPHONE mapped to "", the text is the heading plus a single
        // bullet for "take photos".
        final StringBuilder docs = new StringBuilder("您需要允许我们访问以下权限：\r\n");
        for (Map.Entry<String, String> entry : requestPermissionInfo.getPermissionsInfoMap().entrySet()) {
            if (!entry.getValue().isEmpty()) {
                docs.append("\t\t\t\t·\t").append(entry.getValue()).append("\r\n");
            }
        }
        // The dialog takes 60% of the screen width and uses the named layout. Each of its two
        // buttons dismisses it and then calls exactly one of confirm or cancel.
        mPermissionDocsDialog = new NiceDialog(activity)
                .setScreenWidthPercent(0.6f)
                .setLayoutRes(ResourcesUtil.get(activity).getLayout("ln_permission_docs_dialog"))
                .setBackgroundRes(ResourcesUtil.get(activity).getDrawable("bg_circle_view"))
                .setCancel(false)
                .setDialogViewListener(new NiceDialog.DialogViewListener() {
                    @Override
                    public void bindViewListener(final NiceDialog dialog) {
                        TextView tvDocs = dialog.findViewById(ResourcesUtil.get(activity).getId("tv_permission_docs"));
                        tvDocs.setText(docs.toString());
                        Button cancel = dialog.findViewById(ResourcesUtil.get(activity).getId("btn_permission_docs_cancel"));
                        cancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (mPermissionDocsDialog != null) {
                                    mPermissionDocsDialog.dismiss();
                                }
                                clickListener.cancel();
                            }
                        });
                        Button confirm = dialog.findViewById(ResourcesUtil.get(activity).getId("btn_permission_docs_confirm"));
                        confirm.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (mPermissionDocsDialog != null) {
                                    mPermissionDocsDialog.dismiss();
                                }
                                clickListener.confirm();
                            }
                        });
                    }
                });
        if (mPermissionDocsDialog != null) {
            mPermissionDocsDialog.show();
        }
    }

    interface ClickListener {
        void confirm();

        void cancel();
    }

    /**
     * 展示文案展示页面
     *
     * @param activity     activity
     * @param title        标题
     * @param docs         文案
     * @param closeListener 关闭页面监听
     */
    public void showPermissionDocsView(Activity activity, String title, String docs, PermissionDocsView.Listener closeListener) {
        Log.d(TAG, "showPermissionDocsView:" + title);
        // Only one overlay is kept: an existing one is removed from its window before a new view
        // replaces the field.
        if (mPermissionDocsView != null) {
            removePermissionDocsView();
        }
        final WindowManager.LayoutParams wmParams = new WindowManager.LayoutParams();
        wmParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        // Not focusable and not touch-modal, so key input stays with the activity and touches
        // outside the overlay reach the windows behind it. FLAG_WATCH_OUTSIDE_TOUCH still reports
        // those outside touches to the overlay.
        wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_FULLSCREEN
                | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
        // Anchored at the top centre and sized to its content.
        wmParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
        wmParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        wmParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        wmParams.format = PixelFormat.RGBA_8888;
        // This changes the host activity's own window flags, and nothing in this class clears them
        // again.
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        mPermissionDocsView = new PermissionDocsView(activity, title, docs,wmParams);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // addView runs on the activity's UI thread, while the view itself was constructed
                // on the caller's thread just above.
                activity.getWindowManager().addView(mPermissionDocsView, wmParams);
            }
        });
    }

    /**
     * Removes the view through the WindowManager of the activity it was built with, which is the
     * one it was added to. Failures, such as a view that was never attached, are printed and
     * swallowed. The field keeps its reference afterwards.
     */
    public void removePermissionDocsView() {
        try {
            if (mPermissionDocsView != null) {
                mPermissionDocsView.getActivity().getWindowManager().removeView(mPermissionDocsView);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Drops the references only. An attached overlay stays on screen, and a showing dialog is not
     * dismissed.
     */
    public void destroy(){
        mPermissionDocsView = null;
        mPermissionDocsDialog = null;
        mPermissionListenerMap = null;
        mActivity = null;
    }

    /**
     * 检查某个权限是否已经被允许
     *
     * @param context    上下文
     * @param permission 被检查的权限
     */
    public static boolean hasPermission(Context context, String permission) {
        // Before Android 6.0 permissions are granted at install time, so the check is skipped and
        // the answer is true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int ret = ContextCompat.checkSelfPermission(context,
                    permission);
            if (ret != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * 读取配置文件
     *
     * @param permission
     * @return true：存在；false：不存在
     */
    public boolean isConfigInFile(Activity activity, String permission) {
        // Reads the permissions.json asset on every call and does a substring match. An entry
        // "android.permission.CAMERA:take photos" matches "android.permission.CAMERA" and also
        // plain "CAMERA". A missing or unreadable asset is printed and leaves config empty. An
        // unparseable list or a null permission gives false.
        String config = "";
        try {
            AssetManager assetManager = activity.getResources().getAssets();
            InputStream inputStream = assetManager.open("permissions.json");
            config = readFile2String(inputStream, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        List<String> permissionList = getConfigPermission(config);
        if (permissionList != null) {
            for (String per : permissionList) {
                if (per != null && permission != null) {
                    if (per.contains(permission)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Returns null, not an empty list, when parsing throws; isConfigInFile checks for that.
     */
    private List<String> getConfigPermission(String config) {
        List<String> permissionList = null;
        try {
            Gson gson = new Gson();
            permissionList = gson.fromJson(config, new TypeToken<List<String>>() {
            }.getType());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return permissionList;
    }

    interface ParsePermissionListener {
        void success(List<String> permissions);
    }

    /**
     * 解析权限请求参数文件
     *
     * @param parsePermissionListener 解析成功回调
     */
    private void parsePermissionFile(final Activity activity, final ParsePermissionListener parsePermissionListener) {
        // The asset is read off the calling thread. The finally block always calls success, with
        // an empty list when the file is missing or malformed, so the request still goes ahead.
        // The callback itself runs on this worker thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<String> permissionList = new ArrayList<>();
                try {
                    AssetManager assetManager = activity.getResources().getAssets();
                    InputStream inputStream = assetManager.open("permissions.json");
                    String config = readFile2String(inputStream, "UTF-8");
                    permissionList = new Gson().fromJson(config, new TypeToken<List<String>>() {
                    }.getType());
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    parsePermissionListener.success(permissionList != null ? permissionList : new ArrayList<String>());
                }
            }
        }).start();
    }

    /**
     * 读取文件，并返回全部文件内容
     *
     * @param inputStream 文件输入流
     * @return 文件内容
     */
    public String readFile2String(InputStream inputStream, String resultEncoding) {
        // Joins lines with \r\n and adds no trailing break, whatever line endings the stream had.
        // The separator is added only once the builder is non-empty, so leading empty lines
        // vanish: lines "", "a", "b" give "a\r\nb". IOException is rethrown unchecked, and both
        // callers in this class catch Exception.
        StringBuilder resultBuilder = new StringBuilder();
        BufferedReader bufReader = null;
        try {
            bufReader = new BufferedReader(new InputStreamReader(inputStream, resultEncoding));
            String lineBuf;
            while ((lineBuf = bufReader.readLine()) != null) {
                if (!"".equals(resultBuilder.toString())) {
                    resultBuilder.append("\r\n").append(lineBuf);
                } else {
                    resultBuilder.append(lineBuf);
                }
            }
            bufReader.close();
            return resultBuilder.toString();
        } catch (IOException e) {
            throw new RuntimeException("IOException occurred. ", e);
        } finally {
            if (bufReader != null) {
                try {
                    bufReader.close();
                } catch (IOException e) {
                    throw new RuntimeException("IOException occurred. ", e);
                }
            }
        }
    }

    /**
     * 提示用户为什么必须授权这些权限的消息
     *
     * @param activity activity
     * @param msgTitle 消息标题
     * @param msgBody  消息内容
     * @param listener 确认按钮回调
     */
    public void checkPermissionExplanation(final Activity activity, final String perm, final String msgTitle, final String msgBody, DialogInterface.OnClickListener listener) {
        // The dialog appears only when the system says a rationale is due; otherwise nothing is
        // shown and listener is never called. The negative button has no listener, so it only
        // closes the dialog.
        if (shouldShowRequestPermissionRationale(activity, perm)) {
            new AlertDialog.Builder(activity)
                    .setTitle(msgTitle)
                    .setMessage(msgBody)
                    .setPositiveButton("确定", listener)
                    .setNegativeButton("取消", null)
                    .create()
                    .show();
        }
    }


    public boolean shouldShowRequestPermissionRationale(final Activity activity,  String perm) {
        // Below Android 6.0 there are no runtime prompts, so the answer is false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return ActivityCompat.shouldShowRequestPermissionRationale(activity, perm);
        }
        return false;
    }


    /**
     * 处理权限回调结果
     *
     * @param requestCode  请求码
     * @param permissions  权限列表
     * @param grantResults 授权结果
     */
    public void handlePermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // 判断是否存在是该回调
        if (!mPermissionListenerMap.containsKey(requestCode)) {
            return;
        }
        PermissionResultListener permissionResultListener = mPermissionListenerMap.get(requestCode);
        // 检查是否已经全部授予
        boolean allGranted = true;
        // An empty grantResults skips the loop and is reported as all granted.
        for (int grantResult : grantResults) {
            if (grantResult != PackageManager.PERMISSION_GRANTED) {
                allGranted = false;
                break;
            }
        }
        // 处理回调
        if (!allGranted) {
            // 权限申请被拒绝时是否勾选了“不再询问”选项
            List<String> deniedPermissions = new ArrayList<>();
            List<Boolean> isAlwaysDeniedAccess = new ArrayList<>();
            // Indexes grantResults by i, so both arrays must have the same length, as the system
            // supplies them.
            for (int i = 0; i < permissions.length; i++) {
                String permission = permissions[i];
                // 是否勾选了“不再询问”
                if (mActivity != null && grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    // After a denial, no rationale being due means the user chose "don't ask
                    // again". Flags follow the denied permissions; none are collected when
                    // mActivity is null.
                    isAlwaysDeniedAccess.add(!shouldShowRequestPermissionRationale(mActivity, permission));
                }
                // 添加该权限到被拒绝权限列表
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    deniedPermissions.add(permission);
                }
            }
            // deniedPermissions holds only the refused permissions, in the system's order; granted
            // ones are left out.
            permissionResultListener.onPermissionDenied(deniedPermissions.toArray(new String[deniedPermissions.size()]), isAlwaysDeniedAccess.toArray(new Boolean[isAlwaysDeniedAccess.size()]));
        } else {
            // The listener stays in the map after either outcome.
            permissionResultListener.onPermissionGranted();
        }
    }
}
