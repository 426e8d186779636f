/*
 * Maps the server model product.product to a local OModel. It declares the columns kept for each
 * product and marks which of them exist on which server API version. Code that reads barcode or
 * image values should ask getBarcodeField or getImageField for the column name, because those
 * names change with the user's server version.
 */
package be.alvato.addons.warehouse.models;

import android.content.Context;

import be.branovex.core.orm.OModel;
import be.branovex.core.orm.annotation.Odoo;
import be.branovex.core.orm.fields.OColumn;
import be.branovex.core.orm.fields.types.OBoolean;
import be.branovex.core.orm.fields.types.OFloat;
import be.branovex.core.orm.fields.types.OSelection;
import be.branovex.core.orm.fields.types.OVarchar;
import be.branovex.core.support.OUser;

public class ProductProduct extends OModel {
    public static final String TAG = "ProductProduct";

    OColumn name = new OColumn("Name", OVarchar.class)
            .setSize(64);
    OColumn default_code = new OColumn("Internal Reference", OVarchar.class)
            .setSize(64);
    OColumn lst_price = new OColumn("Public price", OFloat.class);
    OColumn sale_ok = new OColumn("Stock OK", OBoolean.class)
            .setDefaultValue(false);
    /**
     * The barcode is held in a column that depends on the API version: ean13 is declared only for
     * version 7, and barcode for versions 8 to 14.
     */
    @Odoo.api.v7
    OColumn ean13 = new OColumn("Ean13", OVarchar.class)
            .setSize(64);
    @Odoo.api.v8
    @Odoo.api.v9
    @Odoo.api.v10
    @Odoo.api.v11
    @Odoo.api.v12
    @Odoo.api.v13
    @Odoo.api.v14
    OColumn barcode = new OColumn("Barcode", OVarchar.class)
            .setSize(64);
    /**
     * The image works the same way: it is in image up to version 12 and in image_1920 for versions
     * 13 and 14.
     */
    @Odoo.api.v7
    @Odoo.api.v8
    @Odoo.api.v9
    @Odoo.api.v10
    @Odoo.api.v11
    @Odoo.api.v12
    OColumn image = new OColumn("Image", OVarchar.class);
    @Odoo.api.v13
    @Odoo.api.v14
    OColumn image_1920 = new OColumn("Image", OVarchar.class);
    OColumn qty_available = new OColumn("Quantity", OVarchar.class);
    OColumn standard_price = new OColumn("Price", OFloat.class)
            .setDefaultValue("0.0");
    /**
     * Many-to-one link to ProductUom, so each product refers to one unit-of-measure record.
     */
    OColumn uom_id = new OColumn("Unit of Measure", ProductUom.class, OColumn.RelationType.ManyToOne);
    OColumn type = new OColumn("Type", OSelection.class)
            .addSelection("product", "Article")
            .addSelection("consu", "Consommable")
            .addSelection("service", "Service");

    public ProductProduct(Context context, OUser user) {
        super(context, "product.product", user);
    }

    /**
     * Picks the barcode column from the user's version number: exactly 7 gives ean13, and any
     * other number, such as 8 or 13, gives barcode.
     */
    public String getBarcodeField() {
        if (getUser().getVersionNumber() == 7) {
            return "ean13";
        }
        return "barcode";
    }

    /**
     * Version 13 or higher gives image_1920; version 12 or lower gives image.
     */
    public String getImageField() {
        if (getUser().getVersionNumber() >= 13) {
            return "image_1920";
        }
        return "image";
    }

}
