/*
 * Under PlainGameRunner, getChannelLabel returns "valrovan" instead of the example_channel label
 * other tests see.
 */
package com.valrovan.sdk;

import com.valrovan.example.PlainGameRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

import static org.junit.Assert.assertEquals;

@RunWith(PlainGameRunner.class)
public class PlainChannelLabelJobTest extends SdkTestBase {

    @Test
    public void plainGameGetsValrovan() {
        assertEquals("valrovan", activity.sdk.getChannelLabel(activity));
    }
}
