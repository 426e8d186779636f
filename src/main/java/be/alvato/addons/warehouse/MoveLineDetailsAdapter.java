/*
 * Binds each MoveLine of the activity's shared list to a swipe row showing name, destination,
 * remaining quantity, unit, picture and state. The row background is coloured from the remaining
 * quantity, so the counting progress can be seen at a glance. Rows are recycled through a holder
 * stored in each view's tag.
 */
package be.alvato.addons.warehouse;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import be.alvato.R;

import java.util.List;

public class MoveLineDetailsAdapter extends ArrayAdapter<MoveLine> {

	Context context; 
	int layoutResID;
	/**
	 * The same list instance the activity fills and changes. Edits show after
	 * notifyDataSetChanged.
	 */
	List<MoveLine> data = null;

	public MoveLineDetailsAdapter(Context context, int layoutResourceId,
			List<MoveLine> object) {
		super(context, layoutResourceId, object);
		this.data = object;
		this.context = context;
		this.layoutResID = layoutResourceId;
		
	}


	@SuppressLint("ResourceAsColor")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		NewsHolder holder = null;

		if (row == null) {
			// The context must be an Activity, because its layout inflater is used.
			LayoutInflater inflater = ((Activity) context).getLayoutInflater();
			row = inflater.inflate(layoutResID, parent, false);

			holder = new NewsHolder();

			holder.itemLocationDest = (TextView) row
					.findViewById(R.id.tvLocationMoveLineDetailField);
			holder.ivProductPicture = (ImageView) row.findViewById(R.id.ivProductPicture);
			holder.front = (LinearLayout) row.findViewById(R.id.front);
			
			holder.itemProduct = (TextView) row
					.findViewById(R.id.tvProductMoveLineDetailField);
			holder.itemQuantite = (TextView) row
					.findViewById(R.id.tvQtMoveLineDetailField);
			holder.tvProductUom = (TextView) row
					.findViewById(R.id.tvProductUom);
			holder.itemState = (TextView) row
					.findViewById(R.id.tvstateMoveLineDetailField);

			// The holder is kept in the tag, so recycled rows skip the view lookups.
			row.setTag(holder);
		} else {
			holder = (NewsHolder) row.getTag();
		}

		MoveLine item = data.get(position);

		holder.itemProduct.setText(item.getNameProduct());
		holder.itemLocationDest.setText(item.getNameDestianation());
		
		holder.itemQuantite.setText(String.valueOf(item.getProduct_uos_numerique()));

        holder.tvProductUom.setText(item.getProduct_uom());

		try {
            if(item.getProductPicture() != null)
            {
                // The picture is Base64 text. A decoding exception falls to the catch below, which
                // shows the placeholder image.
                byte[] picBytes = Base64.decode(item.getProductPicture().getBytes(), Base64.NO_PADDING | Base64.CRLF);
                Bitmap picture = BitmapFactory.decodeByteArray(picBytes, 0, picBytes.length);
                holder.ivProductPicture.setImageBitmap(picture);
            }else{
                holder.ivProductPicture.setImageResource(R.drawable.noimage);
            }

		}
		catch (Exception e)
		{
			e.printStackTrace();
			holder.ivProductPicture.setImageResource(R.drawable.noimage);
		}

		// Example: 5 loaded and 5 scanned leaves 0, shown green. A sixth scan leaves -1, shown
		// red. Any positive remainder stays white.
		if(item.getProduct_uos_numerique() == 0)
		{
			holder.front.setBackgroundResource(R.color.deep_green);
		}
		else if(item.getProduct_uos_numerique() < 0 )
		{
			holder.front.setBackgroundResource(R.color.deep_red);
		}
		else
		{
			holder.front.setBackgroundColor(Color.WHITE);
		}
		
		// Assigned lines, compared ignoring case, show a localized label. Other states show as
		// stored.
		if(item.getState().equalsIgnoreCase("assigned"))
		{
			holder.itemState.setText(context.getString(R.string.move_line_state_transfer));
		}
		else
		{
			holder.itemState.setText(item.getState());
		}

		return row;

	}

	/**
	 * Caches the row's child views, so getView finds them only once per inflated row.
	 */
	static class NewsHolder {
		TextView itemProduct;
		TextView itemQuantite;
		TextView itemLocationDest;
		TextView tvProductUom;
        ImageView ivProductPicture;
		TextView itemState;
		LinearLayout front;
	}
	
}
