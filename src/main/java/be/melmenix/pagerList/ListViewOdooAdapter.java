/*
 * Adapts a list of ListViewOdooData rows to a ListView row layout with up to four corner
 * TextViews. getView inflates the layout once per recycled row, looks up the corner views by the
 * ids in refEll and caches them in a ViewHolder kept as the row's tag. It then shows or hides each
 * corner by its text and tints one chosen corner's background with the row's colour. Both filters
 * read the unfiltered ListOriginal and replace List, which every count, item and view call reads.
 * ClearFilterText puts ListOriginal back.
 */
package be.melmenix.pagerList;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

public class ListViewOdooAdapter extends BaseAdapter implements Filterable{

	/**
	 * Caches the corner TextViews found once per inflated row; a corner whose id is missing from
	 * refEll stays null.
	 */
	public class ViewHolder {

		public TextView tvTopLeft;
		public TextView tvTopRight;
		public TextView tvBottomLeft;
		public TextView tvBottomRight;

		protected ViewHolder() {
		}
	}

	private LayoutInflater inflater;
	/**
	 * Unfiltered rows; null until set, or until a filter first runs and takes the current List as
	 * the original.
	 */
	protected ArrayList<ListViewOdooData> ListOriginal;
	/**
	 * Rows currently shown; the filters and ClearFilterText replace this reference.
	 */
	protected ArrayList<ListViewOdooData> List;
	protected int layout;
	/**
	 * Last holder bound for each position, keyed by the position as a string, e.g. "3".
	 */
	protected HashMap<String,ViewHolder> listHolder = new HashMap<String,ViewHolder>();
	/**
	 * Corner view ids in order top-left, top-right, bottom-left, bottom-right; only lengths 1 to 4
	 * are bound.
	 */
	private int refEll[];
	/**
	 * Selects which corner's background receives the row's colorEtat; null disables tinting.
	 */
	protected ListViewOdooFragment.posTvListView tagColor;
	
	
	private String testTopLeft = "";
	private String testTopRight = "";
	private String testBotLeft = "";
	private String testBotRight = "";

	public ListViewOdooAdapter() {
		
	}

	public void setList(ArrayList<ListViewOdooData> list) {
		List = list;
	}

	public void setListOriginal(ArrayList<ListViewOdooData> list) {
		this.ListOriginal = list;
	}

	/**
	 * Keeps the given list by reference as List and leaves ListOriginal null, so the first filter
	 * run snapshots it.
	 */
	public ListViewOdooAdapter(Context context,
			ArrayList<ListViewOdooData> list, ListViewOdooFragment.posTvListView tagColor, int layout,
			int[] refEll) {
		this.tagColor = tagColor;
		inflater = LayoutInflater.from(context);
		this.List = list;
		this.layout = layout;
		this.refEll = refEll;
	}

	@Override
	public int getCount() {
		return List.size();
	}

