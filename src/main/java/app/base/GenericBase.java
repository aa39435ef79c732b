/*
 * AppConfigHolder subclass whose constructors both call super(0), whatever value is passed.
 */
package app.base;

import app.config.AppConfigHolder;

public final class GenericBase<T, K> extends AppConfigHolder {
    public GenericBase() {
        super(0);
    }

    public GenericBase(int value) {
        super(0);
    }
}
