/*
 * Adapter for product picking rows. Each row shows a quantity top left and a remove button that
 * appears only while the quantity is above zero. Quantities are kept as text, both in the row's
 * view holder and in the inherited data list List, and every change goes through updateQuant(int,
 * float). initListArticle turns those texts back into Article quantities by position.
 */
package be.alvato.addons.sales.quotations;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import be.alvato.R;
import be.melmenix.pagerList.ListViewOdooAdapter;
import be.melmenix.pagerList.ListViewOdooData;
import be.melmenix.pagerList.ListViewOdooFragment;

import java.util.ArrayList;
import java.util.HashMap;

public class AddProductLineAdapter  extends ListViewOdooAdapter {

    /**
     * Remove buttons keyed by row position as a string, the same keys used for listHolder lookups.
     */
    public HashMap<String, ImageView> listBt = new HashMap<>();
    ImageView btRemove;

    public AddProductLineAdapter(Context context, ArrayList<ListViewOdooData> list, ListViewOdooFragment.posTvListView pos, int nameLayout, int[] idTv) {
        super(context, list, pos, nameLayout, idTv);
    }

    @Override
    public View getView(final int position, View vi, ViewGroup parent){
        View rowView =  super.getView(position, vi, parent);

        btRemove= (ImageView) rowView.findViewById(R.id.remove_qty);
        listBt.put(position+"",btRemove);

        ViewHolder holder = listHolder.get(position+"");

        float fQuant = Float.parseFloat(holder.tvTopLeft.getText()+"");

        // A quantity of 0 hides both the quantity text and the remove button.
        if(fQuant > 0.0){
            btRemove.setVisibility(View.VISIBLE);
            holder.tvTopLeft.setVisibility(View.VISIBLE);
        } else {
            btRemove.setVisibility(View.GONE);
            holder.tvTopLeft.setVisibility(View.GONE);
        }
        btRemove.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                decrementQuant(position);
            }
        });
        btRemove.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                removeQuant(position);
                return true;
            }
        });

        return rowView;
    }

    /**
     * Starts from the displayed text, so "2.0" becomes 3.0.
     */
    public void incrementQuant(int pos) {
        ViewHolder holder = listHolder.get(pos+"");

        float fQuant = Float.parseFloat(holder.tvTopLeft.getText()+"");

        fQuant += 1.00;

        updateQuant(pos, fQuant);
    }

    /**
     * At 0 the result is -1, which updateQuant ignores, so the quantity never goes below zero.
     */
    public void decrementQuant(int pos) {
        ViewHolder holder = listHolder.get(pos+"");

        float fQuant = Float.parseFloat(holder.tvTopLeft.getText() + "");

        fQuant -= 1.00;

        updateQuant(pos, fQuant);
    }

    public void removeQuant(int pos) {
        updateQuant(pos, 0.0f);
    }

    /**
     * Empty text from the quantity dialog is ignored; any other text must parse as a float.
     */
    public void updateQuant(int pos, String qte) {
        if(!qte.isEmpty())
            updateQuant(pos, Float.parseFloat(qte));
    }

    /**
     * A negative value only makes the text and button visible. A value of zero or more is written
     * to both the view and List, so initListArticle sees it, and zero then hides the quantity and
     * button.
     */
    public void updateQuant(int pos, float quant) {
        ViewHolder holder = listHolder.get(pos + "");

        holder.tvTopLeft.setVisibility(View.VISIBLE);
        listBt.get(pos + "").setVisibility(View.VISIBLE);

        if( quant >= 0.0f){
            holder.tvTopLeft.setText(quant + "");
            List.get(pos).setDataTopLeft(quant + "");
            if(quant == 0){
                holder.tvTopLeft.setVisibility(View.GONE);
                listBt.get(pos+"").setVisibility(View.GONE);
            }
        }
    }

    /**
     * Reads the quantity at the same index of List for each article, so both lists must hold the
     * same products in the same order. The Article objects are updated in place and reused in the
     * result. Example: quantities "0.0" and "2.0" give one article with quantity 2.
     */
    public ListArticles initListArticle(ListArticles listArticles){
        if (listArticles == null) return null;

        float fQuant;
        Article art;
        ListArticles lstArticles = new ListArticles();

        for (int i=0; i<listArticles.size(); i++) {
            fQuant = Float.parseFloat(List.get(i).getDataTopLeft());
            if(fQuant > 0){
                art = listArticles.get(i);
                art.setQuantity(fQuant);
                art.setName(art.getArticle().getName());
                art.calcSubTot();
                lstArticles.add(art);
            }
        }
        return lstArticles;
    }
}
