/*
 * Declares a model for hr.sign.in.project with one varchar column, res_model, plus checkState,
 * which asks the server to run check_state for the current user and returns the res_model string
 * from the reply.
 */
package be.alvato.addons.timesheet.models;

import android.content.Context;

import be.branovex.OArguments;
import be.branovex.core.orm.OModel;
import be.branovex.core.orm.fields.OColumn;
import be.branovex.core.orm.fields.types.OVarchar;
import be.branovex.core.support.OUser;

import org.json.JSONArray;
import org.json.JSONObject;

public class HrSignInProject extends OModel {
    public static final String TAG = "HrSignInProject";

    OColumn res_model = new OColumn("Res model", OVarchar.class);

    public HrSignInProject(Context context, OUser user) {
        super(context, "hr.sign.in.project", user);
    }

    /**
     * Returns null if building the call, the call itself, the cast to JSONObject or reading
     * res_model throws; the exception is only printed.
     */
    public String checkState() {
        try {
            JSONObject context = new JSONObject();
            context.put("lang", "fr_BE");
            context.put("tz", "false");
            context.put("uid", 3);


            OArguments arguments = new OArguments();
            // The current user's id, wrapped in a one-element JSON array, is the only positional
            // argument.
            arguments.add(new JSONArray().put(getUser().getUserId()));

            JSONObject result = (JSONObject) getServerDataHelper().callMethod("check_state", arguments, context);

            return result.getString("res_model");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
