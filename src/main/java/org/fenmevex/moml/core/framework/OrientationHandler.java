/*
 * Two-step contract for orientation changes: prepare runs when a new orientation is reported, and
 * apply completes the change when OrientationManager.applyHandler is called.
 */
package org.fenmevex.moml.core.framework;

interface OrientationHandler {

    void prepare(int newOrientation);

    void apply();
}
