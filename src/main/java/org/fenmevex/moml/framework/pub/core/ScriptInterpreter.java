/*
 * Evaluates one script string per run call. The constructor lexes the script into parallel token
 * and kind lists, and program walks them with a recursive-descent parser that computes values
 * while parsing, with no syntax tree. Names become Ref objects that val resolves only when a value
 * is needed, which lets expr treat an unresolved Ref as an assignment target. Static state guarded
 * by stateLock is shared by every evaluation: nested local tables with a current id, a stack of
 * parameter frames for script function calls, and checkpoints that let a callback reenter its
 * creator's frame. Object and function calls go through MOMLContext, and errors become
 * ScriptError, which run reports.
 */
package org.fenmevex.moml.framework.pub.core;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

import org.fenmevex.moml.core.framework.ResultCodes;
import org.fenmevex.moml.framework.pub.object.MOMLObjectManager;

/**
 * The script language behind MOMLScriptManager: lexer, evaluating recursive-descent parser,
 * name resolution through the MOML context, local symbol tables and function parameter frames.
 *
 * <pre>
 * program    := [statement] { ';' [statement] }          value of the last statement
 * statement  := 'var' IDENT [ '=' expr ] | expr
 * expr       := or [ '=' expr ]                          left side must be a reference
 * or         := and { '||' and }
 * and        := equality { '&&' equality }
 * equality   := relation { ('==' | '!=') relation }
 * relation   := additive { ('<' | '>' | '<=' | '>=') additive }
 * additive   := term { ('+' | '-') term }
 * term       := unary { ('*' | '/' | '%') unary }
 * unary      := ('-' | '+' | '!') unary | primary
 * primary    := NUMBER | 'STRING' | 'true' | 'false' | '(' expr ')' | reference
 * reference  := IDENT { '.' IDENT | '[' expr ']' | '(' [ expr { ',' expr } ] ')' }
 * </pre>
 *
 * A reference is resolved when its value is needed: a single name is a variable (local tables,
 * then the current function's parameters, then the session variables); function.a.f(..) runs a
 * script function; userVariable.x / saveVariable.x are the session / saved variables; otherwise the
 * segment before the first call (or the last segment) is a member of the object that the segments
 * before it name: the longest registered script object, else a UI path. A member without
 * parentheses is a call with no arguments, and "x.name = v" calls x.setName(v).
 */
public final class ScriptInterpreter {

	// ---------------------------------------------------------------- shared state

	private static final Object NONE = new Object();
	/**
	 * Guards every read and write of the static tables, frames and checkpoints, which all
	 * interpreters and threads share.
	 */
	private static final Object stateLock = new Object();

	/**
	 * Local variable scope. parent is the id of the enclosing table, and 0 means none, since table
	 * ids start at 1.
	 */
	private static final class Table {
		final HashMap<String, Object> vars = new HashMap<String, Object>();
		final int parent;
		Table(int parent) { this.parent = parent; }
	}

	/**
	 * Arguments of one script function call. function is the name the function manager uses to map
	 * parameter names to indices.
	 */
	private static final class Frame {
		final String function;
		final Object[] args;
		Frame(String function, Object[] args) { this.function = function; this.args = args; }
	}

	/**
	 * depth is the frame stack size at saveFrame time. setDepths records the stack size before
	 * each setFrame push, so restoreFrame can undo the pushes in reverse order.
	 */
	private static final class Checkpoint {
		final Frame frame;
		final int depth;
		final ArrayList<Integer> setDepths = new ArrayList<Integer>();
		Checkpoint(Frame frame, int depth) { this.frame = frame; this.depth = depth; }
	}

	private static final HashMap<Integer, Table> tables = new HashMap<Integer, Table>();
	/**
	 * 0 means no local table is current, so declareLocal fails and var falls back to session
	 * variables.
	 */
	private static int currentTable = 0;
	private static int nextTableId = 1;
	private static final ArrayList<Frame> frames = new ArrayList<Frame>();
	private static final HashMap<Integer, Checkpoint> checkpoints = new HashMap<Integer, Checkpoint>();
	private static int nextCheckpoint = 1;

