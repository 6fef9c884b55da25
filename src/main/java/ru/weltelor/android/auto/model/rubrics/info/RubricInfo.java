/*
 * Describes one form field: its key in title, its label in subtitle, editability, placeholder,
 * child field names, options, option params and level. The getters turn null collections into
 * empty ones so callers can iterate without null checks.
 */
package ru.weltelor.android.auto.model.rubrics.info;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public final class RubricInfo {
    public String label;
    public int rubricId;
    public String title;
    public String subtitle;
    public boolean editable;
    public boolean visible = true;
    public String placeholder;
    public Map<String, String> params;

    public int level;

    /**
     * Either list may be null; read them through the getters.
     */
    private ArrayList<String> childNames;
    private ArrayList<String> options;

	public RubricInfo(int rubricId, final String title, final String subtitle, final boolean editable, String placeholder,
                      final ArrayList<String> childNames, final ArrayList<String> options, Map<String, String> params, final int level) {
        this.rubricId = rubricId;
        this.title = title;
		this.subtitle = subtitle;
		this.editable = editable;
        this.placeholder = placeholder;
        this.childNames = childNames;
        this.options = options;
        this.params = params;
        this.level = level;
	}

    public RubricInfo(int rubricId, final String title, final String subtitle, final boolean editable, String placeholder,
                      final ArrayList<String> childNames, final ArrayList<String> options, Map<String, String> params) {
        this(rubricId, title, subtitle, editable, placeholder, childNames, options, params, 0);
    }

	/**
	 * A null list yields a new empty list on each call, so adding to the result is not kept in
	 * this object.
	 */
	public final ArrayList<String> getChildNames() {
		return childNames == null ? new ArrayList<String>(): childNames;
	}

	public final ArrayList<String> getOptions() {
		return options == null ? new ArrayList<String>() : options;
	}

    /**
     * As with the lists, a null map yields a fresh empty map, and writes to it are not kept.
     */
    public final Map<String, String> getParams() {
        return params == null ? new LinkedHashMap<String, String>() : params;
    }

	/**
	 * Prints rubricId and title; for example, 1 with "__rub" gives "1: __rub".
	 */
	@Override
	public final String toString() {
		return String.format("%s: %s", rubricId, title);
	}
}
