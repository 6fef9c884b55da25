/*
 * Keeps the sign-in state in one SharedPreferences file: auth status, token, user id, the last
 * email used and an extended profile with three images, numbers stored as longs. saveAuth and
 * clearAuth wipe the file before writing, while saveProfile overwrites profile keys in place;
 * hasAuth and hasProfile judge state only by which keys exist. An inner preference-change
 * listener, registered only while someone listens, turns those key changes into login and logout
 * events. LegacyMigration, handed to the base class through createPrefsHelper, rewrites data older
 * than revision 2, where numbers were ints, into the long layout.
 */
package ru.weltelor.android.utils.library.authorization.session;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;

import ru.weltelor.android.utils.library.NumberUtils;
import ru.weltelor.android.utils.library.prefs.BasePreferences;

/**
 * Расширяет {@link BasePreferences}. Хранит в SharedPreferences
 * состояние авторизации и базовую/расширенную информацию о пользователе.
 */
public final class AuthStore extends BasePreferences {
    /**
     * Shared instance that AuthManager creates once and then reuses; package-private, so only
     * classes in this package set it.
     */
    static AuthStore instance;

    /**
     * Exists only while at least one listener is registered; the field keeps it strongly
     * reachable, which matters because SharedPreferences holds registered change listeners only
     * weakly.
     */
    private AuthStateListener stateListener;

    /**
     * May hold the same listener more than once; each entry is notified separately.
     */
    ArrayList<Listener> listeners;

    public AuthStore(Context context, String preferencesName) {
        super(context, preferencesName, 2, true);
        // Writes the version key right away, even when isVersionWriteDisabled() would make
        // putVersion skip it.
        getPreferences().edit().putInt("v", version).apply();
        listeners = new ArrayList<>();
    }

    @Override
    protected final void onCreate() {

    }

    @Override
    protected final void onDestroy() {

    }

    /**
     * Слушатель смены состояния авторизации. При добавлении первого слушателя создается еще один,
     * именно он слушает изменения в настройках.
     */
    public interface Listener {
        /**
         * Called once per login transition, after both the auth and the profile keys are present.
         */
        void onLogin();

        /**
         * Called when an auth key disappears while the last recorded state was logged in, such as
         * after clearAuth.
         */
        void onLogout();
    }

    /**
     * Слушает все изменения в настройках приложения. Содержит список слушателей авторизации,
     * при изменении состояния авторизации оповещает их.
     */
    private final class AuthStateListener implements SharedPreferences.OnSharedPreferenceChangeListener {
        /**
         * Captured when this listener is created, on the first addListener, so only changes after
         * that point produce events.
         */
        private boolean wasLoggedIn = hasAuth();

        private AuthStateListener() {

        }

        @Override
        public final void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            // Runs for every changed key but acts only when hasAuth differs from the last recorded
            // state. After saveAuth in signIn the auth keys exist but the profile keys were wiped,
            // so nothing fires and wasLoggedIn stays false; once saveProfile writes the profile
            // keys, a later callback sees both and fires onLogin.
            if (wasLoggedIn != hasAuth()) {
                // Логин только при наличии авторизации и профиля
                if (hasAuth() && hasProfile()) {
                    wasLoggedIn = hasAuth();
                    notifyListeners(wasLoggedIn);
                }
                // Логаут только после полной очистки авторизации
                if (!hasAuth()) {
                    // Reached only when auth is gone, so this records false and fires onLogout.
                    wasLoggedIn = hasAuth();
                    notifyListeners(wasLoggedIn);
                }
            }
        }

