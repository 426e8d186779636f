/*
 * Reuses the quotation detail pager for confirmed sales orders. After the parent builds the view,
 * it swaps in a model manager of type "SO", and it hides the validate button, the header button
 * row and the menu action that leads to the opportunity, so the screen shows the order without
 * offering those steps.
 */
package be.alvato.addons.sales.quotations;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import be.alvato.R;
import be.alvato.addons.sales.SalesBase;

/**
 * Fragment representant une activite detail se rapportant a une vente
 */
@SuppressLint("NewApi")
public class SalesOrdersDetailFragment extends QuotationDetailPager {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View retour = super.onCreateView(inflater, container,
				savedInstanceState);
		listStage = SalesBase.getListStatOpp();
		// Replaces whatever manager the parent set up, so later calls on sale use the
		// confirmed-order domain.
		sale = new SaleOrderModelManager("SO", retour);
		typeElement = sale.getTypeElement();
		btValidate.setVisibility(View.GONE);
		View llButton = retour.findViewById(R.id.llHeader);
		llButton.setVisibility(View.GONE);
		return retour;

	}

	@Override
	public void fillStateTv(String value) {
		// The state text is drawn from the sales-order status list. The cancel state also sets
		// lostStatus.
		fillStateTv(value, SalesBase.getListStatSO(),
				SalesBase.getCancelStatSale());
		if (value.equals(SalesBase.getCancelStatSale())) {
			lostStatus = true;
		}

	}

	@Override
	public void changMenu() {
		btToOpp.setVisible(false);
	}

}
