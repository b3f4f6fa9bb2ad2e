/*
 * Feedback reason with a fixed message that names the principal activity as its source.
 */
package com.garberio.changetheworld.model.exceptions;

/**
 * Feedback sent from the drawer of the main screen.
 */
public class PrincipalActivityFeedbackException extends FeedbackException {

	@Override
	public String getExceptionMessage() {
		return "Feedback from principal activity";
	}
}
