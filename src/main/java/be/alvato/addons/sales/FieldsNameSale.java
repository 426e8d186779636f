/*
 * Builds the picking_policy and order_policy Fields of a sale from a JSON map, each with its title
 * and selection options.
 */
package be.alvato.addons.sales;

import org.json.JSONException;
import org.json.JSONObject;

public class FieldsNameSale extends FillFields{

    public Field partner_id;
    public Field note;
    public Field state;
    public Field product_id;
    public Field discount;
    /**
     * Starts as an empty Field, which is kept when the map's entry is missing or null.
     */
    public Field picking_policy = newField();
    public Field order_policy = newField();

    public FieldsNameSale(JSONObject jMap)throws JSONException{
        if(!jMap.isNull("picking_policy"))
            this.picking_policy = newField(jMap.getJSONObject("picking_policy"));
        if(!jMap.isNull("order_policy"))
            this.order_policy = newField(jMap.getJSONObject("order_policy"));



    }
}
