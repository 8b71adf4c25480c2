package com.tc.cg;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Base of the city screens: reads the city id from the intent, looks up CG_DATA, and passes the id
 * on to the screens it starts.
 */
public class CGBaseActivity extends Activity {
	public static final String KEY_CG_ID = "cg_id";
	public int CG_ID;
	public CGData CG_DATA;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The launcher has no extras; it builds and registers CG_DATA itself.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			CG_ID = extras.getInt(KEY_CG_ID);
		}
		// With no extras CG_ID stays 0. CG_DATA is null when no city with that id is registered.
		CG_DATA = CGDataManager.getCGData(CG_ID);
	}

	public void startActivity(Context context, Class<?> cls) {
		startActivity(context, cls, new Bundle());
	}

	public void startActivity(Context context, Class<?> cls, Bundle extras) {
		Intent intent = new Intent(context, cls);
		// Overwrites any city id the caller put, and changes the caller's bundle.
		extras.putInt(KEY_CG_ID, CG_ID);
		intent.putExtras(extras);
		context.startActivity(intent);
	}
}
