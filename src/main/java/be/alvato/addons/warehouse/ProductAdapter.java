/*
 * Supplies list rows for a list of Product objects: each row shows the product's name and
 * reference and its image decoded from a Base64 string, and the arrow icon is always hidden. The
 * adapter works on the very list passed to its constructor, so clear() empties the caller's list
 * as well.
 */
package be.alvato.addons.warehouse;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import be.alvato.R;

import java.util.ArrayList;

public class ProductAdapter extends BaseAdapter {

    private ArrayList<Product> listProduct;
    LayoutInflater inflater;

    public ProductAdapter(Context context, ArrayList<Product> listProduct){
        inflater = LayoutInflater.from(context);
        this.listProduct = listProduct;
    }

    /**
     * Empties the shared list in place; getCount returns 0 the next time the widget asks.
     */
    public void clear() {
        listProduct.clear();
    }

    @Override
    public int getCount() {
        return listProduct.size();
    }

    @Override
    public Object getItem(int position) {
        return listProduct.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id follows the row slot, not the product.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Rows are recycled: a row is inflated and its views cached in a ViewHolder tag only when
        // no convertView is offered; otherwise the cached holder is reused without further
        // findViewById calls.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.stock_productinlist, null);
            holder.tvName = (TextView) convertView.findViewById(R.id.tvName);
            holder.tvReference = (TextView) convertView.findViewById(R.id.tvReference);
            holder.ivArrow = (ImageView) convertView.findViewById(R.id.ivArrow);
            holder.imgProduct = (ImageView) convertView.findViewById(R.id.imgProduct);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        try {
            holder.tvName.setText(listProduct.get(position).getName());
            holder.tvReference.setText(listProduct.get(position).getReference());
            holder.ivArrow.setVisibility(View.GONE);
            try{
                // An empty image string shows the noimage drawable, and a non-empty one is decoded
                // from Base64 into a Bitmap; any exception on this path, including a null image
                // string, also falls back to noimage.
                if(listProduct.get(position).getImage().length() > 0) {
                    byte[] decodedString = Base64.decode(listProduct.get(position).getImage().getBytes(), Base64.NO_PADDING | Base64.CRLF);
                    Bitmap image = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                    holder.imgProduct.setImageBitmap(image);
                }else{
                    holder.imgProduct.setImageResource(R.drawable.noimage);
                }
            }catch(Exception e){
                e.printStackTrace();
                holder.imgProduct.setImageResource(R.drawable.noimage);
            }
        }catch(IndexOutOfBoundsException e){
            e.printStackTrace();
        }
        return convertView;
    }

    private class ViewHolder {
        TextView tvName,tvReference;
        ImageView ivArrow,imgProduct;
    }
}
