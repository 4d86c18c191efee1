/*
 * Contact method holding one phone number for text messages, fixed at construction.
 */
package com.bravafen.engagement.module.mycircle;

public class SMSContactMethod implements ContactMethod {
    private String phoneNbr;

    public SMSContactMethod(String phoneNbr) {
        this.phoneNbr = phoneNbr;
    }

    public String getPhoneNbr() {
        return phoneNbr;
    }
}
