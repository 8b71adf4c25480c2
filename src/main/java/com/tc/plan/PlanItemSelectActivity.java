/*
 * Lists the city items of one type, read once from the site database when the screen is created. A
 * tap adds an item to the shared static list PlanTypeSelectActivity.sgItemList. The type extra
 * picks both the title string (grid_button_name_ plus the lowercased type) and the query: the
 * favourite flag for Favorite, otherwise a type match. Tapping an item that is already in the
 * shared list, matched by id, does nothing. The finish button only closes the screen, and the
 * additions stay in the shared list.
 */
package com.tc.plan;

import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.tc.TCUtil;
import com.tc.cg.CGBaseActivity;
import com.tc.cg.CGData.CGSGData;
import com.tc.cg.CGData.CGSGData.SGItem;
import com.tc.sg.hongjiang.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The city's items of one kind (KEY_CG_TYPE: site, hotel, restaurant, shopping, fun, or Favorite
 * for the favourites); a tap adds the item to PlanTypeSelectActivity.sgItemList.
 */
public class PlanItemSelectActivity extends CGBaseActivity {
	public static final String KEY_CG_TYPE = "cg_type";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cg_plan_site);
		// The intent must carry KEY_CG_TYPE; the title lookup and the query both depend on it.
		String type = getIntent().getExtras().getString(KEY_CG_TYPE);
		((TextView) findViewById(R.id.titleText)).setText(getResources().getIdentifier(
				"grid_button_name_" + type.toLowerCase(), "string", getPackageName()));

		SQLiteDatabase db = CGSGData.openDatabase(this, CG_DATA);
		// The names below follow the same order as items, so a row position indexes both.
		final List<SGItem> items = "Favorite".equals(type) ? CGSGData.getSGItems(db, CG_DATA,
				"favorite = 1") : CGSGData.getSGItems(db, CG_DATA, "type = ?", type);
		CGSGData.closeDatabase();
		List<String> names = new ArrayList<String>();
		for (SGItem item : items) {
			names.add(item.name);
		}
		ListView list = (ListView) findViewById(R.id.siteList);
		list.setAdapter(new ArrayAdapter<String>(this, R.layout.cg_plan_sg_list_item,
				R.id.sgNameText, names));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Duplicates are matched by id, so an item chosen from two lists is added only
				// once, and no tip is shown for the repeat.
				for (SGItem chosen : PlanTypeSelectActivity.sgItemList) {
					if (chosen.id == items.get(position).id) {
						return;
					}
				}
				PlanTypeSelectActivity.sgItemList.add(items.get(position));
				TCUtil.showTip(PlanItemSelectActivity.this, R.string.plan_type_add_tip);
			}
		});
		findViewById(R.id.finishButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
