/*
 * Ordinals index the Http result field-name array, so constant order matters.
 */
package org.fenmevex.moml.core.framework;

/**
 * 通信結果の各種フィールド値をint型で表す。
 *
 */
public enum HttpResultField {
    REQ_ID,
    REQ_RESULT,
    RESPONSE_CODE,
    RESPONSE_VALUE,
    ERRMSG
}
