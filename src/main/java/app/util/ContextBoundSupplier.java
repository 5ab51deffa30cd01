/*
 * Supplier that captures a CallInfo2 owner and a Context when created, and on every get passes
 * both to a static CallInfo2 method and returns its result.
 */
package app.util;

import android.content.Context;

import app.inject.Supplier;

final class ContextBoundSupplier implements Supplier {
    private final CallInfo2 owner;
    private final Context context;

    private ContextBoundSupplier(CallInfo2 owner, Context context) {
        this.owner = owner;
        this.context = context;
    }

    public static Supplier create(CallInfo2 owner, Context context) {
        return new ContextBoundSupplier(owner, context);
    }

    @Override
    public Object get() {
        return CallInfo2.access$3600(owner, context);
    }
}
