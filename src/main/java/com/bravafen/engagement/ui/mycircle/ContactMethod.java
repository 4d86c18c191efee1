package com.bravafen.engagement.ui.mycircle;

/**
 * Contact method info - data (values), type (enum), name (info)
 */
public class ContactMethod {

    public enum ContactTypes {PHONE, EMAIL}

    public String data, name;
    public ContactTypes type;

    public ContactMethod(String data, ContactTypes type, String name) {
        this.data = data;
        this.type = type;
        this.name = name;
    }

    /**
     * Returns only the address, so list and text views show data, never name.
     */
    @Override
    public String toString() {
        return data;
    }
}
