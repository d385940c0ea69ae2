/*
 * Lets the user pick a city from search results. Each edit of the search box queries CityInfoDao
 * for cities like the typed text and refills the list that CityAdapter shows. Tapping a row
 * returns that CityInfo to the caller under the "CITY" extra with result code 200 and closes the
 * screen. setListener runs before initView creates the list, adapter and dao, which works because
 * the listeners only read those fields when they fire.
 */
package com.norvidor.racks.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.norvidor.racks.R;
import com.norvidor.racks.adapter.CityAdapter;
import com.norvidor.racks.db.data.CityDatabaseHelper;
import com.norvidor.racks.db.data.CityInfo;
import com.norvidor.racks.db.data.dao.CityInfoDao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class SelectCity extends TitleActivity {
	private EditText cityEt;
	private ListView cityList;
	private CityAdapter mAdapter;
	private List<CityInfo> listCities;
	private CityInfoDao dao;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("选择城市");
		setReturnBtnVisiable();
		setContentView(R.layout.select_city_layout);
		findView();
		setListener();
		initView();
	}
	private void findView(){
		cityEt = (EditText) findViewById(R.id.et_search);
		cityList = (ListView) findViewById(R.id.lv_cities);
	}
	private void initView(){
		listCities = new ArrayList<CityInfo>();
		mAdapter = new CityAdapter(this, listCities);
		cityList.setAdapter(mAdapter);
		try {
			// The dao is created once here and then used by every search in afterTextChanged.
			dao = new CityInfoDao(new CityDatabaseHelper(SelectCity.this));
		} catch (SQLException e) {e.printStackTrace();}
	}
	private void setListener(){
		cityEt.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override
			public void afterTextChanged(Editable s) {
				// Clearing the box skips the query, so the previous results stay on screen.
				if(!cityEt.getText().toString().isEmpty()){
					// The adapter holds this same list object, so it is cleared and refilled in
					// place rather than replaced, and notifyDataSetChanged redraws it.
					listCities.clear();
					listCities.addAll(dao.queryCitiesLike(cityEt.getText().toString()));
					mAdapter.notifyDataSetChanged();
				}
			}
		});
		cityList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				 Intent intent = new Intent();
				 // position indexes listCities, the list the adapter shows, so the returned
				 // CityInfo is the tapped row.
				 intent.putExtra("CITY", listCities.get(position));
				 setResult(200, intent);
				 finish();
			}
		});
	}
}
