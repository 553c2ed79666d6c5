/*
 * Checks the remove-ads purchase flow of the info screen under Robolectric. Pressing buy on its
 * own leaves the saved buyStatus at 0 and opens nothing. A completed purchase callback sets
 * buyStatus to 1, shows a toast and starts a screen whose banner and info button are hidden.
 */
package com.evvotro.wifissidfinder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.view.View;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class InfoActivityTest {

    @Test
    public void buyStaysUnpaidWithoutStoreAndCompletedPurchaseRemovesAds() {
        Context app = RuntimeEnvironment.getApplication();
        // buyStatus reads as 0 when the key is absent, so 0 means unpaid.
        SharedPreferences prefs = app.getSharedPreferences("PREFS", 0);
        InfoActivity info = Robolectric.buildActivity(InfoActivity.class).setup().get();
        info.buyButton.performClick();
        assertEquals(0, prefs.getInt("buyStatus", 0));
        assertNull(shadowOf(info).getNextStartedActivity());

        // Calls the purchase callback directly, as a successful store purchase would, with null as
        // the second argument.
        info.onProductPurchased("remove_ads", null);
        assertEquals(1, prefs.getInt("buyStatus", 0));
        assertEquals("The product has been Purchased !", ShadowToast.getTextOfLatestToast());
        Intent next = shadowOf(info).getNextStartedActivity();
        // Gives the Wi-Fi service an empty scan list before MainActivity is built from the started
        // intent.
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setScanResults(new ArrayList<>());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // Cancelling both timers keeps their threads from posting to the looper after the test
        // ends.
        main.timer.cancel();
        main.counterTimer.cancel();
        assertEquals(View.INVISIBLE, main.findViewById(R.id.adView2).getVisibility());
        assertEquals(View.INVISIBLE, main.infoButton.getVisibility());
    }
}
