/*
 * Represents a tree node with an id, a display name, a code and a list of child nodes.
 */
package ru.weltelor.android.auto.model.objects;

import java.util.ArrayList;

public final class CategoryNode {
    private String code = "";
    private ArrayList<CategoryNode> children;
    public String id = "";
    public String name = "";

    public CategoryNode(String id, String name, String code, ArrayList<CategoryNode> children) {
        this.id = id;
        this.name = name;
        this.code = code;
        this.children = children;
    }

    /**
     * Returns a fresh empty list when no children were given, so callers can iterate without a
     * null check, but adding to that list does not change the node.
     */
    public final ArrayList<CategoryNode> getChildren() {
        return this.children == null ? new ArrayList() : this.children;
    }

    @Override
    public final String toString() {
        return this.name;
    }
}
