/*
 * Plain holder for a model field's technical name, label and type, set and read through its
 * accessors.
 */
package be.alvato.addons.dashboards;

/**
 * A field of a model: its name, label and type.
 */
public class Field {
    private String key;
    private String string;
    private String type;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getString() {
        return string;
    }

    public void setString(String string) {
        this.string = string;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Returns the label, so widgets that show items by toString display it; null until setString
     * is called.
     */
    @Override
    public String toString() {
        return string;
    }
}
