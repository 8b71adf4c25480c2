/*
 * Taxi page of the traffic tabs. It reads a TCSGTrafficData from the intent extras, shows its taxi
 * destination, and loads the taxi url into a WebView with a black background. The call button dims
 * while it is pressed. Tapping it logs the number and dials it. The back button acts like the
 * system back key.
 */
package com.tc.sg;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.tc.TCData;
import com.tc.TCUtil;
import com.tc.sg.hongjiang.R;

import java.io.File;

public class SGTaxiActivity extends Activity implements View.OnClickListener {

    public static final String KEY_TRAFFIC_DATA = "key_traffic_data";

    TCData.TCSGTrafficData TRAFFIC_DATA;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sg_taxi);

        // The starting intent must carry the traffic data under KEY_TRAFFIC_DATA.
        // SGTrafficActivity adds it for the taxi tab, and also for the around tab when Google Maps
        // is missing.
        TRAFFIC_DATA = (TCData.TCSGTrafficData) getIntent().getExtras().getSerializable(
                KEY_TRAFFIC_DATA);

        TextView titleText = (TextView) findViewById(R.id.titleText);
        String title = getString(R.string.sg_tab_button_name_taxi);
        titleText.setText(title);

        View backButton = findViewById(R.id.backButton);
        backButton.setOnClickListener(this);

        TextView destinationText = (TextView) findViewById(R.id.destinationText);
        destinationText.setText(TRAFFIC_DATA.taxi.destination);

        WebView taxiWebView = (WebView) findViewById(R.id.taxiWebView);
        taxiWebView.setBackgroundColor(0xFF000000);
        // The url is checked as a plain file path, so a missing file leaves the WebView blank.
        if (new File(TRAFFIC_DATA.taxi.url).exists()) {
            TCUtil.loadUrl(this, taxiWebView, TRAFFIC_DATA.taxi.url);
        }

        View callButton = findViewById(R.id.callButton);
        callButton.setOnClickListener(this);
        callButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (v.getId() == R.id.callButton) {
                    ImageView callButton = (ImageView) v;
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        // setAlpha takes 0 to 255: 100 dims the button while it is held, and 255
                        // restores it on release. Returning false lets the click listener still
                        // receive the tap.
                        callButton.setAlpha(100);
                    } else if (event.getAction() == MotionEvent.ACTION_UP) {
                        callButton.setAlpha(255);
                    }
                }
                return false;
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backButton:
                onBackPressed();
                break;
            case R.id.callButton:
                // Logs the event with the number before dialing.
                TCUtil.flurryLog("telTaxi", TRAFFIC_DATA.taxi.telephone);
                TCUtil.call(this, TRAFFIC_DATA.taxi.telephone);
                break;
            default:
                break;
        }
    }
}
