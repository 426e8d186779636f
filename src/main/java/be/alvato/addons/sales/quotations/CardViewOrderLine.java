/*
 * Shows a sale order's lines as inflated cards inside a container view and keeps a parallel list
 * of the Article objects behind them. addOrderLine fills both lists, updateLine refreshes one card
 * in place, and a long press in edit mode deletes a card after a one-item dialog. listCrdV and
 * maListe must stay index-aligned, because the handlers find a line's index in maListe and then
 * use that same index for the card. Removed lines that had their isUpdate flag set are recorded in
 * delOrderLine, so the owning screen can read them back with getDelOrderLine.
 */
package be.alvato.addons.sales.quotations;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import be.alvato.R;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class CardViewOrderLine {
    private View v;
    private Context context;
    private ListArticles maListe;
    private LayoutInflater inflater;
    private boolean editMode;

    /**
     * Ids of deleted lines whose isUpdate flag was set; deleted lines without that flag are
     * dropped without being recorded.
     */
    private ArrayList<Integer> delOrderLine = new ArrayList<>();
    private DecimalFormat df = new DecimalFormat("0.00");
    private int idTmp;

    /**
     * Card views in the same order as maListe; an index into one list is used directly on the
     * other.
     */
    protected ArrayList<LinearLayout> listCrdV;
    protected LinearLayout llMainOrderLine, llOrderLine, llMainAmount;
    private QuotationDetailPager quotationDetailPager;

    public CardViewOrderLine(Context context, View v, QuotationDetailPager quotationDetailPager) {
        this.context = context;
        this.v = v;
        initCardViewOrderLine();
        inflater = LayoutInflater.from(context);

        this.quotationDetailPager = quotationDetailPager;
    }

    public void initCardViewOrderLine() {
        llMainOrderLine = (LinearLayout) v.findViewById(R.id.llMainOrderLine);
        llMainAmount = (LinearLayout) v.findViewById(R.id.llMainAmount);
        llOrderLine = (LinearLayout) v.findViewById(R.id.llContaintOrderLine);

        listCrdV = new ArrayList<>();
    }

    /**
     * Besides storing the mode that gates long-press deletion, hides both the amounts and the
     * lines sections while no card exists.
     */
    public void setEnabled(boolean editMode) {
        if (llOrderLine.getChildCount() == 0) {
            llMainAmount.setVisibility(View.GONE);
            llMainOrderLine.setVisibility(View.GONE);
        }
        this.editMode = editMode;
    }
    /**
     * Only hides the lines section once the last card is gone; no total is computed here.
     */
    public void CalculateTot() {
        if (llOrderLine.getChildCount() == 0) {
            llMainOrderLine.setVisibility(View.GONE);
        }
    }

    /**
     * With clear set, existing cards and articles are dropped first; maListe is cleared rather
     * than replaced, so a list already returned by getMaListe sees the change.
     */
    public void addOrderLine(ListArticles listEll, boolean clear) {
        LinearLayout tmp;

        llMainOrderLine.setVisibility(View.VISIBLE);

        if (clear) {
            llOrderLine.removeAllViews();
            listCrdV.clear();
            if (maListe != null) maListe.clear();
        }

        if (maListe == null) {
            maListe = new ListArticles();
        }

        for (Article s : listEll) {
            tmp = CreateCardView();
            TextView title = (TextView) tmp.findViewById(R.id.edtName);
            TextView qty = (TextView) tmp.findViewById(R.id.edtProductQty);
            TextView price = (TextView) tmp.findViewById(R.id.edtProductPrice);
            TextView subTot = (TextView) tmp.findViewById(R.id.edtSubTotal);
            TextView id = (TextView) tmp.findViewById(R.id.idEll);
            TextView desc = (TextView) tmp.findViewById(R.id.edtDescription);

            // An id of -1 marks an unsaved line: it takes the next counter value, and that value
            // is what the click handlers later read back from the card.
            if (s.getId() == -1) {
                idTmp += 1;
                s.setId(idTmp);
            }
            else if (s.isUpdate() && idTmp<s.getId())
                idTmp = s.getId();

            id.setText(""+s.getId());
            title.setText(s.getArticle().getName());
            qty.setText(""+s.getQuantity());
            price.setText(""+df.format(s.getUnitPrice()));
            desc.setText(""+s.getName());
            // The subtotal is rounded to cents and then padded by the "0.00" pattern, so 7.5 shows
            // as "7.50".
            subTot.setText(""+df.format(roundNumber(s.getSubTotal())));

            llOrderLine.addView(tmp);

            listCrdV.add(tmp);
            maListe.add(s);
        }
    }

    /**
     * Rounds to two decimals by scaling to cents and applying Math.round, which rounds halves
     * upward: 12.3456 becomes 1234.56, then 1235, then 12.35.
     */
    public double roundNumber(double number) {
        double rValue;
        long tmp;

        tmp = Math.round(number * 100);
        rValue = (double) tmp / 100;

        return rValue;
    }

    public LinearLayout CreateCardView() {
        // Inflated with no parent, so the card gets its layout params only when addOrderLine adds
        // it to llOrderLine.
        LinearLayout tmp = (LinearLayout) inflater.inflate(R.layout.sale_article_card, null);
        tmp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The line id is read back from the card's hidden id text and looked up with
                // indexOf using a probe Article built from it, so the match depends on Article's
                // equals.
                int idTmp = Integer.parseInt("" + ((TextView) v.findViewById(R.id.idEll)).getText());
                int index = maListe.indexOf(new Article(idTmp));
                if (index != -1) {
                    quotationDetailPager.UpdateEll(maListe.get(index), index);
                }

            }
        });
        tmp.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(final View v) {
                if (editMode) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    String[] list = {context.getResources().getString(R.string.action_delete)};
                    builder.setTitle(context.getResources().getString(R.string.delArticle));
                    builder.setItems(list, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            int idTmp = Integer.parseInt("" + ((TextView) v.findViewById(R.id.idEll)).getText());
                            int index = maListe.indexOf(new Article(idTmp));
                            if (index != -1) {
                                if (maListe.get(index).isUpdate()) {
                                    delOrderLine.add(maListe.get(index).getId());
                                }
                                // The same index is removed from both lists to keep them aligned;
                                // the view itself is removed even when no matching article was
                                // found.
                                listCrdV.remove(index);
                                maListe.remove(index);
                            }
                            llOrderLine.removeView(v);
                            CalculateTot();
                        }
                    });
                    builder.show();
                }
                // Returning editMode leaves the long press unconsumed outside edit mode.
                return editMode;
            }
        });
        return tmp;
    }

    public ListArticles getMaListe() {
        return maListe;
    }

    public ArrayList<Integer> getDelOrderLine() {
        return delOrderLine;
    }

    /**
     * tmp is the index shared by maListe and listCrdV. The subtotal is recomputed and stored on a
     * before display: quantity 3, unit price 10 and discount 15 give 30 - 4.5 = 25.5, shown as
     * "25.50". The card's id text is not rewritten.
     */
    public void updateLine(Article a, int tmp) {
        maListe.set(tmp, a);
        LinearLayout tmp2 = listCrdV.get(tmp);
        TextView title = (TextView) tmp2.findViewById(R.id.edtName);
        TextView qty = (TextView) tmp2.findViewById(R.id.edtProductQty);
        TextView price = (TextView) tmp2.findViewById(R.id.edtProductPrice);
        TextView subTot = (TextView) tmp2.findViewById(R.id.edtSubTotal);
        TextView desc = (TextView) tmp2.findViewById(R.id.edtDescription);

        desc.setText("" + a.getName());
        title.setText(a.getArticle().getName());
        qty.setText("" + a.getQuantity());
        price.setText("" + df.format(a.getUnitPrice()));
        a.setSubTotal((a.getQuantity() * a.getUnitPrice()) - (a.getQuantity() * a.getUnitPrice() * a.getDiscount()/100));
        subTot.setText("" + df.format(roundNumber(a.getSubTotal())));
    }
}