	@Override
	public Object getItem(int position) {
		return List.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;

		ListViewOdooData data = (ListViewOdooData) getItem(position);

		if(convertView == null)
		{
			holder = new ViewHolder();
			convertView = inflater.inflate(this.layout, parent,false);

			// Case n binds the first n corners. With a length of 2, only top-left and top-right
			// are bound and the bottom fields stay null. The null checks below skip those fields
			// when their text is empty.
			if (refEll.length> 0 && refEll.length < 5) {

				switch (refEll.length) {
				case 1:
					holder.tvTopLeft=(TextView)convertView.findViewById(this.refEll[0]);
					break;
				case 2:
					holder.tvTopLeft=(TextView)convertView.findViewById(this.refEll[0]);
					holder.tvTopRight=(TextView)convertView.findViewById(this.refEll[1]);
					break;
				case 3:
					holder.tvTopLeft=(TextView)convertView.findViewById(this.refEll[0]);
					holder.tvTopRight=(TextView)convertView.findViewById(this.refEll[1]);
					holder.tvBottomLeft=(TextView)convertView.findViewById(this.refEll[2]);
					break;
				case 4:
					holder.tvTopLeft=(TextView)convertView.findViewById(this.refEll[0]);
					holder.tvTopRight=(TextView)convertView.findViewById(this.refEll[1]);
					holder.tvBottomLeft=(TextView)convertView.findViewById(this.refEll[2]);
					holder.tvBottomRight=(TextView)convertView.findViewById(this.refEll[3]);
					break;
				default:
					break;
				}
			}
		}
		else
		{
			// The holder was attached with setTag on this row's first bind, so no lookups are
			// repeated.
			holder = (ViewHolder)convertView.getTag();
		}

		try {
			// Visibility is set on both branches because a recycled row may still be hidden from
			// its previous item. Top-left has no null check, unlike the other corners.
			if (data.getDataTopLeft().isEmpty()) {
				holder.tvTopLeft.setVisibility(View.GONE);
			}else {
				holder.tvTopLeft.setText(data.getDataTopLeft());
				holder.tvTopLeft.setVisibility(View.VISIBLE);
				
				if (testTopLeft.equals(data.getDataTopLeft())) {
					holder.tvTopLeft.setVisibility(View.GONE);
				}
				
			}

			if (data.getDataTopRight().isEmpty()) {
				if (holder.tvTopRight != null) {
					holder.tvTopRight.setVisibility(View.GONE);	
				}
			}else {
				
				holder.tvTopRight.setText(data.getDataTopRight());
				holder.tvTopRight.setVisibility(View.VISIBLE);
				if (testTopRight.equals(data.getDataTopRight())) {
					holder.tvTopRight.setVisibility(View.GONE);
				}
			}

			if (data.getDataBottomLeft().isEmpty()) {
				if (holder.tvBottomLeft != null) {
					holder.tvBottomLeft.setVisibility(View.GONE);
				}
			}else {
				holder.tvBottomLeft.setText(data.getDataBottomLeft());
				holder.tvBottomLeft.setVisibility(View.VISIBLE);
				if (testBotLeft.equals(data.getDataBottomLeft())) {
					holder.tvBottomLeft.setVisibility(View.GONE);
				}
			}

			if (data.getDataBottomRight().isEmpty()) {
				if (holder.tvBottomRight != null) {
					holder.tvBottomRight.setVisibility(View.GONE);
				}
			}else {
				holder.tvBottomRight.setText(data.getDataBottomRight());
				holder.tvBottomRight.setVisibility(View.VISIBLE);
				if (testBotRight.equals(data.getDataBottomRight())) {
					holder.tvBottomRight.setVisibility(View.GONE);
				}
			}

			// Runs only if all four corners bound without throwing.
			listHolder.put(""+position, holder);

		} catch (Exception e) {
			e.printStackTrace();
		}

		// Stored after binding so a later getView call on this recycled row finds the holder.
		convertView.setTag(holder);
		
		// The default branch covers BOTTOM_RIGHT. The cast assumes the chosen corner's background
		// is a GradientDrawable.
		if (data.getColorEtat() != null && this.tagColor != null) {
			GradientDrawable draw  = null;
			switch (tagColor) {
			case TOP_LEFT:
				draw = (GradientDrawable)holder.tvTopLeft.getBackground();
				break;
			case TOP_RIGHT:
				draw = (GradientDrawable)holder.tvTopRight.getBackground();
				break;
			case BOTTOM_LEFT:
				draw = (GradientDrawable)holder.tvBottomLeft.getBackground();
				break;
			default:
				draw = (GradientDrawable)holder.tvBottomRight.getBackground();
				break;
			}
			((GradientDrawable) draw.mutate()).setColor(Color.parseColor(data.getColorEtat()));
		}
		
		return convertView;
	}
	
