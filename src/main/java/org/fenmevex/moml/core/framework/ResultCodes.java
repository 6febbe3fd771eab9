package org.fenmevex.moml.core.framework;

/**
 * Layout of the Object[] results passed between the script interpreter and Java calls:
 * [status, type name, value]. Status 0 is failure.
 */
public final class ResultCodes {
	public static final int COUNT = 3;
	public static final int RESULT_SIZE = COUNT;

	public static final int RESULT_OK = 1;
	public static final int SUCCESS = RESULT_OK;

	public static final int TYPE_INDEX = 1;
	public static final int TYPE_NAME_INDEX = TYPE_INDEX;
	public static final int VALUE_INDEX = 2;

	private ResultCodes() {
	}
}
