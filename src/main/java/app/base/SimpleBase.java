/*
 * AppConfigHolder subclass; one constructor uses the implicit super(), the other passes 0.
 */
package app.base;

import app.config.AppConfigHolder;

public final class SimpleBase extends AppConfigHolder {
    public SimpleBase() {
    }

    public SimpleBase(int value) {
        super(0);
    }
}
