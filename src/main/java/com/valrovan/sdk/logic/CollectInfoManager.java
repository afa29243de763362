/*
 * Saves error reports to a local preferences store and later uploads them, removing each saved
 * entry once its upload completes. It also sends game-role data to the server. Both error-log
 * methods return without doing anything unless SDK init has succeeded and the init result turns on
 * full logging. Before init, collectGameRoleInfo reports an error to its listener instead of
 * sending anything.
 */
package com.valrovan.sdk.logic;

import android.content.Context;

import com.valrovan.sdk.common.FusionSdkContext;
import com.valrovan.sdk.common.IResponse;
import com.valrovan.sdk.dto.BaseResponse;
import com.valrovan.sdk.exception.ValroVanFusionException;
import com.valrovan.sdk.oknet.NetMsgHandler;
import com.valrovan.sdk.oknet.OkHttpAsyncTask;
import com.valrovan.sdk.util.PreferencesHelper;
import com.valrovan.sdk.vo.GameRoleBean;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class CollectInfoManager {


    private static CollectInfoManager sInstance;

    /**
     * These three JSON keys are written by saveBugInfo and read back by uploadBugInfo, so the two
     * methods must keep them the same.
     */
    private static final String KEY_MSG = "errorInfo";
    private static final String KEY_NETWORK = "networkType";
    private static final String KEY_TIME = "time";

    private CollectInfoManager() {
    }

    public static synchronized CollectInfoManager getInstance() {
        if (sInstance == null) {
            sInstance = new CollectInfoManager();
        }
        return sInstance;
    }

    /**
     * 保存崩溃信息
     */
    public void saveBugInfo(Context curContext, String error, String time, String netWork) {
        try {
            // Errors reported before init succeeds are dropped rather than queued.
            if (!FusionSdkContext.isInitSucc()) {
                return;
            }
            if (!FusionSdkContext.initResult.isAllLog()) {
                return;
            }
            // The store name "fusion_error_log" must match the one uploadBugInfo reads from.
            PreferencesHelper pHelper = new PreferencesHelper(curContext, "fusion_error_log");
            JSONObject json = new JSONObject();
            json.put(KEY_MSG, error);
            json.put(KEY_TIME, time);
            json.put(KEY_NETWORK, netWork);
            // Entries are keyed by the time string, so two errors saved with the same time
            // overwrite each other and only the last is kept.
            pHelper.setString(time, json.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 上报已保存的错误日志，上报成功后删除
     */
    public void uploadBugInfo(Context curContext) {
        try {
            if (!FusionSdkContext.isInitSucc()) {
                return;
            }
            if (!FusionSdkContext.initResult.isAllLog()) {
                return;
            }
            final PreferencesHelper pHelper = new PreferencesHelper(curContext, "fusion_error_log");
            // Each stored value is parsed as JSON; a value that does not parse throws, is caught
            // below, and ends the loop, so the remaining entries wait for the next call.
            Iterator iter = pHelper.getAll().values().iterator();
            while (iter.hasNext()) {
                String info = (String) iter.next();
                final JSONObject json = new JSONObject(info);
                // One task is started per entry without waiting for the previous one, so uploads
                // may finish in any order.
                OkHttpAsyncTask<BaseResponse> task = new OkHttpAsyncTask<BaseResponse>(new IResponse<BaseResponse>() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onComplete(BaseResponse response) {
                        try {
                            // Deletes by the entry's time field, which equals the key saveBugInfo
                            // used, so only the uploaded entry is removed.
                            pHelper.removeKey(json.getString(KEY_TIME));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    // On failure the entry stays in the store and is sent again the next time
                    // uploadBugInfo runs.
                    @Override
                    public void onError(ValroVanFusionException error) {
                    }
                }, BaseResponse.class, curContext, false);
                task.setCancelAble(false);
                task.execute(NetMsgHandler.createReportBugRequest(curContext, json.getString(KEY_TIME), json.getString(KEY_NETWORK), json.getString(KEY_MSG)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*====================================  游戏角色数据收集  ================================================ */

    /**
     * 游戏角色数据收集接口
     */
    public void collectGameRoleInfo(final Context context, final GameRoleBean gameRole, final String adverExt, String extra, final IResponse<BaseResponse> rspListener) {
        // Before init, a listener receives error code -104 and no request is made; with no
        // listener the call returns silently.
        if (!FusionSdkContext.isInitSucc()) {
            if (rspListener != null) {
                rspListener.onError(new ValroVanFusionException(-104, "sdk\u5c1a\u672a\u521d\u59cb\u5316"));
            }
            return;
        }
        // Forwards each callback to rspListener only when one was given, so callers may pass null.
        OkHttpAsyncTask<BaseResponse> task = new OkHttpAsyncTask<>(new IResponse<BaseResponse>() {

            @Override
            public void onStart() {
                if (rspListener != null) {
                    rspListener.onStart();
                }
            }

            @Override
            public void onComplete(BaseResponse response) {
                if (rspListener != null) {
                    rspListener.onComplete(response);
                }
            }

            @Override
            public void onError(ValroVanFusionException error) {
                if (rspListener != null) {
                    rspListener.onError(error);
                }
            }
        }, BaseResponse.class, context, false);
        task.setCancelAble(false);

        // Flattens every role field plus adverExt and extra into the request; gameRole itself must
        // not be null.
        task.execute(NetMsgHandler.createCollectRoleRequest(gameRole.getuId(),gameRole.getBalance(),gameRole.getChannel(),
                gameRole.getLevel(),gameRole.getMount(),gameRole.getPartyname(),gameRole.getRoleid(),gameRole.getRolename(),
                gameRole.getServer_id(),gameRole.getSex(),gameRole.getSword(),gameRole.getType(),gameRole.getVip(),adverExt,extra));

    }
}
