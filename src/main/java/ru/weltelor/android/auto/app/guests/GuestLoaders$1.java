package ru.weltelor.android.auto.app.guests;

import ru.weltelor.android.auto.app.NullCallable;

/**
 * Registers one guest through the outer loaders' store; the slot position is discarded.
 */
public final class GuestLoaders$1 extends NullCallable {
    final GuestLoaders outer;
    final String guest;

    public GuestLoaders$1(GuestLoaders outer, String guest) {
        this.outer = outer;
        this.guest = guest;
    }

    @Override
    public final Object call() {
        this.outer.store.registerGuest(this.guest);
        return null;
    }
}
