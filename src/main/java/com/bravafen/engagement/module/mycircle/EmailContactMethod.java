/*
 * Contact method holding one email address, set in the constructor and only read afterward.
 */
package com.bravafen.engagement.module.mycircle;

public class EmailContactMethod implements ContactMethod {

    private String emailAddress;

    public EmailContactMethod(String emailAddress) {
        this.emailAddress = emailAddress;
    }

    public String getEmailAddress() {
        return emailAddress;
    }
}
