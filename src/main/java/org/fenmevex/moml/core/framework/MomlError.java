package org.fenmevex.moml.core.framework;

import org.fenmevex.moml.framework.pub.core.MOMLContext;

/**
 * One error report: an error code (e.g. "xml.parse"), a title and a detail text. ErrorManager fills
 * an empty title with the code's default text and shows "title : \n detail" in its dialog.
 */
public final class MomlError {
	private String errorKey;
	private String errorValue;
	private String errorMessage;

	public MomlError(String errorKey, String errorMessage) {
		this(errorKey, null, errorMessage);
	}

	public MomlError(String errorKey, String errorValue, String errorMessage) {
		this.errorKey = errorKey;
		this.errorValue = errorValue;
		this.errorMessage = errorMessage;
	}

	/** The error code, matched against the suppress filter and ErrorMessages. */
	public final String getErrorKey() {
		return errorKey;
	}

	/** The title shown in the dialog. */
	public final String getErrorValue() {
		return errorValue;
	}

	public final void setErrorValue(String errorValue) {
		this.errorValue = errorValue;
	}

	/** The detail shown below the title. */
	public final String getErrorMessage() {
		return errorMessage;
	}

	/**
	 * Queues an error with the default title of its code on the context's error manager.
	 */
	public static int reportError(MOMLContext context, String errorKey, String errorMessage) {
		return context.getErrorManager().addError(new MomlError(errorKey, errorMessage));
	}
}