	/** New empty table nested in the current one; it becomes current. Returns the previous id. */
	static int createTable() {
		synchronized (stateLock) {
			// Example: with current 0, the first call creates table 1 with parent 0, makes it
			// current and returns 0 for a later restoreTable.
			int id = nextTableId++;
			tables.put(id, new Table(currentTable));
			int previous = currentTable;
			currentTable = id;
			return previous;
		}
	}

	/** A standalone copy of every variable visible now. The current table stays current. */
	static int cloneTable() {
		synchronized (stateLock) {
			Table copy = new Table(0);
			// Walks from the innermost table outward and keeps the first value seen for each name,
			// so inner declarations shadow outer ones in the copy.
			for (Table t = tables.get(currentTable); t != null; t = tables.get(t.parent)) {
				for (String name : t.vars.keySet()) {
					if (!copy.vars.containsKey(name)) copy.vars.put(name, t.vars.get(name));
				}
			}
			int id = nextTableId++;
			tables.put(id, copy);
			return id;
		}
	}

	static void releaseTable() {
		synchronized (stateLock) {
			// Pops the current table and returns to its parent. If the current id has no table,
			// current becomes 0.
			Table t = tables.remove(currentTable);
			currentTable = t != null ? t.parent : 0;
		}
	}

	static int currentTableId() {
		synchronized (stateLock) {
			return currentTable;
		}
	}

	/** Makes id current; with release the table that was current is dropped. Returns it. */
	static int restoreTable(int id, boolean release) {
		synchronized (stateLock) {
			int previous = currentTable;
			currentTable = id;
			// Only the previous table itself is removed, not its parents. Nothing is removed when
			// id is already current.
			if (release && previous != id) tables.remove(previous);
			return previous;
		}
	}

	/** Declares a variable in the current local table; false when there is none. */
	public static boolean declareLocal(String name, Object value) {
		synchronized (stateLock) {
			Table t = tables.get(currentTable);
			if (t == null) return false;
			t.vars.put(name, value);
			return true;
		}
	}

	private static Object lookupLocal(String name) {
		synchronized (stateLock) {
			// NONE marks a name that was not found, because a declared variable may itself hold
			// null.
			for (Table t = tables.get(currentTable); t != null; t = tables.get(t.parent)) {
				if (t.vars.containsKey(name)) return t.vars.get(name);
			}
			return NONE;
		}
	}

	private static boolean assignLocal(String name, Object value) {
		synchronized (stateLock) {
			// Updates the nearest table that already has the name and never creates an entry.
			for (Table t = tables.get(currentTable); t != null; t = tables.get(t.parent)) {
				if (t.vars.containsKey(name)) {
					t.vars.put(name, value);
					return true;
				}
			}
			return false;
		}
	}

	/** A checkpoint holding the current parameter frame. */
	static int saveFrame() {
		synchronized (stateLock) {
			int id = nextCheckpoint++;
			checkpoints.put(id, new Checkpoint(topFrame(), frames.size()));
			return id;
		}
	}

	/** Makes the checkpoint's frame the current one (a callback sees its creator's arguments). */
	static void setFrame(int id) {
		synchronized (stateLock) {
			Checkpoint cp = checkpoints.get(id);
			if (cp == null) return;
			// The recorded size is the index the pushed frame gets. Example: with 2 frames,
			// setFrame records 2 and pushes the saved frame third, and restoreFrame truncates back
			// to 2.
			cp.setDepths.add(frames.size());
			frames.add(cp.frame);
		}
	}

	/** Undoes the last setFrame of the checkpoint, or drops frames pushed after it was saved. */
	static void restoreFrame(int id) {
		synchronized (stateLock) {
			Checkpoint cp = checkpoints.get(id);
			if (cp == null) return;
			// With no pending pushes, truncation goes back to the depth at save time. The
			// checkpoint is removed once no pushes remain, so a later restoreFrame with that id
			// does nothing.
			int depth = cp.setDepths.isEmpty() ? cp.depth : cp.setDepths.remove(cp.setDepths.size() - 1);
			truncateFrames(depth);
			if (cp.setDepths.isEmpty()) checkpoints.remove(id);
		}
	}

