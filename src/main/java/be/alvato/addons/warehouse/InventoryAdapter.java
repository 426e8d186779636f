/*
 * Shows the lines of an inventory, one row per line with the product name, location name and
 * quantity; the remove icon deletes the line from InventoryCreatedFragment.getInventory() once
 * confirmed.
 */
package be.alvato.addons.warehouse;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import be.alvato.R;

/**
 * Rows are read from the list given at construction but deleted through
 * InventoryCreatedFragment.getInventory(), so both must be the same list for the shown rows to
 * stay in step after a delete.
 */
public class InventoryAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private ArrayList<InventoryLine> lines;
    /**
     * Fragment whose activity hosts the confirmation dialog.
     */
    private InventoryCreatedFragment inv;

    public InventoryAdapter(Context context, ArrayList<InventoryLine> lines, InventoryCreatedFragment inv) {
        inflater = LayoutInflater.from(context);
        this.lines = lines;
        this.inv = inv;
    }

    @Override
    public int getCount() {
        return lines.size();
    }

    @Override
    public Object getItem(int position) {
        return lines.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions serve as ids, so an id changes when an earlier line is deleted.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated only when no recycled row is given; every field is still set below.
            convertView = inflater.inflate(R.layout.stock_inventoryinlist, parent, false);
        }
        InventoryLine line = lines.get(position);
        ((TextView) convertView.findViewById(R.id.tvProductName)).setText(line.getProduct().getName());
        ((TextView) convertView.findViewById(R.id.tvStockName)).setText(line.getStock().getName());
        ((TextView) convertView.findViewById(R.id.tvQuantity)).setText(line.getQuantity() + "");
        // The listener is replaced on each bind, so a recycled row deletes its current position,
        // not the one it was first built for.
        convertView.findViewById(R.id.ivRemove).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(inv.getActivity())
                        .setMessage(R.string.deleteLine)
                        .setPositiveButton(R.string.action_ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // position was captured at bind time; notifyDataSetChanged then
                                // rebinds every row, so the remaining rows pick up their shifted
                                // positions.
                                InventoryCreatedFragment.getInventory().remove(position);
                                notifyDataSetChanged();
                            }
                        })
                        .setNegativeButton(R.string.action_no, null)
                        .show();
            }
        });
        return convertView;
    }
}
