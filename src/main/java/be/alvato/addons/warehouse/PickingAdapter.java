/*
 * Shows the lines of a picking as a list, one row per line with the product name, source stock
 * name and quantity, and lets the user delete a line with a remove icon. Deletion asks for
 * confirmation and then removes the line from the list returned by
 * PickingListCreatedFragment.getPicking(). For some lines it also starts DeleteLine, which unlinks
 * the matching stock move on the server in the background. The adapter field position carries the
 * clicked row index from the icon click into the dialog's Yes handler.
 */
package be.alvato.addons.warehouse;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import be.alvato.R;
import be.branovex.Odoo;
import be.branovex.core.rpc.exceptions.OdooSessionExpiredException;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;

public class PickingAdapter extends BaseAdapter {

	LayoutInflater inflater;
	private ArrayList<Picking> listPicking;
	private PickingListCreatedFragment inv;
	private int position;

	public PickingAdapter(Context context, ArrayList<Picking> listPicking,
			PickingListCreatedFragment inv) {
		inflater = LayoutInflater.from(context);
		this.listPicking = listPicking;
		this.inv = inv;
	}

	@Override
	public int getCount() {
		return listPicking.size();
	}

	@Override
	public Object getItem(int position) {
		return listPicking.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder;

		// Each row is inflated once and its views are cached in a ViewHolder tag, which recycled
		// rows then reuse.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.stock_inventoryinlist, null);
			holder.tvProductName = (TextView) convertView
					.findViewById(R.id.tvProductName);
			holder.tvStockName = (TextView) convertView
					.findViewById(R.id.tvStockName);
			holder.tvQuantity = (TextView) convertView
					.findViewById(R.id.tvQuantity);
			holder.remove = (ImageView) convertView.findViewById(R.id.ivRemove);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		try {

			holder.tvProductName.setText(listPicking.get(position).getProduct()
					.getName()); // Prod name
			holder.tvStockName.setText(listPicking.get(position).getSource()
					.getName()); // Stock name
			// A double appended to an empty string prints with a decimal, so a quantity of 3 shows
			// as 3.0.
			holder.tvQuantity.setText(listPicking.get(position).getQuantity()
					+ ""); // Quantity

			// The icon's tag is reset on every bind, so a recycled row reports its current index
			// when clicked, not the index it was first built for.
			holder.remove.setTag(position);
			holder.remove.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View pos) {
					int position = (int) pos.getTag();
					PickingAdapter.this.position = position;
					AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(
							inv.getActivity());

					dialogBuilder.setMessage(R.string.deleteLine);
					dialogBuilder.setCancelable(false);

					dialogBuilder.setPositiveButton("Yes",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {

									// Lines with writing 0 or 1 also have their stock move unlinked on the server
									if (PickingListCreatedFragment.getPicking().get(PickingAdapter.this.position).getWriting() == 0 || PickingListCreatedFragment.getPicking().get(PickingAdapter.this.position).getWriting() == 1) {
										DeleteLine dl = new DeleteLine();
										dl.line = PickingListCreatedFragment.getPicking().get(PickingAdapter.this.position);
										dl.at = PickingAdapter.this.position;
										// The stock move id is read here, before the line is
										// removed below; removing first would pass the next line's
										// id or go out of range.
										dl.execute(PickingListCreatedFragment.getPicking().get(PickingAdapter.this.position).getStockMoveId());
									}

									PickingListCreatedFragment.getPicking().remove(PickingAdapter.this.position);

									// The local row disappears at once, without waiting for the
									// server unlink; a failed unlink puts it back.
									PickingAdapter.this.notifyDataSetChanged();
								}
							});

					dialogBuilder.setNegativeButton(R.string.action_no,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
								}
							});
					AlertDialog alertDialog = dialogBuilder.create();
					alertDialog.show();
				}
			});
		 } catch (IndexOutOfBoundsException e) {
		 }

		return convertView;
	}

	class DeleteLine extends AsyncTask<Integer, Void, Void> {
		Picking line;
		int at;
		boolean failed;

		protected void onPreExecute() {
		}

		@Override
		protected Void doInBackground(Integer... params) {

			Odoo connectionJson = WarehouseBase.getmOdoo();
			try {
				// A failure puts the line back in the local list and is told.
				connectionJson.unlink("stock.move", params[0]);
			} catch (JSONException | OdooSessionExpiredException | IOException e) {
				e.printStackTrace();
				failed = true;
			}
			return null;
		}

		protected void onPostExecute(Void result) {
			if (failed) {
				PickingListCreatedFragment.getPicking().add(Math.min(at, PickingListCreatedFragment.getPicking().size()), line);
				notifyDataSetChanged();
				Toast.makeText(inv.getActivity(), R.string.error_base, Toast.LENGTH_SHORT).show();
			}
		}
	}

	private class ViewHolder {
		TextView tvProductName, tvStockName, tvQuantity;
		ImageView remove;
	}

}