	private static Frame topFrame() {
		synchronized (stateLock) {
			return frames.isEmpty() ? null : frames.get(frames.size() - 1);
		}
	}

	private static int pushFrame(Frame frame) {
		synchronized (stateLock) {
			frames.add(frame);
			// The returned index lets callFunction truncate back to it, popping this frame and
			// anything above it.
			return frames.size() - 1;
		}
	}

	private static void truncateFrames(int depth) {
		synchronized (stateLock) {
			while (frames.size() > depth) frames.remove(frames.size() - 1);
		}
	}

	// ---------------------------------------------------------------- entry points

	private static final class ScriptError extends RuntimeException {
		/**
		 * id is the error code passed on to setErrorMessage, and token is the offending text.
		 */
		final String id;
		final String token;
		ScriptError(String id, String token) { super(id + ": " + token); this.id = id; this.token = token; }
	}

	/** Runs the script; errors are reported through MOMLScriptManager.setErrorMessage and give "". */
	static Object run(String contextId, CallContext cc, String script) {
		if (script == null || script.length() == 0) return "";
		MOMLContext context = MOMLContextManager.getInstance().getMomlContext(contextId);
		// The context registered under contextId is preferred, and the call context's own context
		// is the fallback.
		if (context == null && cc != null) context = cc.getMomlContext();
		try {
			// Each run gets a fresh interpreter, and lexing happens in the constructor, so lexer
			// errors are caught here as well.
			return new ScriptInterpreter(context, contextId, cc, script).program();
		} catch (ScriptError e) {
			report(contextId, cc, e.id, e.token + " : " + script);
		} catch (RuntimeException e) {
			e.printStackTrace();
			report(contextId, cc, "script", e + " : " + script);
		}
		return "";
	}

	private static void report(String contextId, CallContext cc, String id, String message) {
		// Errors are reported only when there is a call context and the context is still
		// registered; otherwise they are dropped.
		if (cc != null && MOMLContextManager.getInstance().getMomlContext(contextId) != null) {
			MOMLScriptManager.setErrorMessage(contextId, cc, id, "", message);
		}
	}

	static String text(Object v) {
		if (v == null) return "";
		if (v instanceof Double) {
			double d = (Double) v;
			// Whole doubles below 1e15 print without a decimal point: 3.0 gives "3", 2.5 gives
			// "2.5", and 1e16 gives "1.0E16".
			if (d == Math.rint(d) && Math.abs(d) < 1e15) return Long.toString((long) d);
			return Double.toString(d);
		}
		return v.toString();
	}

	static double number(Object v) {
		Double d = toNumber(v);
		if (d != null) return d;
		// A non-numeric value counts as 1 only when it is Boolean.TRUE, so "abc" gives 0.
		return Boolean.TRUE.equals(v) ? 1 : 0;
	}

	// ---------------------------------------------------------------- one evaluation

	private static final Pattern NUMERIC = Pattern.compile("[+-]?(\\d+(\\.\\d*)?|\\.\\d+)([eE][+-]?\\d+)?");

	private final MOMLContext context;
	private final String contextId;
	private final CallContext cc;
	private final ArrayList<Object> tokens = new ArrayList<Object>(); // Double, or String (literal, identifier, operator)
	private final ArrayList<Character> kinds = new ArrayList<Character>(); // 'n' number, 's' string, 'i' ident, 'o' operator
	private int pos = 0;
	private int skip = 0; // > 0 while parsing an operand that && / || do not evaluate

	private ScriptInterpreter(MOMLContext context, String contextId, CallContext cc, String script) {
		this.context = context;
		this.contextId = contextId;
		this.cc = cc;
		lex(script);
	}

