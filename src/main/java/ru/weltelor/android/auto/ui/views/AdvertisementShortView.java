/*
 * Fills a compact advert row, title, price, a comma-separated detail line, a star, a rudder icon
 * and a thumbnail, from an AdvShort. The constructor inflates the row layout and caches its child
 * views, the image display options and the catalog dictionary used to turn numeric codes into
 * titles. bind picks which details to show from the category and subcategory strings, gathering
 * them through appendDetail into one StringBuilder. setStarVisible is also exposed on its own so
 * the star can be toggled without rebinding.
 */
package ru.weltelor.android.auto.ui.views;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import ru.weltelor.android.auto.App;
import ru.weltelor.android.auto.app.CatalogDictionary;
import ru.weltelor.android.auto.model.objects.AdvShort;
import ru.weltelor.android.auto.model.objects.ColorItem;
import ru.weltelor.android.auto.r74.R;

public class AdvertisementShortView extends LinearLayout {
    private DisplayImageOptions displayOptions;
    private CatalogDictionary formatter;
    private TextView infoView;
    private TextView priceView;
    private ImageView rudderView;
    private View starView;
    private TextView titleView;
    private ImageView imageView;

    public AdvertisementShortView(Context context) {
        this(context, null);
    }

    public AdvertisementShortView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = LayoutInflater.from(this.getContext());
        inflater.inflate(R.layout.item_adv_short_view, this);
        this.titleView = ((TextView) this.findViewById(R.id.search_result_title));
        this.priceView = ((TextView) this.findViewById(R.id.search_result_price));
        this.imageView = ((ImageView) this.findViewById(R.id.search_result_image));
        this.infoView = ((TextView) this.findViewById(R.id.search_result_info));
        this.rudderView = ((ImageView) this.findViewById(R.id.search_result_rudder));
        this.starView = this.findViewById(R.id.star);
        this.displayOptions = App.getDisplayOptions();
        this.formatter = App.getCatalogDictionary();
    }

    /**
     * Numeric fields use 0 or below to mean unset, so details are added only for positive codes.
     */
    private static boolean isPositive(long value) {
        return value > 0L;
    }

    /**
     * Adds one detail to the line, skipping null values. The ", " separator is written only when
     * something is already there. With a nonzero formatId the value's lowercased text is put into
     * that string resource; with 0 the value is appended as it is.
     */
    private void appendDetail(StringBuilder field, int formatId, Object value) {
        if (value != null) {
            field.append(field.length() > 0 ? ", " : "");
            field.append(formatId != 0 ? this.getContext().getString(formatId, value.toString().toLowerCase()) : value);
        }
    }

    /**
     * Must run on the UI thread, since it sets text, visibility and the image on child views.
     * Categories other than "gears" and "parts" take the vehicle branch; for those two, only the
     * "wheels" and "tires" subcategories add details.
     */
    public final void bind(AdvShort adv, String category, String subcategory) {
        String text;
        // Wheels have no optional title, so their material code is looked up as the title instead.
        if (subcategory.equals("wheels")) {
            text = this.formatter.getMaterialTitle(String.valueOf(adv.material));
        } else {
            text = adv.optTitle;
        }

        this.titleView.setText(text);
        TextView priceLabel = this.priceView;
        // A zero price clears the label instead of showing a formatted 0.
        text = adv.price == 0 ? "" : this.getContext().getString(R.string.price_prepared, App.getTextFormatter().formatNumber(adv.price));
        priceLabel.setText(text);
        StringBuilder stringBuilder = new StringBuilder();
        boolean isVehicle;
        if (isVehicle = !category.equals("gears") && !category.equals("parts")) {
            this.appendDetail(stringBuilder, R.string.sr_year, adv.year);
            // A non-positive mileage shows the "new" string, formatted with an empty argument.
            if (isPositive(adv.mileage)) {
                this.appendDetail(stringBuilder, R.string.sr_mileage, adv.mileage);
            } else {
                this.appendDetail(stringBuilder, R.string.sr_is_new, "");
            }

            if (adv.engineCapacity > 0.0F) {
                this.appendDetail(stringBuilder, R.string.sr_engine_capacity,
                                  this.formatter.getEngineCapacityTitle(String.valueOf(adv.engineCapacity)));
            }

            // The gearbox title is cut to its first three characters, lowercased. If the
            // dictionary has no title, null is passed and appendDetail skips it.
            if (isPositive(adv.gearbox)) {
                String gearboxTitle;
                String gearboxShort;
                label118:
                {
                    gearboxTitle = this.formatter.getGearboxTitle(String.valueOf(adv.gearbox), category, subcategory);
                    if (gearboxTitle != null) {
                        gearboxShort = gearboxTitle.substring(0, 3).toLowerCase();
                        break label118;
                    }

                    gearboxShort = null;
                }

                this.appendDetail(stringBuilder, R.string.sr_gearbox, gearboxShort);
            }

            if (isPositive(adv.fuel)) {
                // The fuel code is described by the dictionary and appended without a format
                // string.
                this.appendDetail(stringBuilder, 0, this.formatter.describeOptions(adv.fuel));
            }

            ColorItem colorItem;
            // The colour's code is shown only when the dictionary knows the colour id.
            if (isPositive(adv.color)) {
                colorItem = this.formatter.getColor(String.valueOf(adv.color));
                if (colorItem != null) {
                    this.appendDetail(stringBuilder, 0, colorItem.code);
                }
            }

            if (isPositive(adv.bodyType)) {
                this.appendDetail(stringBuilder, 0,
                                  this.formatter.getBodyTypeTitle(String.valueOf(adv.bodyType), category, subcategory));
            }

            // Status codes below 3 are wrapped in the state string; codes of 3 and above show
            // their lowercased title alone. A missing title becomes an empty string.
            if (isPositive(adv.status)) {
                text = this.formatter.getStatusTitle(String.valueOf(adv.status), category, subcategory);
                text = text == null ? "" : (adv.status < 3L ? this.getContext().getString(R.string.sr_state,
                                                                                         text.toLowerCase()) : text.toLowerCase());
                this.appendDetail(stringBuilder, 0, text);
            }

            // Only the "hydros" subcategory shows its type title among vehicle details.
            if (subcategory.equals("hydros")) {
                this.appendDetail(stringBuilder, 0, this.formatter.getTypeTitle(String.valueOf(adv.type)));
            }
        } else if (subcategory.equals("wheels")) {
            this.appendDetail(stringBuilder, 0, this.formatter.getPartsTypeTitle(String.valueOf(adv.type)));
            this.appendDetail(stringBuilder, R.string.sr_diameter, adv.diameter);
            this.appendDetail(stringBuilder, R.string.sr_width, adv.wheelWidth);
        } else if (subcategory.equals("tires")) {
            // Builds a tire size label, e.g. width 205, height 55, diameter 16 gives "205/55R16".
            this.appendDetail(stringBuilder, 0, String.format("%s/%sR%s", adv.width, adv.height, adv.diameter));
            this.appendDetail(stringBuilder, 0, this.formatter.getSeasonalityTitle(String.valueOf(adv.seasonality)));
            this.appendDetail(stringBuilder, R.string.sr_count, adv.count);
        }

        text = stringBuilder.toString();
        // The info line is hidden when no detail was added, so empty rows take no space.
        this.infoView.setVisibility(TextUtils.isEmpty(text) ? GONE : VISIBLE);
        this.infoView.setText(text);
        int titleColor;
        // Adverts flagged important get the accent title colour; the colour is set on every bind,
        // so recycled rows do not keep it.
        if (adv.important) {
            titleColor = R.color.accent;
        } else {
            titleColor = R.color.basic_dark_gray;
        }
        this.titleView.setTextColor(ContextCompat.getColor(this.getContext(), titleColor));
        this.setStarVisible(adv.favorite);
        if (isPositive(adv.rudder)) {
            this.rudderView.setVisibility(VISIBLE);
        } else {
            this.rudderView.setVisibility(GONE);
        }

        // Without a small photo URL a centred placeholder is shown; otherwise the image loader
        // fills the view cropped to fit.
        if (adv.photos == null || adv.photos.smallPhoto == null || TextUtils.isEmpty(adv.photos.smallPhoto.url)) {
            this.imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            this.imageView.setImageDrawable(ContextCompat.getDrawable(this.getContext(), R.drawable.ic_photo_placeholder));
        } else {
            this.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            ImageLoader.getInstance().displayImage(adv.photos.smallPhoto.url, this.imageView, this.displayOptions);
        }

        // Tags the row with "category/subcategory", e.g. "parts/tires", under the category_key id.
        this.setTag(R.id.category_key, String.format("%s/%s", category, subcategory));
    }

    public final void setStarVisible(boolean visible) {
        this.starView.setVisibility(visible ? VISIBLE : GONE);
    }
}
