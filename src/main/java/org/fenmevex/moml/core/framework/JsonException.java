package org.fenmevex.moml.core.framework;

/**
 * Thrown when JSON text cannot be parsed or written.
 */
public final class JsonException extends RuntimeException {

	private static final long serialVersionUID = 0;
	private Throwable cause;

	/**
	 * Creates the exception with an explanatory message.
	 * 
	 * @param message Detail about the reason for the exception.
	 */
	public JsonException(String message) {
		super(message);
	}

	public JsonException(Throwable cause) {
		// The message is taken from the cause; getCause returns it, and null after the
		// message-only constructor.
		super(cause.getMessage());
		this.cause = cause;
	}

	@Override
	public final Throwable getCause() {
		return this.cause;
	}
}
