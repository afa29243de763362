/*
 * Example game screen that passes each Android lifecycle and result callback to the ValroVanSdk
 * instance and records every SDK callback it receives. In onCreate, the user and compat listeners
 * are set statically on CallbackHandler before the SDK's own onCreate runs. The init, exit, charge
 * and verify listeners are only held as public fields in this class. Every listener goes through
 * print, which updates the two shared statics, so anything watching them sees callbacks from all
 * listeners in arrival order.
 */
package com.valrovan.example;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.valrovan.sdk.open.CallbackHandler;
import com.valrovan.sdk.open.ValroVanSdk;
import com.valrovan.sdk.vo.PayResult;

import org.json.JSONObject;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The game's part and no more: it hands its lifecycle and results to the SDK, registers the
 * CallbackHandler listeners and prints every callback.
 */
public class GameActivity extends Activity {

    /** How many callbacks arrived so far; the launcher waits until it stops growing. */
    static int callbacks;

    /**
     * Set in onCreate, which the framework runs before every other override here, so the
     * forwarding methods below use it without a null check.
     */
    public ValroVanSdk sdk;

    /** Every callback so far, for the launcher and the tests. */
    public static final List<String> received = new CopyOnWriteArrayList<>();

    /**
     * Increments the counter and appends to the list in that order, then echoes to stdout with an
     * arrow prefix: a successful init adds "init onSuccess" and prints "  <- init onSuccess". The
     * copy-on-write list lets a reader iterate over a snapshot while callbacks keep arriving.
     */
    static void print(String callback) {
        callbacks++;
        received.add(callback);
        System.out.println("  <- " + callback);
    }

    public final CallbackHandler.OnInitListener initListener = new CallbackHandler.OnInitListener() {
        @Override
        public void onSuccess() {
            print("init onSuccess");
        }

        @Override
        public void onFailure(int code, String msg) {
            print("init onFailure " + code + " " + msg);
        }
    };

    public final CallbackHandler.OnExitListener exitListener = new CallbackHandler.OnExitListener() {
        @Override
        public void onGameExit() {
            print("exit onGameExit");
        }

        @Override
        public void onChannelExit() {
            print("exit onChannelExit");
        }
    };

    public final CallbackHandler.OnChargeListener chargeListener = new CallbackHandler.OnChargeListener() {
        @Override
        public void onSuccess(PayResult result) {
            // Reads the amount and pay identifier straight off the result, so a null PayResult
            // would throw here instead of being recorded.
            print("charge onSuccess amount=" + result.getAmount() + " id=" + result.getPayIdentify());
        }

        @Override
        public void onFailure(int code, String msg) {
            print("charge onFailure " + code + " " + msg);
        }
    };

    public final CallbackHandler.OnVerifiMobileListener verifyListener = new CallbackHandler.OnVerifiMobileListener() {
        @Override
        public void onSuccess() {
            print("verifiMobile onSuccess");
        }

        @Override
        public void onFailure(int code, String msg) {
            print("verifiMobile onFailure " + code + " " + msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sdk = ValroVanSdk.getInstance(this);
        // The user listener is static on CallbackHandler, so it stays in place until it is
        // replaced. Its three methods cover login success with uid, name and token, login failure,
        // and logout.
        CallbackHandler.setUserListener(new CallbackHandler.OnUserListener() {
            @Override
            public void onLoginSuccess(String uid, String userName, String loginToken) {
                print("onLoginSuccess uid=" + uid + " userName=" + userName + " token=" + loginToken);
            }

            @Override
            public void onLoginFailure(int code, String msg) {
                print("onLoginFailure " + code + " " + msg);
            }

            @Override
            public void onLogoutSuccess() {
                print("onLogoutSuccess");
            }
        });
        CallbackHandler.setCompatListener(new CallbackHandler.OnCompatListener() {
            @Override
            public void onCallback(String channel, String source, String method, JSONObject data) {
                // Prints the method first and the channel/source pair last: method pay with data
                // {} from channel a and source b prints "compat pay {} (a/b)".
                print("compat " + method + " " + data + " (" + channel + "/" + source + ")");
            }
        });
        // Runs only after both static listeners are set, so nothing the SDK reports from its
        // onCreate onward can miss them.
        sdk.onCreate(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Each forwarding override from here on calls super first and then the SDK method of the
        // same name with the same arguments, so the SDK sees the activity after the framework has
        // updated it.
        sdk.onStart(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        sdk.onRestart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        sdk.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        sdk.onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        sdk.onStop(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        sdk.onDestroy(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        sdk.onNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        sdk.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        sdk.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        sdk.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // super runs first, so the SDK writes into a Bundle that already holds the activity's own
        // saved state.
        sdk.onSaveInstanceState(outState);
    }
}
