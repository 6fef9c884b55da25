/*
 * Holds search type codes as string constants; the private constructor prevents instances.
 */
package ru.weltelor.android.location.library.search;

/**
 * Типы объектов для поиска подчиненных объектов.
 */
public final class SearchType {

    /**
     * Регионы: области, края, республики.
     */
    public static final String REGIONS = "1";

    private SearchType() {
    }
}
