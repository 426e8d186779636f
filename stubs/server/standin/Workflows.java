/*
 * Part of the ERP server stand-in: the workflow methods that the app's addons call, each changing the stored
 * records as its name says.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

class Workflows {

    static void register(OdooServer server) {
        server.register("res.users", "has_group", (s, uid, args, kwargs) -> {
            for (com.google.gson.JsonElement entry : s.data.getAsJsonArray("users")) {
                if (entry.getAsJsonObject().get("uid").getAsInt() == uid) {
                    JsonArray groups = entry.getAsJsonObject().has("groups")
                            ? entry.getAsJsonObject().getAsJsonArray("groups") : new JsonArray();
                    return new JsonPrimitive(groups.contains(args.get(0)));
                }
            }
            return new JsonPrimitive(false);
        });
        expenses(server);
        attendances(server);
        leads(server);
        server.register("sale.order", "action_confirm", (s, uid, args, kwargs) -> {
            for (int id : OdooServer.ids(args.get(0))) {
                JsonObject order = s.table("sale.order").get(id);
                if (order == null || !(order.get("state").getAsString().equals("draft") || order.get("state").getAsString().equals("sent"))) {
                    throw new OdooServer.RpcError(200, "odoo.exceptions.UserError", "Only a quotation can be confirmed");
                }
                JsonObject values = values("state", new JsonPrimitive("sale"));
                values.addProperty("confirmation_date", OdooServer.now());
                s.write("sale.order", id, values);
            }
            return new JsonPrimitive(true);
        });
    }

    /** Leads: the conversion wizard turns the leads of its context into opportunities. */
    private static void leads(OdooServer server) {
        server.register("crm.lead2opportunity.partner", "create", (s, uid, args, kwargs) -> {
            JsonObject wizard = args.get(0).getAsJsonObject().deepCopy();
            JsonObject context = kwargs.has("context") ? kwargs.getAsJsonObject("context") : new JsonObject();
            wizard.add("lead_ids", context.has("active_ids") ? context.get("active_ids") : new JsonArray());
            wizard.remove("opportunity_ids");
            return new JsonPrimitive(s.create("crm.lead2opportunity.partner", wizard));
        });
        server.register("crm.lead2opportunity.partner", "action_apply", (s, uid, args, kwargs) -> {
            for (int id : OdooServer.ids(args.get(0))) {
                JsonObject wizard = s.table("crm.lead2opportunity.partner").get(id);
                if (wizard == null) throw new OdooServer.RpcError(200, "odoo.exceptions.MissingError", "No wizard " + id);
                for (JsonElement lead : wizard.getAsJsonArray("lead_ids")) {
                    s.write("crm.lead", lead.getAsInt(), values("type", new JsonPrimitive("opportunity")));
                }
            }
            return new JsonPrimitive(true);
        });
    }

    /** The user's employee, or null. */
    private static JsonObject employeeOf(OdooServer s, int uid) {
        for (JsonObject employee : s.table("hr.employee").values()) {
            if (employee.has("user_id") && employee.get("user_id").getAsInt() == uid) return employee;
        }
        return null;
    }

    /** Attendances (version 10 and later): attendance_manual checks the employee in, or out of the open attendance. */
    private static void attendances(OdooServer server) {
        server.register("hr.attendance", "default_get", (s, uid, args, kwargs) -> {
            JsonObject defaults = new JsonObject();
            JsonObject employee = employeeOf(s, uid);
            for (JsonElement field : args.get(0).getAsJsonArray()) {
                if (OdooServer.str(field).equals("employee_id") && employee != null) defaults.add("employee_id", employee.get("id"));
                if (OdooServer.str(field).equals("check_in")) defaults.addProperty("check_in", OdooServer.now());
            }
            return defaults;
        });
        server.register("hr.employee", "attendance_manual", (s, uid, args, kwargs) -> {
            int employee = OdooServer.ids(args.get(0)).get(0);
            if (!s.table("hr.employee").containsKey(employee)) {
                throw new OdooServer.RpcError(200, "odoo.exceptions.MissingError", "No employee " + employee);
            }
            JsonObject attendance = null;
            for (JsonObject open : s.table("hr.attendance").values()) {
                if (open.get("employee_id").getAsInt() == employee && (!open.has("check_out") || open.get("check_out").isJsonNull())) attendance = open;
            }
            if (attendance == null) {
                JsonObject values = values("employee_id", new JsonPrimitive(employee));
                values.addProperty("check_in", OdooServer.now());
                attendance = s.table("hr.attendance").get(s.create("hr.attendance", values));
                s.write("hr.employee", employee, values("attendance_state", new JsonPrimitive("checked_in")));
            } else {
                s.write("hr.attendance", attendance.get("id").getAsInt(), values("check_out", new JsonPrimitive(OdooServer.now())));
                s.write("hr.employee", employee, values("attendance_state", new JsonPrimitive("checked_out")));
            }
            JsonObject action = values("type", new JsonPrimitive("ir.actions.client"));
            action.add("attendance", s.read("hr.attendance", attendance, null));
            return values("action", action);
        });
    }

    private static JsonObject values(String key, JsonElement value) {
        JsonObject values = new JsonObject();
        values.add(key, value);
        return values;
    }

    /** Expenses (version 12): a submitted expense goes into a sheet; the sheet is approved, or the expense refused. */
    private static void expenses(OdooServer server) {
        server.register("hr.expense", "action_submit_expenses", (s, uid, args, kwargs) -> {
            JsonArray ids = new JsonArray();
            for (int id : OdooServer.ids(args.get(0))) ids.add(id);
            JsonObject first = s.table("hr.expense").get(ids.get(0).getAsInt());
            if (first == null) throw new OdooServer.RpcError(200, "odoo.exceptions.MissingError", "No expense " + ids);
            JsonObject context = new JsonObject();
            context.add("default_expense_line_ids", ids);
            context.add("default_employee_id", first.get("employee_id"));
            context.add("default_name", ids.size() == 1 ? first.get("name") : new JsonPrimitive(""));
            JsonObject action = values("type", new JsonPrimitive("ir.actions.act_window"));
            action.addProperty("res_model", "hr.expense.sheet");
            action.add("context", context);
            return action;
        });
        server.register("hr.expense.sheet", "create", (s, uid, args, kwargs) -> {
            int sheet = s.create("hr.expense.sheet", args.get(0).getAsJsonObject());
            JsonElement lines = s.table("hr.expense.sheet").get(sheet).get("expense_line_ids");
            for (JsonElement line : lines != null ? lines.getAsJsonArray() : new JsonArray()) {
                JsonObject change = values("sheet_id", new JsonPrimitive(sheet));
                change.addProperty("state", "reported");
                s.write("hr.expense", line.getAsInt(), change);
            }
            return new JsonPrimitive(sheet);
        });
        server.register("hr.expense.sheet", "approve_expense_sheets", (s, uid, args, kwargs) -> {
            for (int sheet : OdooServer.ids(args.get(0))) {
                s.write("hr.expense.sheet", sheet, values("state", new JsonPrimitive("approve")));
                for (JsonObject line : s.search("hr.expense", new com.google.gson.Gson().toJsonTree(
                        new Object[][]{{"sheet_id", "=", sheet}}), 0, 0, null)) {
                    s.write("hr.expense", line.get("id").getAsInt(), values("state", new JsonPrimitive("approved")));
                }
            }
            return new JsonPrimitive(true);
        });
        server.register("hr.expense", "refuse_expense", (s, uid, args, kwargs) -> {
            for (int id : OdooServer.ids(args.get(0))) {
                s.write("hr.expense", id, values("state", new JsonPrimitive("refused")));
                JsonElement sheet = s.table("hr.expense").get(id).get("sheet_id");
                if (sheet != null && sheet.isJsonPrimitive() && sheet.getAsJsonPrimitive().isNumber()) {
                    s.write("hr.expense.sheet", sheet.getAsInt(), values("state", new JsonPrimitive("cancel")));
                }
                s.postMessage(uid, "hr.expense", id, "Refused: " + OdooServer.str(args.get(1)));
            }
            return new JsonPrimitive(true);
        });
    }
}
