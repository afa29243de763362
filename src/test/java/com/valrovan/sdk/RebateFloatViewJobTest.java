/*
 * Tests the rebate float view and its intro dialog. Entering a type 3 role after init makes
 * RebateManger create the float view; the drag test feeds touch events through touch, which idles
 * the main looper after each so posted work runs, then checks the window position, the drawable's
 * resource and the web dialog a tap opens. The intro tests count RedBateGetDialogNew instances
 * among the shown dialogs, once for a first start and once with the server's intro switch off.
 */
package com.valrovan.sdk;

import android.app.Dialog;
import android.graphics.drawable.AnimationDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.valrovan.reportsdk.oknet.OkHttpAsyncTask;
import com.valrovan.sdk.logic.LnWebViewDialogManger;
import com.valrovan.sdk.logic.RebateManger;
import com.valrovan.sdk.util.AndroidUtil;
import com.valrovan.sdk.view.RebateFloatView;
import com.valrovan.sdk.view.RedBateGetDialogNew;
import com.valrovan.sdk.vo.GameRoleBean;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RebateFloatViewJobTest extends SdkTestBase {

    private static void touch(View view, int action, int x, int y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now, with meta state 0, so each call is a fresh
        // single-pointer event.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int imageRes(ImageView img) {
        // Gives the resource id the drawable was created from, so the test can tell which static
        // image is shown.
        return shadowOf(img.getDrawable()).getCreatedFromResId();
    }

    private static List<Dialog> introDialogs() {
        List<Dialog> found = new ArrayList<>();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof RedBateGetDialogNew) found.add(d);
        }
        return found;
    }

    @Test
    public void dragSnapsToTheEdgeShrinksAndTapOpensThePage() {
        initSdk();
        // The rebate activity answer is seeded before the role enters, so the float view is built
        // from it.
        server.setData("/api/rebate/activity", "style", "redbag");
        GameRoleBean role = new GameRoleBean();
        role.setType("3");
        role.setRoleid("r1");
        activity.sdk.setRoleData(activity, role);
        await("rebate float view", () -> RebateManger.getInstance().getReBateFloatView() != null);
        RebateFloatView view = RebateManger.getInstance().getReBateFloatView();
        ImageView img = view.findViewById(R.id.img_rebate);
        int width = AndroidUtil.getScreenPixWidth(activity);

        touch(view, MotionEvent.ACTION_DOWN, 10, 10);
        touch(view, MotionEvent.ACTION_MOVE, width - 20, 200);
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) view.getLayoutParams();
        // While dragging, x follows the finger minus half the view width, centring the view on it:
        // a finger at width - 20 gives params.x = width - 20 - width of the view / 2.
        assertEquals(width - 20 - view.getWidth() / 2, params.x);
        touch(view, MotionEvent.ACTION_UP, width - 20, 200);
        // Releasing near the right edge snaps x to the screen width, and an animation drawable
        // plays before the shrunken image.
        assertEquals(width, params.x);
        assertTrue(img.getDrawable() instanceof AnimationDrawable);
        await("shrunk", () -> img.getDrawable() != null && !(img.getDrawable() instanceof AnimationDrawable));
        // Once the animation ends, the static image is the small right-edge variant.
        assertEquals(R.drawable.ln_fusion_rebate_small_right, imageRes(img));

        touch(view, MotionEvent.ACTION_DOWN, width - 5, 200);
        // Touching the shrunken view restarts the animation, and an up without a move counts as a
        // tap.
        assertTrue(img.getDrawable() instanceof AnimationDrawable);
        touch(view, MotionEvent.ACTION_UP, width - 5, 200);
        assertTrue(LnWebViewDialogManger.getInstance().getLnWebViewDialog().isShowing());
        // Opening the page hides the red tip.
        assertEquals(View.GONE, view.findViewById(R.id.redbate_red_tips).getVisibility());
    }

    @Test
    public void introDialogShowsOnlyOnTheFirstStart() {
        initSdk();
        await("intro dialog", () -> introDialogs().size() == 1);
        Dialog intro = introDialogs().get(0);
        intro.findViewById(R.id.btn_redbate).performClick();
        assertFalse(intro.isShowing());
        new RebateFloatView(activity); // what the next start's intro answer does
        shadowOf(Looper.getMainLooper()).idle();
        // No second intro dialog appears after the next-start path, so the intro shows only on the
        // first start.
        assertEquals(1, introDialogs().size());
    }

    @Test
    public void noIntroWhenTheServerSaysOff() {
        server.setData("/api/rebate/intro", "is_open", 0);
        initSdk();
        request("/api/rebate/intro");
        // Polling for a dialog cannot work when none is expected, so the test waits until the HTTP
        // executor has no active task and then idles the main looper, letting the intro answer be
        // fully handled before counting.
        ThreadPoolExecutor pool = (ThreadPoolExecutor) OkHttpAsyncTask.executorService;
        await("intro answer", () -> pool.getActiveCount() == 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, introDialogs().size());
    }
}
