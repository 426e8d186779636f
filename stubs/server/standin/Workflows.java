/*
 * Part of the ERP server stand-in: the workflow methods that the app's addons call, each changing the stored
 * records as its name says.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

/**
 * Registers handlers on the server for named model methods, and compute hooks that run on records,
 * all reading and writing the server's stored tables. They cover user group checks, expense
 * sheets, attendances, lead conversion, order naming and totals, stock inventories and pickings,
 * and quotation confirmation. The stock handlers share private helpers: movesOf gathers a
 * picking's moves, pickingState sets their states, and done marks a move done and adjusts the
 * product's stored qty_available.
 */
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
        orders(server);
        stock(server);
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

    /** A number of a record, sent as a number or as its text; 0 when unset. */
    private static double number(JsonElement value) {
        if (value == null || !value.isJsonPrimitive() || value.getAsJsonPrimitive().isBoolean()) return 0;
        return Double.parseDouble(value.getAsString());
    }

    private static int id(JsonObject record, String field) {
        JsonElement value = record.get(field);
        return value != null && value.isJsonPrimitive() && value.getAsJsonPrimitive().isNumber() ? value.getAsInt() : 0;
    }

    private static double quantity(JsonObject move) {
        return number(move.has("product_uom_qty") ? move.get("product_uom_qty") : move.get("product_qty"));
    }

    private static boolean internal(OdooServer s, int location) {
        JsonObject record = s.table("stock.location").get(location);
        return record != null && "internal".equals(OdooServer.str(record.get("usage")));
    }

    /** A product's quantity at a location: the done moves into it less those out of it. */
    private static double onHand(OdooServer s, int product, int location) {
        double quantity = 0;
        for (JsonObject move : s.table("stock.move").values()) {
            if (id(move, "product_id") != product || !"done".equals(OdooServer.str(move.get("state")))) continue;
            if (id(move, "location_dest_id") == location) quantity += quantity(move);
            if (id(move, "location_id") == location) quantity -= quantity(move);
        }
        return quantity;
    }

    /** Makes a move done: the product's quantity on hand gains what enters the stock and loses what leaves it. */
    private static void done(OdooServer s, int moveId) {
        JsonObject move = s.table("stock.move").get(moveId);
        if ("done".equals(OdooServer.str(move.get("state")))) return;
        s.write("stock.move", moveId, values("state", new JsonPrimitive("done")));
        JsonObject product = s.table("product.product").get(id(move, "product_id"));
        if (product == null) return;
        double change = (internal(s, id(move, "location_dest_id")) ? quantity(move) : 0)
                - (internal(s, id(move, "location_id")) ? quantity(move) : 0);
        // The quantity on hand is kept as a stored number on the product, unlike Odoo, where
        // qty_available is computed from stock quants.
        product.addProperty("qty_available", number(product.get("qty_available")) + change);
    }

    /** The moves of a picking: those that name it, and those in its move lines. */
    private static java.util.List<Integer> movesOf(OdooServer s, int picking) {
        java.util.List<Integer> moves = new java.util.ArrayList<>();
        JsonObject record = s.table("stock.picking").get(picking);
        if (record == null) throw new OdooServer.RpcError(200, "odoo.exceptions.MissingError", "Record stock.picking," + picking + " does not exist");
        for (JsonObject move : s.table("stock.move").values()) if (id(move, "picking_id") == picking) moves.add(move.get("id").getAsInt());
        if (record.has("move_lines") && record.get("move_lines").isJsonArray()) {
            for (JsonElement move : record.getAsJsonArray("move_lines")) if (!moves.contains(move.getAsInt())) moves.add(move.getAsInt());
        }
        return moves;
    }

    /** Puts a picking and its moves that are not done in the state. */
    private static void pickingState(OdooServer s, int picking, String state) {
        for (int move : movesOf(s, picking)) {
            if (state.equals("done")) done(s, move);
            else if (!"done".equals(OdooServer.str(s.table("stock.move").get(move).get("state")))) {
                s.write("stock.move", move, values("state", new JsonPrimitive(state)));
            }
        }
        s.write("stock.picking", picking, values("state", new JsonPrimitive(state)));
    }

    /** Stock: inventories set the counted quantities; pickings move through their states, and done moves change the stock. */
    private static void stock(OdooServer server) {
        server.register("stock.inventory", "action_confirm", (s, uid, args, kwargs) -> {
            for (int id : OdooServer.ids(args.get(0))) s.write("stock.inventory", id, values("state", new JsonPrimitive("confirm")));
            return new JsonPrimitive(true);
        });
        server.register("stock.inventory", "action_done", (s, uid, args, kwargs) -> {
            int loss = 0;
            for (JsonObject location : s.table("stock.location").values()) {
                if ("inventory".equals(OdooServer.str(location.get("usage")))) loss = location.get("id").getAsInt();
            }
            for (int id : OdooServer.ids(args.get(0))) {
                for (JsonObject line : new java.util.ArrayList<>(s.table("stock.inventory.line").values())) {
                    if (id(line, "inventory_id") != id) continue;
                    int product = id(line, "product_id");
                    int location = id(line, "location_id");
                    double difference = number(line.get("product_qty")) - onHand(s, product, location);
                    if (difference == 0) continue;
                    JsonObject move = new JsonObject();
                    move.addProperty("name", "Inventory " + id);
                    move.addProperty("product_id", product);
                    move.addProperty("product_uom_qty", Math.abs(difference));
                    move.addProperty("location_id", difference > 0 ? loss : location);
                    move.addProperty("location_dest_id", difference > 0 ? location : loss);
                    move.addProperty("inventory_id", id);
                    move.addProperty("state", "draft");
                    done(s, s.create("stock.move", move));
                }
                s.write("stock.inventory", id, values("state", new JsonPrimitive("done")));
            }
            return new JsonPrimitive(true);
        });
        String[][] transitions = {{"action_confirm", "confirmed"}, {"action_assign", "assigned"}, {"force_assign", "assigned"},
                {"draft_validate", "assigned"}, {"action_done", "done"}, {"do_transfer", "done"}};
        for (String[] transition : transitions) {
            // Each transition sets the state whatever the stock is; unlike Odoo, action_assign
            // here never checks availability or reserves quantities, so the picking always becomes
            // assigned.
            server.register("stock.picking", transition[0], (s, uid, args, kwargs) -> {
                for (int id : OdooServer.ids(args.get(0))) pickingState(s, id, transition[1]);
                return new JsonPrimitive(true);
            });
        }
        server.register("stock.picking", "action_process", (s, uid, args, kwargs) -> {
            JsonObject action = new JsonObject();
            action.addProperty("type", "ir.actions.act_window");
            action.addProperty("res_model", "stock.partial.picking");
            action.add("context", values("active_ids", args.get(0)));
            return action;
        });
        // The partial data give each move's quantity under "move<id>"; the moves are done with them.
        server.register("stock.picking", "do_partial", (s, uid, args, kwargs) -> {
            JsonObject partial = args.size() > 1 ? args.get(1).getAsJsonObject() : new JsonObject();
            for (int id : OdooServer.ids(args.get(0))) {
                for (int move : movesOf(s, id)) {
                    if (partial.has("move" + move)) {
                        s.write("stock.move", move, values("product_uom_qty", partial.getAsJsonObject("move" + move).get("product_qty")));
                    }
                }
                pickingState(s, id, "done");
            }
            return new JsonPrimitive(true);
        });
        server.register("stock.partial.picking", "create", (s, uid, args, kwargs) -> {
            JsonObject wizard = args.get(0).getAsJsonObject().deepCopy();
            JsonObject context = kwargs.has("context") ? kwargs.getAsJsonObject("context") : new JsonObject();
            wizard.add("picking_id", context.get("active_id"));
            return new JsonPrimitive(s.create("stock.partial.picking", wizard));
        });
        server.register("stock.partial.picking", "do_partial", (s, uid, args, kwargs) -> {
            for (int id : OdooServer.ids(args.get(0))) {
                JsonObject wizard = s.table("stock.partial.picking").get(id);
                if (wizard == null) throw new OdooServer.RpcError(200, "odoo.exceptions.MissingError", "No wizard " + id);
                for (JsonElement command : wizard.getAsJsonArray("move_ids")) {
                    JsonArray line = command.getAsJsonArray();
                    if (line.get(0).getAsInt() != 0) continue;
                    JsonObject values = line.get(2).getAsJsonObject();
                    s.write("stock.move", id(values, "move_id"), values("product_uom_qty", values.get("quantity")));
                }
                pickingState(s, wizard.get("picking_id").getAsInt(), "done");
            }
            return new JsonPrimitive(true);
        });
    }

    /** New leads and orders belong to the calling user; an order takes its name from a sequence, and its lines'
     *  subtotals and its amounts from its lines and their taxes. */
    private static void orders(OdooServer server) {
        server.compute("crm.lead", Workflows::ownedByCaller);
        server.compute("sale.order", (s, uid, order, created) -> {
            ownedByCaller(s, uid, order, created);
            // Unlike Odoo, which takes the next name from the sale.order sequence, this counts up
            // from the highest stored name of the form SO followed by digits; for example, SO007
            // and SO012 give SO013.
            if (created && (!order.has("name") || OdooServer.str(order.get("name")).equals("/"))) {
                int last = 0;
                for (JsonObject other : s.table("sale.order").values()) {
                    String name = OdooServer.str(other.get("name"));
                    if (name.matches("SO\\d+")) last = Math.max(last, Integer.parseInt(name.substring(2)));
                }
                order.addProperty("name", String.format("SO%03d", last + 1));
            }
            double untaxed = 0, tax = 0;
            if (order.has("order_line") && order.get("order_line").isJsonArray()) {
                for (JsonElement lineId : order.getAsJsonArray("order_line")) {
                    JsonObject line = s.table("sale.order.line").get(lineId.getAsInt());
                    if (line == null) continue;
                    double subtotal = number(line.get("price_unit")) * number(line.get("product_uom_qty"))
                            * (1 - number(line.get("discount")) / 100);
                    line.addProperty("price_subtotal", subtotal);
                    untaxed += subtotal;
                    if (line.has("tax_id") && line.get("tax_id").isJsonArray()) {
                        for (JsonElement taxId : line.getAsJsonArray("tax_id")) {
                            JsonObject rate = s.table("account.tax").get(taxId.getAsInt());
                            // Every tax is taken as a percentage of the subtotal, with no
                            // rounding; Odoo also handles fixed, price-included and grouped taxes
                            // and rounds to the currency.
                            if (rate != null) tax += subtotal * number(rate.get("amount")) / 100;
                        }
                    }
                }
            }
            order.addProperty("amount_untaxed", untaxed);
            order.addProperty("amount_tax", tax);
            order.addProperty("amount_total", untaxed + tax);
        });
    }

    /** A new record without a user belongs to the calling user. */
    private static void ownedByCaller(OdooServer s, int uid, JsonObject record, boolean created) {
        if (created && id(record, "user_id") == 0) record.addProperty("user_id", uid);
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
                    // Only the type changes here, whereas Odoo's conversion also sets the
                    // customer, the salesperson and the team.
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

    /** Attendances (version 10 and later): attendance_manual checks the employee in, or out of the open attendance.
     *  A new timesheet line belongs to the calling user. */
    private static void attendances(OdooServer server) {
        server.compute("account.analytic.line", Workflows::ownedByCaller);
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