	private void lex(String s) {
		int i = 0, n = s.length();
		while (i < n) {
			char c = s.charAt(i);
			if (Character.isWhitespace(c)) {
				i++;
			} else if (c >= '0' && c <= '9') {
				int start = i;
				while (i < n && Character.isDigit(s.charAt(i))) i++;
				if (i + 1 < n && s.charAt(i) == '.' && Character.isDigit(s.charAt(i + 1))) {
					i++;
					while (i < n && Character.isDigit(s.charAt(i))) i++;
				}
				add('n', Double.valueOf(s.substring(start, i)));
			} else if (Character.isJavaIdentifierStart(c)) {
				int start = i;
				while (i < n && Character.isJavaIdentifierPart(s.charAt(i))) i++;
				add('i', s.substring(start, i));
			} else if (c == '\'') {
				StringBuilder sb = new StringBuilder();
				for (i++; ; i++) {
					if (i >= n) throw new ScriptError("script.syntax", "unclosed string");
					char ch = s.charAt(i);
					if (ch == '\'') break;
					// A backslash escapes the next character: n, r and t become control
					// characters, and any other character, such as a quote or a backslash, stands
					// for itself. A backslash at the very end leads to the unclosed-string error.
					if (ch == '\\' && i + 1 < n) {
						ch = s.charAt(++i);
						ch = ch == 'n' ? '\n' : ch == 'r' ? '\r' : ch == 't' ? '\t' : ch;
					}
					sb.append(ch);
				}
				i++;
				add('s', sb.toString());
			} else {
				// Two-character operators are tried first, so <= is not lexed as < followed by =.
				String two = i + 1 < n ? s.substring(i, i + 2) : "";
				if (two.equals("==") || two.equals("!=") || two.equals("<=") || two.equals(">=") || two.equals("&&") || two.equals("||")) {
					add('o', two);
					i += 2;
				} else if ("+-*/%()[].,;=<>!".indexOf(c) >= 0) {
					add('o', String.valueOf(c));
					i++;
				} else {
					// Any other character stops lexing, and the rest of the script becomes the
					// error token.
					throw new ScriptError("script.syntax", s.substring(i));
				}
			}
		}
	}

	private void add(char kind, Object token) {
		kinds.add(kind);
		tokens.add(token);
	}

	private boolean atEnd() {
		return pos >= tokens.size();
	}

	private boolean isOp(String op) {
		return !atEnd() && kinds.get(pos) == 'o' && tokens.get(pos).equals(op);
	}

	private boolean acceptOp(String op) {
		if (!isOp(op)) return false;
		pos++;
		return true;
	}

	private void expectOp(String op, String errorId) {
		if (!acceptOp(op)) throw new ScriptError(errorId, atEnd() ? "end of script" : text(tokens.get(pos)));
	}

	private ScriptError syntax() {
		return new ScriptError("script.syntax", atEnd() ? "end of script" : text(tokens.get(pos)));
	}

	private Object program() {
		Object value = "";
		while (!atEnd()) {
			if (acceptOp(";")) continue;
			value = statement();
			// Statements must be separated by semicolons, so "a b" fails at b. Empty statements
			// are skipped, and the script's value is the value of its last statement.
			if (!atEnd() && !isOp(";")) throw syntax();
		}
		return value;
	}

	private Object statement() {
		// var is a keyword only when an identifier follows it; otherwise it is read as an ordinary
		// name.
		if (!atEnd() && kinds.get(pos) == 'i' && tokens.get(pos).equals("var")
				&& pos + 1 < tokens.size() && kinds.get(pos + 1) == 'i') {
			String name = (String) tokens.get(pos + 1);
			pos += 2;
			Object value = acceptOp("=") ? expr() : "";
			// With no current local table, var writes a session variable instead.
			if (!declareLocal(name, value)) writeStored("userVariable", name, value);
			return value;
		}
		return expr();
	}

	private Object expr() {
		Object left = or();
		if (acceptOp("=")) {
			// Assignment is right-associative: a = b = 1 assigns b first and then gives the same
			// value to a. Only an unresolved Ref can be a target.
			if (!(left instanceof Ref)) throw new ScriptError("script.syntax", "=");
			Object value = expr();
			// skip suppresses the write when the assignment sits inside a short-circuited operand,
			// for example 0 && (x = 1).
			if (skip == 0) assign(((Ref) left).segs, value);
			return value;
		}
		return val(left);
	}

