/*
 * Shows one sale order record in a fragment and lets the user edit it. onCreateView builds the
 * layout and then calls callInformationDetail, which loads the record for idOERP in two
 * asynchronous steps: first the header, amounts and state, then the order lines shown in the
 * CardViewOrderLine. The validate button switches between read-only and edit mode; when leaving
 * edit mode, CollectObjFragm merges the three pager pages into objSOEdition, checkRequirements
 * demands a partner, and OrderLineToJson turns the line card into a command array for LeadEdit.
 * Product line screens answer through onActivityResult with request code 1. The menu item confirms
 * the order through CallToSO and then opens SalesOrdersDetailFragment.
 */
package be.alvato.addons.sales.quotations;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import be.alvato.OdooActivity;
import be.alvato.R;
import be.alvato.addons.sales.DetailPagerFragment;
import be.alvato.addons.sales.MyDate;
import be.alvato.addons.sales.SalesBase;
import be.alvato.addons.sales.StatusFiltre;
import be.melmenix.pagerList.MyViewPager;
import be.branovex.core.utils.ODateUtils;
import be.beldelix.GsonHelper;
import be.beldelix.commons.AsyncResponse;

import com.gc.materialdesign.views.ButtonFlatIcon;
import com.gc.materialdesign.views.ButtonFloat;
import com.viewpagerindicator.CirclePageIndicator;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuotationDetailPager extends DetailPagerFragment
{
    /**
     * Order date field. It is filled from the server's date_order on load and from the date
     * picker, and it is enabled only while objEnabled receives false.
     */
    protected EditText edDateOrder;
    protected LinearLayout llMainAmount;
    protected SaleOrderDetail1 fragm1;
    protected SaleOrderDetail2 fragm2;
    protected SaleOrderDetail3 fragm3;
    protected SaleOrderModelManager sale;
    protected ButtonFlatIcon btAddEll;
    /**
     * Replaced in onCreateView by the quotation status list from SalesBase.
     */
    protected ArrayList<StatusFiltre> listStage = new ArrayList<>();
    /**
     * Lines loaded from the server. AddArticle creates an empty list here when it is still null.
     */
    ListArticles maliste;
    /**
     * Card that displays and edits the lines. It is created in onCreateView and created again on
     * each callInformationDetail call.
     */
    CardViewOrderLine orderLine;
    /**
     * Two fixed decimals with no grouping, so 1234.5 is shown as 1234.50, with the separator taken
     * from the default locale.
     */
    private DecimalFormat df = new DecimalFormat("0.00");
    /**
     * Stays empty until the picker's positive button is pressed; CollectObjFragm sends it as
     * date_order either way.
     */
    private String dateOrderString = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d("be.alvato.addons.sales.quotations.QuotationDetailPager", "onCreateView: ");
        listStage = SalesBase.getListStatQuot();
        view = inflater.inflate(R.layout.sale_details, container, false);
        setHasOptionsMenu(true);
        connection = SalesBase.getmOdoo();
        // typeElement is read from this manager below, and callInformationDetail uses it to choose
        // between the quotation and order name prefix.
        sale = new SaleOrderModelManager("quotation",view);
        sale.setModel("sale.order");

        edname = (EditText) view.findViewById(R.id.edObjet);
        dateCreat = (TextView) view.findViewById(R.id.tvDateCreat);
        dateCreat.setVisibility(View.GONE);
        btValidate = (ButtonFloat) view.findViewById(R.id.btValEdit);
        edState = (EditText) view.findViewById(R.id.edState);

        edDescription = (EditText) view.findViewById(R.id.edNote);
        edDescription.setHint(getResources().getString(R.string.noteSO));
        mViewPager = (MyViewPager) view.findViewById(R.id.pagerLead);
        mIndicator = (CirclePageIndicator) view.findViewById(R.id.indicator);

        ivButtonCard = (ImageView) view.findViewById(R.id.ivCard);
        ivButtonCard.setColorFilter(getResources().getColor(R.color.primary));
        btAddEll = (ButtonFlatIcon) view.findViewById(R.id.manageOrderLines);
        btAddEll.addLeft(R.drawable.ic_action_edit, R.color.accent, getResources().getDimensionPixelSize(R.dimen.dimIcon));

        //orderline
        orderLine = new CardViewOrderLine(getActivity(), view, this);
        btAddEll.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                AddArticle();
            }
        });
        edDateOrder = (EditText) view.findViewById(R.id.edDate_order);
        edDateOrder.setVisibility(View.VISIBLE);
        llMainAmount = (LinearLayout) view.findViewById(R.id.llMainAmount);
        Bundle b = getArguments();
        typeElement = sale.getTypeElement();
        // objEnabled dereferences orderLine and edDateOrder, so it must come after both are
        // assigned above. It receives the inverse of editMode, because true means read-only.
        objEnabled(!editMode);
        // The idOERP argument separates an existing record from a new one. If the key is present
        // but not an int, getInt falls back to -1.
        if (b != null && b.containsKey("idOERP")) {
            btAddEll.setVisibility(View.GONE);
            llMainAmount.setVisibility(View.VISIBLE);
            idOERP = b.getInt("idOERP", -1);
            String status = b.getString("status");
            if (status != null) {
                // Either cancel status marks the record as lost, which keeps the convert menu item
                // hidden in onCreateOptionsMenu and EditTextable.
                if (status.equals(SalesBase.getCancelStatLead())) {
                    lostStatus = true;
                }
                if (status.equals(SalesBase.getCancelStatOpp())) {
                    lostStatus = true;
                }
            }
        } else {
            idOERP = -1; // a new order: the detail task reads no record
            connection = SalesBase.getmOdoo();
            btAddEll.setVisibility(View.VISIBLE);
            llMainAmount.setVisibility(View.GONE);
            edname.setText(getResources().getString(R.string.quotName) + " /");
            edState.setVisibility(View.GONE);
            // getFragments builds the pages from objSO, so a blank order is assigned before
            // initPager runs.
            objSO = new SaleOrder();
            initPager();
        }
        // Runs for new orders as well, with idOERP set to -1.
        callInformationDetail();

        setListener();
        connection = SalesBase.getmOdoo();
        initQuot();
        return view;
    }

    public void initQuot() {

     }

    /**
     * Loads the record asynchronously and rebuilds the screen from it. The first task returns the
     * record as JSON. Its callback fills the header, amounts and state, then starts a second task
     * for the order line ids, whose callback fills the line card.
     */
    @Override
    public void callInformationDetail() {
        orderLine = new CardViewOrderLine(getActivity(), view, this);
        Information_detail detail = new Information_detail(new AsyncResponse() {

            @Override
            public void processFinish(Object output) {
                JSONObject result = (JSONObject) output;

                // The same result is read twice: Gson maps the plain fields into SaleOrder2, and
                // the amounts are read from the JSONObject directly.
                SaleOrder2 tempSo = GsonHelper.mBuilder().fromJson(result.toString(), SaleOrder2.class);

                objSO = new SaleOrder();
                if (result != null) {

                    try {
                        // The server sends the literal false for unset numbers, which getString
                        // turns into "false". In that case the amount keeps the value a new
                        // SaleOrder holds; otherwise the double is narrowed to float.
                        if (!result.getString("amount_tax").equals("false")) {
                            objSO.setAmount_tax((float) result.getDouble("amount_tax"));
                        }
                        if (!result.getString("amount_total").equals("false")) {
                            objSO.setAmount_total((float) result.getDouble("amount_total"));
                        }
                        if (!result.getString("amount_untaxed").equals("false")) {
                            objSO.setAmount_untaxed((float) result.getDouble("amount_untaxed"));
                        }
                        objSO.setClient_order_ref(tempSo.getClient_order_ref());
                        objSO.setCommitment_date(tempSo.getCommitment_date());
                        objSO.setCreate_date(tempSo.getCreate_date());
                        objSO.setDate_order(tempSo.getDate_order());
                        objSO.setName(tempSo.getName());
                        objSO.setNote(tempSo.getNote());
                        objSO.setOrder_line(tempSo.getOrder_line());
                        objSO.setOrder_policy(tempSo.getOrder_policy());
                        objSO.setPartner_id(tempSo.getPartner_id());
                        objSO.setPartner_invoice_id(tempSo.getPartner_invoice_id());
                        objSO.setPartner_shipping_id(tempSo.getPartner_shipping_id());
                        objSO.setPayment_term(tempSo.getPayment_term());
                        objSO.setPicking_policy(tempSo.getPicking_policy());
                        objSO.setPricelist_id(tempSo.getPricelist_id());
                        objSO.setShop_id(tempSo.getShop_id());
                        objSO.setState(tempSo.getState());

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                if (typeElement.equals("quotation")) {
                    edname.setText(getResources().getString(R.string.quotName) + " " + objSO.getName());

                } else {
                    edname.setText(getResources().getString(R.string.SOName) + " " + objSO.getName());
                }
                edDescription.setText(objSO.getNote());
                edDateOrder.setText("" + new MyDate().getDate(objSO.getDate_order()));
                llMainAmount.setVisibility(View.VISIBLE);
                TextView tvDataUntaxedAmount = (TextView) llMainAmount.findViewById(R.id.tvDataUntaxedAmount);
                TextView tvDataTaxes = (TextView) llMainAmount.findViewById(R.id.tvDataTaxes);
                TextView tvDataTotalAmount = (TextView) llMainAmount.findViewById(R.id.tvDataTotalAmount);
                tvDataUntaxedAmount.setText("" + df.format(objSO.getAmount_untaxed()));
                tvDataTaxes.setText("" + df.format(objSO.getAmount_tax()));
                tvDataTotalAmount.setText("" + df.format(objSO.getAmount_total()));
                // The quotation status list is searched first and the sales order list only when
                // nothing matched; within a list the last match wins. If no list matches, the
                // state field is left as it was.
                String stateQuot = "";
                ArrayList<StatusFiltre> listQuot = SalesBase.getListStatQuot();
                for (StatusFiltre stat : listQuot) {
                    if (stat.getTypeState().equals("" + objSO.getState())) {
                        stateQuot = stat.getName();
                    }
                }
                if (stateQuot.isEmpty()) {
                    ArrayList<StatusFiltre> listSO = SalesBase.getListStatSO();
                    for (StatusFiltre stat : listSO) {
                        if (stat.getTypeState().equals("" + objSO.getState())) {
                            stateQuot = stat.getName();
                        }
                    }
                }
                if (!stateQuot.isEmpty()) {
                    fillStateTv(stateQuot);

                }
                // Second stage: the line ids from the record are resolved into Article objects and
                // copied into maliste. The card then shows them, recomputes totals and is locked,
                // because a freshly loaded record is shown read-only.
                CallSaleOrderLine callOrderLine = new CallSaleOrderLine(objSO.getOrder_line(), new AsyncResponse() {
                    @Override
                    public void processFinish(Object output) {
                        ArrayList<Article> listOrderLine = (ArrayList<Article>) output;
                        maliste = new ListArticles();
                        for (Article prod : listOrderLine) {
                            maliste.add(prod);
                        }
                        orderLine.addOrderLine(maliste, true);
                        orderLine.CalculateTot();
                        orderLine.setEnabled(false);
                    }
                });
                callOrderLine.execute();
            }
        });
        // Arguments are the record id as a string and the model name.
        detail.execute(new String[]{"" + idOERP, sale.MODEL});


    }

    /**
     * Sends the whole current line list plus the tapped position and editMode, not only the single
     * article. It shares request code 1 with AddArticle so that both answers arrive in
     * onActivityResult.
     */
    public void UpdateEll(Article myArticle, int pos) {
        Intent intent = new Intent(getActivity(), UpdateProductLineActivity.class);
        intent.putExtra("Article", (Parcelable) orderLine.getMaListe());
        intent.putExtra("pos", pos);
        intent.putExtra("editable", editMode);
        startActivityForResult(intent, 1);
    }

    public void AddArticle() {
        if (maliste == null) {
            maliste = new ListArticles();
        }
        Intent intent = new Intent(getActivity(), AddProductLineActivity.class);
        startActivityForResult(intent, 1);
    }

    //////////////////////////////// for updating orderLine with retour de l'activité
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Three extras are checked independently: returnListArticle appends new lines after
        // enabling the card, returnArticlesList rewrites lines by index, and returnArticle
        // rewrites one line at returnPos. Totals are recomputed for every request code 1 answer,
        // cancelled ones included.
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                Bundle bundleRetour = data.getExtras();
                ListArticles myTempList = bundleRetour.getParcelable("returnListArticle");
                if (myTempList != null) {
                    orderLine.setEnabled(true);
                    orderLine.addOrderLine(myTempList, false);
                }

                myTempList = bundleRetour.getParcelable("returnArticlesList");
                if (myTempList != null) {
                    // The returned list is matched by index, so a list of three rewrites positions
                    // 0, 1 and 2.
                    int pos = 0;
                    for (Article art : myTempList) {
                        orderLine.updateLine(art, pos);
                        pos++;
                    }
                }
                Article myTempArticle = bundleRetour.getParcelable("returnArticle");
                if (myTempArticle != null) {
                    // If returnPos is absent, getInt yields 0 and the first line is rewritten.
                    int pos = bundleRetour.getInt("returnPos");
                    orderLine.updateLine(myTempArticle, pos);
                }

            }
            orderLine.CalculateTot();
        }
    }

    @Override
    public void objEnabled(Boolean bool) {
        super.objEnabled(bool);// (! because editMode editable.. when created view editable=!editMode
        orderLine.setEnabled(!bool);
        edDateOrder.setEnabled(!bool);
        edname.setEnabled(false);
        edname.setTextColor(getResources().getColor(R.color.secondary_text));
        // Primary text color marks the date as editable, secondary marks it as read-only.
        if (!bool) {
            edDateOrder.setTextColor(getResources().getColor(R.color.primary_text));
        } else {
            edDateOrder.setTextColor(getResources().getColor(R.color.secondary_text));
        }

    }

    /**
     * Wires the validate button and the date picker. A click first runs checkRequirements, even
     * when entering edit mode, so a record with no partner cannot switch mode at all. The changes
     * are sent through LeadEdit only when leaving edit mode.
     */
    public void setListener() {

        btValidate.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (checkRequirements()) {
                    if (editMode) {
                        JSONArray temp = OrderLineToJson();
                        LeadEdit hitObj = new LeadEdit(temp);
                        hitObj.execute();
                    }
                    // Passing the current editMode flips it: true locks the screen and false
                    // unlocks it.
                    EditTextable(editMode);
                }
            }
        });
        ListenerDateOrder();
    }

    public void ListenerDateOrder() {
        // The picker's year, month and day are written into a Calendar that still holds the
        // current clock time, so the saved string carries that time rather than midnight. Both use
        // zero-based months, so the month passes through unchanged.
        edDateOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder dlgAlert = new AlertDialog.Builder(getActivity());
                final DatePicker picker = new DatePicker(getActivity());
                picker.setCalendarViewShown(false);
                dlgAlert.setView(picker);
                dlgAlert.setTitle(getResources().getString(R.string.dateOrder));
                dlgAlert.setPositiveButton(getResources().getString(R.string.action_agree), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Calendar objCal = Calendar.getInstance();
                        objCal.set(picker.getYear(), picker.getMonth(), picker.getDayOfMonth());
                        dateOrderString = ODateUtils.getDate(objCal.getTime(), "yyyy-MM-dd HH:mm:ss");
                        edDateOrder.setText(dateOrderString);
                    }
                });
                dlgAlert.show();
            }
        });
    }

    @Override
    protected List<Fragment> getFragments() {
        List<Fragment> fList = new ArrayList<>();

        fragm1 = SaleOrderDetail1.newInstance(objSO);
        fragm1.setEditMode(editMode);
        fragm2 = SaleOrderDetail2.newInstance(objSO);
        fragm2.setEditMode(editMode);
        fragm3 = SaleOrderDetail3.newInstance(objSO);
        fragm3.setEditMode(editMode);

        fList.add(fragm1);
        fList.add(fragm2);
        fList.add(fragm3);

        return fList;
    }


    @Override
    protected void CollectObjFragm() {

        objSOEdition = new SaleOrderEdition();

        objSOEdition.setDate_order(dateOrderString);

        objSOEdition.setNote(edDescription.getText() + "");
        if (fragm1 != null) {
            SaleOrder temp = fragm1.getObjSO();
            // A page with no order returns early, so the values of the later pages stay unset in
            // objSOEdition.
            if (temp == null) {
                return;
            }
            if (temp.getPartner_id() != null) {
                objSOEdition.setPartner_id(temp.getPartner_id().getId());
            }
            if (temp.getPartner_invoice_id() != null) {
                objSOEdition.setPartner_invoice_id(temp.getPartner_invoice_id().getId());
            }

            if (temp.getPartner_shipping_id() != null) {
                objSOEdition.setPartner_shipping_id(temp.getPartner_shipping_id().getId());
            }
        }
        if (fragm2 != null) {
            SaleOrder temp = fragm2.getObjSO();
            if (temp == null) {
                return;
            }
            if (temp.getShop_id() != null) {
                objSOEdition.setShop_id(temp.getShop_id().getId());
            }
            if (temp.getClient_order_ref() != null) {
                objSOEdition.setClient_order_ref(temp.getClient_order_ref());
            }
            if (temp.getPricelist_id() != null) {
                objSOEdition.setPricelist_id(temp.getPricelist_id().getId());
            }
        }

        if (fragm3 != null) {
            SaleOrder temp = fragm3.getObjSO();
            if (temp == null) {
                return;
            }
            if (temp.getPicking_policy() != null) {
                objSOEdition.setPicking_policy(temp.getPicking_policy());
            }
            if (temp.getPayment_term() != null) {
                objSOEdition.setPayment_term(temp.getPayment_term().getId());
            }
        }
    }

    @Override
    public boolean checkRequirements() {
        CollectObjFragm();

        if (edDateOrder.getText().toString().isEmpty()) {
            ODateUtils.getDate();
        }

        if (objSOEdition.getPartner_id() == null) {
            Toast.makeText(getActivity(), getResources().getString(R.string.noPartner), Toast.LENGTH_SHORT).show();
            return false;
        }

        return true;
    }

    @Override
    public void fillStateTv(String statut) {
        fillStateTv(statut, SalesBase.getListStatQuot(), SalesBase.getCancelStatSale());
        if (statut.equals(SalesBase.getCancelStatSale())) {
            lostStatus = true;
        }
    }

    /**
     * The argument means currently editing. True produces the read-only view: editMode becomes
     * false, the lines are locked, totals are shown and the add-lines button is hidden. False does
     * the opposite. It needs btToOpp from onCreateOptionsMenu and the three pages from
     * getFragments to exist already.
     */
    public void EditTextable(Boolean aBoolean) {

        editMode = !aBoolean;
        orderLine.setEnabled(!aBoolean);
        objEnabled(aBoolean);
        // Shown only in read-only mode, and lostStatus always overrides it to hidden.
        btToOpp.setVisible(aBoolean);
        if (lostStatus) {
            btToOpp.setVisible(false);
        }
        fragm1.setEditable(!aBoolean);
        fragm2.setEditable(!aBoolean);
        fragm3.setEditable(!aBoolean);

        if (aBoolean) {
            btAddEll.setVisibility(View.GONE);
            llMainAmount.setVisibility(View.VISIBLE);
        } else {
            btAddEll.setVisibility(View.VISIBLE);
            llMainAmount.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first keeps items from earlier inflations from piling up before the
        // lead-to-opportunity menu is inflated again.
        menu.clear();
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_sales_lead2opp, menu);
        btToOpp = menu.findItem(R.id.menuToOpp);
        btToOpp.setIcon(getResources().getDrawable(R.drawable.ic_action_sale_order));
        Drawable myIcon = (btToOpp.getIcon());
        // mutate gives this item its own drawable state, so the white tint does not spread to
        // other users of the same icon resource.
        myIcon.mutate().setColorFilter(getResources().getColor(R.color.white_T80), PorterDuff.Mode.SRC_IN);
        btToOpp.setIcon(myIcon);

        if (lostStatus) {
            btToOpp.setVisible(false);
        }
        btToOpp.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                updateItemSelected(item);
                return true;

            }
        });

        // changMenu is an empty hook that runs after the menu is built.
        changMenu();
    }

    /**
     * Asks for confirmation before converting. Both buttons share the listener below.
     */
    protected void updateItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menuToOpp) {

            AlertDialog.Builder dlgAlert = new AlertDialog.Builder(getActivity());

            dlgAlert.setTitle(getResources().getString(R.string.toSO));

            dlgAlert.setPositiveButton(getResources().getString(R.string.action_agree), listener);
            dlgAlert.setNegativeButton(getResources().getString(R.string.action_cancel), listener);
            dlgAlert.show();
        }
    }

    /**
     * Cancel only shows a toast; agree starts CallToSO.
     */
    protected DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (which == DialogInterface.BUTTON_NEGATIVE) {
                Toast.makeText(getActivity(), getResources().getString(R.string.QuotNoTransf), Toast.LENGTH_SHORT).show();
            }
            if (which == DialogInterface.BUTTON_POSITIVE) {
                CallToSO callToSO = new CallToSO();
                callToSO.execute();
            }
        }
    };
    /**
     * Confirms the current record on the server while a progress dialog is shown. On success it
     * replaces this screen with the sales order detail.
     */
    public class CallToSO extends AsyncTask<Void, Void, Void>
    {

        JSONObject jObjectResult = new JSONObject();
        /**
         * Created together with the task, so it is tied to the activity that is attached when the
         * task is built.
         */
        ProgressDialog prog = new ProgressDialog(getActivity());

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            prog.setMessage(getResources().getString(R.string.inProgress));
            prog.show();
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                JSONArray jargs = new JSONArray();
                // Parameters are nested twice: id 42 is sent as [[42]].
                jargs.put(0, idOERP);

                JSONArray jparams = new JSONArray();
                jparams.put(0, jargs);
                jObjectResult = SalesBase.getmOdoo().call_kw("sale.order", "action_confirm", jparams);

            } catch (JSONException | IOException e) {
                e.printStackTrace();
            }


            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {

            prog.hide();
            Log.e("CallToSO", "onPostExecute: " + jObjectResult);
            // On an exception jObjectResult stays an empty JSONObject, and isNull reports true for
            // the missing key. Any failure therefore shows the NoOrderLine toast.
            if (jObjectResult.isNull("result")) {
                Toast.makeText(getActivity(), getResources().getString(R.string.NoOrderLine), Toast.LENGTH_SHORT).show();
            } else {
                // The Intent only serves to build a Bundle holding idOERP for the new fragment.
                // The cast requires the host activity to be an OdooActivity.
                Intent intent = new Intent();
                intent.putExtra("idOERP", idOERP);
                SalesOrdersDetailFragment detailSO = new SalesOrdersDetailFragment();
                ((OdooActivity) getActivity()).loadFragment(detailSO, false, intent.getExtras());
            }

        }
    }

    public JSONArray OrderLineToJson() {

        JSONArray jLinks = new JSONArray();
        try {

            if (orderLine.getMaListe() != null) {
                int i = 0;
                for (Article art : orderLine.getMaListe()) {

                    JSONArray OrderLine = new JSONArray();
                    JSONObject ol = new JSONObject();
                    ol.put("product_id", art.getArticle().getId());
                    ol.put("product_uom", art.getUom().getId());
                    ol.put("product_uom_qty", art.getQuantity());
                    ol.put("price_unit", art.getUnitPrice());
                    ol.put("discount", art.getDiscount());

                    JSONArray jtab = new JSONArray();
                    JSONArray jChild = new JSONArray();
                    // Taxes are wrapped as one [6, false, [ids]] triple inside an outer array; a
                    // null tax list gives an empty id array.
                    jtab.put(0, 6);
                    jtab.put(1, false);
                    int p = 0;
                    if (art.getTax() != null) {
                        for (Integer name : art.getTax()) {
                            jChild.put(p, name);
                            p++;
                        }
                    }
                    jtab.put(2, jChild);
                    JSONArray tabArray = new JSONArray();
                    tabArray.put(0, jtab);
                    ol.put("tax_id", tabArray);
                    ol.put("customer_lead", art.getDelay());
                    ol.put("name", art.getName());
                    //ajout un article au orderLine
                    if (art.isUpdate()) {
                        OrderLine.put(0, 1);
                        OrderLine.put(1, art.getId());
                        OrderLine.put(2, ol);
                    } else {
                        OrderLine.put(0, 0);
                        OrderLine.put(1, false);
                        OrderLine.put(2, ol);
                    }
                    jLinks.put(i, OrderLine);
                    i++;
                }
                // i keeps counting from the first loop, so the deletion triples follow the line
                // triples without gaps.
                for (Integer del : orderLine.getDelOrderLine()) {
                    JSONArray OrderLine = new JSONArray();
                    OrderLine.put(0, 2);
                    OrderLine.put(1, del);
                    OrderLine.put(2, false);
                    jLinks.put(i, OrderLine);
                    i++;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jLinks;
    }
    /**
     * Empty hook called at the end of onCreateOptionsMenu.
     */
    public void changMenu(){

    }
}
