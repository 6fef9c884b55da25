/*
 * Shows a long toast with the formatted sort title on the first sort change only; clearing active
 * then makes every later change a no-op. A change to descending DateUpdate shows nothing but still
 * uses up that single toast.
 */
package ru.weltelor.android.auto.ui;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import ru.weltelor.android.auto.App;
import ru.weltelor.android.auto.app.sort.SortController;

/**
 * Нотификатор изменения сортировки через toast.
 *
 * <p>Срабатывает только один раз, остальные игнорирует.</p>
 */
public final class ToastNotifier implements SortController.SortListener {

    private Context context;
    private boolean active = true;

    public ToastNotifier(Context context) {
        this.context = context;
    }

    @Override
    public final void onSortChanged(String field, boolean asc) {
        if (active) {
            if (!"DateUpdate".equals(field) || asc) {
                String orderName = App.getTextFormatter().formatSortTitle(field, asc);
                if (!TextUtils.isEmpty(orderName)) {
                    // Upper-cases just the first character, e.g. "abc" becomes "Abc"; a null or
                    // empty title skips this step.
                    orderName = orderName.substring(0, 1).toUpperCase() + orderName.substring(1);
                }

                Toast.makeText(context, orderName, Toast.LENGTH_LONG).show();
            }
            active = false;
        }
    }
}
