/*
 * Typed identifier value with a hashOnly flag. The setters ignore a null type or value, so both
 * fields stay strings (empty by default), and isValid requires both to be non-empty.
 */
package com.dalmetro.api;

public class ID implements Cloneable
{
    private static RFLog _rfLog = new RFLog(ID.class);

    protected String _type = "";
    protected String _value = "";
    protected boolean _hashOnly = false;

    protected ID(String type, String value, boolean hashOnly) {
        this.setType(type).setValue(value).setHashOnly(hashOnly);
    }

    public String getType() {
        return (_type == null) ? "" : _type;
    }

    public String getValue() {
        return (_value == null) ? "" : _value;
    }

    public boolean isHashOnly() {
        return _hashOnly;
    }

    public static ID create(String type, String value) {
        return new ID(type, value, false);
    }

    /**
     * The constructor takes a primitive boolean, so passing a null hashOnly throws
     * NullPointerException on unboxing.
     */
    public static ID create(String type, String value, Boolean hashOnly) {
        return new ID(type, value, hashOnly);
    }

    public ID setType(String type) {
        if(type != null)
            _type = type;
        return this;
    }

    public ID setValue(String value) {
        if(value != null)
            _value = value;
        return this;
    }

    public ID setHashOnly(Boolean hashOnly) {
        _hashOnly = hashOnly;
        return this;
    }

    /**
     * Example: ID.create("optout", "") is invalid because its value is empty.
     */
    public boolean isValid(){
        return ! (getType().isEmpty() || getValue().isEmpty());
    }

    @Override
    public Object clone() {
        ID ev;
        try {
            ev = (ID)super.clone();
        } catch( CloneNotSupportedException ex ) {
            _rfLog.v("clone", "Clone not supported",ex);
            ev = null;
        }
        return ev;
    }

}
