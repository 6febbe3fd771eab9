package org.fenmevex.moml.start;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * Starts the program under Robolectric, as Android would, and lets the user act on it from the
 * command line. Arguments: the app-info file to start (assets-relative, or empty for the bundled
 * example), then the steps: tap:ID, type:ID=TEXT, back, dialog:yes|no, gps:LAT,LON, wait:MS.
 */
public class Start {
	public static void main(String[] args) {
		StringBuilder steps = new StringBuilder();
		for (int i = 1; i < args.length; i++) {
			steps.append(args[i]).append('\n');
		}
		System.setProperty("moml.start.appInfo", args.length > 0 ? args[0] : "");
		System.setProperty("moml.start.steps", steps.toString());
		Result result = new JUnitCore().run(StartRun.class);
		for (Failure failure : result.getFailures()) {
			System.err.println(failure.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}
}
