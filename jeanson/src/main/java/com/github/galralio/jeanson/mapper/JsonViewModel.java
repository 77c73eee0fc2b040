/*
 * Holds the settings of one view for ObjectMapper: its name, its access type, the listed fields,
 * and the names to skip when no fields are listed.
 */
package com.github.galralio.jeanson.mapper;

import com.github.galralio.jeanson.typehandler.AccessorType;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * One view, as {@link com.github.galralio.jeanson.annotation.JsonView} describes it.
 * A new model is the default mapping: no name, no listed fields.
 */
public class JsonViewModel {

    private String name = "";
    private AccessorType accessorType = AccessorType.DEFAULT;
    /**
     * Empty means map every property; a non-empty set is used by ObjectMapper as the live field
     * set, and its models are filled in place.
     */
    private Set<JsonFieldModel> fields = new LinkedHashSet<>();
    /**
     * Read only when fields is empty.
     */
    private String[] ignore = {};
    private String[] uses;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public AccessorType getAccessorType() {
        return accessorType;
    }

    public void setAccessorType(AccessorType accessorType) {
        this.accessorType = accessorType;
    }

    public Set<JsonFieldModel> getFields() {
        return fields;
    }

    public void setFields(Set<JsonFieldModel> fields) {
        this.fields = fields;
    }

    public String[] getIgnore() {
        return ignore;
    }

    public void setIgnore(String[] ignore) {
        this.ignore = ignore;
    }

    public String[] getUses() {
        return uses;
    }

    public void setUses(String[] uses) {
        this.uses = uses;
    }
}
