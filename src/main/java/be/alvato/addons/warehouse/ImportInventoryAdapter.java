/*
 * Locations the server found for the typed text, shown by their complete name.
 */
package be.alvato.addons.warehouse;

import android.content.Context;

import java.util.ArrayList;

public class ImportInventoryAdapter extends AutoCompleteAdapter<Stock> {

    public ImportInventoryAdapter(Context context, int layout, ArrayList<Stock> stocks) {
        super(context, layout, stocks);
    }
}
