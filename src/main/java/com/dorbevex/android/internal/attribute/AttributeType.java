package com.dorbevex.android.internal.attribute;

/**
 * Types of the attribute values.
 */
public enum AttributeType {
    STRING,
    INTEGER,
    LONG,
    DOUBLE,
    BOOLEAN
}
