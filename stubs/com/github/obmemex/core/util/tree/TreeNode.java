package com.github.obmemex.core.util.tree;

/**
 * Stand-in for the maker's core library (com.github.obmemex.core), which cannot be used here.
 * A tree node bean; only its id is used.
 */
public class TreeNode {

    private String id;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
