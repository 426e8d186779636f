/*
 * Shows one expense in an OForm for viewing, editing or creating, and runs the submit, approve and
 * refuse actions on it. onCreate binds views and reads the intent extras; init shows an empty form
 * when there is no "_id", otherwise loads the row and fills the title, form, chatter and action
 * switcher. Saving writes through HrExpense, as an update or an insert, and requests a sync.
 * Editing quantity or unit amount recomputes the total, and picking a product fills the unit
 * amount. The three actions run as AsyncTasks that share progressDialog and call init again on
 * success, so the header follows the record's new state.
 */
package be.alvato.addons.expense;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import be.alvato.R;
import be.alvato.addons.expense.models.HrExpense;
import be.alvato.addons.hr.models.HrEmployee;
import be.melmenix.OField;
import be.melmenix.OForm;
import be.melmenix.chatter.ChatterView;
import be.branovex.base.addons.res.ResUsers;
import be.branovex.core.orm.ODataRow;
import be.branovex.core.orm.OValues;
import be.branovex.core.support.OdooCompatActivity;
import be.branovex.core.support.sync.SyncUtils;
import be.branovex.core.utils.OAppBarUtils;
import be.branovex.core.utils.OResource;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import java.util.Arrays;
import java.util.List;

public class ExpenseDetailsActivity extends OdooCompatActivity
        implements OField.IOnFieldValueChangeListener {
    public static final String TAG = ExpenseDetailsActivity.class.getSimpleName();

    /**
     * Intent extras; null when the activity was started without a bundle, as the list's floating
     * button does.
     */
    private Bundle extra;
    private ActionBar actionBar;
    private HrExpense hrExpense;
    private ProgressDialog progressDialog;
    @BindView(R.id.field_expense_unit_amount)
    OField fieldExpenseUnitAmount;
    @BindView(R.id.field_expense_quantity)
    OField fieldExpenseQuantity;
    @BindView(R.id.form_expense)
    OForm formExpense;
    @BindView(R.id.field_expense_total_amount)
    OField fieldExpenseTotalAmount;
    @BindView(R.id.field_expense_product)
    OField fieldExpenseProduct;
    @BindView(R.id.button_expense_submit)
    Button buttonExpenseSubmit;
    @BindView(R.id.switcher_expense_actions)
    ViewSwitcher switcherExpenseActions;

    /**
     * Null while creating a new expense; set in init when the extras carry "_id", and reloaded
     * each time init runs.
     */
    private ODataRow record = null;
    private ChatterView chatterView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_expense_details);
        // Binding must come before init, which uses every bound field.
        ButterKnife.bind(this);
        OAppBarUtils.setAppBar(this, true);
        actionBar = getSupportActionBar();
        hrExpense = new HrExpense(this, null);
        chatterView = (ChatterView) findViewById(R.id.chatter_expense);
        extra = getIntent().getExtras();
        init();
    }


    private boolean hasRecordInExtra() {
        return (extra != null && extra.containsKey("_id"));
    }

    private void init() {
        initControls();
        if (!hasRecordInExtra()) {
            formExpense.initForm(null);
            actionBar.setTitle(R.string.label_new);
        } else {
            // Looks the record up by its local _id; a null result means the row is gone, and the
            // early return keeps the rest of init from touching a null record.
            record = hrExpense.browse(extra
                    .getInt("_id"));
            if (record == null) {
                finish();
                return;
            }
            actionBar.setTitle(record.getString("name"));
            formExpense.initForm(record);
            initHeader();
            // The chatter is keyed by the server "id", not the local "_id".
            chatterView.loadChatter(hrExpense, record.getInt("id"));
            chatterView.allowAttachments(this, true);
        }
    }

    private void initControls() {
        // The form's value changes reach onFieldValueChange through these listeners.
        fieldExpenseQuantity.setOnValueChangeListener(this);
        fieldExpenseUnitAmount.setOnValueChangeListener(this);
        fieldExpenseProduct.setOnValueChangeListener(this);
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle(R.string.title_please_wait);
        progressDialog.setMessage(OResource.string(this, R.string.status_working));
        // Not cancellable, so the dialog stays up until an action task's onPostExecute dismisses
        // it.
        progressDialog.setCancelable(false);
    }

    private void initHeader() {
        // Hidden by default: a draft shows child 0 (submit), a manager sees child 1 (approve and
        // refuse) when the state is reported or submit, and every other case stays hidden.
        switcherExpenseActions.setVisibility(View.GONE);
        // Reads the flag that ExpenseBase's background check stored on the local user row.
        boolean isExpenseManager = ResUsers.myUser(this).getBoolean("is_expense_manager");
        List<String> stringList = Arrays.asList("reported", "submit");
        if (record.getString("state").equals("draft")) {
            switcherExpenseActions.setVisibility(View.VISIBLE);
            switcherExpenseActions.setDisplayedChild(0);
        }else
        if (isExpenseManager && stringList.contains(record.getString("state"))) {
            switcherExpenseActions.setVisibility(View.VISIBLE);
            switcherExpenseActions.setDisplayedChild(1);
        }



    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_expense_details, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.menu_detail_save:
                // A null result from the form means nothing is saved and no sync is requested.
                OValues values = formExpense.getValues();
                if (values != null) {
                    // The employee's name is copied onto the expense so the list can show it and
                    // search by it without joining tables.
                    String employeeName = new HrEmployee(this, null)
                            .select(values.getInt("employee_id")).getString("name");
                    values.put("employee_name", employeeName);
                    if (record != null) {
                        chatterView.loadChatter(hrExpense, record.getInt("id"));
                        hrExpense.update(record.getInt("_id"), values);
                        requestSync();
                        Toast.makeText(this, R.string.toast_information_saved,
                                Toast.LENGTH_LONG).show();
                    }else {
                        // insert returns -1 on failure; the activity closes only when a row id
                        // came back, while the sync is requested either way.
                        int row_id = hrExpense.insert(values);
                        requestSync();
                        if(row_id != -1){
                            chatterView.loadChatter(hrExpense,row_id);
                            finish();
                        }

                    }

                }
                break;
        }
        // Every item, including home and save, still goes on to the superclass handler.
        return super.onOptionsItemSelected(item);
    }

    private void requestSync() {
        SyncUtils sync = new SyncUtils(this,null);
        // Requests a sync on the expense model's own authority, so the saved row is pushed.
        sync.requestSync(hrExpense.authority());
    }

    @Override
    public void onFieldValueChange(OField field, Object value) {
        Log.d(TAG, "onFieldValueChange Field " + field);
        // The form's current values are read, then the changed field's new value is put over them,
        // because the form may not yet hold it; changing quantity to 3 with unit amount 2.5 passes
        // a row with those two values to computeTotalAmount.
        if (field == fieldExpenseQuantity || field == fieldExpenseUnitAmount) {
            OValues values = formExpense.getValues();
            if (values != null) {
                ODataRow row = new ODataRow(values.toDataRow());
                if (field == fieldExpenseQuantity)
                    row.put("quantity", value);
                else if (field == fieldExpenseUnitAmount) {
                    row.put("unit_amount", value);
                }
                float totalAmount = hrExpense.computeTotalAmount(row);
                fieldExpenseTotalAmount.setValue(totalAmount);
            }
        }else if (field == fieldExpenseProduct ) {
            // The product field's value is the selected product row, and its lst_price becomes the
            // unit amount.
            ODataRow productRow = (ODataRow) value;
            fieldExpenseUnitAmount.setValue(productRow.getFloat("lst_price"));
        }
    }

    /**
     * One handler for the three workflow buttons; the click wiring is done in
     * ExpenseDetailsActivity_ViewBinding.
     */
    @OnClick({R.id.button_expense_submit, R.id.button_expense_approve, R.id.button_expense_refuse})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.button_expense_submit:
                new SubmitExpense(this).execute();
                break;
            case R.id.button_expense_approve:
                new ApproveExpense(this).execute();
                break;
            case R.id.button_expense_refuse:
                new RefuseExpense(this).execute();
                break;
        }
    }

    /**
     * Shows the shared progress dialog, runs submitToManager on record in the background and
     * reports the boolean result with a toast.
     */
    private class SubmitExpense extends AsyncTask<Void, Void, Boolean> {
        private Context mContext;

        public SubmitExpense(Context context) {
            mContext = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.show();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            return hrExpense.submitToManager(record);
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            progressDialog.dismiss();
            if (aBoolean) {
                // On success init reloads the record so the title, form and action switcher match
                // its new state.
                init();
                Toast.makeText(mContext, "Expense submitted", Toast.LENGTH_LONG).show();
            } else Toast.makeText(mContext, R.string.error_base, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Same flow as SubmitExpense, calling approveExpense instead.
     */
    private class ApproveExpense extends AsyncTask<Void, Void, Boolean> {
        private Context mContext;

        public ApproveExpense(Context context) {
            mContext = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.show();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            return hrExpense.approveExpense(record);
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            progressDialog.dismiss();
            if (aBoolean) {
                init();
                Toast.makeText(mContext, "Expense approved", Toast.LENGTH_LONG).show();
            } else Toast.makeText(mContext, R.string.error_base, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Same flow as SubmitExpense, calling refuseExpense instead.
     */
    private class RefuseExpense extends AsyncTask<Void, Void, Boolean> {
        private Context mContext;

        public RefuseExpense(Context context) {
            mContext = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.show();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            // The reason passed with the refusal is this fixed string.
            return hrExpense.refuseExpense(record, "Sample reason");
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            progressDialog.dismiss();
            if (aBoolean) {
                init();
                Toast.makeText(mContext, "Expense refused", Toast.LENGTH_LONG).show();
            } else Toast.makeText(mContext, R.string.error_base, Toast.LENGTH_LONG).show();
        }
    }



}
