/*
 * Builds a Query from rubric, search parameters and description data, composing its name and
 * human-readable textQuery at construction time. The constructor formats the rubric text first. It
 * then turns params into JSON and adds one phrase for each recognised key, in a fixed order. The
 * phrases are joined with formatter.separatorFor and the first letter is capitalised. getRubric
 * and getSubrubric read rubricParams instead of the inherited fields. The Parcel form writes
 * Query's fields, then params, rubricParams and descParams, and reads them back in the same order.
 */
package ru.weltelor.android.auto.model.objects;

import android.os.Parcel;
import android.text.TextUtils;

import org.json.JSONObject;

import ru.weltelor.android.auto.App;
import ru.weltelor.android.auto.api.auto.param.DescParams;
import ru.weltelor.android.auto.api.auto.param.Params;
import ru.weltelor.android.auto.api.auto.param.RubricParams;
import ru.weltelor.android.auto.app.CatalogDictionary;
import ru.weltelor.android.auto.app.format.TextFormatter;
import ru.weltelor.android.auto.r74.R;
import ru.weltelor.android.auto.ui.ErrorReportUtils;

public class TempQuery extends Query {
    public RubricParams rubricParams;
    public Params params;
    public DescParams descParams;

    /**
     * Reads through rubricParams, so a null rubricParams throws here.
     */
    @Override
    public final String getRubric() {
        return this.rubricParams.rubric;
    }

    @Override
    public final String getSubrubric() {
        return rubricParams.subrubric;
    }

