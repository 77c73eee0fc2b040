package com.github.galralio.jeanson.typehandler;

/**
 * Access mode for fields and properties
 */
public enum AccessorType {
    /**
     * Default for accessorType in both JsonView and JsonField.
     */
    DEFAULT,
    FIELD,
    PROPERTY
}
