/*
 * Names two boolean operators by a lowercase text form, combines two booleans with the chosen one,
 * and finds an operator from text without regard to case. Each also carries its identity value
 * (true for AND, false for OR), which leaves any result unchanged when passed to process.
 */
package com.dorbevex.android.internal.object.campaigns.trigger;

public enum BooleanLogic {

    AND ("and", true),
    OR  ("or", false);

    private final String representation;
    private final boolean neutral; // boolean neutral to the operation : AND TRUE ; OR FALSE

    BooleanLogic(String representation, boolean neutral) {
        this.representation = representation;
        this.neutral        = neutral;
    }

    public String getRepresentation() {
        return representation;
    }

    public boolean getNeutral() {
        return neutral;
    }

    public boolean process(boolean a, boolean b) {
        boolean res;
        switch (this) {
            case AND:
                res = a && b;
                break;
            // Every constant other than AND lands here, so OR uses logical or.
            default:
                res = a || b;
        }
        return res;
    }

    public static BooleanLogic fromString(String booleanLogicString) {
        for (BooleanLogic booleanLogic : values()) {
            if (booleanLogic.getRepresentation().equalsIgnoreCase(booleanLogicString)) {
                return booleanLogic;
            }
        }
        // Reached when no representation matches, including null input, since
        // equalsIgnoreCase(null) is false; callers must handle null.
        return null;
    }
}
