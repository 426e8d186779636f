/*
 * Wraps the remote calls for one model: search_read for reading, and call_kw for methods, creation
 * and access checks. searchRecords swaps local computed columns for the fields they depend on,
 * then computes them on each returned row. syncRecords reads the model's server columns and hands
 * the records to OModel.storeServerRecords. read and callMethod turn a missing client or any
 * exception into null. hasAccessRight instead throws OModuleNotExistException when the server
 * answers with an error.
 */
package be.branovex.core.orm;

import be.branovex.OArguments;
import be.branovex.ODomain;
import be.branovex.Odoo;
import be.branovex.core.orm.fields.OColumn;
import be.branovex.core.rpc.exceptions.OModuleNotExistException;
import be.branovex.core.support.OdooFields;
import be.branovex.core.utils.JSONUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Server calls on one model. Failures give null, an empty list or 0: no exception reaches the caller.
 */
public class ServerDataHelper {
    private final OModel mModel;
    private final Odoo mOdoo;

    public ServerDataHelper(OModel model, Odoo odoo) {
        mModel = model;
        mOdoo = odoo;
    }

    public List<ODataRow> searchRecords(OdooFields fields, ODomain domain, int limit) {
        List<ODataRow> rows = searchRecords(fields, domain, 0, limit, null, null);
        // This form never returns null: a failure reads as no records.
        return rows != null ? rows : new ArrayList<ODataRow>();
    }

    /**
     * The server's records; a local computed column among the fields is computed from the server values it
     * depends on, which are read in its place.
     */
    public List<ODataRow> searchRecords(OdooFields fields, ODomain domain, int offset, int limit, String orderField,
                                        String order) {
        List<OColumn> computed = new ArrayList<>();
        OdooFields read = fields;
        // With no field list, or an empty one, the fields are passed as they are and no column is
        // computed.
        if (fields != null && fields.getArray().length() > 0) {
            read = new OdooFields(null);
            for (int i = 0; i < fields.getArray().length(); i++) {
                OColumn column = mModel.getColumn(fields.getArray().optString(i));
                if (column != null && column.getFunctionalMethod() != null) {
                    computed.add(column);
                    // For example, asking for name and a computed total that depends on amount and
                    // qty reads name, amount and qty.
                    read.addAll(column.getFunctionalDepends());
                } else {
                    read.addAll(new String[]{fields.getArray().optString(i)});
                }
            }
        }
        JSONArray records = read(read, domain, offset, limit, orderField, order);
        if (records == null) return null;
        List<ODataRow> rows = new ArrayList<>();
        for (int i = 0; i < records.length(); i++) {
            ODataRow row = JSONUtils.toDataRow(records.optJSONObject(i));
            OValues values = new OValues();
            for (String key : row.keys()) values.put(key, row.get(key));
            // Each computed method sees every value read for the row, not only its depends, in
            // server form, so an unset field arrives as false; the depends fields stay in the
            // returned row.
            for (OColumn column : computed) row.put(column.getName(), mModel.callFunctional(column, values));
            rows.add(row);
        }
        return rows;
    }

    private JSONArray read(OdooFields fields, ODomain domain, int offset, int limit, String orderField, String order) {
        // No client gives null, as does any error, including a reply with no records array.
        if (mOdoo == null) return null;
        try {
            return mOdoo.search_read(mModel.getModelName(), fields != null ? fields.get() : null,
                    domain != null ? domain.get() : null, offset, limit, orderField, order).getJSONArray("records");
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Reads the server records of the domain (all when limit is 0) and stores them locally; null on failure.
     */
    public List<ODataRow> syncRecords(ODomain domain, int limit) {
        // Only the model's server columns are requested, so only those are stored.
        JSONArray records = read(new OdooFields(mModel.getServerColumns()), domain, 0, limit, null, null);
        return records == null ? null : mModel.storeServerRecords(records);
    }

    public Object callMethod(String method, OArguments args) {
        return callMethod(method, args, null);
    }

    public Object callMethod(String method, OArguments args, JSONObject context) {
        if (mOdoo == null) return null;
        try {
            // kwargs is null when no context is given.
            JSONObject kwargs = context != null ? new JSONObject().put("context", context) : null;
            JSONObject response = mOdoo.call_kw(mModel.getModelName(), method, args.get(), kwargs);
            // A reply with an error key gives null, as does a reply without a result.
            return response.has("error") ? null : response.opt("result");
        } catch (Exception e) {
            return null;
        }
    }

    public int createOnServer(JSONObject values) {
        OArguments args = new OArguments();
        args.add(values);
        Object id = callMethod("create", args);
        // create answers with the new server id; anything else, such as null on failure, gives 0.
        return id instanceof Integer ? (Integer) id : 0;
    }

    public boolean hasAccessRight() throws OModuleNotExistException {
        if (mOdoo == null) return false;
        try {
            // With raise_exception false, the answer is read as a boolean, and an error reply is
            // thrown as OModuleNotExistException naming the model.
            JSONObject response = mOdoo.call_kw(mModel.getModelName(), "check_access_rights",
                    new JSONArray().put("read"), new JSONObject().put("raise_exception", false));
            if (response.has("error")) throw new OModuleNotExistException(mModel.getModelName());
            return response.optBoolean("result");
        } catch (OModuleNotExistException e) {
            // Rethrown so that the broad catch below does not turn it into false.
            throw e;
        } catch (Exception e) {
            return false;
        }
    }
}