	private Object or() {
		Object left = and();
		while (acceptOp("||")) {
			boolean l = truthy(val(left));
			// When the left side is true, the right operand is still parsed so pos moves past it.
			// With skip raised, every value inside becomes "", and no call or assignment runs.
			if (l) skip++;
			boolean r = truthy(val(and()));
			if (l) skip--;
			// The result is a Boolean, not an operand's value: 0 || 'x' gives true.
			left = l || r;
		}
		return left;
	}

	private Object and() {
		Object left = equality();
		while (acceptOp("&&")) {
			boolean l = truthy(val(left));
			// A false left side parses the right operand with skip raised, so nothing in it is
			// evaluated.
			if (!l) skip++;
			boolean r = truthy(val(equality()));
			if (!l) skip--;
			left = l && r;
		}
		return left;
	}

	private Object equality() {
		Object left = relation();
		while (isOp("==") || isOp("!=")) {
			String op = (String) tokens.get(pos++);
			left = binary(op, val(left), val(relation()));
		}
		return left;
	}

	private Object relation() {
		Object left = additive();
		while (isOp("<") || isOp(">") || isOp("<=") || isOp(">=")) {
			String op = (String) tokens.get(pos++);
			left = binary(op, val(left), val(additive()));
		}
		return left;
	}

	private Object additive() {
		Object left = term();
		while (isOp("+") || isOp("-")) {
			String op = (String) tokens.get(pos++);
			// Operators at one level fold to the left: 1 - 2 - 3 is (1 - 2) - 3, which is -4.
			left = binary(op, val(left), val(term()));
		}
		return left;
	}

	private Object term() {
		Object left = unary();
		while (isOp("*") || isOp("/") || isOp("%")) {
			String op = (String) tokens.get(pos++);
			left = binary(op, val(left), val(unary()));
		}
		return left;
	}

	private Object unary() {
		if (acceptOp("!")) {
			Object v = val(unary());
			// Inside skipped code this gives "" without evaluating, as val and binary do.
			return skip > 0 ? "" : (Object) !truthy(v);
		}
		if (isOp("-") || isOp("+")) {
			String op = (String) tokens.get(pos++);
			Object v = val(unary());
			if (skip > 0) return "";
			Double d = toNumber(v);
			// Unary signs need a number or a numeric string: -'5' gives -5.0, and -'a' throws
			// invalidValueType.
			if (d == null) throw new ScriptError("script.invalidValueType", op + text(v));
			return op.equals("-") ? -d : d;
		}
		return primary();
	}

	private Object primary() {
		if (atEnd()) throw syntax();
		char kind = kinds.get(pos);
		Object token = tokens.get(pos++);
		if (kind == 'n' || kind == 's') return token;
		if (kind == 'o') {
			if (!token.equals("(")) {
				// pos is moved back so the error names the unexpected operator.
				pos--;
				throw syntax();
			}
			Object v = expr();
			expectOp(")", "script.syntax.missingRightParenthesis");
			return v;
		}
		if (token.equals("true")) return Boolean.TRUE;
		if (token.equals("false")) return Boolean.FALSE;
		Ref ref = new Ref();
		Seg seg = new Seg((String) token);
		ref.segs.add(seg);
		while (true) {
			// A dot continues the reference only when an identifier follows it. Indices and
			// arguments attach to the most recent segment.
			if (isOp(".") && pos + 1 < tokens.size() && kinds.get(pos + 1) == 'i') {
				seg = new Seg((String) tokens.get(pos + 1));
				ref.segs.add(seg);
				pos += 2;
			} else if (acceptOp("[")) {
				// Index and argument expressions are evaluated during parsing, before the
				// reference itself is resolved.
				seg.indices.add(val(expr()));
				expectOp("]", "script.syntax");
			} else if (seg.args == null && acceptOp("(")) {
				seg.args = new ArrayList<Object>();
				if (!isOp(")")) {
					do {
						seg.args.add(val(expr()));
					} while (acceptOp(","));
				}
				expectOp(")", "script.syntax.missingRightParenthesis");
			} else {
				return ref;
			}
		}
	}

	// ---------------------------------------------------------------- values and operators

	private static final class Seg {
		final String name;
		final ArrayList<Object> indices = new ArrayList<Object>();
		ArrayList<Object> args; // null: no parentheses
		Seg(String name) { this.name = name; }
	}

