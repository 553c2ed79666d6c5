package com.evvotro.wifissidfinder;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;

public class InfoActivity extends AppCompatActivity implements BillingProcessor.IBillingHandler {

    // SharedPreferences is used for persistent data storage.  Used here to store whether app is purchased
    private static final String PREFS = "PREFS";

    //Placeholders for GUI objects
    Button buyButton;
    SurfaceView buyTitleSurfaceView;
    SurfaceView buySurfaceView;
    TextView buyTitleTextView;
    TextView buyTextView;

    //Placeholder for SharedPreferences object
    SharedPreferences sharedPreferences;

    //Public key identifying app in Google Play
    final String LICENSE_KEY = "YOUR_LICENSE_KEY";

    //Product ID
    private static final String REMOVE_ADS_SKU = "remove_ads";

    // In-app billing object
    BillingProcessor bp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info);

        //Initialize variables of GUI objects
        buyButton = findViewById(R.id.buyButton);
        buyTitleSurfaceView = findViewById(R.id.buyTitleSurfaceView);
        buySurfaceView = findViewById(R.id.buySurfaceView);
        buyTitleTextView = findViewById(R.id.buyTitleTextView);
        buyTextView = findViewById(R.id.buyTextView);

        //Initialize SharedPreferences object
        sharedPreferences = getBaseContext().getSharedPreferences(PREFS, 0);

        // IN-APP BILLING CODE : Initialise bp object with the context, the LICENSE_KEY and this activity as billing handler
        bp = new BillingProcessor(this, LICENSE_KEY, this);

    }

    // Called when the "BUY" button is pressed
    public void buyButtonOnClick(View view) {

        // Prompts the purchase screen for the remove-ads product
        bp.purchase(this, REMOVE_ADS_SKU);

    }

    // Handle purchase
    @Override
    public void onProductPurchased(String productId, TransactionDetails details) {

        //If the product is successfully purchased, set app status to purchased (1), notify user and return to MainActivity
        sharedPreferences.edit().putInt("buyStatus",1).apply();
        Toast.makeText(getApplicationContext(), "The product has been Purchased !",Toast.LENGTH_SHORT).show();
        startActivity(new Intent(this, MainActivity.class));

    }

    @Override
    public void onBillingError(int errorCode, Throwable error) {

    }

    @Override
    public void onBillingInitialized() {

    }

    @Override
    public void onPurchaseHistoryRestored() {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!bp.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }

    }
}
