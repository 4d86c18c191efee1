/*
 * Collects the parts of a my-circle invitation: a message, a reason for asking, and an ordered
 * list of contacts. Each email address or phone number added is wrapped in its own contact-method
 * type before it is stored.
 */
package com.bravafen.engagement.module.mycircle;

import java.util.ArrayList;

/**
 * holds invitations to my-circle
 */
public class Invitations {
    /**
     * Starts empty and only grows, in the order contacts are added; duplicate and null values are
     * stored as given.
     */
    private ArrayList<ContactMethod> contacts;
    private String msg;
    private String askingBecause;

    public Invitations() {
        contacts = new ArrayList<ContactMethod>();
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getAskingBecause() {
        return askingBecause;
    }

    public void setAskingBecause(String askingBecause) {
        this.askingBecause = askingBecause;
    }

    public void addEmailContact(String email) {
        contacts.add( new EmailContactMethod( email ));
    }

    public void addSMSContact(String phone) {
        contacts.add( new SMSContactMethod( phone ));
    }
}
