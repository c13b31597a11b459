package com.elvoro.xenta.component;

import android.view.View;
import android.widget.RelativeLayout;

import com.elvoro.xenta.MainActivity;
import com.elvoro.xenta.R;

/**
 * The bottom menu of the config screen: devices on the left, settings on the right and, as a
 * separate child of the activity's main container, the centre handle that MainActivity drags or
 * taps to slide the player up. Like BaseProgressBar it only wraps views of main_activity, so it
 * must be built after the activity's layout is set.
 */
public class MenuBar {
	public static final int MENU_LEFT = 0;
	public static final int MENU_RIGHT = 1;

	private MainActivity mActivity;
	private RelativeLayout mMenuBarLayout;
	private RelativeLayout mMenuCenterLayout;
	private View mMenuLeftLayout;
	private View mMenuRightLayout;

	public MenuBar(MainActivity activity) {
		mActivity = activity;
		findViews();
		// Device config is the page BaseConfigFragment shows first.
		setMenuSel(MENU_LEFT);
	}

	private void findViews() {
		mMenuBarLayout = (RelativeLayout) mActivity.findViewById(R.id.menu_bar_layout);
		mMenuCenterLayout = (RelativeLayout) mActivity.findViewById(R.id.menu_center_layout);
		mMenuLeftLayout = mActivity.findViewById(R.id.menu_left_layout);
		mMenuRightLayout = mActivity.findViewById(R.id.menu_right_layout);
	}

	public RelativeLayout getMenuBarLayout() {
		return mMenuBarLayout;
	}

	public RelativeLayout getMenuCenterLayout() {
		return mMenuCenterLayout;
	}

	public View getMenuLeftLayout() {
		return mMenuLeftLayout;
	}

	public View getMenuRightLayout() {
		return mMenuRightLayout;
	}

	/**
	 * Shows or hides the whole menu, the centre handle included: coming back from the player
	 * brings the handle back through this call.
	 */
	public void setMenuVisible(int visible) {
		mMenuBarLayout.setVisibility(visible);
		mMenuCenterLayout.setVisibility(visible);
	}

	public void setCenterMenuVisible(int visible) {
		mMenuCenterLayout.setVisibility(visible);
	}

	/**
	 * Highlights the item of the page being shown.
	 */
	public void setMenuSel(int menuSel) {
		mMenuLeftLayout.setSelected(menuSel == MENU_LEFT);
		mMenuRightLayout.setSelected(menuSel == MENU_RIGHT);
	}
}
