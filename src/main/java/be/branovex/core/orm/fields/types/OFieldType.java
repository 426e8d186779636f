package be.branovex.core.orm.fields.types;

/**
 * The kind of a column, with the SQLite type it is kept as.
 */
public abstract class OFieldType {
    private final String sqlType;

    protected OFieldType(String sqlType) {
        this.sqlType = sqlType;
    }

    public String getSqlType() {
        return sqlType;
    }
}
