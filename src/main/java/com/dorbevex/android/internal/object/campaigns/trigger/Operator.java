/*
 * Maps the operator symbols found in a campaign trigger's JSON to enum constants, each keeping its
 * symbol text.
 */
package com.dorbevex.android.internal.object.campaigns.trigger;

/**
 * Represents operators accepted as operator value on the trigger-event part
 * of the campaign JSON representation
 *
 */
public enum Operator {

    LESSER_THAN("<="),
    GREATER_THAN(">="),
    STRICT_LESSER_THAN("<"),
    STRICT_GREATER_THAN(">"),
    EQUAL("=");

    private Operator(String repr) {
        this.representation = repr;
    }

    private String representation;

    public String getRepresentation() {
        return this.representation;

    }

    public static Operator fromString(String representation) {
        for (Operator operator : Operator.values()) {
            if (operator.getRepresentation().equalsIgnoreCase(representation)) {
                return operator;
            }
        }
        // Any unmatched text, null included (equalsIgnoreCase returns false for null), falls back
        // to GREATER_THAN, ">=", so parsing never fails on an unknown operator.
        return Operator.GREATER_THAN;
    }


}