	private static final class Ref {
		final ArrayList<Seg> segs = new ArrayList<Seg>();
	}

	private Object val(Object v) {
		if (skip > 0) return "";
		// A Ref is resolved here, only when its value is used, and each use resolves it again.
		return v instanceof Ref ? resolve(((Ref) v).segs) : v;
	}

	private static Double toNumber(Object v) {
		if (v instanceof Double) return (Double) v;
		// A string is numeric only if it matches NUMERIC in full, which allows a sign, a fraction
		// and an exponent. So "1e3" is 1000.0, while "12px" is not a number.
		if (v instanceof String && NUMERIC.matcher((String) v).matches()) return Double.valueOf((String) v);
		return null;
	}

	private static boolean truthy(Object v) {
		String s = text(v);
		// Falsy values are those whose text is "", "0" or "false". A numeric 0.0 prints as "0" and
		// is false, while the string "0.0" is true.
		return !(s.equals("") || s.equals("0") || s.equals("false"));
	}

	private Object binary(String op, Object a, Object b) {
		if (skip > 0) return "";
		Double x = toNumber(a), y = toNumber(b);
		boolean numeric = x != null && y != null;
		// + adds only when both sides are numbers or numeric strings and concatenates text
		// otherwise: 1 + '2' gives 3, and 'a' + 1 gives "a1".
		if (op.equals("+")) return numeric ? (Object) (x + y) : text(a) + text(b);
		// Equality is numeric when both sides parse, so '1.0' == 1 is true; otherwise the texts
		// are compared.
		if (op.equals("==")) return numeric ? x.doubleValue() == y.doubleValue() : text(a).equals(text(b));
		if (op.equals("!=")) return numeric ? x.doubleValue() != y.doubleValue() : !text(a).equals(text(b));
		if (op.length() == 1 && "-*/%".indexOf(op) >= 0) {
			if (!numeric) throw new ScriptError("script.invalidValueType", text(a) + " " + op + " " + text(b));
			switch (op.charAt(0)) {
			case '-': return x - y;
			case '*': return x * y;
			// Double arithmetic applies, so dividing by zero gives Infinity or NaN rather than an
			// error.
			case '/': return x / y;
			default: return x % y;
			}
		}
		int c;
		if (numeric) {
			c = Double.compare(x, y);
		} else if (a instanceof String && b instanceof String && x == null && y == null) {
			c = ((String) a).compareTo((String) b);
		} else {
			throw new ScriptError("script.invalidCompareType", text(a) + " " + op + " " + text(b));
		}
		if (op.equals("<")) return c < 0;
		if (op.equals(">")) return c > 0;
		if (op.equals("<=")) return c <= 0;
		return c >= 0;
	}

	/** A value coming back from Java: numbers become Double, null becomes "". */
	private static Object fromJava(Object v) {
		if (v == null) return "";
		// Every Java number becomes a Double, so an int 5 returned from a method becomes 5.0 and
		// prints as "5".
		if (v instanceof Number) return ((Number) v).doubleValue();
		if (v instanceof CharSequence) return v.toString();
		return v;
	}

	private static Object result(Object[] res) {
		// A value is read only when slot 0 holds a non-zero Integer; otherwise the call yields "".
		if (res == null || !(res[0] instanceof Integer) || ((Integer) res[0]).intValue() == 0) return "";
		return fromJava(res[ResultCodes.VALUE_INDEX]);
	}

	/** Arguments for Java: String or Double (booleans as "true"/"false"). */
	private static Object[] toJava(List<Object> args) {
		Object[] out = new Object[args == null ? 0 : args.size()];
		for (int i = 0; i < out.length; i++) {
			Object v = args.get(i);
			// Booleans and null are passed as text, so true becomes "true" and null becomes "".
			out[i] = v instanceof Boolean || v == null ? text(v) : v;
		}
		return out;
	}

