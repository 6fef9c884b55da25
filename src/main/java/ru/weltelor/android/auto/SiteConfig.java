/*
 * Maps the numeric section ids 1 to 9 to a web address, some of them to an Android package name,
 * and three of them to a short section name. All three maps use the same int fields as keys, so
 * looking up a section a map lacks returns null, for example auto or market in packages, or home
 * in sectionNames.
 */
package ru.weltelor.android.auto;

import java.util.HashMap;
import java.util.Map;

public final class SiteConfig {

    /**
     * These ids are not final, but the maps below are filled once at class initialization from the
     * values held then; reassigning an id later leaves the maps keyed by the old number.
     */
    public static int home = 1;
    public static int news = 2;
    public static int weather = 3;
    public static int exchange = 4;
    public static int job = 5;
    public static int auto = 6;
    public static int realty = 7;
    public static int market = 8;
    public static int afisha = 9;

    public static final Map<Integer, String> urls = new HashMap<Integer, String>() {{
        put(home, "http://portal.example/");
        put(news, "http://citynews.example/text/newsline/");
        put(weather, "http://portal.example/weather/");
        put(exchange, "http://finance.example/exchange/");
        put(job, "http://portal.example/job/");
        put(auto, "http://cars.example/car/");
        put(realty, "http://homes.example/realty/");
        put(market, "http://portal.example/baraholka/");
        put(afisha, "http://events.example/afisha/");
    }};

    public static final Map<Integer, String> packages = new HashMap<Integer, String>() {{
        put(home, "ru.weltelor.android.news.r74");
        put(news, "ru.weltelor.android.news.r74");
        put(weather, "ru.weltelor.android.news.r74");
        put(exchange, "ru.weltelor.android.news.r74");
        put(job, "ru.join");
        put(realty, "ru.weltelor.android.realty.r74");
        put(afisha, "ru.weltelor.android.afisha.r74");
    }};

    public static final Map<Integer, String> sectionNames = new HashMap<Integer, String>() {{
        put(news, "news");
        put(weather, "weather");
        put(exchange, "exchange");
    }};
}
