/*
 * Immutable holder of one string id, set only at construction.
 */
package com.valdelix.baselibrary.model;

public class Country {

    private final String id;

    public Country(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