	private Object index(Object v, List<Object> indices) {
		for (Object i : indices) {
			if (!(v instanceof List)) throw new ScriptError("script.invalidArray", text(v) + "[" + text(i) + "]");
			List list = (List) v;
			double d = number(i);
			// Indices must be whole and in range: [1.5] and [-1] throw, and [2] on a two-element
			// list throws.
			if (d < 0 || d >= list.size() || d != Math.rint(d)) throw new ScriptError("script.invalidArrayIndex", "[" + text(i) + "]");
			// Each element goes through fromJava before the next index applies, so a[0][1] indexes
			// nested lists in order.
			v = fromJava(list.get((int) d));
		}
		return v;
	}

	// ---------------------------------------------------------------- name resolution

	private static boolean isStore(String name) {
		return name.equals("userVariable") || name.equals("saveVariable");
	}

	private MOMLObjectManager objects() {
		return context.getObjectManager();
	}

	private Object readStored(String store, String name) {
		if (store.equals("userVariable")) return result(objects().userVariable.getValue(contextId, name, null));
		// For saveVariable the store name is passed in the position where userVariable passes the
		// context id.
		return result(objects().saveVariable.getValue(store, name, null));
	}

	private void writeStored(String store, String name, Object value) {
		// Only Double and String values are stored as they are; Booleans and other values are
		// stored as their text.
		Object v = value instanceof Double || value instanceof String ? value : text(value);
		if (store.equals("userVariable")) objects().userVariable.setValue(contextId, name, v);
		else objects().saveVariable.setValue(store, name, v);
	}

	private int parameterIndex(Frame frame, String name) {
		try {
			// Any runtime error from the function manager is taken to mean "not a parameter".
			return context.getFuncManager().getParameterIndexForJni(cc, frame.function, name);
		} catch (RuntimeException e) {
			return -1;
		}
	}

	private Object readVariable(String name) {
		Object v = lookupLocal(name);
		if (v != NONE) return v;
		Frame frame = topFrame();
		if (frame != null) {
			int i = parameterIndex(frame, name);
			// A declared parameter that the call did not supply reads as "".
			if (i >= 0) return i < frame.args.length ? frame.args[i] : "";
		}
		return readStored("userVariable", name);
	}

	private void writeVariable(String name, Object value) {
		if (assignLocal(name, value)) return;
		Frame frame = topFrame();
		// Assigning to a parameter declares a local of the same name in the current table, which
		// shadows it. With no local table, the write goes to the session variables, and the
		// parameter keeps its value.
		if (frame != null && parameterIndex(frame, name) >= 0 && declareLocal(name, value)) return;
		writeStored("userVariable", name, value);
	}

	private Object callFunction(String name, List<Object> args) {
		// The frame is pushed so that readVariable inside the function sees these arguments.
		// finally pops it, and anything above it, even when the call throws.
		int depth = pushFrame(new Frame(name, args == null ? new Object[0] : args.toArray()));
		try {
			return result(context.getFuncManager().functionExecuteForJni(cc, name));
		} finally {
			truncateFrames(depth);
		}
	}

	private Object callMember(Object target, String name, List<Object> args, List<Object> indices) {
		// Plain values have no members, so calling x.f() on a string, number or Boolean fails at
		// once.
		if (target instanceof String || target instanceof Double || target instanceof Boolean) {
			throw new ScriptError("script.methodNotFound", text(target) + "." + name);
		}
		// Arguments go as strParameters with an empty parameters array. That lets MOMLContext's
		// attribute fallback apply to a one-argument setX call or to a zero-argument name.
		Object[] res = context.callObjectFunctionForJni(cc, target, name, new Object[0], toJava(args));
		return index(result(res), indices);
	}

