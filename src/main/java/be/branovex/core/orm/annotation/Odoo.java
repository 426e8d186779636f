package be.branovex.core.orm.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Annotations of model columns: the server versions a column exists for, its change hook, its computed value.
 */
public @interface Odoo {
    @interface api {
        @Retention(RetentionPolicy.RUNTIME) @Target(ElementType.FIELD) @interface v7 {}
        @Retention(RetentionPolicy.RUNTIME) @Target(ElementType.FIELD) @interface v8 {}
        @Retention(RetentionPolicy.RUNTIME) @Target(ElementType.FIELD) @interface v9 {}
        @Retention(RetentionPolicy.RUNTIME) @Target(ElementType.FIELD) @interface v10 {}
        @Retention(RetentionPolicy.RUNTIME) @Target(ElementType.FIELD) @interface v11 {}
        @Retention(RetentionPolicy.RUNTIME) @Target(ElementType.FIELD) @interface v12 {}
        @Retention(RetentionPolicy.RUNTIME) @Target(ElementType.FIELD) @interface v13 {}
        @Retention(RetentionPolicy.RUNTIME) @Target(ElementType.FIELD) @interface v14 {}
        @Retention(RetentionPolicy.RUNTIME) @Target(ElementType.FIELD) @interface v15 {}
    }

    /** The model method {@code ODataRow method(ODataRow related)} whose values are applied when the column changes. */
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.FIELD)
    @interface onChange {
        String method();
    }

    /** A column computed by the model method {@code String method(OValues values)} from the depended-on values. */
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.FIELD)
    @interface Functional {
        String method();

        String[] depends() default {};

        boolean store() default false;
    }
}
