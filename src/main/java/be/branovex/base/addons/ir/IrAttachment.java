/*
 * Local model of "ir.attachment" with a name column, plus a static builder for the values of a new
 * attachment linked to a record by res_model and res_id. The name fills both name and datas_fname,
 * and the builder only assembles values; it sends nothing.
 */
package be.branovex.base.addons.ir;

import android.content.Context;

import be.branovex.core.orm.OModel;
import be.branovex.core.orm.fields.OColumn;
import be.branovex.core.orm.fields.types.OVarchar;
import be.branovex.core.support.OUser;

import org.json.JSONException;
import org.json.JSONObject;

public class IrAttachment extends OModel {
    OColumn name = new OColumn("Name", OVarchar.class);

    public IrAttachment(Context context, OUser user) {
        super(context, "ir.attachment", user);
    }

    /**
     * The values of an attachment of a record, for the caller to create on the server.
     */
    public static JSONObject createAttachment(int resId, String name, String base64Data, String resModel)
            throws JSONException {
        return new JSONObject().put("name", name).put("datas", base64Data).put("datas_fname", name)
                .put("res_model", resModel).put("res_id", resId);
    }
}
