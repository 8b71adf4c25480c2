/*
 * Base activity for the site screens: it reads the site id and the from-other-app flag from the
 * launching intent and looks up the site's SGData. Its startActivity overloads forward both values
 * to the next screen.
 */
package com.tc.sg;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class SGBaseActivity extends Activity {
	public static final String KEY_SG_ID = "sg_id";
	public static final String KEY_FROM_OTHER_APPLICATION = "from_other_app";
	public int SG_ID;
	public SGData SG_DATA;
	public boolean FROM_OTHER_APPLICATION;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		if (intent != null) {
			// getExtras is used without a null check, so any intent that launches this activity
			// must carry extras.
			Bundle extras = intent.getExtras();
			SG_ID = extras.getInt(KEY_SG_ID);
			// Defaults to true when the flag is absent.
			FROM_OTHER_APPLICATION = extras.getBoolean(KEY_FROM_OTHER_APPLICATION, true);
			// Stays null if no SGData with this id has been registered.
			SG_DATA = SGDataManager.getSGData(SG_ID);
		}
	}

	public void startActivity(Context context, Class<?> cls) {
		Intent intent = new Intent(context, cls);
		Bundle extras = new Bundle();
		extras.putInt(KEY_SG_ID, SG_ID);
		extras.putBoolean(KEY_FROM_OTHER_APPLICATION, FROM_OTHER_APPLICATION);
		intent.putExtras(extras);
		context.startActivity(intent);
	}

	public void startActivity(Context context, Class<?> cls, Bundle extras) {
		Intent intent = new Intent(context, cls);
		// Writes into the caller's bundle, replacing any values it already has under these keys.
		extras.putInt(KEY_SG_ID, SG_ID);
		extras.putBoolean(KEY_FROM_OTHER_APPLICATION, FROM_OTHER_APPLICATION);
		intent.putExtras(extras);
		context.startActivity(intent);
	}
}
