package com.att.eds.digitallocker.bsca.model;

public enum TCAction {
    /**
     * Indicates the users acceptance of the terms and conditions.
     */
    ACCEPT("Accept"),

    /**
     * Indicates the users rejection of the terms and conditions
     */
    REJECT("Reject");

    private final String action;

    TCAction(String tcAction) {
        this.action = tcAction;
    }

    public static TCAction fromString(String key) {
        TCAction storeAction = null;
        for (TCAction tcAction : TCAction.values()) {
            // Only the exact form "Accept" or "Reject" matches. Any other case, an unknown string
            // or null returns null.
            if (tcAction.action.equals(key)) {
                storeAction = TCAction.valueOf(key.toUpperCase());
            }
        }
        return storeAction;
    }

    /**
     * Returns the IDM compatible value to be sent.
     * @return
     */
    public String getIDMValue() {
        return action;
    }

}
