/*
 * A local model of the server's "res.users" records, with name and login from the server and an
 * expense-manager flag kept as a local column. The static helpers find the signed-in user's local
 * row by matching the server id of the model's user. The instance methods ask the server whether
 * that user is in a group and pick the image field by the server's version.
 */
package be.branovex.base.addons.res;

import android.content.Context;

import be.branovex.OArguments;
import be.branovex.core.orm.ODataRow;
import be.branovex.core.orm.OModel;
import be.branovex.core.orm.fields.OColumn;
import be.branovex.core.orm.fields.types.OBoolean;
import be.branovex.core.orm.fields.types.OVarchar;
import be.branovex.core.support.OUser;

import java.util.List;

public class ResUsers extends OModel {
    OColumn name = new OColumn("Name", OVarchar.class);
    OColumn login = new OColumn("Login", OVarchar.class);
    OColumn is_expense_manager = new OColumn("Expense Manager", OBoolean.class).setLocalColumn();

    public ResUsers(Context context, OUser user) {
        super(context, "res.users", user);
    }

    /**
     * The local row of the current user, or null before it is synced.
     */
    public static ODataRow myUser(Context context) {
        // A null user makes OModel fall back to OUser.current, the account's user.
        ResUsers users = new ResUsers(context, null);
        if (users.getUser() == null) return null;
        List<ODataRow> rows = users.select(null, "id = ?", new String[]{String.valueOf(users.getUser().getUserId())});
        return rows.isEmpty() ? null : rows.get(0);
    }

    public static int myId(Context context) {
        ODataRow user = myUser(context);
        // -1 means no local row yet, so callers can test it before browsing.
        return user != null ? user.getInt("_id") : -1;
    }

    public boolean hasGroup(String groupXmlId) {
        OArguments args = new OArguments();
        args.add(groupXmlId);
        // Any answer other than true, including null from a failed call, gives false.
        return Boolean.TRUE.equals(getServerDataHelper().callMethod("has_group", args));
    }

    public String getImageField() {
        // Servers from version 13 name the image field image_1920; older or unknown versions use
        // image.
        return getUser() != null && getUser().getVersionNumber() >= 13 ? "image_1920" : "image";
    }
}
