/*
 * Start screen for the guide. On creation it stores the screen size in the shared TCData fields,
 * parses the bundled city overview into a CGData registered with CGDataManager, and derives the
 * city's folder paths from its id. It then compares the "time" attribute of the installed
 * content.xml with the bundled one. A current install goes straight on to the city screens. No
 * install or an older install leaves the update prompt showing, whose OK button passes both times
 * on to CGUpdateActivity. flag marks the older-install case and decides what the cancel dialog
 * asks and does. When the city path lies inside the app's assets, onResume instead schedules a
 * move to SGStartActivity one second later.
 */
package com.tc.sg;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Xml;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.tc.TCData;
import com.tc.TCUtil;
import com.tc.cg.CGBaseActivity;
import com.tc.cg.CGData;
import com.tc.cg.CGDataManager;
import com.tc.cg.CGStartActivity;
import com.tc.cg.CGUpdateActivity;
import com.tc.cg.CGUtil;
import com.tc.logic.CGLastUpdateData;
import com.tc.sg.hongjiang.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;

public class SGTCStartActivity extends CGBaseActivity {

    private static final String TAG = SGTCStartActivity.class.getSimpleName();

    private static final String KEY_SG_ID = "sg_id";
    /**
     * Guide id parsed from the app_guideid string resource; a non-numeric value makes parseInt
     * throw during onCreate.
     */
    private int SG_ID;

