/*
 * Base for feedback reasons, where each subclass supplies the mail's text.
 */
package com.garberio.changetheworld.model.exceptions;

/**
 * Reason for a feedback mail. Its message goes into the mail's text.
 */
public abstract class FeedbackException extends Exception {

	public abstract String getExceptionMessage();
}
