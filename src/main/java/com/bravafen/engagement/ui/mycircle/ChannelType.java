/*
 * Declares two channel kinds, SMS and Email, as enum constants.
 */
package com.bravafen.engagement.ui.mycircle;

public enum ChannelType {
    SMS,
    Email
}
