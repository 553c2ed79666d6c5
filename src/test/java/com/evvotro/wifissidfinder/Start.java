/*
 * Splits each comma-separated SSID:dBm entry at its last colon, so an SSID that contains colons
 * stays whole, and installs the results on the Wi-Fi service. After 300 ms it prints the SSID
 * field, the button labels, the countdown, the table rows and whether the banner shows, then
 * cancels both timers.
 */
package com.evvotro.wifissidfinder;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// Starts the app: Robolectric launches MainActivity, its Wi-Fi stand-in holding the scan results
// given as -Dnetworks=SSID:dBm,..., and the screen is printed after the first refresh.
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void launch() throws Exception {
        List<ScanResult> results = new ArrayList<>();
        // Without the property, four default networks are used. An entry with no colon makes
        // lastIndexOf return -1 and substring throw, and a non-numeric level makes parseInt throw.
        for (String network : System.getProperty("networks", "HomeNet:-45,Cafe:-58,Office:-66,Street:-80").split(",")) {
            int colon = network.lastIndexOf(':');
            results.add(MainActivityTest.network(network.substring(0, colon), Integer.parseInt(network.substring(colon + 1))));
        }
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setScanResults(results);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Gives the first timed refresh time to fill the table before anything is printed.
        MainActivityTest.waitMs(300);

        System.out.println("[" + activity.ssidEditText.getText() + "]");
        System.out.println("(" + activity.findButton.getText() + ") (" + activity.refreshButton.getText() + ") ("
                + activity.infoButton.getText() + ")  next refresh in " + activity.refreshCounterTextView.getText());
        for (String row : MainActivityTest.rows(activity)) {
            System.out.println(row);
        }
        boolean banner = activity.findViewById(R.id.adView2).getVisibility() == View.VISIBLE;
        System.out.println(banner ? "[banner ad]" : "(no banner)");
        // Cancelling both timers keeps their threads from running on after the screen is printed.
        activity.timer.cancel();
        activity.counterTimer.cancel();
    }
}
