/*
 * Drives MainActivity under Robolectric against a shadowed WifiManager. Each test sets scan
 * results, launches the activity and checks one behaviour: labels and banner, the signal table,
 * the countdown, the hold toggle, SSID persistence, the find alert, the info screen or the
 * location request. Activities are launched through launch(), so stopTimers can cancel both of
 * their timers after every test. waitMs lets the real timer threads run and then drains the main
 * looper so that their posted updates reach the views. Start reuses network, waitMs and rows.
 */
package com.evvotro.wifissidfinder;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.Vibrator;
import android.view.View;
import android.widget.TableRow;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
    private final List<MainActivity> started = new ArrayList<>();

    /**
     * Builds a bare ScanResult carrying only an SSID and a signal level in dBm.
     */
    static ScanResult network(String ssid, int level) {
        ScanResult result = new ScanResult();
        result.SSID = ssid;
        result.level = level;
        return result;
    }

    /**
     * Replaces the shadowed scan results; called with no arguments, it sets an empty list.
     */
    private void scan(ScanResult... results) {
        shadowOf(wifi).setScanResults(Arrays.asList(results));
    }

    /**
     * setup() runs the activity through create, start, resume and visible. The activity is
     * recorded before the controller is returned, so tests can drive later lifecycle steps.
     */
    private ActivityController<MainActivity> launch() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        started.add(controller.get());
        return controller;
    }

    private MainActivity start() {
        return launch().get();
    }

    // The timers run on their own threads and post to the main looper
    static void waitMs(long ms) throws InterruptedException {
        // Sleeps in real time so the timer threads can fire, then idle runs the tasks they posted,
        // so view changes are in place when this returns.
        Thread.sleep(ms);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Renders each row as its cells' trimmed texts joined by "/", so a header row with cells No,
     * SSID and Signal becomes "No/SSID/Signal"; each child must be a TableRow of TextViews.
     */
    static List<String> rows(MainActivity activity) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < activity.tableLayout.getChildCount(); i++) {
            TableRow row = (TableRow) activity.tableLayout.getChildAt(i);
            StringBuilder cells = new StringBuilder();
            for (int j = 0; j < row.getChildCount(); j++) {
                cells.append(j == 0 ? "" : "/").append(((TextView) row.getChildAt(j)).getText().toString().trim());
            }
            rows.add(cells.toString());
        }
        return rows;
    }

    @After
    public void stopTimers() {
        for (MainActivity activity : started) {
            activity.timer.cancel();
            activity.counterTimer.cancel();
        }
    }

    @Test
    public void startShowsScreenAndLoadsBannerWhileUnpaid() {
        scan();
        MainActivity activity = start();
        assertEquals("Click here to change the SSID", activity.ssidEditText.getText().toString());
        assertEquals("FIND SSID", activity.findButton.getText().toString());
        assertEquals("HOLD REFRESH", activity.refreshButton.getText().toString());
        assertEquals(View.VISIBLE, activity.refreshCounterTextView.getVisibility());
        assertEquals(View.VISIBLE, activity.infoButton.getVisibility());
        AdView banner = (AdView) activity.findViewById(R.id.adView2);
        assertEquals(View.VISIBLE, banner.getVisibility());
        // A banner that is loading shows that an ad request was made on start.
        assertTrue(banner.isLoading());
    }

    @Test
    public void refreshListsEachNetworkWithItsBarsAndLeavesTableWhileWifiOff() throws Exception {
        // The levels pin the bar steps from the expected table: -49 gives four bars and -50 three,
        // -60 two and -70 one.
        scan(network("Near", -49), network("Room", -50), network("Hall", -60), network("Far", -70));
        MainActivity activity = start();
        // Waits for the first timed refresh to fill the table.
        waitMs(200);
        // Networks appear in scan order, numbered from 0 below the header row.
        List<String> table = Arrays.asList("No/SSID/Signal", "0/Near/||||", "1/Room/|||", "2/Hall/||", "3/Far/|");
        assertEquals(table, rows(activity));

        // With Wi-Fi off, a refresh must keep the old rows even though a new, stronger scan result
        // is waiting.
        wifi.setWifiEnabled(false);
        scan(network("Other", -40));
        activity.refreshWifi();
        assertEquals(table, rows(activity));
    }

    @Test
    public void countdownStepsDownToZeroThenStartsOverAtTen() throws Exception {
        scan();
        MainActivity activity = start();
        waitMs(100);
        String last = activity.refreshCounterTextView.getText().toString();
        boolean wrapped = false;
        // Samples every 100 ms for up to 15 s. Each change must be a step of one down, or a jump
        // from 0 back to 10, and the loop ends at the first such wrap.
        for (int i = 0; i < 150 && !wrapped; i++) {
            waitMs(100);
            String now = activity.refreshCounterTextView.getText().toString();
            if (!now.equals(last)) {
                assertEquals(last.equals("0") ? "10" : String.valueOf(Integer.parseInt(last) - 1), now);
                wrapped = last.equals("0");
                last = now;
            }
        }
        assertTrue(wrapped);
    }

    @Test
    public void holdStopsBothTimersUntilPressedAgainAndDestroyStopsThem() throws Exception {
        scan();
        ActivityController<MainActivity> controller = launch();
        MainActivity activity = controller.get();
        waitMs(100);
        // The first press holds: the label flips to REFRESH and the countdown is hidden.
        activity.refreshButton.performClick();
        assertEquals("REFRESH", activity.refreshButton.getText().toString());
        assertEquals(View.INVISIBLE, activity.refreshCounterTextView.getVisibility());
        // The short wait lets any tick already in flight land before the held value is read.
        waitMs(50);
        String held = activity.refreshCounterTextView.getText().toString();
        // A network added while held must not appear until refreshing resumes.
        scan(network("Late", -55));
        // An unchanged value after 1.5 s shows the counter is no longer ticking.
        waitMs(1500);
        assertEquals(held, activity.refreshCounterTextView.getText().toString());

        activity.refreshButton.performClick();
        assertEquals("HOLD REFRESH", activity.refreshButton.getText().toString());
        assertEquals(View.VISIBLE, activity.refreshCounterTextView.getVisibility());
        waitMs(1500);
        // After the second press the counter moves again, and the next refresh lists Late, whose
        // -55 dBm gives three bars.
        assertNotEquals(held, activity.refreshCounterTextView.getText().toString());
        assertEquals("0/Late/|||", rows(activity).get(1));

        // Destroying must stop both timers: after the settle wait, the counter text stays fixed.
        controller.pause().stop().destroy();
        waitMs(50);
        String last = activity.refreshCounterTextView.getText().toString();
        waitMs(1500);
        assertEquals(last, activity.refreshCounterTextView.getText().toString());
    }

    @Test
    public void typedSsidIsShownAtNextStartButEmptiedFieldIsNotSaved() {
        scan();
        // The first activity saves HomeNet for the next launch. Clearing the field afterwards must
        // not overwrite it, so the second launch still shows HomeNet.
        start().ssidEditText.setText("HomeNet");
        started.get(0).ssidEditText.setText("");
        assertEquals("HomeNet", start().ssidEditText.getText().toString());
    }

    @Test
    public void findAlertsAndVibratesOnlyWhileOnAndTheSsidIsInRange() {
        // Only Cafe is in range, so arming find for HomeNet and refreshing must neither toast nor
        // vibrate.
        scan(network("Cafe", -60));
        MainActivity activity = start();
        activity.ssidEditText.setText("HomeNet");
        activity.findButton.performClick();
        assertEquals("STOP", activity.findButton.getText().toString());
        activity.refreshWifi();
        assertEquals(0, ShadowToast.shownToastCount());
        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        assertFalse(shadowOf(vibrator).isVibrating());

        // Once HomeNet is in the scan, a refresh toasts and vibrates for 500 ms.
        scan(network("Cafe", -60), network("HomeNet", -40));
        activity.refreshWifi();
        assertEquals("HomeNet is available", ShadowToast.getTextOfLatestToast());
        assertEquals(500, shadowOf(vibrator).getMilliseconds());

        // Pressing STOP disarms the alert, so a refresh with HomeNet still in range adds no second
        // toast.
        activity.findButton.performClick();
        assertEquals("FIND SSID", activity.findButton.getText().toString());
        activity.refreshWifi();
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void infoButtonOpensInfoScreen() {
        scan();
        MainActivity activity = start();
        activity.infoButton.performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        // Builds InfoActivity from the intent the click started and checks its purchase texts.
        InfoActivity info = Robolectric.buildActivity(InfoActivity.class, next).setup().get();
        assertEquals("Remove ads", info.buyTitleTextView.getText().toString());
        assertTrue(info.buyTextView.getText().length() > 0);
        assertEquals("BUY", info.buyButton.getText().toString());
    }

    @Test
    public void resumeAsksForLocationOnceUntilGranted() {
        scan();
        ActivityController<MainActivity> controller = launch();
        // The first resume requests coarse location with request code 87.
        ShadowActivity.PermissionsRequest request = shadowOf(controller.get()).getLastRequestedPermission();
        assertEquals(87, request.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, request.requestedPermissions);
        // the dialog pauses the screen, which resumes when the user denies
        controller.pause().resume();
        // assertSame shows that the second resume made no new request.
        assertSame(request, shadowOf(controller.get()).getLastRequestedPermission());

        // Once the permission is granted, a freshly launched activity requests nothing.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        assertNull(shadowOf(start()).getLastRequestedPermission());
    }
}