	private static String path(List<Seg> s, int end, boolean withIndices) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < end; i++) {
			if (i > 0) sb.append('.');
			sb.append(s.get(i).name);
			// Example: segments a and b with index 2 give "a.b[2]" with indices and "a.b" without
			// them.
			if (withIndices) for (Object idx : s.get(i).indices) sb.append('[').append(text(idx)).append(']');
		}
		return sb.toString();
	}

	/** Calls s[from..to) one after another on v. */
	private Object chain(Object v, List<Seg> s, int from, int to) {
		for (int i = from; i < to; i++) v = callMember(v, s.get(i).name, s.get(i).args, s.get(i).indices);
		return v;
	}

	/**
	 * The object s[m] is a member of: the longest registered script object among s[0..k), k <= m
	 * (segments between it and m are zero-argument calls), else the UI element at path s[0..m).
	 */
	private Object target(List<Seg> s, int m) {
		// The longest prefix is tried first. For a.b.c.f() with m = 3, it checks "a.b.c", then
		// "a.b", then "a"; if "a.b" is registered, c is called on it with no arguments before f is
		// called.
		for (int k = m; k >= 1; k--) {
			boolean plain = true;
			// A prefix that contains any indexed segment is never looked up as a registered
			// object.
			for (int i = 0; i < k; i++) plain &= s.get(i).indices.isEmpty();
			Object obj = plain ? objects().findObject(path(s, k, false)) : null;
			if (obj != null) return chain(obj, s, k, m);
		}
		// The UI path keeps its indices, for example "root.list[2]".
		String path = path(s, m, true);
		Object view = context.findByMOMLViewForJni(cc, path);
		if (view == null) throw new ScriptError("script.unknownObject", path);
		return view;
	}

	/** Index of the first segment with an argument list (the member called), else of the last. */
	private static int member(List<Seg> s) {
		// A call on the first segment cannot be a member call, because no object comes before it.
		if (s.get(0).args != null) throw new ScriptError("script.functionNotFound", s.get(0).name);
		int m = 1;
		while (m < s.size() - 1 && s.get(m).args == null) m++;
		return m;
	}

	private Object resolve(List<Seg> s) {
		Seg first = s.get(0);
		if (s.size() == 1) {
			if (first.args != null) throw new ScriptError("script.functionNotFound", first.name);
			return index(readVariable(first.name), first.indices);
		}
		if (first.name.equals("function") && first.indices.isEmpty() && first.args == null) {
			int m = member(s);
			// substring(9) drops the "function." prefix, so function.a.f(1) runs the script
			// function "a.f" with argument 1. Any later segments are called on its result.
			Object v = index(callFunction(path(s, m + 1, false).substring(9), s.get(m).args), s.get(m).indices);
			return chain(v, s, m + 1, s.size());
		}
		// userVariable.x and saveVariable.x are read directly only in this exact two-segment form
		// without parentheses. Longer forms fall through to object resolution.
		if (isStore(first.name) && s.size() == 2 && s.get(1).args == null) {
			return index(readStored(first.name, s.get(1).name), s.get(1).indices);
		}
		int m = member(s);
		Seg seg = s.get(m);
		// After the member call, each later segment is called in turn on the previous result, with
		// its own arguments and indices.
		return chain(callMember(target(s, m), seg.name, seg.args, seg.indices), s, m + 1, s.size());
	}

	private void assign(List<Seg> s, Object value) {
		Seg first = s.get(0), last = s.get(s.size() - 1);
		// A call, an indexed last segment or a function reference cannot be assigned to.
		if (last.args != null || !last.indices.isEmpty() || first.name.equals("function")) {
			throw new ScriptError("script.syntax", path(s, s.size(), true) + " =");
		}
		if (s.size() == 1) {
			writeVariable(first.name, value);
			return;
		}
		if (isStore(first.name) && s.size() == 2) {
			writeStored(first.name, last.name, value);
			return;
		}
		int n = s.size() - 1, m = member(s);
		Object target;
		// When a call comes before the last segment, the target is that call's result, chained
		// through to the segment before the last. Otherwise target() finds the object that holds
		// the last segment.
		if (m < n) {
			target = chain(callMember(target(s, m), s.get(m).name, s.get(m).args, s.get(m).indices), s, m + 1, n);
		} else {
			target = target(s, n);
		}
		ArrayList<Object> args = new ArrayList<Object>();
		args.add(value);
		String name = last.name;
		// The setter name capitalizes the first letter, so x.name = v calls setName with v. If no
		// setName method is found, MOMLContext's attribute fallback turns it into
		// setAttrValue("name", v).
		callMember(target, "set" + Character.toUpperCase(name.charAt(0)) + name.substring(1), args, new ArrayList<Object>());
	}
}
