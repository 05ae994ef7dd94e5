package com.dorvatro.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartUpTest {

    @Test
    public void validConfigurationEnablesTheSdk() throws Exception {
        Main main = Host.startSdk();
        System.out.println("EVENTS " + Host.events);
        assertFalse(Main.isIntegrationIssue);
        assertTrue(main.isSDKEnabled(AdCache.context));
        assertEquals(0, Host.events.size());
    }
}
