/*
 * Public entry point that wraps a single SdkAgent and hands every call on to it. Lifecycle
 * callbacks, scanning, the channel label and the invoke/report calls go straight through on the
 * caller's thread. Login, logout, role data, exit, charge, phone verification, phone binding and
 * web opening are instead posted to the UI thread of the activity held in
 * FusionSdkContext.initContext. Where the agent reports back, each result is posted again to that
 * UI thread before the caller's listener runs. Initialization keeps two flags that are read and
 * written only inside UI-thread runnables, so at most one init is in flight and a success is
 * remembered for later calls.
 */
package com.valrovan.sdk.open;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.valrovan.sdk.agent.SdkAgent;
import com.valrovan.sdk.common.FusionSdkContext;
import com.valrovan.sdk.vo.AppInfo;
import com.valrovan.sdk.vo.GameRoleBean;
import com.valrovan.sdk.vo.PayResult;

public class  ValroVanSdk{

    /**
     * Created by the first getInstance call and never cleared here; every later call returns this
     * same object.
     */
    private static ValroVanSdk sInstance;

        private SdkAgent mAgent;
    private Activity mMainActivity;

    private boolean initing = false;
    private boolean initSucc = false;

    /**
     * The agent is built with the activity passed here, but mMainActivity comes from
     * FusionSdkContext.initContext instead. That value must already be set, because every
     * UI-posting method calls runOnUiThread on it.
     */
    private ValroVanSdk(Activity activity){
        mAgent = new SdkAgent(activity);
        mMainActivity = FusionSdkContext.initContext;
    }

    /**
     * Synchronized so that concurrent first calls build only one instance. The activity matters
     * only on the very first call; later calls ignore it.
     */
    public synchronized static ValroVanSdk getInstance(Activity activity){
        if( sInstance == null ){
            sInstance = new ValroVanSdk(activity);
        }

        return sInstance;
    }


    /**
     * Init with de-duplication. A call made while another init is pending returns without ever
     * calling its listener. A call made after a success answers onSuccess at once without touching
     * the agent. After a failure both flags are cleared, so the next call asks the agent again.
     */
    public void valroVanInit(final Activity activity, final AppInfo appInfo, final CallbackHandler.OnInitListener initListener){

        mMainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Both flags are touched only on the UI thread, which serializes these checks
                // without any locking.
                if( initing ) return;

                if( initSucc ){
                    if( initListener != null ) initListener.onSuccess();
                    return;

                }
                // Set before calling the agent, so a second valroVanInit that runs meanwhile returns
                // at the initing check.
                initing = true;
                // Whatever thread the agent calls back on, each callback posts back to the UI
                // thread before touching the flags or the listener.
                mAgent.valroVanInit(activity, appInfo, new CallbackHandler.OnInitListener() {
                    @Override
                    public void onSuccess() {
                        mMainActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The listener runs before the flags change.
                                // Activity.runOnUiThread runs at once when already on the UI
                                // thread, so a valroVanInit made inside onSuccess still sees
                                // initing true and is dropped.
                                if( initListener != null ) initListener.onSuccess();
                                initSucc = true;
                                initing = false;
                            }
                        });
                    }

