/*
 * Adapts a list of PickingMoveLine to list rows. getView inflates the row layout only when no
 * recycled view is passed, keeps its four TextViews in a NewsHolder stored as the view tag, and
 * fills them with the move's name, partner name, state and origin. The context passed in must be
 * an Activity, because inflation goes through that Activity's LayoutInflater.
 */
package be.alvato.addons.warehouse;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import be.alvato.R;

import java.util.List;

public class MoveListAdapter extends ArrayAdapter<PickingMoveLine> {
	/**
	 * This is the same list handed to the superclass, and getView reads rows from it by position.
	 */
	List<PickingMoveLine> data;
	Context context;
	int layoutResID;
 
	public MoveListAdapter(Context context, int layoutResourceId, List<PickingMoveLine> data) {
		super(context, layoutResourceId, data);
		this.data = data;
		this.context = context;
		this.layoutResID = layoutResourceId;
	}
 
	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
	
		View row = convertView;
		NewsHolder holder = null;
		
		if (row == null) 
		{
	
			LayoutInflater inflater = ((Activity) this.context).getLayoutInflater();
			row = inflater.inflate(layoutResID, parent, false);
			holder = new NewsHolder();
			holder.itemRef = (TextView) row.findViewById(R.id.tvMoveRef);
			holder.itemPartner = (TextView) row.findViewById(R.id.tvMovePartner);
			holder.itemState = (TextView) row.findViewById(R.id.tvMoveState);
			holder.itemPartnerO = (TextView) row.findViewById(R.id.tvMoveOrder);
	
			row.setTag(holder);
		} 
		else 
		{
			holder = (NewsHolder) row.getTag();
		}
	
		PickingMoveLine move = data.get(position);
		holder.itemRef.setText(move.getName());

		if(move.getPartner_id()!=null)
			holder.itemPartner.setText(move.getPartner_id().getName());
		else
			holder.itemPartner.setText("");

		// The "assigned" state is shown with a localized label, and any other state is shown as
		// its raw text. getState() must not be null here, since equals is called on it.
		if ( move.getState().equals("assigned"))
			holder.itemState.setText( context.getString(R.string.move_line_state_transfer));
		else	
		  holder.itemState.setText(move.getState());
		holder.itemPartnerO.setText(move.getOrigin());
		
		return row;
	}
 
	static class NewsHolder {
		TextView itemRef;
		TextView itemPartner;
		TextView itemState;
		TextView itemPartnerO;
	}
}
