/*
 * Base screen that wraps each subclass layout in a shared title bar. onCreate inflates
 * title_layout, and the overridden setContentView then inflates the subclass layout into the body
 * frame instead of replacing the window. Each creation also registers the activity in the
 * application's mActivityList and calls initBLNetWork. Subclasses must call the title and button
 * setters after super.onCreate, because that is where the views are looked up.
 */
package com.norvidor.racks.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvidor.racks.R;
import com.norvidor.racks.RacksApplication;
import com.norvidor.racks.db.data.DatabaseHelper;

public class TitleActivity extends BaseActivity {
	
	public RacksApplication mApplication;
	private ImageButton btnReturn;
	private TextView title;
	private static int VALUE_KEY_ID = 0xA2;
	private Button btnRight;
	private Button btnSave;
	private ImageButton btnAdd;
	private RelativeLayout titleLayout;
	private PopupWindow menu;
	private ImageView logoIv;
	private FrameLayout mBody;
	private Button saveBtn;
	
	private volatile DatabaseHelper mHelper;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The superclass version is called directly because this class's own setContentView
		// inflates into mBody, which findView has not set yet.
		super.setContentView(R.layout.title_layout);
		
		mApplication = (RacksApplication) getApplication();
		mApplication.mActivityList.add(this);
		
		mApplication.initBLNetWork();
		
		findView();
	}
	
	@Override
	public void setContentView(int layoutResID) {
		// With attachToRoot true, the subclass layout becomes a child of the body frame, so the
		// title bar around it stays in place.
		getLayoutInflater().inflate(layoutResID, mBody, true);
	}
	
	private void findView() {
		mBody = (FrameLayout)findViewById(R.id.body);
		btnReturn = (ImageButton) findViewById(R.id.btn_return);
		title = (TextView) findViewById(R.id.title);
		btnRight = (Button) findViewById(R.id.btn_right);
		btnSave = (Button) findViewById(R.id.btn_save);
		btnAdd = (ImageButton) findViewById(R.id.btn_add);
		titleLayout = (RelativeLayout) findViewById(R.id.title_layout);
		logoIv = (ImageView) findViewById(R.id.logo_iv);
		
		// saveBtn and btnRight both point at the btn_right view, so setRightBtn and
		// setRightButtonTextColor change that button.
		saveBtn = (Button) findViewById(R.id.btn_right);
	}
	
	@Override
	public void setTitle(int id) {
		title.setText(getResources().getText(id));
	}

	@Override
	public void setTitle(CharSequence text) {
		title.setText(text);
	}
	
	public void setReturnBtnVisiable() {
		btnReturn.setVisibility(View.VISIBLE);
		
		btnReturn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				back();
			}
		});
	}
	
	public void toActivity(Context mContext,Class cls){
		Intent intent = new Intent();
		intent.setClass(mContext, cls);
		startActivity(intent);
	}
	
	public void setLogoInVisiable(){
		logoIv.setVisibility(View.GONE);
	}
	
	public void setAddBtnVisiable(){
		btnAdd.setVisibility(View.VISIBLE);
	}
	
	/**
	 * The text colour is reset to white on each call, so setRightButtonTextColor has to be called
	 * after this method to take effect.
	 */
	public void setRightBtn(String text, View.OnClickListener onclick) {
		saveBtn.setText(text);
		saveBtn.setVisibility(View.VISIBLE);
		saveBtn.setOnClickListener(onclick);
		saveBtn.setTextColor(Color.WHITE);
	}
	
	public void setAddbtn(int resId, View.OnClickListener onClick){
		btnAdd.setImageResource(resId);
		btnAdd.setVisibility(View.VISIBLE);
		btnAdd.setOnClickListener(onClick);
	}
	
	public void setRightButtonTextColor(int color) {
		saveBtn.setTextColor(color);
	}
	
	 /**
	  * Both the return button and subclasses such as SelectHourActivity's save action close the
	  * screen through this method.
	  */
	 public void back() {
		 finish();
	}
	 
	 public void setTitleVisiable(){
		titleLayout.setVisibility(View.VISIBLE);
	 }
}
