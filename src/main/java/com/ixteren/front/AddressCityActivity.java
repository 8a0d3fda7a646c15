/*
 * Shows the names from the cities string array as a list. Tapping one stores its name in the
 * static ConstantCenter.city and closes the screen, so the choice reaches the previous screen
 * through that shared field rather than a result Intent. The title-bar back button closes the
 * screen without changing the field.
 */
package com.ixteren.front;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.ixteren.front.adapter.CityAdapter;
import com.ixteren.front.entity.Address;
import com.ixteren.front.utils.ComponentsManager;
import com.ixteren.front.utils.ConstantCenter;

import java.util.ArrayList;

/**
 * 选择城市，选中后回到编辑地址
 */
public class AddressCityActivity extends BaseActivity {
	private ArrayList<Address> mData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_address_city);
		((TextView) findViewById(R.id.tv_title)).setText("选择城市");
		Button btnLeft = (Button) findViewById(R.id.btn_title_left);
		btnLeft.setVisibility(View.VISIBLE);
		btnLeft.setOnClickListener(this);

		// Each array entry becomes an Address that carries only a name, which is the shape
		// CityAdapter is given.
		mData = new ArrayList<Address>();
		for (String name : getResources().getStringArray(R.array.cities)) {
			Address city = new Address();
			city.name = name;
			mData.add(city);
		}
		ListView lvCity = (ListView) findViewById(R.id.lv_city);
		lvCity.setAdapter(new CityAdapter(this, mData));
		lvCity.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ConstantCenter.city = mData.get(position).name;
				finish();
			}
		});
		// Registered so that ComponentsManager.exit can close this screen too.
		ComponentsManager.getComponentManager().pushComponent(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_title_left) {
			finish();
		}
	}
}
