package ru.weltelor.android.utils.library.mcc;

import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.util.DisplayMetrics;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

import ru.weltelor.android.utils.library.DisplayUtils;

public final class DeviceInfo {
    /**
     * On any failure this returns "" instead of throwing, and fields already collected are
     * dropped.
     */
    public static String getDeviceInfoJson(Context context) {
        String res = "";
        try {
            // Build info is parsed back into an object so the screen fields can be added to the
            // same JSON.
            JSONObject json = new JSONObject(getBuildInfoJson());
            Point displaySize = DisplayUtils.getDisplaySize(context);
            // Stored as width x height, for example "1080x1920".
            json.put("RESOLUTION", displaySize.x + "x" + displaySize.y);
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            json.put("DENSITY", metrics.density);

            res = json.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }

    /** Возвращает json с информацией о текущем устройстве */
    public static String getBuildInfoJson() throws JSONException {
        JSONObject json = new JSONObject();

        json.put("OSVERSION", System.getProperty("os.version")); // Версия ядра ("2.6.32.9-g103d36a")
        json.put("RELEASE", Build.VERSION.RELEASE); // Версия прошивки ("2.2.1")
        json.put("SDK", Build.VERSION.SDK_INT); // Номер SDK (8)
        json.put("DEVICE", Build.DEVICE); // Параметр разработки ("generic")
        json.put("MODEL", Build.MODEL); // Конечная модель телефона для пользователя ("sdk")
        json.put("PRODUCT", Build.PRODUCT); // Имя разработки ("sdk")
        json.put("BRAND", Build.BRAND); // Бренд телефона (HTC, MOTOROLA)
        json.put("DISPLAY", Build.DISPLAY); //Отображаемый идентификатор сборки

        //Список кодов ABI, поддерживаемых этим устройством, в порядке убывания предпочтений.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) { //21 api
            // API 21 and later send one SUPPORTED_ABIS string such as "[arm64-v8a, armeabi-v7a]".
            // Older devices send CPU_ABI and CPU_ABI2 instead, so a reader must accept either set
            // of keys.
            json.put("SUPPORTED_ABIS", Arrays.toString(Build.SUPPORTED_ABIS));
        } else {
            json.put("CPU_ABI", Build.CPU_ABI); //Тип процессора
            json.put("CPU_ABI2", Build.CPU_ABI2);
        }
        json.put("HARDWARE", Build.HARDWARE);
        json.put("ID", Build.ID); //Идентификатор сборки
        json.put("MANUFACTURER", Build.MANUFACTURER); //Имя производителя оборудования
        return json.toString();
    }
}
