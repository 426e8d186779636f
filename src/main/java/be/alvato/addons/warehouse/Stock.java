/*
 * A stock location with name, full name and id, compared by id and displayed by full name.
 */
package be.alvato.addons.warehouse;

public class Stock {

    private String name;
    private int id;
    private String completeName;

    public Stock(String complete_name, String name, int id, String usage) {
        super();
        this.name = name;
        this.id = id;
        this.completeName = complete_name;
    }


    /**
     * Two Stock objects are equal whenever their ids match, even if their names differ.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof Stock) {
            Stock s = (Stock) o;
            if (this.id == s.id)
                return true;

        }
        return false;
    }

    /**
     * Adapters that call toString show the complete name.
     */
    @Override
    public String toString() {

        return this.completeName;
    }

    public String getName() {

        return name;
    }

    public int getId() {

        return id;
    }

    public String getCompleteName() {
        return completeName;
    }


}