                    @Override
                    public void onFailure(final int code, final String msg) {
                        mMainActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if( initListener != null ) initListener.onFailure(code, msg);
                                // Clearing both flags lets a later valroVanInit start a fresh
                                // attempt instead of being dropped or short-circuited.
                                initSucc = false;
                                initing = false;
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Passed straight through on the caller's thread, with no UI-thread hop and no check that init
     * has finished.
     */
    public void scan(Activity activity, String gameExt){
        mAgent.scan(activity, gameExt);
    }

    public void scanWithSerZone(Activity activity, String gameExt){
        mAgent.scanWithSerZone(activity, gameExt);
    }

    /**
     * This and the lifecycle forwarders below call the agent synchronously, with no thread posting
     * and no init check.
     */
    public void onCreate( Activity activity){
        mAgent.onCreate(activity);
    }

    public void onStop(Activity activity){
        mAgent.onStop( activity );
    }

    public void onDestroy(Activity activity){
        mAgent.onDestroy( activity );
    }

    public void onResume(Activity activity){
        mAgent.onResume(activity);
    }

    public void onPause(Activity activity){
        mAgent.onPause( activity );
    }

    public void onStart(Activity activity){
        mAgent.onStart(activity);
    }

    public void onRestart(Activity activity){
        mAgent.onRestart(activity);
    }

    public void onNewIntent(Intent intent){
        mAgent.onNewIntent( intent );
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data){
        mAgent.onActivityResult(requestCode, resultCode, data );
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){
        mAgent.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public void onConfigurationChanged(Configuration newConfig){
        mAgent.onConfigurationChanged(newConfig);
    }

    public void onSaveInstanceState(Bundle outState){
        mAgent.onSaveInstanceState(outState);
    }

    /**
     * Posted to the UI thread, so this returns before the agent runs. Logout, setRoleData, bind
     * phone and open web behave the same way.
     */
    public void valroVanLogin( final Activity activity ){
        mMainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mAgent.valroVanLogin( activity );
            }
        });
    }

    public void valroVanLogout( final Activity activity ){
        mMainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mAgent.valroVanLogout(activity);
            }
        });
    }

    public void setRoleData(final Context context, final GameRoleBean gameRole){
        mMainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mAgent.setRoleData(context, gameRole);
            }
        });
    }

    /**
     * Capitalised name kept; it forwards unchanged to valroVanExit.
     */
    @Deprecated
    public void ValroVanExit( final Activity activity, final CallbackHandler.OnExitListener listener){
        valroVanExit(activity, listener);
    }

    /**
     * The agent is always called, even when the listener is null. Its game-exit and channel-exit
     * outcomes are then reposted to the UI thread, or dropped when no listener was given.
     */
    public void valroVanExit( final Activity activity, final CallbackHandler.OnExitListener onExitListener){
        mMainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mAgent.valroVanExit(activity, new CallbackHandler.OnExitListener() {
                    @Override
                    public void onGameExit() {
                        if( onExitListener != null ){
                            mMainActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    onExitListener.onGameExit();
                                }
                            });
                        }
                    }

                    @Override
                    public void onChannelExit() {
                        if( onExitListener != null ){
                            mMainActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    onExitListener.onChannelExit();
                                }
                            });
                        }
                    }
                });
            }
        });
    }

    /**
     * Shortest overload: flag and notifyUrl both default to empty strings.
     */
    public void valroVanCharge(final Context context, final String orderId, final String goodName,
                            final long amount, final String serverNo, final String roleName,
                            final String rolelevel, final boolean isFixed,
                            final String extension, final CallbackHandler.OnChargeListener listener){
        valroVanCharge(context, orderId, goodName, amount, serverNo, roleName, rolelevel, isFixed, extension, "", "",  listener);
    }

    public void valroVanCharge(final Context context, final String orderId, final String goodName,
                            final long amount, final String serverNo, final String roleName,
                            final String rolelevel, final boolean isFixed,
                            final String extension, final String notifyUrl, final CallbackHandler.OnChargeListener listener){
        // Note the argument order: the empty string fills flag, and notifyUrl moves to the slot
        // after it.
        valroVanCharge(context, orderId, goodName, amount, serverNo, roleName, rolelevel, isFixed, extension, "", notifyUrl, listener);
    }

    /**
     * Full overload that the other two reach. The call is posted to the UI thread, so it returns
     * before the agent sees the order. Success carries the agent's PayResult and failure its code
     * and message. Both are delivered on the UI thread, or dropped for a null listener.
     */
    public void valroVanCharge( final Context context, final String orderId, final String goodName,
                             final long amount, final String serverNo, final String roleName,
                             final String rolelevel, final boolean isFixed,
                             final String extension, final String flag, final String notifyUrl, final CallbackHandler.OnChargeListener onChargeListener){
        mMainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mAgent.valroVanCharge(context, orderId, goodName, amount, serverNo, roleName, rolelevel, isFixed, extension, flag, notifyUrl, new CallbackHandler.OnChargeListener() {
                    @Override
                    public void onSuccess(final PayResult payResult) {
                        if( onChargeListener != null ){
                            mMainActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    onChargeListener.onSuccess(payResult);
                                }
                            });
                        }
                    }

                    @Override
                    public void onFailure(final int code, final String msg) {
                        if( onChargeListener != null ){
                            mMainActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    onChargeListener.onFailure(code, msg);
                                }
                            });
                        }
                    }
                } );
            }
        });
    }


    /**
     * Runs on the caller's thread so the agent's return value can be passed back directly.
     */
    public Object valroVanInvokeMethod( final Activity activity, String method, String arg) {
        return  mAgent.valroVanInvokeMethod( activity, method, arg );
    }

    public void valroVanReportMethod( Activity activity, String method, String arg ){
        mAgent.valroVanReportMethod(activity, method, arg );
    }

    /**
     * Same pattern as charge: the request is posted to the UI thread, and each outcome is reposted
     * to the UI thread before it reaches the listener.
     */
    public void valroVanVerifiMobile( final Context context, final CallbackHandler.OnVerifiMobileListener onVerifiMobileListener){

        mMainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mAgent.valroVanVerifiMobile(context, new CallbackHandler.OnVerifiMobileListener() {
                    @Override
                    public void onSuccess() {
                        if( onVerifiMobileListener != null ){
                            mMainActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    onVerifiMobileListener.onSuccess();
                                }
                            });
                        }
                    }

                    @Override
                    public void onFailure(final int code, final String msg) {
                        if( onVerifiMobileListener != null ){
                            mMainActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    onVerifiMobileListener.onFailure(code, msg);
                                }
                            });
                        }
                    }
                });
            }
        });
    }

    public void valroVanBindPhone( final Activity activity ){
        mMainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mAgent.valroVanBindPhone( activity  );
            }
        });
    }

    public void valrovanOpenWeb( final Activity activity, final String url ){
        mMainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mAgent.valrovanOpenWeb( activity, url );
            }
        });
    }

    /**
     * Synchronous, so the label is available to the caller immediately.
     */
    public String getChannelLabel(Activity activity){
        return mAgent.getChannelLabel(activity);
    }

    /**
     * Older spelling; returns exactly what getVerifyKey returns.
     */
    @Deprecated
    private String getVertifyKey(){
        return mAgent.getVerifyKey();
    }

    private String getVerifyKey(){
        return mAgent.getVerifyKey();
    }

    /**
     * Older spelling; returns exactly what isVerify returns.
     */
    @Deprecated
    private boolean isVertify(){
        return mAgent.isVerify();
    }

    private boolean isVerify(){
        return mAgent.isVerify();
    }

    private String getH5Url(){
        return mAgent.getH5Url();
    }


}
