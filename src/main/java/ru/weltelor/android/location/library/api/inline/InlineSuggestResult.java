/*
 * Holds the outcome of an inline suggest call: a count and a list of InlineSuggestion entries that
 * starts empty. setSuggestions swaps in the caller's list reference.
 */
package ru.weltelor.android.location.library.api.inline;

import java.util.ArrayList;
import java.util.List;

import ru.weltelor.android.location.library.model.InlineSuggestion;

public final class InlineSuggestResult {

    protected int count;
    protected List<InlineSuggestion> suggestions;

    public InlineSuggestResult() {
        suggestions = new ArrayList<>();
    }

    public final void setCount(final int c) {
        count = c;
    }

    public final void setSuggestions(final List<InlineSuggestion> list) {
        suggestions = list;
    }
}
