/*
 * Defines the local model for expense lines and drives their approval workflow against an Odoo
 * server whose version changes the model name, the state values, the server method names and
 * whether an expense sheet is involved. The constructor adapts the model to the user's server
 * version once. The workflow methods update the local row by its local `_id` and call server
 * methods with the server `id`, so a row must already be synced before it is submitted, approved
 * or refused. Helper methods derive an employee name, a default unit price, a line total and a
 * state colour.
 */
package be.alvato.addons.expense.models;

import android.content.Context;
import android.net.Uri;

import be.alvato.R;
import be.alvato.addons.hr.models.HrEmployee;
import be.alvato.addons.timesheet.models.AccountAnalyticAccount;
import be.alvato.addons.warehouse.models.ProductProduct;
import be.branovex.OArguments;
import be.branovex.core.orm.ODataRow;
import be.branovex.core.orm.OModel;
import be.branovex.core.orm.OValues;
import be.branovex.core.orm.annotation.Odoo;
import be.branovex.core.orm.fields.OColumn;
import be.branovex.core.orm.fields.types.ODate;
import be.branovex.core.orm.fields.types.OFloat;
import be.branovex.core.orm.fields.types.OSelection;
import be.branovex.core.orm.fields.types.OText;
import be.branovex.core.orm.fields.types.OVarchar;
import be.branovex.core.support.OUser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HrExpense extends OModel {

    /**
     * Shared with HrExpenseSyncProvider, which returns this value as its authority, so `uri()` and
     * the provider point at the same content authority.
     */
    public static final String AUTHORITY = "be.alvato.core.provider.content.sync.hr_expense";

    OColumn name = new OColumn("Name", OVarchar.class).setRequired();
    OColumn product_id = new OColumn("Product", ProductProduct.class,
            OColumn.RelationType.ManyToOne).setRequired();
    OColumn unit_amount = new OColumn("Unit Amount", OFloat.class)
            .setRequired();
    OColumn quantity = new OColumn("Quantity", OFloat.class).setRequired();
    OColumn total_amount = new OColumn("Total Amount", OFloat.class);

    /**
     * When the employee changes, `onEmployeeIdChange` receives the selected employee row and fills
     * `employee_name` from it.
     */
    @Odoo.onChange(method = "onEmployeeIdChange")
    OColumn employee_id = new OColumn("Employee", HrEmployee.class,
            OColumn.RelationType.ManyToOne).setRequired();


    OColumn date = new OColumn("Date", ODate.class);

    /**
     * This is the state set for servers below version 10. The constructor replaces it with a
     * smaller set for version 10 and above.
     */
    OColumn state = new OColumn("State", OSelection.class).addSelection("draft", "To Submit")
            .addSelection("submit", "Submitted")
            .addSelection("approve", "Approved")
            .addSelection("post", "Waiting Payment").addSelection("done", "Paid")
            .addSelection("cancel", "Refused")
            .setDefaultValue("draft");

    OColumn description = new OColumn("Description", OText.class);
    @Odoo.api.v10
    @Odoo.api.v11
    @Odoo.api.v12
    OColumn sheet_id = new OColumn("Expense Sheet", HrExpenseSheet.class,
            OColumn.RelationType.ManyToOne);
    @Odoo.api.v10
    @Odoo.api.v11
    @Odoo.api.v12
    OColumn analytic_account_id = new OColumn("Analytic Account",
            AccountAnalyticAccount.class, OColumn.RelationType.ManyToOne);
    /**
     * Kept only in the local database and filled by `storeEmployeeName` from the value of
     * `employee_id`.
     */
    @Odoo.Functional(depends = "employee_id", store = true,
            method = "storeEmployeeName")
    OColumn employee_name = new OColumn("Employee Name", OVarchar.class)
            .setLocalColumn();


    private Context mContext;

    public HrExpense(Context context, OUser user) {
        super(context, "hr.expense", user);
        mContext = context;
        // With no user or no known version, the model keeps the name `hr.expense` and the state
        // set declared above. Version 9 also keeps both, because it falls between the two
        // branches.
        if (getUser() != null) {
            if (getUser().getVersionNumber() != null) {
                int version = getUser().getVersionNumber();
                if (version <= 8) {
                    setModelName("hr.expense.expense");
                } else if (version >= 10) {
                    // This runs after the field initializers, so for version 10 and above it
                    // replaces the declared state set. The new set has "reported" and "refused",
                    // which the workflow methods below write for those versions.
                    state = new OColumn("State", OSelection.class)
                            .addSelection("draft", "To Submit")
                            .addSelection("reported", "Reported")
                            .addSelection("done", "Posted").addSelection("refused", "Refused")
                            .setDefaultValue("draft");
                }
            }
        }
    }

    @Override
    public Uri uri() {
        return buildURI(AUTHORITY);
    }

    public ODataRow onEmployeeIdChange(final ODataRow row) {
        ODataRow value = new ODataRow();
        // The row passed in is the employee record, so its `name` becomes the expense's stored
        // employee name.
        value.put("employee_name", row.getString("name"));
        return value;
    }

    public String storeEmployeeName(OValues value) {
        try {
            // An unset many-to-one comes through as the string "false". A set one is a JSON array
            // whose first item is the id and whose second is the display name, e.g. [7, "Jane"]
            // gives "Jane".
            if (!value.getString("employee_id").equals("false")) {
                return ((JSONArray) value.get("employee_id")).getString(1);
            }
        } catch (Exception e) {
            // Any failure, such as a value that is not a JSON array, falls through to return an
            // empty name.
            e.printStackTrace();
        }
        return "";
    }

    public ODataRow onProductChange(final ODataRow row) {
        ODataRow value = new ODataRow();
        // Uses the product's `lst_price` as the default unit amount.
        value.put("unit_amount", row.getFloat("lst_price"));
        return value;
    }

    public float computeTotalAmount(final ODataRow row) {
        // Multiplies in float, e.g. a unit amount of 12.5 and a quantity of 3 give 37.5.
        return row.getFloat("unit_amount") * row.getFloat("quantity");
    }

    public String managerGroup() {
        int version = getOdooVersion().getVersionNumber();
        if (version >= 10) {
            return "hr_expense.group_hr_expense_user";
        } else {
            return "base.group_hr_user";
        }
    }


    /**
     * Maps both the pre-10 and the 10+ state values to a display colour. A state that matches none
     * of them returns 0. The state must not be null, because `equals` is called on it.
     */
    public int setStateView(String state) {
        int color = 0;
        if (state.equals("done") || state.equals("approve")
                || state.equals("approved")) {

            color = mContext.getResources().getColor(R.color.light_green_400);

        } else if (state.equals("cancel") || state.equals("refused")) {
            color = mContext.getResources().getColor(R.color.red_400);
        } else if (state.equals("draft")) {
            color = mContext.getResources().getColor(R.color.blue_grey_400);
        } else if (state.equals("reported") || state.equals("submit")) {
            color = mContext.getResources().getColor(R.color.blue_400);
        }
        return color;


    }

    public boolean submitToManager(ODataRow record) {
        int version = getOdooVersion().getVersionNumber();
        OArguments arguments = new OArguments();
        // The server method receives the server-side `id`, not the local `_id`.
        arguments.add(record.getInt("id"));
        String method = "submit_expenses";
        if(version >= 12){
            method = "action_submit_expenses";
        }
        Object result = getServerDataHelper().callMethod(method, arguments);
        if (result == null) return false;
        String state = "submit";
        int sheet_id = 0;
        // From version 10 the server answers with an action whose context holds defaults for a new
        // expense sheet. That sheet is built and created here so the expense moves to "reported"
        // and is linked to it. Below 10 the expense only becomes "submit" and has no sheet.
        if (version >= 10) {
            try {
                JSONObject context = ((JSONObject) result)
                        .getJSONObject("context");

                JSONObject sheetValue = new JSONObject();
                sheetValue.put("employee_id",
                        context.get("default_employee_id"));
                sheetValue.put("name", context.get("default_name"));
                sheetValue.put("state", "submit");

                JSONArray commands = new JSONArray();
                JSONArray value = new JSONArray();
                value.put(context.getJSONArray("default_expense_line_ids")
                        .get(0));
                // Builds the many-to-many command [6, false, [line_id]], which sets the sheet's
                // lines to exactly the listed ids. Only the first default line id is used.
                commands.put(6);
                commands.put(false);
                commands.put(value);
                sheetValue.put("expense_line_ids", new JSONArray()
                        .put(commands));

                // Creating expense sheet at server and updating id in
                // local
                // database
                sheet_id = new HrExpenseSheet(mContext, null)
                        .getServerDataHelper().createOnServer(sheetValue);
                state = "reported";
            } catch (JSONException e) {
                e.printStackTrace();
                // If the server context lacks an expected key, nothing is written locally and the
                // call reports failure.
                return false;
            }

        }

        OValues values = new OValues();
        values.put("state", state);
        // A `sheet_id` of 0 means no sheet was created, as always happens below version 10, so the
        // field is left untouched.
        if (sheet_id != 0) {
            values.put("sheet_id", sheet_id);
        }
        update(record.getInt("_id"), values, false);
        return true;

    }

    public boolean approveExpense(ODataRow rec) {
        OArguments arguments = new OArguments();
        int version = getOdooVersion().getVersionNumber();

        HrExpenseSheet sheet = new HrExpenseSheet(mContext, null);
        OValues values = new OValues();
        // The local row becomes "done" once the server approved it. The server sets its own state,
        // so the next sync does not send this one.
        values.put("state", "done");

        String method = "approve_expenses";
        // From version 10 approval works on the expense sheet, so the sheet's id is sent to the
        // sheet model. Older versions approve the expense itself by its server id.
        if (version >= 10) {
            arguments.add(rec.getInt("sheet_id"));
            method = "approve_expense_sheets";
            Object response = sheet.getServerDataHelper().callMethod(method,
                    arguments);
            if (response == null) {
                return false;
            } else {
                update(rec.getInt("_id"), values, false);
                return true;
            }
        } else {
            arguments.add(rec.getInt("id"));
            Object response = getServerDataHelper()
                    .callMethod(method, arguments);
            if (response == null) {
                return false;
            } else {
                update(rec.getInt("_id"), values, false);
                return true;
            }

        }

    }

    public boolean refuseExpense(ODataRow rec, String reason) {
        int version = getOdooVersion().getVersionNumber();
        String method = "refuse_expenses";
        if (version >= 12) {
            method = "refuse_expense";
        }
        // Below version 10 the refused state is "cancel" and from version 10 it is "refused",
        // matching the state set chosen in the constructor.
        String state = "cancel";
        if (version >= 10) {
            state = "refused";
        }

        OValues values = new OValues();
        values.put("state", state);
        // As with approval, the local state changes once the server call succeeded.
        OArguments arguments = new OArguments();
        arguments.add(rec.getInt("id"));
        // The refusal reason is passed to the server method as the second argument, after the
        // expense id.
        arguments.add(reason);
        Object response = getServerDataHelper().callMethod(method, arguments);
        if (response == null) {
            return false;
        } else {
            update(rec.getInt("_id"), values, false);
            return true;
        }
    }

}
