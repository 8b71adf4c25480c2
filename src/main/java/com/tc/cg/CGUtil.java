package com.tc.cg;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.tc.sg.SGService;
import com.tc.sg.SGUtil;

/**
 * City-level actions: the app's service and the exit dialog.
 */
public class CGUtil {

	public static void startCGService(Context context) {
		context.startService(new Intent(context, SGService.class));
	}

	public static void showExitDialog(Activity activity) {
		SGUtil.showExitDialog(activity);
	}
}
