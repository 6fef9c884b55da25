package ru.weltelor.android.utils.library.forms;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.weltelor.android.utils.library.prefs.VersionedPreferences;

/**
 * Сохраняет значения полей формы в SharedPreferences.
 *
 * Сохраняются значения только тех полей, которые перечислены в списке {@code fieldsToSave}.
 * Если значения поля из {@code fieldsToSave} нет в переданных данных, то из хранилища
 * удаляется значение с таким ключом.
 */
public class PreferencesFormStorage extends VersionedPreferences {
    protected final String keyPrefix = "key_";

    public PreferencesFormStorage(Context context, String name) {
        super(context, name, 1);
        setUpgradeStrategy(new VersionedPreferences.UpgradeStrategy());
    }

    @Override
    protected final void onCreate() {
    }

    @Override
    protected final void onUpgrade() {
    }

    @Override
    protected final boolean isVersionValid() {
        SharedPreferences prefs = getPreferences();
        final int version = prefs.getInt("v", 0);
        // A missing "v" reads as 0 and counts as invalid. Any stored version other than
        // currentVersion also counts as invalid.
        return version != 0 && version == currentVersion;
    }

    /**
     * Сохраняет значения из {@code fieldMap} в хранилище
     * @param fieldsToSave список полей, значения которых нужно сохранить
     */
    public final void saveValues(Map<String, String> fieldMap, List<String> fieldsToSave) {
        // The version is written in the same edit as the values. Until the first save, loadValues
        // returns an empty map.
        boolean needInitVersion = !isVersionValid();
        SharedPreferences.Editor edit = getPreferences().edit();
        if (needInitVersion) {
            edit.putInt("v", currentVersion);
        }

        // Пробегаем поля, значения которых нужно сохранить и сохраняем нужное
        for (String fieldToSave : fieldsToSave) {
            // A listed field with no entry in the map is removed from storage. Map entries that
            // are not listed are never written.
            if (fieldMap.containsKey(fieldToSave)) {
                edit.putString(keyPrefix + "4_" + fieldToSave, fieldMap.get(fieldToSave));
            } else {
                edit.remove(keyPrefix + "4_" + fieldToSave);
            }
        }
        // apply updates the in-memory preferences at once and writes to disk in the background.
        edit.apply();
    }

    /**
     * Возвращает значения полей из хранилища
     * @param fieldNames названия полей
     */
    public final Map<String, String> loadValues(List<String> fieldNames) {
        Map<String, String> resultMap = new HashMap<>();
        // An invalid version yields an empty map and nothing is read.
        if (isVersionValid()) {
            SharedPreferences prefs = getPreferences();
            String fieldValue;
            for (String fieldName : fieldNames) {
                fieldValue = prefs.getString(keyPrefix + "4_" + fieldName, "");
                // Stored empty strings are treated the same as absent ones and left out.
                if (!TextUtils.isEmpty(fieldValue)) {
                    resultMap.put(fieldName, fieldValue);
                }
            }
        }
        return resultMap;
    }
}
