/*
 * Hosts the PickingListFragment used to add lines to a picking, and routes action bar items to it.
 * The back key goes to the main warehouse screen when the created-lines fragment is part of this
 * layout; otherwise it goes to PickingListCreated.
 */
package be.alvato.addons.warehouse;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import be.alvato.R;

public class PickingList extends FragmentActivity {


	private PickingListFragment fragmentPicking;
	private MenuDrawerRight menuright;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.stock_pickinglistfragment);
		menuright = new MenuDrawerRight(this);
		
		fragmentPicking = (PickingListFragment) getSupportFragmentManager()
				.findFragmentById(R.id.fragmentPickingList);

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			PickingListCreatedFragment inl = (PickingListCreatedFragment) getSupportFragmentManager()
					.findFragmentById(R.id.fragmentPickingListCreated);
			// When the created-lines fragment is part of this layout, fromview is set to 1 before
			// going to the product list; otherwise back returns to the separate PickingListCreated
			// screen.
			if (inl != null && inl.isInLayout()) {
				PickingListCreatedFragment.setFromview(1);
				startActivity(new Intent(this, ProductList.class));
				this.finish();
			} else {
				startActivity(new Intent(this, PickingListCreated.class));
				this.finish();
			}
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onBackPressed() {
		this.finish();
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.clear();
		MenuInflater menuInflater = getMenuInflater();
		Configuration configuration = this.getResources().getConfiguration();
		// The mask test matches normal (2) and large (3, binary 11) screens, since both have bit 2
		// set. Small (1) and xlarge (4) screens fall through to the orientation check, where
		// landscape gets the created-list menu.
		if ((configuration.screenLayout & Configuration.SCREENLAYOUT_SIZE_NORMAL) == Configuration.SCREENLAYOUT_SIZE_NORMAL) {
			menuInflater.inflate(R.menu.menu_piking_list_v, menu);
		} else if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			menuInflater.inflate(R.menu.menu_piking_list_created, menu);
		} else {
			menuInflater.inflate(R.menu.menu_piking_list_v, menu);
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		case R.id.action_ApplyPicking_ActionBarMenu:
			// Apply and clear are handled by the fragment found in onCreate.
			fragmentPicking.applyPikingActionBar();
			return true;
		case R.id.action_clearFields_ActionBarMenu:
			fragmentPicking.clearFildActionBar();
			return true;
		case R.id.menu_Home:
			menuright.open();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}

	}

}
