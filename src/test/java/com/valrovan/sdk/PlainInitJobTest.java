package com.valrovan.sdk;

import com.valrovan.sdk.vo.AppInfo;

import org.junit.Test;
import org.junit.runner.RunWith;

import static org.junit.Assert.assertNull;

@RunWith(PlainGameRunner.class)
public class PlainInitJobTest extends SdkTestBase {

    @Test
    public void plainInitHandsTheAppIdToTheOfficialSdk() {
        AppInfo appInfo = new AppInfo();
        appInfo.setAppId("20001");
        appInfo.setAppSeceret("secret");
        activity.sdk.valroVanInit(activity, appInfo, activity.initListener);
        callback("init onSuccess");
        assertNull(server.last("/api/init"));
    }
}
