/*
 * Hosts the PickingListCreatedFragment, which shows the lines of the chosen picking, and sends
 * action bar items to it. Adding and clearing lines go to the PickingListFragment that the
 * created-list fragment exposes, and both save items run the same ProcessActionBar. The back key
 * returns to PickingHome and closes this screen.
 */
package be.alvato.addons.warehouse;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import be.alvato.R;

public class PickingListCreated extends FragmentActivity {
	private MenuDrawerRight menuright;
	private PickingListCreatedFragment fragmentPicking;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.stock_pickinglistcreatedfragment);
		menuright = new MenuDrawerRight(this);
		this.getIntent().getExtras();
		fragmentPicking = (PickingListCreatedFragment) getSupportFragmentManager()
				.findFragmentById(R.id.fragmentPickingListCreated);

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent lp;
			// Back starts a new PickingHome, whose validate step clears the shared line list again
			// before coming back here.
			lp = new Intent(this, PickingHome.class);
			startActivity(lp);

			this.finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onStart() {
		super.onStart();

	}

	@Override
	public void onBackPressed() {
		this.finish();
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
	}

	@SuppressLint("NewApi")
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.clear();
		getActionBar().setDisplayShowHomeEnabled(true);
		getActionBar().setHomeButtonEnabled(true);
		getActionBar().setDisplayShowTitleEnabled(true);
		getActionBar().setTitle("Stock");
		MenuInflater menuInflater = getMenuInflater();
		Configuration configuration = this.getResources().getConfiguration();
		// As in PickingList, normal and large screens share bit 2 and get menu_piking_v; only
		// small or xlarge screens in landscape get the created-list menu.
		if ((configuration.screenLayout & Configuration.SCREENLAYOUT_SIZE_NORMAL) == Configuration.SCREENLAYOUT_SIZE_NORMAL) {
			menuInflater.inflate(R.menu.menu_piking_v, menu);
		} else if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			menuInflater.inflate(R.menu.menu_piking_list_created, menu);

		} else {
			menuInflater.inflate(R.menu.menu_piking_v, menu);
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		case R.id.action_AddPiking_h_ActionBarMenu:
			// Add and clear are forwarded to the list fragment held by the created-list fragment
			// rather than handled here.
			fragmentPicking.getPickingListFragment().applyPikingActionBar();
			return true;
		case R.id.action_clearfield_PikingList_ActionBarMenu:
			fragmentPicking.getPickingListFragment().clearFildActionBar();
			return true;

		// Both save ids lead to the same action.
		case R.id.action_save_pikinkList_ActionBarMenu:
			fragmentPicking.ProcessActionBar();
			return true;
		case R.id.action_save_pikinkList_h_ActionBarMenu:
			fragmentPicking.ProcessActionBar();
			return true;
		case R.id.menu_Home:
			menuright.open();
			return true;

		default:
			return super.onOptionsItemSelected(item);
		}

	}

}
