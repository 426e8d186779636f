/*
 * Plain holder for one stage or state used by the sales list filters; equality and hashing rest on
 * its name alone.
 */
package be.alvato.addons.sales;

/**
 * A stage or state of the sales lists: its id, name, the kind of record it is for, its colour, and whether
 * the list filter shows it.
 */
public class StatusFiltre {
    private String id;
    private String name;
    private String typeObj;
    private String typeState;
    private boolean checked;
    private String color;

    public StatusFiltre() {
    }

    public StatusFiltre(String name) {
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTypeObj() {
        return typeObj;
    }

    public void setTypeObj(String typeObj) {
        this.typeObj = typeObj;
    }

    public String getTypeState() {
        return typeState;
    }

    public void setTypeState(String typeState) {
        this.typeState = typeState;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    /**
     * Equality looks only at the name. Two entries with different ids but the same name are equal,
     * and an entry whose name is null equals no object.
     */
    @Override
    public boolean equals(Object other) {
        return other instanceof StatusFiltre && name != null && name.equals(((StatusFiltre) other).name);
    }

    /**
     * Consistent with equals: equal names give equal hashes, and a null name gives 0.
     */
    @Override
    public int hashCode() {
        return name != null ? name.hashCode() : 0;
    }

    /**
     * The name is what a list or spinner of these items displays; it is null when unset.
     */
    @Override
    public String toString() {
        return name;
    }
}
