/*
 * Tabbed traffic screen with three tabs, "around", "taxi" and "info", each an activity fed from
 * this screen's intent extras. The traffic data comes from MallData when no sg_id extra is given,
 * and otherwise from the guide that SGDataManager holds under that id. A RadioGroup drives the
 * tabs. Each radio button's tag names the tab to show, and checkedId remembers the current choice
 * so that a refused choice can be undone. Without Google Maps, the around tab hosts SGTaxiActivity
 * and the taxi button starts checked.
 */
package com.tc.sg;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.RadioGroup;
import android.widget.TabHost;

import com.tc.TCData;
import com.tc.TCHtmlActivity;
import com.tc.TCUtil;
import com.tc.mall.MallData;
import com.tc.sg.hongjiang.R;

public class SGTrafficActivity extends TabActivity {

    public static final String KEY_SG_ID = "sg_id";
    public static final String KEY_URL = "url";

    /**
     * Parallel to CLSES: the tab tagged TAGS[i] hosts CLSES[i], so both arrays must keep the same
     * length and order. The radio button tags must match these strings.
     */
    private String[] TAGS = new String[]{
            "around",
            "taxi",
            "info"
    };
    private Class<?>[] CLSES;

    TabHost tabHost;
    private int checkedId;

    String url;
    public int SG_ID;
    public TCData.TCSGTrafficData SG_TRAFFIC_DATA;
    private RadioGroup radioGroup;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sg_traffic);

        Bundle data = getIntent().getExtras();
        url = data.getString(KEY_URL);
        // Integer.MAX_VALUE marks a missing sg_id, which selects the mall's traffic data.
        SG_ID = data.getInt(KEY_SG_ID, Integer.MAX_VALUE);
        if (SG_ID == Integer.MAX_VALUE) {
            SG_TRAFFIC_DATA = MallData.MALL_TRAFFIC_DATA;
        } else {
            SG_TRAFFIC_DATA = SGDataManager.getSGData(SG_ID).SITE_DATA.TRAFFIC_DATA;
        }

        tabHost = getTabHost();
        if (!TCData.GOOGLE_MAP_USEABLE) {
            CLSES = new Class<?>[]{
                    SGTaxiActivity.class,
                    SGTaxiActivity.class,
                    TCHtmlActivity.class
            };
        } else {
            CLSES = new Class<?>[]{
                    SGAroundActivity.class,
                    SGTaxiActivity.class,
                    TCHtmlActivity.class
            };
        }

        // The same data Bundle is updated and attached in every pass, so each tab receives the
        // incoming extras plus whatever has been added by then. Only info gets a title and url put
        // explicitly.
        for (int i = 0; i < TAGS.length; i++) {
            String tag = TAGS[i];
            Class<?> cls = CLSES[i];

            TabHost.TabSpec ts = tabHost.newTabSpec(tag);
            ts.setIndicator(tag);

            Intent intent = new Intent(this, cls);
            if (tag.equals("info")) {
                data.putString("title", getString(R.string.sg_tab_button_name_info));
                data.putString(KEY_URL, url);
                intent.putExtras(data);
            } else if (tag.equals("around")) {
                if (TCData.GOOGLE_MAP_USEABLE) {
                    // checkedId only chooses which radio button is checked after the loop. The
                    // around intent carries the traffic data either way.
                    checkedId = R.id.aroundRadioButton;
                    data.putSerializable(SGTaxiActivity.KEY_TRAFFIC_DATA, SG_TRAFFIC_DATA);
                    intent.putExtras(data);
                } else {
                    checkedId = R.id.taxiRadioButton;
                    data.putSerializable(SGTaxiActivity.KEY_TRAFFIC_DATA, SG_TRAFFIC_DATA);
                    intent.putExtras(data);
                }
            } else if (tag.equals("taxi")) {
                data.putSerializable(SGTaxiActivity.KEY_TRAFFIC_DATA, SG_TRAFFIC_DATA);
                intent.putExtras(data);
            }

            ts.setContent(intent);
            tabHost.addTab(ts);
        }

        radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
        radioGroup.setOnCheckedChangeListener(radioGroupListener);
        // checkedId already holds this id, so the listener's guard ignores this call and the tab
        // host stays on its first tab, "around".
        radioGroup.check(checkedId);
    }

    private RadioGroup.OnCheckedChangeListener radioGroupListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // Re-checking the current button does nothing, which also absorbs the nested call made
            // when a refused choice is reverted.
            if (SGTrafficActivity.this.checkedId != checkedId) {
                String tag = (String) radioGroup.findViewById(checkedId).getTag();
                // Choosing around without Google Maps puts the check back on the previous button
                // and shows a tip instead of switching.
                if (!TCData.GOOGLE_MAP_USEABLE && tag.equals("around")) {
                    radioGroup.check(SGTrafficActivity.this.checkedId);
                    TCUtil.showTip(SGTrafficActivity.this, R.string.google_map_unuseable_tip);
                } else {
                    SGTrafficActivity.this.checkedId = checkedId;
                    tabHost.setCurrentTabByTag(tag);
                }
            }
        }
    };
}