    private ProgressBar progressbar;
    private LinearLayout updateLayout;
    private Button ok;
    private Button cancel;
    private TextView tv2;
    /**
     * lastUpdate is the installed content.xml time and updateTime the bundled one; getTime yields
     * 0 for either when the file or attribute is missing.
     */
    private int lastUpdate;
    private int updateTime;
    /**
     * 1 when an older install exists, otherwise 0, which the OK button reports as a first install.
     */
    private int flag;
    private String fileSize;
    private CGLastUpdateData cgLastUpdate;
    private TextView cg_update_time;
    /**
     * Passed unchanged to CGUpdateActivity as is_unzip_immediately.
     */
    private boolean isUnZip;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tc_start);

        SG_ID = Integer.parseInt(getString(R.string.app_guideid));

        //初始化屏幕数据
        DisplayMetrics dm = TCUtil.getDisplayMetrics(this);
        TCData.SCREEN_WIDTH = dm.widthPixels;
        TCData.SCREEN_HEIGHT = dm.heightPixels;
        // Double-size assets are chosen when the shorter side exceeds 320 px. For example, 480x800
        // gives 480 > 320 and uses 2x, while 320x480 stays at 1x.
        TCData.USE_2X = Math.min(dm.widthPixels, dm.heightPixels) > 320;

        //检测是否有Google Map
        TCData.GOOGLE_MAP_USEABLE = TCUtil.googMapEnable();

        //解析总览数据
        CG_DATA = new CGData();
        CG_DATA.setRateData(this);
        CGData.CGInfoData.CGInfoParaser.parse(this, CG_DATA);

        //设置目录地址
        CGDataManager.addCGData(CG_DATA);
        CG_ID = CG_DATA.CG_ID;
        // Every path below builds on CG_PATH, so it has to be set first. The model-plan path is
        // the plans folder itself.
        CG_DATA.CG_PATH = TCData.CG_ROOT + CG_DATA.CG_ID + "/";
        CG_DATA.CG_PLAN_PATH = CG_DATA.CG_PATH + "plans/";
        CG_DATA.CG_PLAN_MY_PATH = CG_DATA.CG_PLAN_PATH + "MyPlan/";
        CG_DATA.CG_PLAN_MODEL_PATH = CG_DATA.CG_PLAN_PATH;
        if (TCData.USE_2X) {
            CG_DATA.CG_COVER_PATH = CG_DATA.CG_PATH + "cover@2x.jpg";
        } else {
            CG_DATA.CG_COVER_PATH = CG_DATA.CG_PATH + "cover.jpg";
        }
        CG_DATA.CG_DATA_BASE_PATH = "TouchChina/CG/" + CG_DATA.CG_ID + "/";

        //下载升级
        progressbar = (ProgressBar) findViewById(R.id.progressBar);
        updateLayout = (LinearLayout) findViewById(R.id.ll);
        cg_update_time = (TextView) findViewById(R.id.cg_update_time);
        tv2 = (TextView) findViewById(R.id.tv2);
        ok = (Button) findViewById(R.id.update_ok);
        cancel = (Button) findViewById(R.id.update_cancel);

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The update starts only when getSdCardFree reports more than 50; otherwise a
                // toast is shown and this screen stays open.
                if (TCUtil.getSdCardFree() > 50) {
                    Bundle extras = new Bundle();
                    extras.putInt("last_Update", lastUpdate);
                    extras.putInt("update_time", updateTime);
                    extras.putBoolean("is_first_install", flag == 0);
                    extras.putBoolean("is_unzip_immediately", isUnZip);
                    startActivity(SGTCStartActivity.this, CGUpdateActivity.class, extras);
                    CGUtil.startCGService(SGTCStartActivity.this);
                    finish();
                } else {
                    Toast.makeText(SGTCStartActivity.this, getString(R.string.sdcard_not_free),
                            Toast.LENGTH_LONG).show();
                }
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String info;
                // With an older install, confirming skips the update and opens the installed city.
                // Otherwise the user is asked whether to quit, and confirming only finishes.
                if (flag == 1) {
                    info = getString(R.string.shifouquexiaoxiazai);
                } else {
                    info = getString(R.string.quedingtuichuma);
                }
                TCUtil.createPositiveDialog(SGTCStartActivity.this, info,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                if (flag == 1) {
                                    startActivity(SGTCStartActivity.this,
                                            CGStartActivity.class);
                                    CGUtil.startCGService(SGTCStartActivity.this);
                                }
                                finish();
                            }
                        }).show();
            }
        });

        // Content stored outside the assets gets a .nomedia file in the TouchChina folder on
        // external storage, creating the folder first. A failure to create the file is ignored.
        if (!CG_DATA.CG_PATH.startsWith("file:///android_asset/")) {
            final String base = TCUtil.getSDPath() + "TouchChina" + "/";
            final String nomedia = base + ".nomedia";
            if (!TCUtil.fileExists(nomedia)) {
                File directory = new File(base);
                if (!directory.exists()) {
                    directory.mkdirs();
                }
                try {
                    new File(nomedia).createNewFile();
                } catch (IOException e) {
                }
            }
        }

        // The installed city's time against the bundled one's: nothing installed, an older
        // install (an update), or a current one.
        lastUpdate = getTime(CG_DATA.CG_PATH + "content.xml");
        updateTime = getTime("file:///android_asset/TouchChina/CG/" + CG_ID + "/content.xml");
        // Example: installed 5 and bundled 5 moves on at once. Installed 3 and bundled 5 sets flag
        // to 1. Installed 0 keeps flag at 0 and the prompt stays up.
        if (lastUpdate > 0 && lastUpdate >= updateTime) {
            startNextActivity();
            finish();
        } else if (lastUpdate > 0) {
            flag = 1;
        }
    }

    @Override
    public void onBackPressed() {
        //start界面不接受返回键
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    /**
     * Streams through the whole document, so the time attribute of the last city tag wins. Any
     * exception, such as a missing file or a parse error, is logged and leaves the result at 0, as
     * does an empty or absent attribute.
     */
    private int getTime(String filepath) {
        String ret = null;
        try {
            InputStream is = TCUtil.getFileInputStream(this, filepath);
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(is, "UTF-8");
            int event = parser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                switch (event) {
                    case XmlPullParser.START_TAG:
                        String tag = parser.getName();
                        if ("city".equals(tag)) {
                            ret = parser.getAttributeValue(null, "time");
                        }
                        break;
                }
                event = parser.next();
            }
        } catch (Exception e) {
            Log.e(TAG, "private int getTime(String filepath)", e);
        }

        return ret == null || ret.length() <= 0 ? 0 : Integer.parseInt(ret);
    }

    private void startNextActivity() {
        TCUtil.isUnZipInterrapted("cg", CG_ID, true);
        File contentXml = new File(CG_DATA.CG_PATH + "content.xml");
        // CGStartActivity opens only if the installed content.xml exists on disk; otherwise the
        // screen just closes.
        if (contentXml.exists()) {
            startActivity(this, CGStartActivity.class);
            CGUtil.startCGService(this);
        } else {
            finish();
        }
    }


    /**
     * Message 1 finishes this screen and opens SGStartActivity. hasStart ensures this happens
     * once, even if a later onResume queues another delayed message.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message m) {
            switch (m.what) {
                case 1:
                    if (!hasStart) {
                        hasStart = true;
                        finish();
                        startActivity(SGTCStartActivity.this, SGStartActivity.class);
                    }
                    break;
            }
        }
    };
    boolean hasStart;

    @Override
    protected void onResume() {
        super.onResume();
        // Only asset-based content takes this timed path.
        if (CG_DATA.CG_PATH.startsWith("file:///android_asset/")) {
            handler.sendEmptyMessageDelayed(1, 1000);
        }
    }

    /**
     * Every screen started from here gets SG_ID under "sg_id", so that SGTrafficActivity and
     * others can look up the guide, and the city id under "cg_id" for the city screens.
     */
    @Override
    public void startActivity(Context context, Class<?> cls) {
        // The extras are built from a fresh Bundle, so only the two ids travel to the next screen.
        Intent intent = new Intent(context, cls);
        Bundle extras = new Bundle();
        extras.putInt(KEY_SG_ID, SG_ID);
        extras.putInt(KEY_CG_ID, CG_ID);
        intent.putExtras(extras);
        context.startActivity(intent);
    }
}
