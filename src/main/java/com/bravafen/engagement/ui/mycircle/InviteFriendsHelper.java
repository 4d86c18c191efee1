package com.bravafen.engagement.ui.mycircle;

/**
 * Defines the activity helper for the Invite friends fragment
 *
 */
public interface InviteFriendsHelper {
	
	/**
	 * Handles sending of the invite
	 * @param contactMethod. Describes the phone number or email address of the invited friend
	 * @param invitationMsg. The message sent with the invitation
	 * @param askingBecause. A reason why the friend is being invited
	 */
	public void handleSendInvitation(ContactMethod contactMethod, String invitationMsg, String askingBecause);
	
	
	/**
	 * Called when the user asks to open the contacts
	 */
	public void handleOpenContactsClicked();
	
	/**
	 * After a successful invitation has been sent (or many invitations)
	 * the user clicked on the 'Continue' button
	 */
	public void handleInvitationsDone();
	
	
	/**
	 * A value below one makes the invitation-sent dialog hide its "invite another" option. The
	 * value is read each time that dialog is built.
	 */
	int getNumberOfInvitesLeft();

}