    /**
     * If queryName is null or empty, the formatted rubric text becomes the name and textQuery
     * starts empty. Otherwise the name is kept and the rubric text starts textQuery. Example: with
     * name "" and a rubric text R, the name becomes R and textQuery ends up holding only the
     * details.
     */
    public TempQuery(
            String queryName,
            RubricParams rubricParams,
            Params params,
            DescParams descParams
    ) {
        this.name = queryName;
        this.rubricParams = rubricParams;
        this.params = params;
        this.descParams = descParams;

        if (TextUtils.isEmpty(this.name)) {
            this.name = App.getTextFormatter().formatRubric(this.rubricParams, descParams.brandName, descParams.modelsName);
        } else {
            this.textQuery = App.getTextFormatter().formatRubric(this.rubricParams, descParams.brandName, descParams.modelsName);
        }
        // All the formatting below sits in one try. An exception from any step abandons the
        // remaining keys, and the final assignment to textQuery is then skipped.
        try {
            // The ", " is added only when rubric text is present, so the details follow it after a
            // comma.
            if (textQuery.length() > 0) {
                textQuery = textQuery + ", ";
            }

            // result holds the prefix. The details are built separately so that only their first
            // character is capitalised, never the prefix.
            StringBuilder result = new StringBuilder().append(textQuery);
            TextFormatter formatter = App.getTextFormatter();
            RubricParams rubric = this.rubricParams;
            // Each filter key in the params JSON adds one phrase. formatter.separatorFor(details)
            // comes before every phrase except Price, which is always first while details is still
            // empty.
            JSONObject json = this.params.toJson();
            // The city name comes from descParams and is used only when params carry CityCode.
            String cityTitle = this.descParams.cityName;

            // человекочитаемое описание параметров поиска
            StringBuilder details = new StringBuilder();
            if (json.has("Price")) {
                details.append(formatter.formatRange(R.string.t_query_price_title, R.string.t_query_price_measure, "Price", json));
            }
            if (json.has("NumOfOwners")) {
                details.append(formatter.separatorFor(details))
                        .append(formatter.context.getString(R.string.t_query_owners_title, json.optString("NumOfOwners")));
            }
            // Presence alone is not enough. The phrase is added only when TextFormatter.isTrue
            // accepts the value.
            if (json.has("Exchange") && TextFormatter.isTrue(json, "Exchange")) {
                details.append(formatter.separatorFor(details)).append(formatter.context.getString(R.string.t_query_exchange_title));
            }
            if (json.has("New") && TextFormatter.isTrue(json, "New")) {
                details.append(formatter.separatorFor(details)).append(formatter.context.getString(R.string.t_query_new_title));
            }
            if (json.has("Mileage")) {
                details.append(formatter.separatorFor(details))
                        .append(formatter.formatRange(R.string.t_query_mileage_title, R.string.t_query_mileage_measure, "Mileage", json));
            }
            if (json.has("EnginePower")) {
                details.append(formatter.separatorFor(details))
                        .append(formatter.formatRange(R.string.t_query_engpower_title, R.string.t_query_engpower_measure, "EnginePower", json));
            }
            // The engine capacity phrase is built by hand: the title, then " от " with min and "
            // до " with max. Each bound is added only when it is present in the range object and
            // its dictionary title is non-empty. The measure follows if it is non-empty.
            if (json.has("EngineCapacity")) {
                details.append(formatter.separatorFor(details));
                StringBuilder capacity = new StringBuilder();
                String title = formatter.context.getString(R.string.t_query_eng_capacity_title);
                String measure = formatter.context.getString(R.string.t_query_eng_capacity_measure);
                capacity.append(title);
                // If EngineCapacity is not a JSON object, optJSONObject gives null and the next
                // call throws into the outer catch.
                JSONObject range = json.optJSONObject("EngineCapacity");
                if (range.has("min")) {
                    // The bound is passed as the text of a double, so a JSON value 2 looks up the
                    // title for "2.0".
                    String min = formatter.query.getEngineCapacityTitle(String.valueOf(range.optDouble("min")));
                    if (!TextUtils.isEmpty(min)) {
                        capacity.append(" от ").append(min);
                    }
                }
                if (range.has("max")) {
                    String max = formatter.query.getEngineCapacityTitle(String.valueOf(range.optDouble("max")));
                    if (!TextUtils.isEmpty(max)) {
                        capacity.append(" до ").append(max);
                    }
                }
                if (measure.length() > 0) {
                    capacity.append(" ").append(measure);
                }
                details.append(capacity.toString());
            }
            if (json.has("Year")) {
                details.append(formatter.separatorFor(details))
                        .append(formatter.formatRange(R.string.t_query_year_title, R.string.t_query_year_measure, "Year", json));
            }
            // The drive, body type and gearbox titles depend on both the rubric and the subrubric.
            // Each is lowercased to read mid-sentence.
            if (json.has("Drive")) {
                details.append(formatter.separatorFor(details))
                        .append(formatter.context.getString(R.string.t_query_drive_title,
                                formatter.query.getDriveTitle(json.optString("Drive"), rubric.rubric, rubric.subrubric).toLowerCase()));
            }
            if (json.has("BodyType")) {
                details.append(formatter.separatorFor(details))
                        .append(formatter.query.getBodyTypeTitle(json.optString("BodyType"), rubric.rubric, rubric.subrubric).toLowerCase());
            }
            if (json.has("EngineType")) {
                details.append(formatter.separatorFor(details))
                        .append(formatter.query.getEngineTypeTitle(json.optString("EngineType")).toLowerCase());
            }
            if (json.has("Gearbox")) {
                details.append(formatter.separatorFor(details))
                        .append(formatter.context.getString(R.string.t_query_gearbox_title,
                                formatter.query.getGearboxTitle(json.optString("Gearbox"), rubric.rubric, rubric.subrubric).toLowerCase()));
            }
            if (json.has("Rudder")) {
                details.append(formatter.separatorFor(details))
                        .append(formatter.context.getString(R.string.t_query_rudder_title,
                                formatter.query.getRudderTitle(json.optString("Rudder")).toLowerCase()));
            }
            // Fuel and Status hold arrays, which the formatter joins into a single phrase.
            if (json.has("Fuel")) {
                details.append(formatter.separatorFor(details)).append(formatter.joinIds(json.optJSONArray("Fuel")).toLowerCase());
            }
            if (json.has("Status")) {
                details.append(formatter.separatorFor(details))
                        .append(formatter.joinFormatted(json.optJSONArray("Status"), rubric.rubric, rubric.subrubric).toLowerCase());
            }
            if (json.has("Period")) {
                details.append(formatter.separatorFor(details));
                CatalogDictionary dictionary = formatter.query;
                String period = json.optString("Period");
                // The period value is a key into dictionary.getPeriodSearch(). The title shown is that
                // map's value, not the raw key.
                String periodTitle = (String) dictionary.getPeriodSearch().get(period);
                // A period key missing from the map gives a null title. It is reported with the
                // dictionary timestamp, and the toLowerCase call then throws into the outer catch.
                ErrorReportUtils.reportEmptyString("PeriodSearch", period, periodTitle, dictionary.timestamp);
                details.append(periodTitle.toLowerCase());
            }
            // City is added only when both the CityCode key and a non-empty city name exist.
            if (json.has("CityCode") && !TextUtils.isEmpty(cityTitle)) {
                details.append(formatter.separatorFor(details)).append(cityTitle);
            }
            if (json.has("opt_Photo") && TextFormatter.isTrue(json, "opt_Photo")) {
                details.append(formatter.separatorFor(details)).append(formatter.context.getString(R.string.t_query_withphoto_title));
            }
            if (json.has("Destiny")) {
                details.append(formatter.separatorFor(details))
                        .append(formatter.query.getDestinyTitle(json.optString("Destiny")).toLowerCase());
            }
            if (json.has("Type")) {
                details.append(formatter.separatorFor(details))
                        .append(formatter.query.getTypeTitleByGroup(json.optString("Type"), rubric.rubric).toLowerCase());
            }
            if (json.has("Seats")) {
                details.append(formatter.separatorFor(details))
                        .append(formatter.formatRange(R.string.t_query_seats_title, R.string.t_query_seats_measure, "Seats", json));
            }
            if (json.has("Displacement")) {
                details.append(formatter.separatorFor(details))
                        .append(formatter.formatRange(R.string.t_query_displacement_title, R.string.t_query_displacement_measure,
                                "Displacement", json));
            }
            if (json.has("i_razdel")) {
                details.append(formatter.separatorFor(details));
                CatalogDictionary dictionary = formatter.query;
                String section = json.optString("i_razdel");
                // The section value is a key into dictionary.getTopLevelTitles(). The title shown is
                // the looked-up value.
                String sectionTitle = (String) dictionary.getTopLevelTitles().get(section);
                // The same report-then-lowercase step as for Period applies here, so a section key
                // with no title ends the description.
                ErrorReportUtils.reportEmptyString("IRazdelGears", section, sectionTitle, dictionary.timestamp);
                details.append(sectionTitle.toLowerCase());
            }
            // The rubric title needs both i_razdel and rubricid and always comes after the section
            // title.
            if (json.has("i_razdel") && json.has("rubricid")) {
                details.append(formatter.separatorFor(details))
                        .append(formatter.query.getRubricTitle(json.optString("i_razdel"), json.optString("rubricid")).toLowerCase());
            }
            if (json.has("Seasonality")) {
                details.append(formatter.separatorFor(details))
                        .append(formatter.query.getSeasonalityTitle(json.optString("Seasonality")).toLowerCase());
            }
            if (json.has("Diameter")) {
                details.append(formatter.separatorFor(details))
                        .append(formatter.formatRange(R.string.t_query_diameter_title, R.string.t_query_diameter_measure, "Diameter", json));
            }
            if (json.has("Width")) {
                details.append(formatter.separatorFor(details))
                        .append(formatter.formatRange(R.string.t_query_width_title, R.string.t_query_width_measure, "Width", json));
            }
            if (json.has("Height")) {
                details.append(formatter.separatorFor(details))
                        .append(formatter.formatRange(R.string.t_query_height_title, R.string.t_query_height_measure, "Height", json));
            }
            if (json.has("Material")) {
                details.append(formatter.separatorFor(details))
                        .append(formatter.query.getMaterialTitle(json.optString("Material")).toLowerCase());
            }
            if (json.has("Sortie")) {
                details.append(formatter.separatorFor(details))
                        .append(formatter.context.getString(R.string.t_query_sortie_title, json.optString("Sortie")));
            }
            if (json.has("HoleDiameter")) {
                details.append(formatter.separatorFor(details))
                        .append(formatter.formatRange(R.string.t_query_holediameter_title, R.string.t_query_holediameter_measure,
                                "HoleDiameter", json));
            }
            if (json.has("HoleCount")) {
                details.append(formatter.separatorFor(details))
                        .append(formatter.formatRange(R.string.t_query_holecount_title, R.string.t_query_holecount_measure,
                                "HoleCount", json));
            }
            // The sort phrase needs both keys. Only dir "asc" counts as ascending. Example: order
            // "Price" with dir "desc" calls formatSortTitle("Price", false).
            if (json.has("order") && json.has("dir")) {
                String order = json.optString("order");
                String dir = json.optString("dir");
                // сортировка по умолчанию в описание не попадает
                if (!(order.equals("DateUpdate") && dir.equals("desc"))) {
                    details.append(formatter.separatorFor(details)).append(formatter.formatSortTitle(order, "asc".equals(dir)));
                }
            }
            // Upper-cases only the first character. Example: "price from ..." becomes "Price from
            // ...".
            if (details.length() > 0) {
                details.replace(0, 1, String.valueOf(details.charAt(0)).toUpperCase());
            }
            // The final textQuery is the prefix followed by the capitalised details.
            textQuery = result.append(details.toString()).toString();
        } catch (Exception e) {
            // The message is read and discarded. The name, and any textQuery already set before
            // the failure, remain as they were.
            e.getMessage();
        }
    }

    /**
     * super reads Query's fields first, then the three parcelables in the order writeToParcel
     * wrote them. Each one uses its own class loader to locate its class.
     */
    protected TempQuery(Parcel in) {
        super(in);
        this.params = in.readParcelable(Params.class.getClassLoader());
        this.rubricParams = in.readParcelable(RubricParams.class.getClassLoader());
        this.descParams = in.readParcelable(DescParams.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The Query fields must come first, because TempQuery(Parcel) calls super(in) before
        // reading the three extra parcelables.
        super.writeToParcel(dest, flags);
        dest.writeParcelable(this.params, flags);
        dest.writeParcelable(this.rubricParams, flags);
        dest.writeParcelable(this.descParams, flags);
    }

    public static final Creator<TempQuery> CREATOR = new Creator<TempQuery>() {
        @Override
        public TempQuery createFromParcel(Parcel source) {
            return new TempQuery(source);
        }

        @Override
        public TempQuery[] newArray(int size) {
            return new TempQuery[size];
        }
    };
}
