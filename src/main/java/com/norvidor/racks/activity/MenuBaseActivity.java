/*
 * Puts a sliding menu behind this activity's content and fills the menu_frame container with a
 * MenuRightFragment, then sets the menu's offset, shadow, fade and touch mode. On first creation
 * it builds and commits a new fragment. After recreation it looks up the fragment the manager has
 * already restored into menu_frame.
 */
package com.norvidor.racks.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.norvidor.racks.R;
import com.norvidor.racks.fragment.MenuRightFragment;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;

public class MenuBaseActivity extends SlidingFragmentActivity {
	
	private MenuRightFragment mFrag;
	private SlidingMenu mSlidingMenu;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBehindContentView(R.layout.menu_frame);
        // A null bundle means first creation, so the fragment is built here. Otherwise the
        // fragment manager has already restored it into menu_frame, so it is only looked up and
        // not built again.
        if (savedInstanceState == null) {
            FragmentTransaction t = this.getSupportFragmentManager().beginTransaction();
            mFrag = new MenuRightFragment();
            t.replace(R.id.menu_frame, mFrag);
            t.commit();
        } else {
            mFrag = (MenuRightFragment)this.getSupportFragmentManager().findFragmentById(R.id.menu_frame);
        }
        
        // customize the SlidingMenu
        mSlidingMenu = getSlidingMenu();
        mSlidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
        mSlidingMenu.setShadowWidth(10);
        mSlidingMenu.setShadowDrawable(R.drawable.menu_shadow);
        mSlidingMenu.setFadeDegree(0.35f);
        mSlidingMenu.setTouchModeBehind(SlidingMenu.TOUCHMODE_MARGIN);
	}
    @Override
    public void onDestroy() {
    	super.onDestroy();
    }
}
