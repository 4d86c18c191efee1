/*
 * Declares the skip callback shared by all three sign-in fragment helper interfaces.
 */
package com.bravafen.engagement.ui.signin;

public interface SkipHelper {
    void handleSkipClicked();
}