        private void notifyListeners(boolean login) {
            // Iterates over a copy so a listener may add or remove listeners from inside its own
            // callback.
            for (Listener listener : new ArrayList<>(listeners)) {
                if (login) {
                    listener.onLogin();
                } else {
                    listener.onLogout();
                }
            }
        }
    }

    /** Позволяет следить за состоянием авторизации на уровне хранилища настроек,
     * что эквивалентно всему приложению */
    public final void addListener(Listener listener) {
        listeners.add(listener);
        // The preference listener is registered with the first listener only; later adds reuse it.
        if (stateListener == null) {
            stateListener = new AuthStateListener();
            getPreferences().registerOnSharedPreferenceChangeListener(stateListener);
        }
    }

    /** Удаляет слушателя изменения состояния авторизации */
    public final void removeListener(Listener listener) {
        // Removes one occurrence; when none remain the preference listener is dropped, and a later
        // add starts a fresh one with wasLoggedIn read anew.
        listeners.remove(listener);

        if (listeners.size() == 0) {
            getPreferences().unregisterOnSharedPreferenceChangeListener(stateListener);
            stateListener = null;
        }
    }

    /**
     * Возвращает сохраненные данные об авторизации.
     * null при ошибке приведения типов (в случае поврежденного файла настроек)
     */
    public final AuthData getAuthData() {
        AuthData authData = new AuthData();
        SharedPreferences pref = getPreferences();
        try {
            // getLong throws ClassCastException when the key holds another type, for example an
            // int authStatus from the pre-revision-2 layout that LegacyMigration reads with
            // getInt.
            authData.status = pref.getLong("authStatus", 0);
            authData.token = pref.getString("authToken", "");
            authData.userId = pref.getString("authUserId", "");
        } catch (ClassCastException exception) {
            authData = null;
        }
        return authData;
    }

    /**
     * Сохраняет данные авторизации и email, авторизовались под которым, полностью очищая старые данные об авторизации.
     *
     * @throws IllegalArgumentException когда authData равен null или если email пустой
     */
    public final void saveAuth(AuthData authData, String email) {
        if (authData == null) {
            throw new IllegalArgumentException("Authorization data can not be null");
        }
        if (email == null || email.length() == 0) {
            throw new IllegalArgumentException("Incorrect email");
        }

        final SharedPreferences.Editor editor = getPreferences().edit();
        // Wipes every key, including profile, photo and version keys, so a new sign-in starts
        // without the previous profile and saveProfile must run again.
        clearPreferences(editor);
        // The version key was just wiped, so it is written back along with the auth keys.
        putVersion(editor);
        editor.putLong("authStatus", authData.status);
        editor.putString("authToken", authData.token);
        editor.putString("authUserId", authData.userId);
        editor.putString("authLastEmail", email);
        editor.apply();
    }

    /**
     * Удаляет данные об авторизации
     */
    public final void clearAuth() {
        // Read before the wipe so the last email survives; afterwards hasAuth is false because the
        // other three auth keys are gone.
        String email = getLastEmail();

        final SharedPreferences.Editor editor = getPreferences().edit();
        clearPreferences(editor);
        putVersion(editor);
        editor.putString("authLastEmail", email);
        editor.apply();
    }

    /**
     * Возвращает последний емейл, под которым авторизовывались.
     * Возвращает пустую строку, если ничего не вошло в авторизацию.
     * Возвращает пустую строку при ошибке приведения типов
     */
    public final String getLastEmail() {
        String email = "";
        try {
            email = getPreferences().getString("authLastEmail", "");
        } catch (ClassCastException exception) {
            // So return ""
        }
        return email;
    }

    /**
     * Сохраняет расширенную информацию о пользователе, старые данные замещаются.
     *
     * @throws java.lang.IllegalArgumentException когда profile равен null
     */
    public final void saveProfile(Profile profile) {
        if (profile == null) {
            throw new IllegalArgumentException("Profile data can not be null");
        }
        // No wipe here: keys already present are overwritten, and keys not written stay as they
        // were.
        final SharedPreferences.Editor editor = getPreferences().edit();
        putVersion(editor);
        editor.putLong("extProfileGender", profile.gender);
        editor.putString("extProfileFirstName", profile.firstName);
        editor.putString("extProfileLastName", profile.lastName);
        editor.putString("extProfileBirthday", profile.birthday);
        editor.putString("extProfileMidName", profile.midName);
        // A null image writes nothing, so photo keys saved earlier under that suffix stay in
        // place.
        putPhoto(editor, profile.avatar, "_avatar");
        putPhoto(editor, profile.smallAvatar, "_smallAvatar");
        putPhoto(editor, profile.photo, "_photo");
        editor.apply();
    }

    /**
     * Возвращает сохраненную расширенную информацию о пользователе.<br>
     * Если данные о расширенной информации отсутствуют, то возвращает Profile без инициализации полей.<br>
     * null при ошибке приведения типов (в случае поврежденного файла настроек)
     */
    public final Profile getProfile() {
        Profile profile = new Profile();
        SharedPreferences pref = getPreferences();
        try {
            profile.firstName = pref.getString("extProfileFirstName", "");
            profile.midName = pref.getString("extProfileMidName", "");
            profile.lastName = pref.getString("extProfileLastName", "");
            profile.birthday = pref.getString("extProfileBirthday", "");
            profile.gender = pref.getLong("extProfileGender", 0);
            // getPhoto always returns an Image, zero and empty when nothing was stored, so these
            // fields are not null here; AuthManager.hasPhotoUrl tells an empty one apart.
            profile.avatar = getPhoto(pref, "_avatar");
            profile.smallAvatar = getPhoto(pref, "_smallAvatar");
            profile.photo = getPhoto(pref, "_photo");
        } catch (ClassCastException exception) {
            profile = null;
        }
        return profile;
    }

    /**
     * Writes five keys named field plus suffix, e.g. "_avatar" gives "photoWidth_avatar" and
     * "photoUrl_avatar"; numbers go in as longs, matching what getPhoto reads.
     */
    static void putPhoto(SharedPreferences.Editor editor, Image photo, String suffix) {
        if (photo != null) {
            editor.putLong("photoWidth" + suffix, photo.width);
            editor.putLong("photoHeight" + suffix, photo.height);
            editor.putLong("photoSize" + suffix, photo.size);
            editor.putString("photoMime" + suffix, photo.mime);
            editor.putString("photoUrl" + suffix, photo.url);
        }
    }

    /**
     * A ClassCastException from a mistyped key is not caught here but in getProfile, which then
     * returns null.
     */
    private static Image getPhoto(SharedPreferences pref, String suffix) {
        Image photo = new Image();
        photo.width = pref.getLong("photoWidth" + suffix, 0);
        photo.height = pref.getLong("photoHeight" + suffix, 0);
        photo.size = pref.getLong("photoSize" + suffix, 0);
        photo.mime = pref.getString("photoMime" + suffix, "");
        photo.url = pref.getString("photoUrl" + suffix, "");
        return photo;
    }

    /**
     * Есть ли авторизация: id пользователя и token
     */
    public final boolean hasAuth() {
        SharedPreferences pref = getPreferences();
        // All four keys must exist; clearAuth keeps authLastEmail, and that key alone does not
        // count as signed in.
        return pref.contains("authUserId")
                && pref.contains("authToken")
                && pref.contains("authLastEmail")
                && pref.contains("authStatus");
    }

    /**
     * Есть ли расширенная информация о пользователе: пол, имя, отчество, фамилия, день рождения
     */
    public final boolean hasProfile() {
        SharedPreferences pref = getPreferences();
        // Photo keys are not required, so a profile saved with no images still counts.
        return pref.contains("extProfileGender")
                && pref.contains("extProfileBirthday")
                && pref.contains("extProfileFirstName")
                && pref.contains("extProfileMidName")
                && pref.contains("extProfileLastName");
    }

    private static void clearPreferences(SharedPreferences.Editor editor) {
        // Applies the removal of every key at once; the caller then reuses the same editor for the
        // new values and applies again.
        editor.clear().apply();
    }

    private void putVersion(SharedPreferences.Editor editor) {
        // isVersionWriteDisabled comes from BasePreferences; when it returns true no version key
        // is written.
        if (!isVersionWriteDisabled()) {
            editor.putInt("v", version);
        }
    }

    /**
     * Moves data stored before revision 2 into the current layout: readLegacy loads the old
     * values, reading numbers as ints, and writeMigrated writes them back as longs. writeMigrated
     * uses the fields readLegacy filled, so the two must run in that order on the same instance.
     */
    private final class LegacyMigration extends PrefsHelper {

        private String lastEmail;
        private AuthData legacyAuth;
        private BasicProfile legacyBasicProfile;
        private Profile legacyExtProfile;

        public LegacyMigration(int revision) {
            super(revision);
        }

        @Override
        public final void readLegacy(SharedPreferences prefs) {
            if (revision < 2) {
                try {
                    lastEmail = prefs.getString("authLastEmail", "");

                    legacyAuth = new AuthData();
                    // getInt matches the old layout; any key holding a different type throws, and
                    // every loaded value below is reset to null.
                    legacyAuth.status = prefs.getInt("authStatus", 0);
                    legacyAuth.token = prefs.getString("authToken", "");
                    legacyAuth.userId = prefs.getString("authUserId", "");

                    legacyBasicProfile = new BasicProfile();
                    legacyBasicProfile.firstName = prefs.getString("profileFirstName", "");
                    legacyBasicProfile.midName = prefs.getString("profileMidName", "");
                    legacyBasicProfile.lastName = prefs.getString("profileLastName", "");
                    legacyBasicProfile.birthday = prefs.getString("profileBirthday", "");
                    legacyBasicProfile.gender = prefs.getInt("profileGender", 0);
                    legacyBasicProfile.userId = prefs.getInt("profileUserID", 0);

                    legacyExtProfile = new Profile();
                    legacyExtProfile.firstName = prefs.getString("extProfileFirstName", "");
                    legacyExtProfile.midName = prefs.getString("extProfileMidName", "");
                    legacyExtProfile.lastName = prefs.getString("extProfileLastName", "");
                    legacyExtProfile.birthday = prefs.getString("extProfileBirthday", "");
                    legacyExtProfile.gender = prefs.getInt("extProfileGender", NumberUtils.clampToInt(0L));
                    legacyExtProfile.avatar = readPhoto(prefs, "_avatar");
                    legacyExtProfile.smallAvatar = readPhoto(prefs, "_smallAvatar");
                    legacyExtProfile.photo = readPhoto(prefs, "_photo");
                } catch (ClassCastException exception) {
                    lastEmail = null;
                    legacyAuth = null;
                    legacyBasicProfile = null;
                    legacyExtProfile = null;
                }
            }
        }

        /**
         * Same keys as getPhoto but read as ints; the values widen into the long Image fields.
         */
        private Image readPhoto(SharedPreferences pref, String suffix) {
            Image image = new Image();
            image.width = pref.getInt("photoWidth" + suffix, 0);
            image.height = pref.getInt("photoHeight" + suffix, 0);
            image.size = pref.getInt("photoSize" + suffix, 0);
            image.mime = pref.getString("photoMime" + suffix, "");
            image.url = pref.getString("photoUrl" + suffix, "");

            return image;
        }

        @Override
        public final void writeMigrated(SharedPreferences prefs) {
            if (revision < 2) {
                SharedPreferences.Editor editor = prefs.edit();

                // An empty or missing email is not written, so the stored value stays as it was.
                if (!TextUtils.isEmpty(lastEmail)) {
                    editor.putString("authLastEmail", lastEmail);
                }

                // Auth data that is all defaults, status 0 with empty token and user id, is
                // skipped; otherwise putLong replaces the old int authStatus with a long.
                if (legacyAuth != null && !(legacyAuth.status == 0 && TextUtils.isEmpty(legacyAuth.token) && TextUtils.isEmpty(legacyAuth.userId))) {
                    editor.putLong("authStatus", legacyAuth.status);
                    editor.putString("authToken", legacyAuth.token);
                    editor.putString("authUserId", legacyAuth.userId);
                }

                // Same rule for the basic profile: it is written only when some field differs from
                // its default, with gender and user id rewritten as longs.
                if (legacyBasicProfile != null && !(legacyBasicProfile.userId == 0 && TextUtils.isEmpty(legacyBasicProfile.firstName)
                            && TextUtils.isEmpty(legacyBasicProfile.lastName) && TextUtils.isEmpty(legacyBasicProfile.midName)
                            && TextUtils.isEmpty(legacyBasicProfile.birthday) && legacyBasicProfile.gender == 0)) {
                    editor.putLong("profileGender", legacyBasicProfile.gender);
                    editor.putLong("profileUserID", legacyBasicProfile.userId);
                    editor.putString("profileFirstName", legacyBasicProfile.firstName);
                    editor.putString("profileLastName", legacyBasicProfile.lastName);
                    editor.putString("profileBirthday", legacyBasicProfile.birthday);
                    editor.putString("profileMidName", legacyBasicProfile.midName);
                }

                // The extended profile is judged on names, birthday and gender only; when it is
                // written, all three photos are written too, since readPhoto always returns an
                // Image.
                if (legacyExtProfile != null && !(TextUtils.isEmpty(legacyExtProfile.firstName) && TextUtils.isEmpty(legacyExtProfile.lastName) &&
                            TextUtils.isEmpty(legacyExtProfile.midName) && TextUtils.isEmpty(legacyExtProfile.birthday) && legacyExtProfile.gender == 0)) {
                    editor.putLong("extProfileGender", legacyExtProfile.gender);
                    editor.putString("extProfileFirstName", legacyExtProfile.firstName);
                    editor.putString("extProfileLastName", legacyExtProfile.lastName);
                    editor.putString("extProfileBirthday", legacyExtProfile.birthday);
                    editor.putString("extProfileMidName", legacyExtProfile.midName);
                    putPhoto(editor, legacyExtProfile.avatar, "_avatar");
                    putPhoto(editor, legacyExtProfile.smallAvatar, "_smallAvatar");
                    putPhoto(editor, legacyExtProfile.photo, "_photo");
                }

                editor.apply();
            }
        }
    }

    @Override
    protected final PrefsHelper createPrefsHelper(int revision) {
        // The revision passed in is what readLegacy and writeMigrated compare against 2.
        return new LegacyMigration(revision);
    }
}
