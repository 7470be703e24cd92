/*
 * Holds one attribute record: the customer id and id type, the attribute key, a loosely typed
 * value with its declared type, the set action and the time it was added. Setters and getters fill
 * in defaults so readers never see a missing type or action: a null type reads as STRING and a
 * null action becomes NONE. getAttributeFormattedValue turns the stored value into the Java type
 * its declared type names.
 */
package com.dorbevex.android.internal.attribute;

import java.util.Date;

public class FAAttribute {

    private  String customerId;
    private String customerIdType;
    private String attributeKey;
    private  AttributeType attributeType;
    private Object attributeValue;
    private Action actionType = Action.NONE;
    private long addedTime;

    public FAAttribute(){

    }

    public FAAttribute(String customerId, String customerIdType) {
        this.customerId = customerId;
        this.customerIdType = customerIdType;
    }

    public AttributeType getAttributeType() {
        // Reports STRING for a null type, while getAttributeFormattedValue checks the raw field,
        // so an untyped value is returned unconverted.
        return attributeType==null ? AttributeType.STRING : attributeType;
    }

    public String getCustomerId() {
        return customerId;
    }

    public void setCustomerId(String customerId) {
        this.customerId = customerId;
    }

    public String getCustomerIdType() {
        return customerIdType;

    }

    public void setCustomerIdType(String customerIdType) {
        this.customerIdType = customerIdType;
    }

    public String getAttributeKey() {
        return attributeKey;
    }

    public void setAttributeKey(String attributeKey) {
        this.attributeKey = attributeKey;
    }

    public Object getAttributeValue() {
        return attributeValue;
    }

    /**
     * Converts by parsing the value's string form, so "42" with INTEGER yields Integer 42; a
     * non-numeric string with a number type throws NumberFormatException, and BOOLEAN gives true
     * only for "true", ignoring case.
     */
    public Object getAttributeFormattedValue() {

        if (attributeValue == null || attributeType == null)
            return attributeValue;

        if (attributeType == AttributeType.DOUBLE)
            return Double.valueOf(String.valueOf(attributeValue));

        if (attributeType == AttributeType.LONG)
            return Long.valueOf(String.valueOf(attributeValue));

        if (attributeType == AttributeType.INTEGER)
            return  Integer.valueOf(String.valueOf(attributeValue));

        if (attributeType == AttributeType.BOOLEAN)
            return  Boolean.valueOf(String.valueOf(attributeValue));

        return attributeValue;
    }

    public void setAttributeValue(Object attributeValue) {
        this.attributeValue = attributeValue;
    }

    /**
     * Returns the action's string form, which setActionType(String) reads back through
     * Action.fromString.
     */
    public String getActionType() {
        return actionType== null ? Action.NONE.action : actionType.action;
    }

    public void setActionType(String actionType) {
        this.actionType = Action.fromString(actionType);
    }

    public void setActionType(Action actionType) {
        this.actionType =actionType==null ? Action.NONE : actionType;
    }

    public boolean hasActionType() {
        return actionType!=null && actionType!=Action.NONE;
    }

    @Override
    public String toString() {
        return "FAAttribute {" +
                "id ='" + customerId + '\'' +
                ", id_type ='" + customerIdType + '\'' +
                ", key ='" + attributeKey + '\'' +
                ", value =" + attributeValue +
                ", action =" + actionType +
                '}';
    }


    public void setAttributeType(AttributeType attribute_type) {
        if (attribute_type==null)
            this.attributeType = AttributeType.STRING;
        else
            this.attributeType = attribute_type;
    }

    /**
     * AttributeType.valueOf matches constant names exactly, so a null, unknown or differently
     * cased name falls back to STRING.
     */
    public void setAttributeType(String attribute_type) {
        try {
            this.attributeType = AttributeType.valueOf(attribute_type);
        }
        catch (Exception e){
            this.attributeType = AttributeType.STRING;
        }
    }

    /**
     * Only adds and removals count as set operations; SET_EMPTY does not.
     */
    public boolean isSet(){
        return actionType == Action.SET_ADD || actionType == Action.SET_REMOVE;
    }

    public Date getAddedTime() {
        // Zero marks an unset time, so it gives null instead of the epoch.
        return addedTime== 0l ?null : new Date(addedTime);
    }

    public void setAddedTime(long addedTime) {
        this.addedTime = addedTime;
    }
}