	/**
	 * Builds a filter on one chosen corner's text. contain selects substring or exact matching,
	 * and nullable decides whether an empty result may replace the shown list.
	 */
	public Filter getFilter(ListViewOdooFragment.posTvListView tvSort, boolean nullable, boolean contain) {
		
		final ListViewOdooFragment.posTvListView ttv = tvSort;
		final boolean isNullable = nullable;
		final boolean isContains = contain;
		return new Filter() {
			@Override
			protected FilterResults performFiltering(CharSequence constraint) {

				// Several terms are joined by "&": "ab&cd" gives the terms "ab" and "cd", each
				// compared with every row.
				String[] tSearch = constraint.toString().split("&");
				FilterResults results = new FilterResults();
				ArrayList<ListViewOdooData> filtre = new ArrayList<ListViewOdooData>();

				// Snapshotting on the first run makes later filters search the full set rather
				// than the last result.
				if(ListOriginal == null)
					ListOriginal = List;

				if (ListOriginal.size()>0)
				{
					for (int i = 0; i < tSearch.length; i++) {

						for(ListViewOdooData result: ListOriginal)
						{

							String nRef = "";
							switch (ttv) {
							case TOP_LEFT:
								nRef = result.getDataTopLeft();
								break;
							case TOP_RIGHT:
								nRef = result.getDataTopRight();
								break;
							case BOTTOM_LEFT:
								nRef = result.getDataBottomLeft();
								break;
							default:
								nRef = result.getDataBottomRight();
								break;
							}
							
							// Both sides are lower-cased. With contain set, "Ab" matches "xab";
							// without it, only "ab" in any case matches.
							if ((isContains && nRef.toLowerCase().contains(tSearch[i].toLowerCase())) || 
									(!isContains && nRef.toLowerCase().equals(tSearch[i].toLowerCase())) ) {
								// Rows are grouped by term, and a row matching two terms is added
								// twice.
								filtre.add(result);
							}
						}
					}
				}

				results.count = filtre.size();
				results.values = filtre;

				return results;
			}

			@SuppressWarnings("unchecked")
			@Override
			protected void publishResults(CharSequence constraint,
					FilterResults results) {
				
				// When nullable, an empty result empties the list; otherwise an empty result keeps
				// the current List.
				if (isNullable) {
					List = (ArrayList<ListViewOdooData>) results.values;
				}
				else if (!isNullable && results.count != 0) {
					List = (ArrayList<ListViewOdooData>) results.values;
				}
				
				notifyDataSetChanged();
			}
		};
	}

	public ArrayList<ListViewOdooData> getList() {
		return List;
	}
	
	/**
	 * If no filter has run, List is unchanged. The returned list is the one now shown.
	 */
	public ArrayList<ListViewOdooData> ClearFilterText() {
		if(ListOriginal != null)
			List = ListOriginal;

		notifyDataSetChanged();

		return List;
	}

	@Override
	public Filter getFilter() {
		return new Filter() {

			@Override
			protected FilterResults performFiltering(CharSequence constraint) {

				FilterResults results = new FilterResults();
				ArrayList<ListViewOdooData> filtre = new ArrayList<ListViewOdooData>();

				if(ListOriginal == null)
					ListOriginal = List;

				// All users
				if(constraint.toString().equals("-1AllUsers")) {
					// The literal constraint "-1AllUsers" copies every original row unchanged.
					for(ListViewOdooData result: ListOriginal) {
						filtre.add(result);
					}
				}
				else if (ListOriginal.size()>0)
				{
					// Case-insensitive substring match on the user field: "4" matches users "4"
					// and "42".
					for(ListViewOdooData result: ListOriginal) {

						String name = result.getUser();
						if (name.toLowerCase().contains(constraint.toString().toLowerCase())) {
							filtre.add(result);
						}
					}
				}

				results.count = filtre.size();
				results.values = filtre;

				return results;
			}

			@SuppressWarnings("unchecked")
			@Override
			protected void publishResults(CharSequence constraint,
					FilterResults results) {

				// An empty result invalidates the view but leaves List as it was.
				if (results.count == 0) {
					notifyDataSetInvalidated();
				} else {
					List = (ArrayList<ListViewOdooData>) results.values;
					notifyDataSetChanged();
				}
			}
		};
	}
}
