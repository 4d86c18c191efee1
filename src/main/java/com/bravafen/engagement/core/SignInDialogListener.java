/*
 * Callback for a sign-in dialog that ends either signed in or canceled.
 */
package com.bravafen.engagement.core;

public interface SignInDialogListener {
		void handleSignedIn();
		void handleSignInCanceled();
}
