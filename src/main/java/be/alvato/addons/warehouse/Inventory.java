/*
 * Hosts the InventoryFragment used to add or change a line of the inventory, and routes action bar
 * items to it. The back key returns to InventoryCreated.
 */
package be.alvato.addons.warehouse;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;

import be.alvato.R;

public class Inventory extends FragmentActivity {

	private InventoryFragment fragmentInventory;
	/**
	 * Drawer that the menu_Home item opens.
	 */
	private MenuDrawerRight menuright;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.stock_inventoryfragment);
		menuright = new MenuDrawerRight(this);
		// The fragment is declared in the layout, so it exists once setContentView returns; the
		// menu handlers below call into it.
		fragmentInventory = (InventoryFragment) getSupportFragmentManager()
				.findFragmentById(R.id.fragmentInventoryHome);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is taken over: it opens a new InventoryCreated screen and finishes this one, and
		// returns true so the key goes no further.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			startActivity(new Intent(this, InventoryCreated.class));
			this.finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Reuses the stock picking menu; here its validate and clear items act on the inventory
		// line form.
		getMenuInflater().inflate(R.menu.menu_stock_picking_home, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_item_stock_move_validate:
			fragmentInventory.addToInventoryActionBar();
			return true;
		case R.id.menu_item_stock_move_clear:
			fragmentInventory.clearFieldsActionBar();
			return true;
		case R.id.menu_Home:
			menuright.open();
			return true;
		default:
			// Any other item, such as the up arrow, gets the default handling.
			return super.onOptionsItemSelected(item);
		}
	}
}
