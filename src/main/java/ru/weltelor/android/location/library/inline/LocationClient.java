/*
 * Holds one constant, a comma-separated list of numeric object type codes; the private constructor
 * prevents instances.
 */
package ru.weltelor.android.location.library.inline;

/**
 * Параметры запросов к Inline Service.
 */
public final class LocationClient {

    /**
     * Типы объектов, которые можно выбрать как адрес: населенные пункты, как в поиске по строке.
     */
    public static final String DEFAULT_SCOPE = "2,10,24,7,8,9,14,15,16,17,18,19,20,21,22,23,26,35,36,38,40,41,42,44,45,46,47,50,51,52,53,54,55,56,57,58,60,63,65,76,81,84,85,86,88,89,97,101,104,107,110,115,119,120,121,122,124,125,126,130,131,137,138,149";

    private LocationClient() {
    }
}
