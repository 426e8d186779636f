/*
 * Hosts the StockByLocationFragment, which shows the stock of the product handed to it through
 * StockByLocationFragment.setProdut, location by location.
 */
package be.alvato.addons.warehouse;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import be.alvato.R;

public class StockByLocation extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.stock_stockbylocationfragment);
	}
}
