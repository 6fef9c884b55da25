/*
 * Renders one of the user's own advertisements as a row of title, price and a colored state line.
 * setAdvShort is the entry point: it picks the title, then fills price and state. setState is
 * public and can refresh only the status line. Material titles and moderation statuses come from
 * the shared catalog dictionary held by App.
 */
package ru.weltelor.android.auto.ui.views;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import ru.weltelor.android.auto.App;
import ru.weltelor.android.auto.app.CatalogDictionary;
import ru.weltelor.android.auto.model.objects.AdvShort;
import ru.weltelor.android.auto.model.objects.KeyValue;
import ru.weltelor.android.auto.r74.R;
import ru.weltelor.android.auto.ui.ErrorReportUtils;

public class MyAdvShortView extends LinearLayout {

    private TextView titleView;
    private TextView priceView;
    private TextView stateView;

    public MyAdvShortView(Context context) {
        this(context, null);
    }

    public MyAdvShortView(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(getContext()).inflate(R.layout.item_my_advertisement, this);
        titleView = (TextView) findViewById(android.support.design.R.id.title);
        priceView = (TextView) findViewById(R.id.price);
        stateView = (TextView) findViewById(R.id.state);
    }

    /**
     * advShort must be non-null, since every field read below dereferences it.
     */
    public void setAdvShort(AdvShort advShort) {
        String title;

        // A title that is null, empty or only whitespace is replaced by one built from the catalog
        // material title; e.g. a blank optTitle with material 5 looks up the title under the key
        // "5".
        if (advShort.optTitle != null && advShort.optTitle.trim().length() != 0) {
            title = advShort.optTitle;
        } else {
            title = getContext().getString(R.string.d_wheels_title_prepared,
                    App.getCatalogDictionary().getMaterialTitle(String.valueOf(advShort.material)));
        }

        titleView.setText(title);
        setPrice(advShort);
        setState(advShort);
    }

    private void setPrice(AdvShort advShort) {
        final String price = getContext().getString(R.string.price_prepared,
                App.getTextFormatter().formatNumber(advShort.price));
        // The view collapses only when the formatted string is empty.
        priceView.setVisibility(TextUtils.isEmpty(price) ? GONE : VISIBLE);
        priceView.setText(price);
    }

    /**
     * Branches are checked in order and the first match wins: moderated-new shows my_declined with
     * the status name, unmoderated-new shows my_moderate, an invisible advert shows my_hided, then
     * dateValid picks my_active or my_inactive. When no branch matches, the text is cleared to "".
     */
    public void setState(AdvShort advShort) {
        TextView stateTextView = this.stateView;
        Context context = getContext();

        String value = "";

        if (advShort.isNewAndModerated()) {
            CatalogDictionary dictionary = App.getCatalogDictionary();
            Long moderateId = advShort.moderate;
            // moderation statuses are loaded lazily from the catalog
            if (dictionary.moderateStatuses == null) {
                dictionary.moderateStatuses = dictionary.configSource.loadConfig().groups;
            }
            ErrorReportUtils.reportEmptyMap("ModerateStatuses", dictionary.moderateStatuses);
            KeyValue status = dictionary.moderateStatuses.get(String.valueOf(moderateId));
            String statusKey = String.valueOf(moderateId);
            long timestamp = dictionary.timestamp;
            ErrorReportUtils.reportEmptyValue("ModerateStatuses", statusKey, status,
                    new ErrorReportUtils.NullChecker<KeyValue>(), timestamp, "0");
            // A moderate id missing from moderateStatuses leaves the status part of the text empty.
            value = context.getString(R.string.my_declined, status != null ? status.value : "");
        } else if (advShort.isNewUnmoderated()) {
            value = context.getString(R.string.my_moderate);
        } else if (!advShort.visible) {
            value = context.getString(R.string.my_hided);
        } else if (advShort.isStateZeroNotNew() && advShort.dateValid != null) {
            value = context.getString(R.string.my_active,
                    App.getTextFormatter().formatDate(R.string.format_date_with_time, advShort.dateValid));
        } else if (advShort.isStateZeroNotNew() == false && advShort.dateValid != null) {
            value = context.getString(R.string.my_inactive,
                    App.getTextFormatter().formatDate(R.string.format_date_with_time, advShort.dateValid));
        }

        stateTextView.setText(value);
        // Color follows its own rule, not the text branches: red for moderated-new, the active
        // color only when visible and isStateZeroNotNew, and the inactive color for everything
        // else.
        stateView.setTextColor(ContextCompat.getColor(getContext(),
                advShort.isNewAndModerated() ? R.color.basic_red
                        : advShort.visible && advShort.isStateZeroNotNew()
                        ? R.color.my_active_color
                        : R.color.my_inactive_color));
    }
}
