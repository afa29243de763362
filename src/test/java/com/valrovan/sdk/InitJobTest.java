package com.valrovan.sdk;

import com.valrovan.sdk.common.FusionSdkContext;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class InitJobTest extends SdkTestBase {

    @Test
    public void repackagedInitAsksTheServerAndKeepsTheResult() {
        initSdk();
        assertEquals("10001", request("/api/init").body.get("fusion_appid").getAsString());
        assertNotNull(FusionSdkContext.initResult);
        assertTrue(FusionSdkContext.initResult.isOpenLogin());
        request("/stat/app/activate");
    }
}
