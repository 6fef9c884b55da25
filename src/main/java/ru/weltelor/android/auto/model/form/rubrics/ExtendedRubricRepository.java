/*
 * Loads the rubric tree, then stores for every path the same search form under both values of the
 * putInfos flag, so both lookups return identical filters.
 */
package ru.weltelor.android.auto.model.form.rubrics;

/**
 * Форма поиска со всеми фильтрами рубрики, одинаковая для телефона и планшета.
 */
public final class ExtendedRubricRepository extends SearchRubricRepository {

    @Override
    protected void loadRubrics() {
        loadRubricTree(0);
        for (String path : PATHS) {
            putInfos(path, true, buildSearch(path));
            putInfos(path, false, buildSearch(path));
        }
    }
}
