/*
 * Static helpers for the guide screens: finding POI points by id or title, filtering them by title
 * text, stamping a number onto a marker icon, mapping POI type keys to localized names, loading
 * bitmaps, showing the exit dialog and counting map zoom levels. The icon, dialog and level
 * helpers read TCData.USE_2X and the screen size, which SGTCStartActivity fills in on creation.
 */
package com.tc.sg;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.tc.TCData;
import com.tc.TCUtil;
import com.tc.sg.hongjiang.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class SGUtil {

    private static final String TAG = SGUtil.class.getSimpleName();

    //通过poiPoint的id获取poi点
    public static SGData.PoiData.PoiPoint getPoiPoint(SGData data, int poiPointId) {
        SGData.PoiData.PoiPoint ret = null;

        for (SGData.PoiData.PoiPoint poiPoint : data.SITE_DATA.mapData.poiData.poiPoints) {
            if (poiPoint.id == poiPointId) {
                ret = poiPoint;
                break;
            }
        }

        return ret;
    }

    //通过poiPoint的title获取poi点
    public static SGData.PoiData.PoiPoint getPoiPoint(SGData.MapData mapData, String poiPointTitle) {
        SGData.PoiData.PoiPoint ret = null;

        for (SGData.PoiData.PoiPoint poiPoint : mapData.poiData.poiPoints) {
            if (poiPoint.title.equals(poiPointTitle)) {
                ret = poiPoint;
                break;
            }
        }

        return ret;
    }

    /**
     * Copies the icon into a new mutable ARGB_8888 bitmap of the same size, then draws the number
     * in white bold text over it.
     */
    public static Bitmap getNumberIcon(Bitmap icon, int number) {
        Bitmap retIcon;

        retIcon = Bitmap.createBitmap(icon.getWidth(), icon.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(retIcon);
        Paint paint = new Paint();
        paint.setDither(true);
        paint.setFilterBitmap(true);
        Rect src = new Rect(0, 0, icon.getWidth(), icon.getHeight());
        Rect dst = new Rect(0, 0, icon.getWidth(), icon.getHeight());
        canvas.drawBitmap(icon, src, dst, paint);

        paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DEV_KERN_TEXT_FLAG);
        paint.setColor(Color.WHITE);
        int offset;
        if (TCData.USE_2X) {
            // The text is centred slightly left of the middle, by 8 px at size 30 on 2x and by 4
            // px at size 15 otherwise. The middle height is the text baseline. For example, a
            // 40x40 icon at 1x centres the text on x = 16 with its baseline at y = 20.
            offset = 8;
            paint.setTextSize(30f);
        } else {
            offset = 4;
            paint.setTextSize(15f);
        }
        paint.setTypeface(Typeface.DEFAULT_BOLD);
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(String.valueOf(number), icon.getWidth() / 2 - offset, icon.getHeight() / 2, paint);

        return retIcon;
    }

    /**
     * Maps a type key to its localized name by exact, case-sensitive match. Any other key returns
     * null, so callers must handle that.
     */
    public static String getTypeName(Context context, String type) {
        String ret = null;

        if (type.equals("attract")) {
            ret = context.getResources().getString(R.string.attract_name);
        } else if (type.equals("info")) {
            ret = context.getResources().getString(R.string.info_name);
        } else if (type.equals("restroom")) {
            ret = context.getResources().getString(R.string.restroom_name);
        } else if (type.equals("diner")) {
            ret = context.getResources().getString(R.string.diner_name);
        } else if (type.equals("ticket")) {
            ret = context.getResources().getString(R.string.ticket_name);
        } else if (type.equals("landmark")) {
            ret = context.getResources().getString(R.string.landmark_name);
        } else if (type.equals("gallery")) {
            ret = context.getResources().getString(R.string.gallery_name);
        } else if (type.equals("cafe")) {
            ret = context.getResources().getString(R.string.cafe_name);
        } else if (type.equals("restaurant")) {
            ret = context.getResources().getString(R.string.restaurant_name);
        } else if (type.equals("museum")) {
            ret = context.getResources().getString(R.string.museum_name);
        } else if (type.equals("bookstore")) {
            ret = context.getResources().getString(R.string.bookstore_name);
        } else if (type.equals("bar")) {
            ret = context.getResources().getString(R.string.bar_name);
        } else if (type.equals("shopping")) {
            ret = context.getResources().getString(R.string.shopping_name);
        } else if (type.equals("store")) {
            ret = context.getResources().getString(R.string.store_name);
        } else if (type.equals("subway")) {
            ret = context.getResources().getString(R.string.subway_name);
        } else if (type.equals("theater")) {
            ret = context.getResources().getString(R.string.theater_name);
        } else if (type.equals("bestshot")) {
            ret = context.getResources().getString(R.string.bestshot_name);
        } else if (type.equals("hotel")) {
            ret = context.getResources().getString(R.string.hotel_name);
        }

        return ret;
    }

    //根据name过滤poi点
    public static List<SGData.PoiData.PoiPoint> poiPointFilterKeyWord(List<SGData.PoiData.PoiPoint> poiPointList, String name) {
        List<SGData.PoiData.PoiPoint> retPoiPointList = null;
        if (name != null && poiPointList != null) {
            if (name.length() == 0) {
                retPoiPointList = poiPointList;
            } else {
                retPoiPointList = new ArrayList<SGData.PoiData.PoiPoint>();
                for (SGData.PoiData.PoiPoint poiPoint : poiPointList) {
                    if (poiPoint.title.contains(name)) {
                        retPoiPointList.add(poiPoint);
                    }
                }
            }
        }
        return retPoiPointList;
    }

    public static void showExitDialog(final Activity activity) {
        // The dialog window is sized to the full screen from TCData. Both buttons share one
        // listener that always dismisses the dialog, and only OK also finishes the activity and
        // stops SGService.
        final Dialog dialog = new Dialog(activity, R.style.dialog);
        dialog.setContentView(R.layout.tc_exit_dialog);
        //屏幕尺寸
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = TCData.SCREEN_WIDTH;
        params.height = TCData.SCREEN_HEIGHT;
        dialog.getWindow().setAttributes(params);
        dialog.onWindowAttributesChanged(params);

        //按键监听器
        View.OnClickListener onClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int id = v.getId();
                if (id == R.id.okButton) {
                    //继续
                    TCUtil.finishActivity(activity);
                    SGUtil.stopMainService(activity);
                }
                dialog.dismiss();
            }
        };
        //"确定"按键
        Button okButton = (Button) dialog.findViewById(R.id.okButton);
        okButton.setOnClickListener(onClickListener);
        //"放弃"按键
        Button cancelButton = (Button) dialog.findViewById(R.id.cancelButton);
        cancelButton.setOnClickListener(onClickListener);
        dialog.show();
    }

    //停止服务
    public static void stopMainService(Activity activity) {
        Intent intent = new Intent(activity, SGService.class);
        activity.stopService(intent);
    }

    //创建图像
    public static Bitmap createBitmap(int width, int height) {
        return Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    }

    //通过Uri获取图像
    public static Bitmap getBitmapByUri(Context context, String address) {
        Bitmap ret = null;

        // Asset addresses are stripped of the prefix and opened through the AssetManager. Anything
        // else is decoded as a file path. Failures return null, and asset IOExceptions are also
        // logged.
        if (address.startsWith("file:///android_asset/")) {
            String filename = address.substring("file:///android_asset/".length());
            try {
                InputStream is = context.getAssets().open(filename);
                ret = BitmapFactory.decodeStream(is);
                is.close();
            } catch (IOException e) {
                Log.e(TAG, "context.getAssets().open(filename);", e);
            }
        } else {
            ret = BitmapFactory.decodeFile(address);
        }

        return ret;
    }

    //通过资源ID获取图像
    public static Bitmap getBitmapByResourceId(Context context, int resourceId) {
        return BitmapFactory.decodeResource(context.getResources(), resourceId);
    }

    //获取SDCard的根目录，以"/"结尾
    public static String getSDPath() {
        // Ends with "/", so callers can append names directly.
        return Environment.getExternalStorageDirectory().getPath() + "/";
    }

    //根据地图尺寸计算缩放级数
    public static int getLevelCount(SGData.MapData mapData) {
        int levelCount;
        if (TCData.USE_2X) {
            levelCount = (int) Math.floor(Math.min(TCUtil.log2(mapData.width / 640.0d), TCUtil.log2(mapData.height / 960.0d)));
        } else {
            levelCount = (int) Math.floor(Math.min(TCUtil.log2(mapData.width / 320.0d), TCUtil.log2(mapData.height / 480.0d)));
        }

        return levelCount;
    }
}
