/*
 * Tests the report SDK against the stub server: how reports are dispatched by name, and how
 * OkHttpAsyncTask hands server errors to an IResponse or, with no listener, to a toast. The helper
 * send posts an initialize report with an empty array and records whatever reaches onComplete or
 * onError in answers. It then runs the main looper through await until one entry arrives. Each
 * error test first queues the server's next answer with failNext, so the call that follows meets
 * that error.
 */
package com.valrovan.sdk;

import android.util.Pair;

import com.valrovan.reportsdk.ReportAssistPlatform;
import com.valrovan.reportsdk.common.IResponse;
import com.valrovan.reportsdk.dto.BaseResponse;
import com.valrovan.reportsdk.oknet.NetMsgHandler;
import com.valrovan.reportsdk.oknet.OkHttpAsyncTask;
import com.valrovan.stubserver.StubServer;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;

/** The report dispatch and the report SDK's HTTP error paths. */
public class ReportRulesTest extends SdkTestBase {

    /**
     * Holds each callback in arrival order: a completion as "complete " plus the message, and an
     * error as its (code, message) pair.
     */
    private final List<Object> answers = new CopyOnWriteArrayList<>();

    private void send() {
        new OkHttpAsyncTask<BaseResponse>(new IResponse<BaseResponse>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onComplete(BaseResponse response) {
                answers.add("complete " + response.msg);
            }

            @Override
            public void onError(Pair<Integer, String> error) {
                answers.add(error);
            }
        }, BaseResponse.class, activity, false).execute(NetMsgHandler.initializeReport(activity, new JSONArray()));
        // await idles the main looper for up to 5 s and fails the test if no callback has been
        // recorded by then.
        await("an answer", () -> !answers.isEmpty());
    }

    @Test
    public void aBadPayloadOrAnUnknownNameSendsNothingAndThrowsNothing() {
        // The three calls are a clientEvent whose payload carries level "x", a report name with no
        // handler and an initialize with an empty string; none of them may throw out of
        // reportMethod.
        ReportAssistPlatform reports = new ReportAssistPlatform();
        reports.reportMethod(activity, "clientEvent", "{\"event\":\"level_up\",\"data\":[{\"role_id\":\"r1\",\"level\":\"x\",\"power\":\"5\"}]}");
        reports.reportMethod(activity, "noSuchReport", "{}");
        reports.reportMethod(activity, "initialize", "");
        // Waiting for the initialize request gives the earlier calls time to reach the server
        // before the loop below checks what arrived.
        request("/stat/app/initialize");
        for (StubServer.Recorded r : server.requests()) {
            // Fails on any recorded /stat/ request other than initialize, and uses the request's
            // text as the failure message.
            assertEquals(r.toString(), false, r.path.startsWith("/stat/") && !r.path.equals("/stat/app/initialize"));
        }
    }

    @Test
    public void aServerErrorReachesOnErrorWithTheServersCodeAndMessage() {
        // failNext affects only the next answer on this path; onError must then get the server's
        // code and message unchanged.
        server.failNext("/stat/app/initialize", 1001, "bad sign");
        send();
        assertEquals(new Pair<>(1001, "bad sign"), answers.get(0));
    }

    @Test
    public void anAnswerWithoutAMessageIsToastedAsInvalidData() {
        // A null message together with a null listener: the three-argument task has no IResponse
        // to call, so the error can only surface as a toast.
        server.failNext("/stat/app/initialize", 1, null);
        new OkHttpAsyncTask<BaseResponse>(null, BaseResponse.class, activity).execute(NetMsgHandler.initializeReport(activity, new JSONArray()));
        await("the toast", () -> ShadowToast.getTextOfLatestToast() != null);
        // The SDK reports it under its own code -101 and not the server's code 1.
        assertEquals("Code :-101, msg :report: Invalid data from server", ShadowToast.getTextOfLatestToast());
    }
}
