/*
 * Hosts the InventoryCreatedFragment, which holds the lines of the inventory being made, and
 * routes action bar items to it: validate creates the inventory, clear empties its lines.
 */
package be.alvato.addons.warehouse;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuItem;

import be.alvato.R;

public class InventoryCreated extends FragmentActivity {

	private InventoryCreatedFragment fragmentInventory;
	private MenuDrawerRight menuright;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.stock_inventorycreatedfragment);
		menuright = new MenuDrawerRight(this);
		fragmentInventory = (InventoryCreatedFragment) getSupportFragmentManager()
				.findFragmentById(R.id.fragmentInventoryCreated);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_stock_picking_home, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_item_stock_move_validate:
			fragmentInventory.createInventoryActionBar();
			return true;
		case R.id.menu_item_stock_move_clear:
			fragmentInventory.clearInventoryActionBar();
			return true;
		case R.id.menu_Home:
			menuright.open();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
}
