/*
 * Hosts the move list fragment and, on large screens, a detail fragment beside it. On large
 * screens the list is handed the detail fragment when the activity is created. The menu filters
 * the list, opens the right-hand drawer, or refreshes by restarting this activity. Back leaves for
 * the main screen through an action intent instead of returning up the stack.
 */
package be.alvato.addons.warehouse;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import be.alvato.R;

public class MoveList extends FragmentActivity implements ActionBar.OnNavigationListener {

	private MoveListFragment fragmentMoveList;
	private MoveLineDetailFragment fragmentMoveLineDetails;
	private MenuDrawerRight menuright;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.stock_movelistfragment);

		menuright = new MenuDrawerRight(this);

		FragmentManager mFragmentManager = getSupportFragmentManager();

		// Masking gives the exact size class. Only LARGE links the two fragments; every other
		// class, extra-large included, takes the list-only path.
		int screenSize = getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK;

		if (screenSize == Configuration.SCREENLAYOUT_SIZE_LARGE) {
			fragmentMoveLineDetails = (MoveLineDetailFragment) mFragmentManager
					.findFragmentById(R.id.fragmentMoveLineDetailFragment);
			fragmentMoveList = (MoveListFragment) mFragmentManager
					.findFragmentById(R.id.fragmentListMoveFragment);
			// The large layout must contain both fragment ids, or a lookup returns null and this
			// call throws.
			fragmentMoveList.setMoveDetailFragment(fragmentMoveLineDetails);
		} else {
			fragmentMoveList = (MoveListFragment) mFragmentManager
					.findFragmentById(R.id.fragmentListMoveFragment);
		}

	}

	@SuppressLint("NewApi")
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {


		menu.clear();
		getActionBar().setHomeButtonEnabled(true);
		getActionBar().setDisplayShowTitleEnabled(true);
		getActionBar().setTitle("Stock");
		MenuInflater inflater = getMenuInflater();
		// Every branch inflates the same menu, so the size test changes nothing.
		if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_NORMAL) == Configuration.SCREENLAYOUT_SIZE_NORMAL) {
			inflater.inflate(R.menu.menu_move_h, menu);
		} else {
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				// In landscape
				inflater.inflate(R.menu.menu_move_h, menu);
			} else {
				// In portrait
				inflater.inflate(R.menu.menu_move_h, menu);
			}
		}
		return super.onCreateOptionsMenu(menu);
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();

		switch(itemId){
			case R.id.action_filter_move_list:
				fragmentMoveList.filterTest();
				break;
			case R.id.menu_Home:
				menuright.open();
				return true;
			case R.id.refreshMoveList:
				// Refresh starts a fresh copy of this activity and finishes the current one, so
				// data is reloaded through a new onCreate.
				Intent Navigation = new Intent(MoveList.this, MoveList.class);
				startActivity(Navigation);
				overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
				finish();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}

		// Reached only by the filter case, reporting it as handled.
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			askBeforeLeave();
			return true;
		default:
			return super.onKeyDown(keyCode, event);

		}

	}

	/**
	 * Starts whichever activity answers the action string, with CLEAR_TOP, then finishes this one,
	 * so back does not return to this list.
	 */
	public void askBeforeLeave() {
		Intent intent = new Intent();
		intent.setAction("be.alvato.LAUNCH_IT_MAIN");
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();overridePendingTransition(R.anim.fade_in, R.anim.fade_out);

	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
	}

	@Override
	public boolean onNavigationItemSelected(int itemPosition, long itemId) {
		// Returning false reports navigation selections as not handled.
		return false;
	}
}
