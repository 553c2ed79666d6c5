package com.evvotro.wifissidfinder;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends AppCompatActivity {

    // IN-APP BILLING CODE : SharedPreferences is used for persistent data storage.
    // Used here to store whether app is purchased
    private static final String PREFS = "PREFS";

    //Placeholders for GUI objects
    Button findButton;
    Button refreshButton;
    Button infoButton;
    SurfaceView surfaceView;
    ScrollView scrollView1;
    EditText ssidEditText;
    TextView refreshCounterTextView;

    //Call for SharedPreferences class to use as persistent storage
    SharedPreferences sharedPreferences;

    // GOOGLE ADMOB CODE : Placeholders for GUI objects
    private AdView mAdView;

    //Refresh timers
    Timer timer;
    TimerTask refreshTask;
    int timerTime = 11000;
    int timerIsRunning;
    Timer counterTimer;
    TimerTask counterTask;
    int timerCounter;

    //Initialize status for Find SSID button
    int findButtonStatus;

    //Initialize status for location access request
    int locationRequested;

    //Initialize and populate table object
    TableLayout tableLayout;

    //Create SSIDS array list
    ArrayList<String> ssidList = new ArrayList<String>();
    ArrayList<String> levelList = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        //Set variables for GUI objects
        surfaceView = findViewById(R.id.surfaceView);
        tableLayout = findViewById(R.id.table_main);
        scrollView1 = findViewById(R.id.scrollView1);
        ssidEditText = findViewById(R.id.ssidEditText);
        refreshCounterTextView = findViewById(R.id.refreshCounterTextView);
        refreshButton = findViewById(R.id.refreshButton);
        findButton = findViewById(R.id.findButton);
        infoButton = findViewById(R.id.infoButton);

        //Initialize SharedPreferences class to use later as persistent storage
        sharedPreferences = getBaseContext().getSharedPreferences(PREFS, 0);

        //Monitor changes to SSID EditText object and write into persistent storage
        ssidEditText.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() != 0)
                    sharedPreferences.edit().putString("ssidEditText", String.valueOf(ssidEditText.getText())).apply();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void afterTextChanged(Editable s) {

            }


        });

        //Set GUI layout based on screen size

        // Surface view 100%
        int scrnWidth = getWindowManager().getDefaultDisplay().getWidth();
        ViewGroup.LayoutParams surfaceViewParams = surfaceView.getLayoutParams();
        surfaceViewParams.width = scrnWidth;
        surfaceView.setLayoutParams(surfaceViewParams);

        // Scroll view remaining space
        int scrnHeight = getWindowManager().getDefaultDisplay().getHeight();
        ViewGroup.LayoutParams scrollViewParams = scrollView1.getLayoutParams();
        scrollViewParams.height = scrnHeight - 180;
        scrollView1.setLayoutParams(scrollViewParams);

        //Reset focus on SSID EditText object, click to edit if needed
        ssidEditText.setSelected(false);

        //Populate SSID EditText object with persistent storage value
        ssidEditText.setText(sharedPreferences.getString("ssidEditText", "Click here to change the SSID"));


        // Start timers for auto refresh and counted refresh
        startTimer();
        startCounterTimer();

    }

    // Adds /  removes Ads based on purchase status
    @Override
    public void onStart() {
        super.onStart();

        //Read purchase status from persistent storage
        int buyStatus = sharedPreferences.getInt("buyStatus", 0);

        if (buyStatus == 0) {
            // GOOGLE ADMOB CODE : Initialize the AdMob app with your ad unit id and create AdRequest object
            MobileAds.initialize(getApplicationContext(), "YOUR_ADMOB_APP_ID");
            mAdView = findViewById(R.id.adView2);
            AdRequest adRequest = new AdRequest.Builder()
                    .addTestDevice("YOUR_TEST_DEVICE_ID_1")
                    .addTestDevice("YOUR_TEST_DEVICE_ID_2")
                    .build();
            // GOOGLE ADMOB CODE : Load ad as per AdRequest object
            mAdView.loadAd(adRequest);

            //On purchase - reset view to invisible
        } else {
            // GOOGLE ADMOB CODE : Initialize the AdMob app with your ad unit id and create AdRequest object
            MobileAds.initialize(getApplicationContext(), "YOUR_ADMOB_APP_ID");
            mAdView = findViewById(R.id.adView2);
            AdRequest adRequest = new AdRequest.Builder()
                    .addTestDevice("YOUR_TEST_DEVICE_ID_1")
                    .addTestDevice("YOUR_TEST_DEVICE_ID_2")
                    .build();
            // GOOGLE ADMOB CODE : Load ad as per AdRequest object
            mAdView.loadAd(adRequest);
            // GOOGLE ADMOB CODE : Hide Ad banner on purchase
            mAdView.setVisibility(View.INVISIBLE);
        }

        //Show info button if app is not purchased, else hide it
        if (buyStatus == 0) {
            infoButton.setVisibility(View.VISIBLE);
        } else {
            infoButton.setVisibility(View.INVISIBLE);
        }
    }

    // GOOGLE ADMOB CODE : Opens InfoActivity on click of the infoButton
    public void infoButtonOnClick(View view) {
        startActivity(new Intent(this, InfoActivity.class));
    }


    public void refreshWifi() {

        //Initialize wifi service and status
        final WifiManager wifiManager = (WifiManager) this.getSystemService(Context.WIFI_SERVICE);
        boolean wifiEnabled = wifiManager.isWifiEnabled();

        if (wifiEnabled) {

            wifiManager.startScan();
            final List<ScanResult> scanResults = wifiManager.getScanResults();

            //Create Strings Builder
            final StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.setLength(0);

            //Clear arrays for refreshing result
            ssidList.clear();
            levelList.clear();

            //Create array for SSIDs
            for (ScanResult scanResult : scanResults) {
                stringBuilder.append(scanResult.SSID + "\n");
                ssidList.add(scanResult.SSID);
                levelList.add(String.valueOf(scanResult.level));

                //Alert the user if the selected SSID is found
                if (findButtonStatus == 1) {
                    if (scanResult.SSID.contentEquals(ssidEditText.getText())) {
                        Toast.makeText(this, scanResult.SSID + " is available", Toast.LENGTH_LONG).show();
                        Vibrator v = (Vibrator) getSystemService(VIBRATOR_SERVICE);

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            v.vibrate(VibrationEffect.createOneShot(500, VibrationEffect.DEFAULT_AMPLITUDE));
                        } else {
                            //deprecated in API 26
                            v.vibrate(500);
                        }
                    }
                }

            }

            init();

        }

    }


    public void findButtonOnclick(View view) {
        //Set button status to active/inactive
        if (findButtonStatus == 0) {
            findButtonStatus = 1;
            findButton.setText("STOP");
        } else {
            findButtonStatus = 0;
            findButton.setText("FIND SSID");
        }
    }

    // Shows and hides refresh countdown
    public void refreshButtonOnclick(View view) {
        if (timerIsRunning == 1) {
            timer.cancel();
            counterTimer.cancel();
            timerIsRunning = 0;
            refreshButton.setText("REFRESH");
            refreshCounterTextView.setVisibility(View.INVISIBLE);

        } else {
            startTimer();
            startCounterTimer();
            refreshButton.setText("HOLD REFRESH");
            refreshCounterTextView.setVisibility(View.VISIBLE);
        }

    }


    public void startTimer() {
        //set a new Timer
        timer = new Timer();

        //initialize the TimerTask's job
        refreshTask = new TimerTask() {
            public void run() {
                //refresh the wifi list on the UI thread
                runOnUiThread(new Runnable() {
                    public void run() {
                        refreshWifi();
                    }
                });
            }
        };

        //schedule the timer, to wake up every timerTime milliseconds
        timer.scheduleAtFixedRate(refreshTask, 0, timerTime);

    }

    public void startCounterTimer() {
        //set a new Timer
        counterTimer = new Timer();

        //initialize the TimerTask's job
        counterTask = new TimerTask() {
            public void run() {
                //update the countdown on the UI thread
                runOnUiThread(new Runnable() {
                    public void run() {
                        //set refresh countdown status to running, increment counter and display / reset counter as appropriate
                        timerIsRunning = 1;
                        timerCounter = timerCounter + 1;
                        refreshCounterTextView.setText(String.valueOf((timerTime / 1000) - timerCounter));
                        if (timerCounter == (timerTime / 1000)) {
                            timerCounter = 0;
                        }
                    }
                });
            }
        };

        //schedule the timer, to wake up every 1 second
        counterTimer.scheduleAtFixedRate(counterTask, 0, 1000);

    }


    // Stops both timers when the activity goes away
    @Override
    protected void onDestroy() {
        timer.cancel();
        counterTimer.cancel();
        super.onDestroy();
    }

    // Hides soft keyboard
    protected void hideSoftKeyboard(EditText input) {
        input.setInputType(InputType.TYPE_NULL);
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
    }

    public void init() {

        // Remove all views before populating the Table
        tableLayout.removeAllViews();

        // 1) Create a tableRow
        TableRow tbrow0 = new TableRow(this);

        // 2) Create a textView object
        TextView tv0 = new TextView(this);
        tv0.setText("No ");
        tv0.setTextColor(Color.YELLOW);
        tbrow0.addView(tv0);

        // 3) Create second textView object
        TextView tv1 = new TextView(this);
        tv1.setText("   SSID ");
        tv1.setTextColor(Color.YELLOW);
        tbrow0.addView(tv1);

        // 4) Create third textView object
        TextView tv2 = new TextView(this);
        tv2.setText("   Signal");
        tv2.setTextColor(Color.YELLOW);
        tbrow0.addView(tv2);

        //5) Add the TableRow to the TableLayout
        tableLayout.addView(tbrow0);

        // Loop and populate the remaining rows for SSIDs
        for (int i = 0; i < ssidList.size(); i++) {

            // 1) Create a tableRow
            TableRow tbrow = new TableRow(this);

            // 2) Create a textView object
            TextView t1v = new TextView(this);
            t1v.setText("" + i);
            t1v.setTextColor(Color.WHITE);
            t1v.setGravity(Gravity.LEFT);
            tbrow.addView(t1v);

            // 3) Create second textView object
            TextView t2v = new TextView(this);
            t2v.setText("   " + ssidList.get(i));
            t2v.setTextColor(Color.WHITE);
            t2v.setGravity(Gravity.LEFT);
            tbrow.addView(t2v);

            // 4) Create third textView object based on signal value
            TextView t3v = new TextView(this);
            int level = -Integer.parseInt(levelList.get(i));
            String bars = "";
            if (level < 50) {
                bars = "||||";
            }
            if (level >= 50 && level < 60) {
                bars = "|||";
            }
            if (level >= 60 && level < 70) {
                bars = "||";
            }
            if (level >= 70) {
                bars = "|";
            }

            t3v.setText("   " + bars);
            t3v.setTextColor(Color.WHITE);
            t3v.setGravity(Gravity.LEFT);
            tbrow.addView(t3v);

            // 5) Add the TableRow to the TableLayout
            tableLayout.addView(tbrow);

        }

    }

    // Request location access check once if needed.  Applies to Marshmallow and above
    @Override
    public void onResume() {
        super.onResume();

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            // Marshmallow+
            if (locationRequested == 0 && checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) !=
                    PackageManager.PERMISSION_GRANTED) {
                locationRequested = 1;

                requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                        87);


            }

        }
    }

}
