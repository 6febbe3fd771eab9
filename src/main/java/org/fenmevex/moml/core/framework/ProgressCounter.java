/*
 * Holds the state of a counted script loop. advance raises count by one and currentValue by step.
 * shouldContinue stops at maxCount, or once currentValue passes limitValue in the direction of
 * step. A NaN maxCount or limitValue turns that bound off.
 */
package org.fenmevex.moml.core.framework;

import org.fenmevex.moml.framework.pub.core.CallContext;

public final class ProgressCounter {
	public String label;
	public float currentValue;
	public float maxValue;
	public float step;
	public float count;
	public float maxCount;
	public float limitValue;

	public final void advance(CallContext parentCallContext) {
		this.count += 1.0f;
		this.currentValue += this.step;
		if (this.label != null) {
			// The value is written in float form; e.g., label "i" with value 3 runs the script
			// "i=3.0".
			StringBuilder updateScript = new StringBuilder(this.label);
			updateScript.append("=");
			updateScript.append(this.currentValue);
			ScriptEvaluator.evaluateScript(parentCallContext, updateScript.toString());
		}
	}

	public final boolean shouldContinue() {
		boolean shouldContinue = true;
		// Example: with step 2 and limitValue 10, a value of 9 continues, and 11 after the next
		// advance stops. A step of 0 never stops on the limit.
		if (!Float.isNaN(this.maxCount) && this.count >= this.maxCount)
			shouldContinue = false;
		else {
			if (!Float.isNaN(this.limitValue)) {
				if (this.step > 0 && this.currentValue > this.limitValue)
					shouldContinue = false;
				else if (this.step < 0 && this.currentValue < this.limitValue)
					shouldContinue = false;
			}
		}
		return shouldContinue;
	}
}
