/*
 * Holds one sale order's name, id, state and partner name, with toString returning the name for
 * display.
 */
package be.alvato.addons.warehouse;

public class SaleOrder {

    private String name;
    private int id;
    private String state;
    private String namePartner;

    public SaleOrder(String name, int id, String state, String part) {
        super();
        this.name = name;
        this.id = id;
        this.state = state;
        this.namePartner = part;
    }

    public int getId() {
        return id;
    }

    public String getState() {
        return state;
    }

    /**
     * Adapters that call toString, such as ArrayAdapter, show the order name; it has no other
     * getter.
     */
    @Override
    public String toString() {
        return this.name;
    }

    public String getNamePartner() {
        return namePartner;
    }


}
