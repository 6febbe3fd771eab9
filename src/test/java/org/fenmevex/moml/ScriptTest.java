package org.fenmevex.moml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

import org.fenmevex.moml.core.framework.ScriptEvaluator;
import org.fenmevex.moml.framework.pub.core.CallContext;
import org.fenmevex.moml.framework.pub.core.MOMLObject;
import org.fenmevex.moml.framework.pub.core.MOMLUIObject;
import org.fenmevex.moml.framework.pub.core.MOMLView;
import org.fenmevex.moml.framework.pub.object.MOMLSaveVariable;
import org.fenmevex.moml.framework.pub.ui.MOMLUIFrameLayout;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The script interpreter, script functions, actions, events and variables, run from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class ScriptTest {

	// ---------------------------------------------------------------- one test per feature

	@Test
	public void buttonScriptSetsLabelTextAndTemplatesAreExpanded() {
		Screen screen = Screen.start("apps/script-basic/appinfo.xml");
		assertEquals("w=14px {x}", screen.text("tpl"));
		screen.tap("set");
		assertEquals("from root", screen.text("out"));
		screen.tap("attr");
		assertEquals("by attr", screen.text("out"));
		assertNull(Screen.dialog());
	}

	@Test
	public void functionRunsItsConditionsLoopBreakDelayAndReturnWithItsParameters() {
		Screen screen = Screen.start("apps/script-func/appinfo.xml");
		assertEquals("loaded", screen.text("boot"));
		screen.tap("go");
		assertEquals("x1x3", screen.text("res"));
		assertEquals("small", screen.text("size"));
		assertEquals("late x", screen.text("later"));
		screen.tap("go5");
		assertEquals("y1y3y5y7y9", screen.text("res"));
		assertEquals("big", screen.text("size"));
		assertEquals("late y", screen.text("later"));
		assertNull(Screen.dialog());
	}

	@Test
	public void urlLoadsIntoTargetAndActionsCloseGoAndBack() {
		Screen screen = Screen.start("apps/script-nav/appinfo.xml");
		screen.tap("load");
		assertEquals("page loaded", screen.text("pl"));
		assertTrue(isAncestor(screen.find("box"), screen.find("sheet")));
		screen.tap("sheet");
		assertNull(screen.find("sheet"));
		assertEquals("item a", screen.text("laba"));
		screen.tap("goB");
		assertEquals("item b", screen.text("labb"));
		assertEquals(View.INVISIBLE, screen.find("a").getVisibility());
		screen.tap("back");
		assertEquals(View.VISIBLE, screen.find("a").getVisibility());
		assertNull(Screen.dialog());
	}

	@Test
	public void scriptObjectsAreCalledByNameAndEventListenersReachTheHandler() {
		Screen screen = Screen.start("apps/script-objects/appinfo.xml");
		screen.tap("run");
		assertEquals("3 true false", screen.text("out"));
		screen.tap("fire");
		assertEquals("-", screen.text("got"));
		screen.tap("listen");
		screen.tap("fire");
		assertEquals("tick 7", screen.text("got"));
		screen.tap("unlisten");
		screen.tap("fire");
		assertEquals("off", screen.text("got"));
		assertNull(Screen.dialog());
	}

	@Test
	public void scriptErrorsShowTheErrorDialogAndTheProgramGoesOn() {
		Screen screen = Screen.start("apps/script-errors/appinfo.xml");
		screen.tap("nofn");
		String noFunction = dismissDialog(screen);
		assertTrue(noFunction.startsWith("can't find function : \n"));
		assertTrue(noFunction.endsWith("function.nope"));
		screen.tap("nomethod");
		String noMethod = dismissDialog(screen);
		assertTrue(noMethod.startsWith("can't find method : \n"));
		assertTrue(noMethod.endsWith("LABEL(root.out).nope(2 parameters)"));
		screen.tap("syntax");
		String syntax = dismissDialog(screen);
		assertTrue(syntax.startsWith("script syntax error : \n"));
		assertTrue(syntax.endsWith("end of script : out.text = (1 +"));
		screen.tap("ok");
		assertEquals("still running", screen.text("out"));
		assertFalse(screen.activity.isFinishing());
	}

	@Test
	public void javaCallersReachElementsScriptFunctionsAndScriptObjects() {
		Screen screen = Screen.start("apps/script-func/appinfo.xml");
		MOMLView view = screen.activity.getMomlView();
		MOMLUIObject res = view.findUIObject("root.w.res");
		assertNotNull(res);
		assertEquals("-", res.getAttribute("text"));
		res.setAttribute("text", "set from java");
		assertEquals("set from java", res.getAttribute("text"));
		res.functionCall("setText", "called from java");
		screen.settle();
		assertEquals("called from java", screen.text("res"));
		assertEquals("z1", res.runScript("function.f('z', 1)"));
		MOMLObject application = view.findBaseObject("application");
		assertEquals(Boolean.TRUE, application.functionCall("isObject", "device"));
		assertEquals("7", application.functionCall("runScript", "3 + 4"));
		assertNull(view.findBaseObject("nothing"));
	}

	@Test
	public void userVariablesHoldAcrossCallsAndSavedOnesSurviveARestart() throws Exception {
		Screen screen = Screen.start("apps/script-vars/appinfo.xml");
		assertEquals("saved=", screen.text("saved"));
		screen.tap("count");
		screen.tap("count");
		assertEquals("hits 2", screen.text("hits"));
		screen.tap("save");
		forgetLoadedSaveVariables();
		Screen recreated = screen.recreate();
		assertNotSame(screen.activity, recreated.activity);
		assertEquals("saved=v5", recreated.text("saved"));
	}

	// ---------------------------------------------------------------- the interpreter's rules

	@Test
	public void operatorsFollowPrecedenceAndNumbersPrintWithoutFraction() {
		Screen screen = Screen.start("apps/script-basic/appinfo.xml");
		assertEquals("7", eval(screen, "1 + 2 * 3"));
		assertEquals("9", eval(screen, "(1 + 2) * 3"));
		assertEquals("1", eval(screen, "7 % 3 * 1"));
		assertEquals("2.5", eval(screen, "10 / 4"));
		assertEquals("1", eval(screen, "-2 - -3"));
		assertEquals("3", eval(screen, "1.5 * 2"));
		assertEquals("true", eval(screen, "1 + 2 == 3 && 2 >= 2"));
		assertEquals("true", eval(screen, "1 < 2 || out.nope()"));
		assertEquals("5", eval(screen, "'2' + 3"));
		assertEquals("a1", eval(screen, "'a' + 1"));
		assertEquals("2 2", eval(screen, "2 + ' ' + 2"));
		assertEquals("true", eval(screen, "'b' > 'a'"));
		assertEquals("4", eval(screen, "x = 2; x * 2"));
		assertNull(Screen.dialog());
	}

	@Test
	public void onlyEmptyZeroAndFalseAreFalse() {
		Screen screen = Screen.start("apps/script-basic/appinfo.xml");
		assertEquals("true", eval(screen, "!''"));
		assertEquals("true", eval(screen, "!0"));
		assertEquals("true", eval(screen, "!'false'"));
		assertEquals("true", eval(screen, "!(1 - 1)"));
		assertEquals("false", eval(screen, "!'x'"));
		assertEquals("false", eval(screen, "!'0.5'"));
		assertEquals("false", eval(screen, "0 || ''"));
		assertEquals("false", eval(screen, "0 && out.nope()"));
		assertNull(Screen.dialog());
	}

	@Test
	public void quotedStringsKeepTheirEscapesThroughBuiltFunctionCalls() {
		Screen screen = Screen.start("apps/script-func/appinfo.xml");
		assertEquals("it's", eval(screen, "res", "'it\\'s'"));
		assertEquals("a\nb\tc\\", eval(screen, "res", "'a\\nb\\tc\\\\'"));
		String odd = "it's a \\ back\nslash";
		String call = ScriptEvaluator.buildFunctionCall("function.echo", odd);
		assertEquals(odd, eval(screen, "res", call));
		assertNull(Screen.dialog());
	}

	@Test
	public void dottedNamesTakeTheLongestScriptObjectThenUiPaths() {
		Screen screen = Screen.start("apps/script-basic/appinfo.xml");
		assertEquals(Build.VERSION.RELEASE, eval(screen, "device.os.version"));
		assertEquals(Build.MODEL, eval(screen, "device.model"));
		assertEquals("true", eval(screen, "application.isObject('device.os')"));
		assertEquals("start", eval(screen, "w.out.text"));
		assertEquals("start", eval(screen, "root.w.out.text"));
		assertNull(Screen.dialog());
	}

	@Test
	public void unknownNamesAndBadSyntaxReportTheirErrorIds() {
		Screen screen = Screen.start("apps/script-basic/appinfo.xml");
		assertTrue(errorOf(screen, "function.missing(1)").startsWith("can't find function"));
		assertTrue(errorOf(screen, "out.missing(1, 2)").startsWith("can't find method"));
		assertTrue(errorOf(screen, "nobody.here.text").startsWith("unregistered script object"));
		assertTrue(errorOf(screen, "1 +").startsWith("script syntax error"));
		assertTrue(errorOf(screen, "'open").startsWith("script syntax error"));
		assertTrue(errorOf(screen, "(1 + 2").startsWith("missing right parenthesis"));
		assertTrue(errorOf(screen, "'a' - 1").startsWith("invalid value type"));
		assertTrue(errorOf(screen, "'a' < 1").startsWith("invalid compare type"));
		assertEquals("after", eval(screen, "out.text = 'after'"));
		assertEquals("after", screen.text("out"));
	}

	// ---------------------------------------------------------------- helpers

	/** Evaluates as a script attribute of the label "out" would be. */
	private static String eval(Screen screen, String script) {
		return eval(screen, "out", script);
	}

	/** Evaluates as a script attribute of that element would be. */
	private static String eval(Screen screen, String id, String script) {
		String value = ScriptEvaluator.evaluateScript(new CallContext(screen.find(id)), script);
		screen.settle();
		return value;
	}

	/** The message of the error dialog a script shows; the dialog is closed afterwards. */
	private static String errorOf(Screen screen, String script) {
		assertEquals("", eval(screen, script));
		return dismissDialog(screen);
	}

	private static String dismissDialog(Screen screen) {
		AlertDialog dialog = Screen.dialog();
		assertNotNull(dialog);
		String message = Screen.message(dialog);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		screen.settle();
		assertNull(Screen.dialog());
		return message;
	}

	private static boolean isAncestor(View ancestor, View view) {
		for (Object p = view.getParent(); p != null; p = ((View) p).getParent()) {
			if (p == ancestor) {
				return true;
			}
			if (!(p instanceof View)) {
				return false;
			}
		}
		return false;
	}

	/** Drops the saved variables kept in memory, as a new process would start without them. */
	private static void forgetLoadedSaveVariables() throws Exception {
		Field cache = MOMLSaveVariable.class.getDeclaredField("cache");
		cache.setAccessible(true);
		((Map) cache.get(null)).clear();
	}
}
