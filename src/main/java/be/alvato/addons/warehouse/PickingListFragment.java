/*
 * The form of one picking line: product, source and destination locations (each found on the
 * server as the user types) and quantity. Applying hands the line to PickingListCreatedFragment:
 * through onResult when both share the screen, otherwise into its line list before returning to
 * PickingListCreated. setLineId loads an existing line into the form.
 */
package be.alvato.addons.warehouse;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.Toast;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

import be.alvato.R;

public class PickingListFragment extends Fragment {

	/**
	 * Index into PickingListCreatedFragment.getPicking() of the line being edited, or -1 for a new
	 * line; static so it can be set before this fragment's views exist.
	 */
	private static int lineId = -1;
	/**
	 * Static so that the static setLineId can fill them; they stay null until onActivityCreated
	 * has run.
	 */
	private static AutoCompleteTextView actProduct, actSource, actDest;
	private static EditText edQuantity;
	/**
	 * Values picked for the product (0), the source location (1) and the destination location (2);
	 * a slot is null until a row is picked or a line is loaded, and typing clears it again.
	 */
	private static Object[] chosen = new Object[3];

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.stock_pickinglist, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		actProduct = searchField(R.id.actProduct, 0, "product.product", "name_template");
		actSource = searchField(R.id.actStock, 1, "stock.location", "complete_name");
		actDest = searchField(R.id.actStockDest, 2, "stock.location", "complete_name");
		edQuantity = (EditText) getActivity().findViewById(R.id.edit_inventory_quantity);
		getActivity().findViewById(R.id.button_minus).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				addQuantity(-1);
			}
		});
		getActivity().findViewById(R.id.button_plus).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				addQuantity(1);
			}
		});
		// Loads the line stored by setLineId if it was called before the views were found.
		setLineId(lineId);
	}

	private void addQuantity(int step) {
		String text = edQuantity.getText().toString();
		// An empty field counts as 0: empty plus 1 gives 1.0, and 0.0 minus 1 gives -1.0, which is
		// dropped, so the buttons never make the quantity negative.
		double quantity = (text.isEmpty() ? 0 : Double.parseDouble(text)) + step;
		if (quantity >= 0) edQuantity.setText("" + quantity);
	}

	/**
	 * An autocomplete whose typed text is searched in the model's field; a picked row is kept as the
	 * form's value at the index.
	 */
	private AutoCompleteTextView searchField(int id, final int index, final String model, final String field) {
		final AutoCompleteTextView view = (AutoCompleteTextView) getActivity().findViewById(id);
		view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long rowId) {
				// Keeps the row object itself, a Product or a Stock, rather than its text.
				chosen[index] = view.getAdapter().getItem(position);
			}
		});
		view.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Text set by choosing a suggestion is skipped so the pick is neither cleared nor
				// searched again, and an emptied field starts no search.
				if (view.isPerformingCompletion() || s.length() == 0) return;
				// The typed text no longer matches a picked row, so the field counts as unset
				// until a suggestion is chosen.
				chosen[index] = null;
				new SearchJson(view, model, field).execute(s.toString());
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		return view;
	}

	public static void setLineId(int lineId) {
		PickingListFragment.lineId = lineId;
		// If the views don't exist yet, only the index is stored and onActivityCreated loads the
		// line later.
		if (lineId != -1 && actProduct != null) {
			Picking line = PickingListCreatedFragment.getPicking().get(lineId);
			show(actProduct, 0, line.getProduct(), line.getProduct().getName());
			show(actSource, 1, line.getSource(), line.getSource().getCompleteName());
			show(actDest, 2, line.getDest(), line.getDest().getCompleteName());
			edQuantity.setText("" + line.getQuantity());
		}
	}

	private static void show(AutoCompleteTextView view, int index, Object value, String text) {
		// The text is set first because the text watcher clears this slot and starts a search;
		// assigning the value afterwards keeps it.
		view.setText(text);
		chosen[index] = value;
	}

	public static void setLineId2(int lineId) {
		// Stores the index without touching the form.
		PickingListFragment.lineId = lineId;
	}

	public void applyPikingActionBar() {
		// Checks run in the order product, locations, quantity, and only the first missing one is
		// reported.
		if (chosen[0] == null) {
			Toast.makeText(getActivity(), R.string.noProductEnter, Toast.LENGTH_SHORT).show();
		} else if (chosen[1] == null || chosen[2] == null) {
			Toast.makeText(getActivity(), R.string.noStockEnter, Toast.LENGTH_SHORT).show();
		} else if (edQuantity.getText().toString().isEmpty()) {
			Toast.makeText(getActivity(), R.string.noQuantityEnter, Toast.LENGTH_SHORT).show();
		} else {
			ArrayList<Picking> picking = PickingListCreatedFragment.getPicking();
			Picking old = lineId != -1 ? picking.get(lineId) : null;
			Picking line = new Picking((Product) chosen[0], (Stock) chosen[1], (Stock) chosen[2],
					Double.parseDouble(edQuantity.getText().toString()), 2, old != null ? old.getStockMoveId() : 0);
			PickingListCreatedFragment created = (PickingListCreatedFragment) getFragmentManager()
					.findFragmentById(R.id.fragmentPickingListCreated);
			// When both fragments share the screen, the list fragment applies the line itself.
			if (created != null && created.isInLayout()) {
				created.onResult(line, lineId, line.getStockMoveId());
			} else {
				// The same rules as PickingListCreatedFragment.onResult, on its shared list.
				if (old != null) {
					picking.remove(lineId);
					// An edited line keeps writing state 2 if it had it; otherwise it gets 1.
					line.setWriting(old.getWriting() == 2 ? 2 : 1);
				}
				// contains uses equals on the line, and the edited line has already been taken
				// out, so an edit that changes nothing doesn't count as a duplicate of itself.
				boolean exists = picking.contains(line);
				// An edit goes back at its old index, falling back to the old line when the new
				// one duplicates another; a new line that duplicates one already there is not
				// added.
				if (old != null) picking.add(lineId, exists ? old : line);
				else if (!exists) picking.add(line);
				Toast.makeText(getActivity(), exists ? R.string.lineAlreadyExist : R.string.lineAdded, Toast.LENGTH_SHORT).show();
				startActivity(new Intent(getActivity(), PickingListCreated.class));
				getActivity().finish();
			}
			// Runs in both branches, so the form, chosen and lineId are reset for the next line.
			clearFildActionBar();
		}
	}

	public void clearFildActionBar() {
		actProduct.setText("");
		actSource.setText("");
		actDest.setText("");
		edQuantity.setText("");
		// The static field gets a fresh array instead of having its slots cleared.
		chosen = new Object[3];
		lineId = -1;
	}

	/**
	 * Finds the products or locations whose field holds the typed text, and offers them.
	 */
	private class SearchJson extends AsyncTask<String, Void, ArrayList<Object>> {
		private AutoCompleteTextView view;
		private String model, field;

		SearchJson(AutoCompleteTextView view, String model, String field) {
			this.view = view;
			this.model = model;
			this.field = field;
		}

		@Override
		protected ArrayList<Object> doInBackground(String... text) {
			ArrayList<Object> found = new ArrayList<>();
			try {
				JSONObject fields = new JSONObject();
				// Repeated accumulate calls on one key build a fields array: id, name, the
				// searched field and product_tmpl_id.
				for (String name : new String[]{"id", "name", field, "product_tmpl_id"}) fields.accumulate("fields", name);
				JSONObject domain = new JSONObject();
				// The domain is one condition, the searched field ilike the typed text, which the
				// server matches as a case-insensitive contains.
				domain.accumulate("domain", new JSONArray().put(new JSONArray().put(field).put("ilike").put(text[0])));
				// At most 10 records from offset 0, with no sort order given.
				JSONArray records = WarehouseBase.getmOdoo().search_read(model, fields, domain, 0, 10, null, null)
						.getJSONArray("records");
				for (int i = 0; i < records.length(); i++) {
					JSONObject record = records.getJSONObject(i);
					// For locations the searched field becomes the first Stock argument; for
					// products the first element of product_tmpl_id is taken as the template id,
					// and the barcode is left empty.
					found.add(model.equals("stock.location")
							? new Stock(record.getString(field), record.getString("name"), record.getInt("id"), "")
							: new Product(record.getString(field), record.getInt("id"),
									record.getJSONArray("product_tmpl_id").getInt(0), ""));
				}
			} catch (Exception e) {
				// On failure the rows parsed so far are still offered.
				e.printStackTrace();
			}
			return found;
		}

		@Override
		protected void onPostExecute(ArrayList<Object> found) {
			// The fragment may have been detached while the search ran, and then there is no
			// context for the adapter.
			if (getActivity() == null) return;
			// AutoCompleteAdapter never filters, so the rows appear exactly as the server returned
			// them.
			view.setAdapter(new AutoCompleteAdapter<>(getActivity(), found));
			view.showDropDown();
		}
	}
}
