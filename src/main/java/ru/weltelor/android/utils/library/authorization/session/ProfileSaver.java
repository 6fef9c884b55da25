/*
 * Stores the emitted object as the profile in the manager's AuthStore; a non-Profile value throws
 * ClassCastException, and null throws IllegalArgumentException from saveProfile.
 */
package ru.weltelor.android.utils.library.authorization.session;

/** Сохраняет триггерящийся объект профиля в хранилище сессии */
public final class ProfileSaver implements rx.functions.Action1<Object> {
    final AuthManager manager;

    public ProfileSaver(AuthManager manager) {
        this.manager = manager;
    }

    @Override
    public final void call(Object object) {
        Profile profile = (Profile) object;
        manager.store.saveProfile(profile);
    }
}
