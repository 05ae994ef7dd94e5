/*
 * Tests start-up validation run by the Main constructor. Valid settings enable the SDK and replay
 * a request made in the meantime. Bad settings, denied permissions, missing meta-data or an
 * unregistered activity set Main.isIntegrationIssue and are reported through the listener. A
 * further test checks that a location fix joins the request parameters when the app holds the
 * permissions.
 */
package com.dorvatro.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class StartUpTest {

    @Test
    public void validStartEnablesTheSdkAndReplaysTheRequestMadeMeanwhile() throws Exception {
        Host.configure();
        Main main = new Main(Host.activity());
        // Made before validation ends; it is held and then sent once validation passes.
        main.startInterstitialAd(AdConfig.AdType.overlay);
        assertTrue(Host.waitFor(() -> !Host.server.requestsTo("/ol").isEmpty()));
        assertFalse(Main.isIntegrationIssue);
        assertTrue(main.isSDKEnabled(AdCache.context));
        // The request carries app_id, api_key and then the signature, in that order.
        assertTrue(Host.server.requestsTo("/ol").get(0).contains("app_id=1234&api_key=test-key&signature="));
        assertFalse(Host.events.toString().contains("onIntegrationError"));
    }

    @Test
    public void aLocationFixJoinsTheDeviceParametersWhenPermitted() throws Exception {
        Host.startSdk();
        Application app = RuntimeEnvironment.getApplication();
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // Both providers get the same fix, so whichever one the SDK reads has a position.
        for (String provider : new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            Location fix = new Location(provider);
            fix.setLatitude(48.25);
            fix.setLongitude(16.5);
            shadowOf(locationManager).simulateLocation(fix);
        }
        // The fix can arrive after start-up, so this waits for it in the parameters before
        // asserting the exact lat and lon pair.
        Host.waitFor(() -> AdRequest.buildRequestParams(app).toString().contains("lat=48.25"));
        assertTrue(AdRequest.buildRequestParams(app).toString().contains("lat=48.25, lon=16.5"));
    }

    @Test
    public void invalidSettingsAreReportedAndLaterRequestsDropped() throws Exception {
        // Two bad configurations: app id 5 with the valid key, then the valid id 1234 with an
        // empty key.
        for (int appId : new int[] {5, 1234}) {
            Host.configure();
            AdConfig.setAppId(appId);
            AdConfig.setApiKey(appId == 5 ? "test-key" : "");
            // With the error dialog on, each failure also shows an alert, which is dismissed
            // before the next round.
            AdConfig.setShowErrorDialog(true);
            Main main = new Main(Host.activity());
            Host.waitFor(() -> !Main.isValidationInProgress);
            main.startInterstitialAd(AdConfig.AdType.overlay);
            Host.waitFor(() -> !Host.events.isEmpty());
            assertTrue(Main.isIntegrationIssue);
            // Exactly one event: the request after the failed validation adds no callback and, as
            // checked below, sends nothing.
            assertEquals(1, Host.events.size());
            assertTrue(Host.events.get(0).startsWith("onIntegrationError: "));
            assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
            ShadowAlertDialog.getLatestAlertDialog().dismiss();
            assertTrue(Host.server.requests.isEmpty());
        }
    }

    @Test
    public void eachMissingPermissionMetaDataAndActivityIsReported() throws Exception {
        Host.configure();
        Application app = RuntimeEnvironment.getApplication();
        String[] permissions = app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_PERMISSIONS).requestedPermissions;
        // Denies every permission the manifest asks for, then removes the Play services version
        // meta-data and BrowserActivity's registration.
        shadowOf(app).denyPermissions(permissions);
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.remove("com.google.android.gms.version");
        shadowOf(app.getPackageManager()).removeActivity(new ComponentName(app, BrowserActivity.class));
        new Main(Host.activity());
        // Waits for both the end of validation and six events, since reports may still arrive
        // after validation ends.
        Host.waitFor(() -> !Main.isValidationInProgress && Host.events.size() >= 6);
        List<String> errors = Host.events;
        // Exactly six listener events result from these removals together.
        assertEquals(6, errors.size());
        assertTrue(Main.isIntegrationIssue);
    }
}
