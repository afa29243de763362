/*
 * Checks that getChannelLabel returns the channel configured for the test game, with no init
 * beforehand.
 */
package com.valrovan.sdk;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class ChannelLabelJobTest extends SdkTestBase {

    @Test
    public void repackagedGameGetsItsChannel() {
        assertEquals("example_channel", activity.sdk.getChannelLabel(activity));
    }
}
