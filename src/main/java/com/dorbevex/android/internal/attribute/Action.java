/*
 * Maps operation tokens to constants; fromString matches them case-insensitively and returns NONE
 * for null, blank or unmatched text.
 */
package com.dorbevex.android.internal.attribute;

public enum Action {

    SET_ADD("ADD"),
    SET_REMOVE("REMOVE"),
    SET_EMPTY("DEL"),
    NONE("none");

    String action;

    Action(String action){
        this.action=action;
    }

    public String getAction(){
       return action;
    }

    static Action fromString(String text){
        if (text==null || text.trim().length() ==0 )
            return NONE;
        for (Action a : Action.values()){
            // The text is compared untrimmed, so " add " gives NONE while "add" gives SET_ADD.
            if (text.equalsIgnoreCase(a.action))
                return a;
        }
      return NONE;
    }
}
