/*
 * FAIL has ordinal 0 and SUCCESS 1; HttpResponse stores these ordinals as ints.
 */
package org.fenmevex.moml.core.framework;

enum ResultState {
    FAIL,
    SUCCESS
}
