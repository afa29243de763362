/*
 * Asks the server for app update information, reports it through one callback, and can hand a
 * download link to the system to open. checkUpdate builds the request and sends it on an
 * OkHttpAsyncTask. Both success and failure end in a single UpdateCallback call, so the caller
 * always hears back once. update opens a link with a view intent, and is typically given the link
 * from that callback.
 */
package com.valrovan.sdk.logic;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.valrovan.sdk.common.IResponse;
import com.valrovan.sdk.dto.AppUpdateResponse;
import com.valrovan.sdk.exception.ValroVanFusionException;
import com.valrovan.sdk.oknet.NetMsgHandler;
import com.valrovan.sdk.oknet.OkHttpAsyncTask;

public class UpdateManger {

    private static UpdateManger mInstance;

    /**
     * isForce is true only when the server marks the update as forced and also supplies a link.
     * After a request error, every string is empty.
     */
    public interface UpdateCallback {
        void callback(boolean isForce, String updateLink, String updateMsgTitle, String updateMessage);
    }

    public static UpdateManger getInstance() {

        if (mInstance == null) {
            mInstance = new UpdateManger();
        }
        return mInstance;
    }

    public void checkUpdate(Context context, final UpdateCallback updateCallback) {
        OkHttpAsyncTask<AppUpdateResponse> task = new OkHttpAsyncTask<AppUpdateResponse>(
                new IResponse<AppUpdateResponse>() {


                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onComplete(AppUpdateResponse response) {
                        // A forced update needs is_forced_update to be exactly "1" and a non-empty
                        // link. A value of "1" with an empty link, or any other value, reports a
                        // normal update with the same title, content and link.
                        if (response.data.getIs_forced_update().equals("1") && (!response.data.getUpdate_link().isEmpty())) {
                            updateCallback.callback(true, response.data.getUpdate_link(), response.data.getTitle(), response.data.getContent());
                        } else {
                            updateCallback.callback(false, response.data.getUpdate_link(), response.data.getTitle(), response.data.getContent());
                        }
                    }

                    @Override
                    public void onError(ValroVanFusionException e) {
                        // A failure is reported as a non-forced update with empty fields, so
                        // callers need no separate error path.
                        updateCallback.callback(false, "", "", "");
                    }
                },
                AppUpdateResponse.class,
                context,
                false);
        task.setCancelAble(false);
        task.execute(NetMsgHandler.createAppUpdateRequest(context));
    }

    /**
     * Starts an ACTION_VIEW intent on the parsed link, so whichever installed app handles that
     * URI, usually a browser, opens it.
     */
    public void update(Context context, String download_href) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri content_url = Uri.parse(download_href);
        intent.setData(content_url);
        context.startActivity(intent);
    }

}
