package com.jaltatia.sce.runtime;

import com.jaltatia.sce.runtimecommon.Debugging;
import com.jaltatia.sce.runtimecommon.IComplexVariable;
import com.jaltatia.sce.runtimecommon.IDebugging;
import com.jaltatia.sce.runtimecommon.IRuntimeSession;
import com.jaltatia.sce.runtimecommon.ITraceInfo;
import com.jaltatia.sce.runtimecommon.IVariable;
import com.jaltatia.sce.runtimecommon.IVariableField;
import com.jaltatia.sce.runtimecommon.SCERT;
import com.jaltatia.sce.runtimecommon.SCESession;
import com.jaltatia.sce.runtimecommon.VariableName;
import com.jaltatia.sce.runtimecommon.debug.DebugInfo;

import javax.servlet.http.HttpServletRequest;

/**
 * Implements a condition block.
 * 
 */
public class Condition extends Debugging {
	/** Numeric Equal */
	static public final int INT_EQUAL = 1;
	/** Numeric Not Equal */
	static public final int INT_NOT_EQUAL = 2;
	/** Numeric Less Than */
	static public final int INT_LESS_THAN = 3;
	/** Numeric Less Than or equal */
	static public final int INT_LESS_THAN_EQUAL = 4;
	/** Numeric Greater Than */
	static public final int INT_GREATER_THAN = 5;
	/** Numeric Greater Than or equal */
	static public final int INT_GREATER_THEN_EQUAL = 6;
	/** Case sensitive String Equal */
	static public final int STRING_EQUAL = 7;
	/** Case sensitive String Not Equal */
	static public final int STRING_NOT_EQUAL = 8;
	/** String Greater Than */
	static public final int STRING_GREATER_THAN = 9;
	/** String Less Than */
	static public final int STRING_LESS_THAN = 10;
	/** Case insensitive String Equal */
	static public final int STRING_EQUAL_IGNORE = 11;
	/** Case insensitive String Not Equal */
	static public final int STRING_NOT_EQUAL_IGNORE = 12;
	/** Has More */
	static public final int HAS_MORE = 13;
	/** Has No More */
	static public final int HAS_NO_MORE = 14;
	/** Is Empty */
	static public final int IS_EMPTY = 15;
	/** Is True */
	static public final int IS_TRUE = 16;
	/** Is False */
	static public final int IS_FALSE = 17;
	/** Contains only digits */
	static public final int IS_DIGITS = 18;
	/** Date or time is after */
	static public final int IS_AFTER = 19;
	/** Date or time is before */
	static public final int IS_BEFORE = 20;
	/** Not Empty */
	static public final int NOT_EMPTY = 21;
	/** Is NULL */
	static public final int IS_NULL = 22;
	/** Has previous */
	static public final int HAS_PREVIOUS = 23;
	/** Has no previous */
	static public final int HAS_NO_PREVIOUS = 24;
	/** Is a collection */
	static public final int IS_COLLECTION = 25;

	private String name;
	private String variableA;
	private int operator;
	private String operand;
	private boolean operandBIsVaraible;
	private String next;

	/**
	 * Construct a condition block.
	 * 
	 * @param name
	 *            The condition name
	 * @param variableA
	 *            The first comparison variable
	 * @param operator
	 *            The comparison operator. See
	 *            {@link #evaluate(IRuntimeSession)}.
	 * @param operand
	 *            Operand B (may be a string value or the name of a variable)
	 * @param operandBIsVariable
	 *            true if operand B is a variable
	 * @param next
	 *            Name of the next action
	 */
	public Condition(final String name, final String variableA,
			final int operator, final String operand,
			final boolean operandBIsVariable, final String next) {
		this.name = name;
		this.variableA = variableA;
		this.operator = operator;
		this.operand = operand;
		this.operandBIsVaraible = operandBIsVariable;
		this.next = next;
	}

	/**
	 * Construct a condition block without an operand.
	 * 
	 * @param name
	 *            The condition name
	 * @param variableA
	 *            The first comparison variable
	 * @param operator
	 *            The comparison operator. See
	 *            {@link #evaluate(IRuntimeSession)}.
	 * @param next
	 *            Name of the next action
	 */
	public Condition(final String name, final String variableA,
			final int operator, final String next) {
		// No operand is given; it becomes null and is never read as a variable. Operators that
		// need an operand will fail at evaluation.
		this(name, variableA, operator, null, false, next);
	}

	/**
	 * Construct a condition block without a next.
	 * 
	 * @param name
	 *            The condition name
	 * @param variableA
	 *            The first comparison variable
	 * @param operator
	 *            The comparison operator. See
	 *            {@link #evaluate(IRuntimeSession)}.
	 * @param operand
	 *            Second comparison value (may be a string value or the name of a variable)
	 * @param operandBIsVariable
	 *            true if second comparison value is a variable
	 */
	public Condition(final String name, final String variableA,
			final int operator, final String operand,
			final boolean operandBIsVariable) {
		this(name, variableA, operator, operand, operandBIsVariable, null);
	}

	/**
	 * Construct a condition block without a next.
	 * 
	 * @param name
	 *            The condition name
	 * @param variableA
	 *            The first comparison variable
	 * @param operator
	 *            The comparison operator. See
	 *            {@link #evaluate(IRuntimeSession)}.
	 */
	public Condition(final String name, final String variableA,
			final int operator) {
		// Both operand and next become null, so only single-operand operators make sense here, and
		// getNext returns null.
		this(name, variableA, operator, null, false, null);
	}

	/**
	 * An if whose test is its boolean operation only, see evaluate(IRuntimeSession,
	 * BooleanOperation); evaluated alone it is false.
	 */
	public Condition(final String name) {
		this(name, null, 0, null, false, null);
	}

	/**
	 * Obtain the string value of a variable
	 * 
	 * @param variable
	 *            Name of variable
	 * @param isVariable
	 *            If true get variable string value else return variable string
	 * @param mySession
	 *            Current runtime session
	 * @param xlateNull
	 *            translate __DD_NULL to empty string
	 * @return Variable string value
	 */
	@SuppressWarnings("boxing")
  private String getStringValue(final String variable,
			final boolean isVariable, final IRuntimeSession mySession,
			final boolean xlateNull) {
		// Returns the variable's string value, or the operand text itself when isVariable is
		// false. A null value is stored as the "__DD_NULL" marker, and that marker becomes "" only
		// when xlateNull is set.
		String value;
		if (isVariable) {

			final VariableName varName = new VariableName(variable);
			final IVariableField var = mySession.getVariableField(varName);

			// throwRTException is expected to abort; if it returned, var would be null and the
			// next line would throw.
			if (var == null)
				mySession.throwRTException("Variable " + variable //$NON-NLS-1$
						+ " does not exist"); //$NON-NLS-1$

			value = var.getStringValue();

			// A null string value is mapped to the marker so that callers only have to test one
			// representation of null.
			if (value == null)
				value = "__DD_NULL"; //$NON-NLS-1$

			if (xlateNull && value.equals("__DD_NULL")) //$NON-NLS-1$
				value = ""; //$NON-NLS-1$

		} else
			value = variable;

		return value;
	}

	/**
	 * Obtain the double value of a variable or convert a string to double
	 * 
	 * @param variable
	 *            Name of variable
	 * @param isVariable
	 *            If true get variable string value else return variable string
	 * @param mySession
	 *            Current runtime session
	 * @return Variable double value
	 */
	@SuppressWarnings("boxing")
  private double getDoubleValue(final String variable,
			final boolean isVariable, final IRuntimeSession mySession) {
		double value;
		if (isVariable) {

			final VariableName varName = new VariableName(variable);
			final IVariableField var = mySession.getVariableField(varName);

			if (var == null)
				mySession.throwRTException("Variable " + variable //$NON-NLS-1$
						+ " does not exist"); //$NON-NLS-1$

			String valueStr = var.getStringValue();

			// An unset variable compares as 0, so a variable that was never assigned is
			// numerically equal to 0.
			if (valueStr == null || valueStr.equals("__DD_NULL")) //$NON-NLS-1$
				value = 0;
			else
				value = var.getDoubleValue();
		} else
			value = Double.parseDouble(variable);

		return value;
	}

	/**
	 * Obtain the boolean value of a variable
	 * 
	 * @param variable
	 *            Name of variable
	 * @param mySession
	 *            Current runtime session
	 * @return Variable boolean value
	 */
	@SuppressWarnings({ "boolean-method", "boxing" })
	private boolean getBooleanValue(final String variable,
			final IRuntimeSession mySession) {
		boolean value;

		final VariableName varName = new VariableName(variable);
		final IVariableField var = mySession.getVariableField(varName);

		if (var == null)
			mySession.throwRTException("Variable " + variable //$NON-NLS-1$
					+ " does not exist"); //$NON-NLS-1$

		String valueStr = var.getStringValue();

		// The marker is checked first so that an unset variable gives false instead of reaching
		// getBooleanValue.
		if (valueStr == null || valueStr.equals("__DD_NULL")) //$NON-NLS-1$
			value = false;
		else
			value = var.getBooleanValue();

		return value;
	}

	/**
	 * Returns true if the string is in the array of strings, false otherwise.
	 * 
	 * @param list
	 *            Array of strings to be evaluated
	 * @param value
	 *            String to be looked for in the list.
	 * @return Returns true if the string is in the array of strings, false
	 *         otherwise.
	 */
	@SuppressWarnings("boolean-method")
	private boolean contains(final String[] list, final String value) {
		// Elements are compared with equals, so a null entry in list throws.
		for (int i = 0; i < list.length; i++) {
			if (list[i].equals(value))
				return true;
		}
		return false;
	}

	/**
	 * Compares the fields of 2 variables to see if the constant fields
	 * associated with the 2 variables are the same. The main use of this method
	 * is to determine if 2 variables mapped to the date type represent calendar
	 * information instead of time (or vice versa).
	 * 
	 * @return Returns true if the fieldnames in the varFieldsA match those in
	 *         varFieldsB, false otherwise
	 */
	@SuppressWarnings("boolean-method")
	private boolean fieldsMatch(final String[] varFieldsA,
			final String[] varFieldsB) {
		// Both directions are checked so that the two arrays must name the same set of fields, in
		// any order and with any duplicates; {"a","b"} and {"b","a","a"} match, while {"a"} and
		// {"a","b"} do not.
		for (int i = 0; i < varFieldsA.length; i++) {
			if (!contains(varFieldsB, varFieldsA[i]))
				return false;
		}

		for (int i = 0; i < varFieldsB.length; i++) {
			if (!contains(varFieldsA, varFieldsB[i]))
				return false;
		}
		return true;
	}

	/**
	 * Determines if the date or time represented by VariableA is after the date
	 * or time represented by VariableB. These variables are date or time
	 * variables, so subfields of these variables are compared from the most to
	 * the least significant.
	 * 
	 * @return Returns true if the date or time represented by VariableA is after
	 *         the date or time represented by VariableB, false otherwise.
	 */
	@SuppressWarnings({ "boolean-method", "boxing" })
	private boolean isAfter(final String variableA, final String variableB,
			final IRuntimeSession mySession) {
		IVariable var = mySession.getVariable(variableA); // $codepro.audit.disable unusedAssignment
		IComplexVariable complex = var.getComplexVariable(); // $codepro.audit.disable unusedAssignment
		String[] fields = complex.getFieldNames();
		var = mySession.getVariable(variableB);

		// Only variableA's fields decide between the date and time comparison; variableB is
		// assumed to have the same layout and is read through the same field names.
		if (fieldsMatch(SCERT.DATE_FIELDS, fields)) {
			// handle date
			IVariableField fieldA = mySession.getVariableField(variableA,
					"year"); // always generate calendar year; then monthinyear,
									// day of month, and if its defined, day of
									// year
			IVariableField fieldB = mySession.getVariableField(variableB,
					"year");
			// Fields are compared from most to least significant, and the first field that differs
			// decides the result; 2023-05-10 is after 2023-04-30 because the month decides before
			// the day is read.
			if (fieldA.getIntValue() > fieldB.getIntValue())
				return true;
			else if (fieldA.getIntValue() < fieldB.getIntValue())
				return false;

			fieldA = mySession.getVariableField(variableA, "monthinyear");
			fieldB = mySession.getVariableField(variableB, "monthinyear");
			if (fieldA.getIntValue() > fieldB.getIntValue())
				return true;
			else if (fieldA.getIntValue() < fieldB.getIntValue())
				return false;

			fieldA = mySession.getVariableField(variableA, "dayofmonth");
			fieldB = mySession.getVariableField(variableB, "dayofmonth");
			if (fieldA.getIntValue() > fieldB.getIntValue())
				return true;
			else if (fieldA.getIntValue() < fieldB.getIntValue())
				return false;

			fieldA = mySession.getVariableField(variableA, "dayofyear");
			fieldB = mySession.getVariableField(variableB, "dayofyear");
			if (fieldA.getIntValue() > fieldB.getIntValue())
				return true;
			else if (fieldA.getIntValue() < fieldB.getIntValue())
				return false;
		} else {
			// handle time
			IVariableField fieldA = mySession.getVariableField(variableA,
					"hour");
			IVariableField fieldB = mySession.getVariableField(variableB,
					"hour");
			if (fieldA.getIntValue() > fieldB.getIntValue())
				return true;
			else if (fieldA.getIntValue() < fieldB.getIntValue())
				return false;

			fieldA = mySession.getVariableField(variableA, "minute");
			fieldB = mySession.getVariableField(variableB, "minute");
			if (fieldA.getIntValue() > fieldB.getIntValue())
				return true;
			else if (fieldA.getIntValue() < fieldB.getIntValue())
				return false;

			fieldA = mySession.getVariableField(variableA, "second");
			fieldB = mySession.getVariableField(variableB, "second");
			if (fieldA.getIntValue() > fieldB.getIntValue())
				return true;
			else if (fieldA.getIntValue() < fieldB.getIntValue())
				return false;

			fieldA = mySession.getVariableField(variableA, "millisecond");
			fieldB = mySession.getVariableField(variableB, "millisecond");
			if (fieldA.getIntValue() > fieldB.getIntValue())
				return true;
			else if (fieldA.getIntValue() < fieldB.getIntValue())
				return false;
		}

		// When every field is equal the result is false, so this test is strict: a value is never
		// after itself.
		return false;
	}

	/**
	 * Determines if the date or time represented by VariableA is before the
	 * date or time represented by VariableB. These variables are date or time
	 * variables, so subfields of these variables are compared from the most to
	 * the least significant.
	 * 
	 * @return Returns true if the date or time represented by VariableA is before
	 *         the date or time represented by VariableB, false otherwise.
	 */
	@SuppressWarnings({ "boolean-method", "boxing" })
	private boolean isBefore(final String variableA, final String variableB,
			final IRuntimeSession mySession) {
		IVariable var = mySession.getVariable(variableA); // $codepro.audit.disable unusedAssignment
		IComplexVariable complex = var.getComplexVariable(); // $codepro.audit.disable unusedAssignment
		String[] fields = complex.getFieldNames();
		var = mySession.getVariable(variableB);

		// The time branch is used for anything whose fields are not exactly the date field set.
		if (fieldsMatch(SCERT.DATE_FIELDS, fields)) {
			// handle date
			IVariableField fieldA = mySession.getVariableField(variableA,
					"year");
			IVariableField fieldB = mySession.getVariableField(variableB,
					"year");
			if (fieldA.getIntValue() < fieldB.getIntValue())
				return true;
			else if (fieldA.getIntValue() > fieldB.getIntValue())
				return false;

			fieldA = mySession.getVariableField(variableA, "monthinyear");
			fieldB = mySession.getVariableField(variableB, "monthinyear");
			if (fieldA.getIntValue() < fieldB.getIntValue())
				return true;
			else if (fieldA.getIntValue() > fieldB.getIntValue())
				return false;

			fieldA = mySession.getVariableField(variableA, "dayofmonth");
			fieldB = mySession.getVariableField(variableB, "dayofmonth");
			if (fieldA.getIntValue() < fieldB.getIntValue())
				return true;
			else if (fieldA.getIntValue() > fieldB.getIntValue())
				return false;

			fieldA = mySession.getVariableField(variableA, "dayofyear");
			fieldB = mySession.getVariableField(variableB, "dayofyear");
			if (fieldA.getIntValue() < fieldB.getIntValue())
				return true;
			else if (fieldA.getIntValue() > fieldB.getIntValue())
				return false;
		} else {
			// handle time
			IVariableField fieldA = mySession.getVariableField(variableA,
					"hour");
			IVariableField fieldB = mySession.getVariableField(variableB,
					"hour");
			if (fieldA.getIntValue() < fieldB.getIntValue())
				return true;
			else if (fieldA.getIntValue() > fieldB.getIntValue())
				return false;

			fieldA = mySession.getVariableField(variableA, "minute");
			fieldB = mySession.getVariableField(variableB, "minute");
			if (fieldA.getIntValue() < fieldB.getIntValue())
				return true;
			else if (fieldA.getIntValue() > fieldB.getIntValue())
				return false;

			fieldA = mySession.getVariableField(variableA, "second");
			fieldB = mySession.getVariableField(variableB, "second");
			if (fieldA.getIntValue() < fieldB.getIntValue())
				return true;
			else if (fieldA.getIntValue() > fieldB.getIntValue())
				return false;

			fieldA = mySession.getVariableField(variableA, "millisecond");
			fieldB = mySession.getVariableField(variableB, "millisecond");
			if (fieldA.getIntValue() < fieldB.getIntValue())
				return true;
			else if (fieldA.getIntValue() > fieldB.getIntValue())
				return false;
		}

		// All fields equal gives false, so a value is never before itself.
		return false;
	}

	/**
	 * Evaluate the condition.
	 * 
	 * @param mySession
	 *            Current runtime session
	 * @return true if the comparison defined by the operator holds, false
	 *         otherwise.
	 * 
	 * <pre>
	 *      The supported comparison operators are :
	 *       {@link #INT_EQUAL}
	 *       {@link #INT_NOT_EQUAL}
	 *       {@link #INT_LESS_THAN}
	 *       {@link #INT_LESS_THAN_EQUAL}
	 *       {@link #INT_GREATER_THAN}
	 *       {@link #INT_GREATER_THEN_EQUAL}
	 *       {@link #STRING_EQUAL}
	 *       {@link #STRING_NOT_EQUAL}
	 *       {@link #STRING_GREATER_THAN}
	 *       {@link #STRING_LESS_THAN}
	 *       {@link #STRING_EQUAL_IGNORE}
	 *       {@link #STRING_NOT_EQUAL_IGNORE}
	 *       {@link #HAS_MORE}
	 *       {@link #HAS_NO_MORE}
	 *       {@link #HAS_PREVIOUS}
	 *       {@link #HAS_NO_PREVIOUS}
	 *       {@link #IS_EMPTY}
	 *       {@link #NOT_EMPTY}
	 *       {@link #IS_FALSE}
	 *       {@link #IS_NULL}
	 *       {@link #IS_TRUE}
	 *       {@link #IS_DIGITS}
	 *       {@link #IS_COLLECTION}
	 *       {@link #IS_BEFORE}
	 *       {@link #IS_AFTER}
	 * </pre>
	 */
	@SuppressWarnings("boxing")
  public boolean evaluate(final IRuntimeSession mySession) {

		// The session is cast to SCESession because request access, debug state and DD tracing are
		// only reached through that type, so any other IRuntimeSession implementation fails here
		// with a ClassCastException.
		SCESession ses = (SCESession) mySession;

		String projectName = ""; //$NON-NLS-1$
		String servletName = ""; //$NON-NLS-1$

		try {
			HttpServletRequest request;
			request = ses.getRequest();

			// The context path begins with '/', so substring(1) drops it; "/myapp" gives "myapp".
			// For the root context the path is empty, substring(1) throws, and the catch below
			// leaves projectName as "".
			projectName = request.getContextPath().substring(1);

			servletName = request.getServletPath();
			// Only the part after the last '/' is kept, so "/sub/MyServlet" gives "MyServlet".
			// With no '/' lastIndexOf returns -1 and the whole path is kept.
			int index = servletName.lastIndexOf('/');
			servletName = servletName.substring(index + 1);
		} catch (Exception e) {
			// A failure to read the request is only traced, never rethrown, so evaluation goes on
			// with whatever names were set before the failure.
			if (ses.isDDTraceEnabled()) {
				ses.getTraceOutput().writeln(
						ITraceInfo.TRACE_LEVEL_WARN,
						"Unexpected context path [" + ses.getRequest().getContextPath() + "]");
			}
		}

		// Breakpoints are checked before the condition is evaluated, so a debugger stops with the
		// variables still unread; this needs debug mode, an IDebugging instance and a DebugInfo
		// stored in the session.
		if (ses.isRunInDebug()) {
			// debug
			if (this instanceof IDebugging) {
				DebugInfo info = (DebugInfo) ses.getProperty("com.jaltatia.sce.runtime.debuginfo"); //$NON-NLS-1$
				if (info != null) {
					info.checkBreakPoint(projectName, servletName,
							getDebugId(), "Condition"); //$NON-NLS-1$
				}
			}
		}

		// Begin Tracing Support
		if (mySession.isTraceEnabled()) {
			StringBuffer sb = new StringBuffer();
			// Operators marked singleOp take no operand, so the operand and next fields are left
			// out of the trace line for them.
			boolean singleOp = false;
			sb.append("["); //$NON-NLS-1$
			sb.append(this.name);
			sb.append("] Condition [");
			sb.append(this.variableA);
			sb.append("] ");
			switch (this.operator) {
			case INT_EQUAL:
				sb.append("Numeric Equal"); //$NON-NLS-1$
				break;
			case INT_NOT_EQUAL:
				sb.append("Numeric Not Equal"); //$NON-NLS-1$
				break;
			case INT_LESS_THAN:
				sb.append("Numeric Less Than"); //$NON-NLS-1$
				break;
			case INT_LESS_THAN_EQUAL:
				sb.append("Numeric Less Than or Equal"); //$NON-NLS-1$
				break;
			case INT_GREATER_THAN:
				sb.append("Numeric Greater Than"); //$NON-NLS-1$
				break;
			case INT_GREATER_THEN_EQUAL:
				sb.append("Numeric Greater Than or Equal"); //$NON-NLS-1$
				break;
			case STRING_EQUAL:
				sb.append("String Equal"); //$NON-NLS-1$
				break;
			case STRING_NOT_EQUAL:
				sb.append("String Not Equal"); //$NON-NLS-1$
				break;
			case STRING_GREATER_THAN:
				sb.append("String Greater Than"); //$NON-NLS-1$
				break;
			case STRING_LESS_THAN:
				sb.append("String Less Than"); //$NON-NLS-1$
				break;
			case STRING_EQUAL_IGNORE:
				sb.append("String Equal Ignorecase"); //$NON-NLS-1$
				break;
			case STRING_NOT_EQUAL_IGNORE:
				sb.append("String Not Equal Ignorecase"); //$NON-NLS-1$
				break;
			case HAS_MORE:
				sb.append("Has More"); //$NON-NLS-1$
				singleOp = true;
				break;
			case HAS_NO_MORE:
				sb.append("Has No More"); //$NON-NLS-1$
				singleOp = true;
				break;
			case IS_EMPTY:
				sb.append("Is Empty"); //$NON-NLS-1$
				singleOp = true;
				break;
			case IS_TRUE:
				sb.append("Is True"); //$NON-NLS-1$
				singleOp = true;
				break;
			case IS_FALSE:
				sb.append("Is False"); //$NON-NLS-1$
				singleOp = true;
				break;
			case IS_DIGITS:
				sb.append("Equal"); //$NON-NLS-1$
				singleOp = true;
				break;
			case IS_AFTER:
				sb.append("Is After");
				break;
			case IS_BEFORE:
				sb.append("Is Before");
				break;
			case NOT_EMPTY:
				sb.append("Not Empty");
				break;
			case IS_NULL:
				sb.append("Is Null");
				break;
			case HAS_PREVIOUS:
				sb.append("Has Previous");
				singleOp = true;
				break;
			case HAS_NO_PREVIOUS:
				sb.append("Has No Previous");
				singleOp = true;
				break;
			case IS_COLLECTION:
				sb.append("Is Collection");
				singleOp = true;
				break;
			default:
				break;
			}
			if (!singleOp) {
				sb.append(" ["); //$NON-NLS-1$
				sb.append(this.operand);
				sb.append("] next ["); //$NON-NLS-1$
				sb.append(this.next);
				sb.append("]"); //$NON-NLS-1$
			}
			if (mySession.getTraceOutput() != null) {
				mySession.getTraceOutput().writeln(ITraceInfo.TRACE_LEVEL_INFO, sb.toString());
			}
		}
		// End Tracing Support

		double doubleA, doubleB;
		String valueA, valueB;
		IVariable var;
		switch (this.operator) {
		case Condition.INT_EQUAL:
		case Condition.INT_NOT_EQUAL:
		case Condition.INT_LESS_THAN:
		case Condition.INT_LESS_THAN_EQUAL:
		case Condition.INT_GREATER_THAN:
		case Condition.INT_GREATER_THEN_EQUAL:
			// Operand A is always read as a variable, while operand B may be a literal; a literal
			// B goes through Double.parseDouble and throws NumberFormatException when it is not
			// numeric.
			doubleA = getDoubleValue(this.variableA, true, mySession);
			doubleB = getDoubleValue(this.operand, this.operandBIsVaraible,
					mySession);

			switch (this.operator) {
			case Condition.INT_EQUAL:
				// This is exact double equality, so values that differ only past the precision of
				// a double still compare as unequal.
				return (doubleA == doubleB);
			case Condition.INT_NOT_EQUAL:
				return (doubleA != doubleB);
			case Condition.INT_LESS_THAN:
				return (doubleA < doubleB);
			case Condition.INT_LESS_THAN_EQUAL:
				return (doubleA <= doubleB);
			case Condition.INT_GREATER_THAN:
				return (doubleA > doubleB);
			case Condition.INT_GREATER_THEN_EQUAL:
				return (doubleA >= doubleB);
			default:
				return false;
			}
		case Condition.STRING_EQUAL:
			// xlateNull is true, so an unset variable compares as "" and equals an empty literal
			// operand.
			valueA = getStringValue(this.variableA, true, mySession, true);
			valueB = getStringValue(this.operand, this.operandBIsVaraible,
					mySession, true);
			return (valueA.compareTo(valueB) == 0);
		case Condition.STRING_NOT_EQUAL:
			valueA = getStringValue(this.variableA, true, mySession, true);
			valueB = getStringValue(this.operand, this.operandBIsVaraible,
					mySession, true);
			return (valueA.compareTo(valueB) != 0);
		case Condition.STRING_GREATER_THAN:
			valueA = getStringValue(this.variableA, true, mySession, true);
			valueB = getStringValue(this.operand, this.operandBIsVaraible,
					mySession, true);
			// Ordering ignores case even though STRING_EQUAL is case sensitive: "abc" is less than
			// "ABD", yet "abc" and "ABC" are neither greater nor less than each other, and they
			// are still not STRING_EQUAL.
			return (valueA.compareToIgnoreCase(valueB) > 0);
		case Condition.STRING_LESS_THAN:
			valueA = getStringValue(this.variableA, true, mySession, true);
			valueB = getStringValue(this.operand, this.operandBIsVaraible,
					mySession, true);
			return (valueA.compareToIgnoreCase(valueB) < 0);
		case Condition.STRING_EQUAL_IGNORE:
			valueA = getStringValue(this.variableA, true, mySession, true);
			valueB = getStringValue(this.operand, this.operandBIsVaraible,
					mySession, true);
			return (valueA.compareToIgnoreCase(valueB) == 0);
		case Condition.STRING_NOT_EQUAL_IGNORE:
			valueA = getStringValue(this.variableA, true, mySession, true);
			valueB = getStringValue(this.operand, this.operandBIsVaraible,
					mySession, true);
			return (valueA.compareToIgnoreCase(valueB) != 0);

		// Only the base variable name is looked up, so any field part in variableA is dropped for
		// the collection operators.
		case Condition.HAS_MORE:
			var = mySession.getVariable(new VariableName(this.variableA)
					.getVarName());
			if (var.isCollection()) {
				return var.getCollection().hasMore();
			}
			return false;

		case Condition.HAS_NO_MORE:
			var = mySession.getVariable(new VariableName(this.variableA)
					.getVarName());
			if (var.isCollection()) {
				return !var.getCollection().hasMore();
			}
			// A variable that is not a collection counts as having no more items, which keeps
			// HAS_NO_MORE the exact negation of HAS_MORE.
			return true;

		case Condition.IS_EMPTY:
			valueA = getStringValue(this.variableA, true, mySession, true);
			// getStringValue with xlateNull true never returns null, so an unset variable reaches
			// the length check as "" and counts as empty.
			if (valueA == null)
				return true;
			else if (valueA.length() == 0)
				return true;

			return false;

		case Condition.NOT_EMPTY:
			valueA = getStringValue(this.variableA, true, mySession, true);
			if (valueA == null)
				return false;
			else if (valueA.length() != 0)
				return true;

			return false;

		case Condition.IS_TRUE:
			// An unset variable reads as false, so IS_TRUE is false and IS_FALSE is true for it.
			return (true == getBooleanValue(this.variableA, mySession));

		case Condition.IS_FALSE:
			return (false == getBooleanValue(this.variableA, mySession));

		case Condition.IS_NULL:
			// xlateNull is false here, because with it set the "__DD_NULL" marker would be turned
			// into "" and a null variable could not be told apart from an empty one.
			valueA = getStringValue(this.variableA, true, mySession, false);
			return (valueA.equals("__DD_NULL")); //$NON-NLS-1$

		case Condition.IS_DIGITS:

			valueA = getStringValue(this.variableA, true, mySession, true);

			// An empty or unset value is not treated as all digits.
			if (valueA.length() == 0)
				return false;

			for (int i = 0; i < valueA.length(); i++) {
				// Character.isDigit accepts Unicode decimal digits, not only ASCII '0' to '9'.
				if (!Character.isDigit(valueA.charAt(i)))
					return false;
			}

			return true;

		case Condition.IS_AFTER:
			// The operand is always taken as the name of a second variable here;
			// operandBIsVaraible is not consulted.
			return isAfter(this.variableA, this.operand, mySession);

		case Condition.IS_BEFORE:
			return isBefore(this.variableA, this.operand, mySession);

		case Condition.HAS_PREVIOUS:
			var = mySession.getVariable(new VariableName(this.variableA)
					.getVarName());
			if (var.isCollection()) {
				return var.getCollection().hasPrevious();
			}
			return false;

		case Condition.HAS_NO_PREVIOUS:
			var = mySession.getVariable(new VariableName(this.variableA)
					.getVarName());
			if (var.isCollection()) {
				return !var.getCollection().hasPrevious();
			}
			// Non-collections count as having no previous item, which mirrors the rule used for
			// HAS_NO_MORE.
			return true;

		case Condition.IS_COLLECTION:
			var = mySession.getVariable(new VariableName(this.variableA)
					.getVarName());
			return (var.isCollection());

		default:
			// Unknown operator codes evaluate to false instead of throwing.
			return false;
		}
	}

	/**
	 * Evaluates the boolean operation (ANDs, ORs and NOTs of expressions) that the generated code
	 * built for this if.
	 */
	public boolean evaluate(final IRuntimeSession mySession, final BooleanOperation operation) {
		return operation.evaluate(mySession);
	}

	/**
	 * Get the next verb's name
	 * 
	 * @return Next verb name
	 */
	public String getNext() {
		// Returns null when the condition was built without a next.
		return this.next;
	}

	/**
	 * Get verb name
	 * 
	 * @return Verb name
	 */
	public String getName() {
		return this.name;
	}

	/**
	 * @return Returns the operand.
	 */
	public String getOperand() {
		return this.operand;
	}

	/**
	 * @param operand
	 *            The operand to set.
	 */
	public void setOperand(final String operand) {
		this.operand = operand;
	}

	/**
	 * @return Returns the operandBIsVaraible.
	 */
	public boolean isOperandBIsVaraible() {
		return this.operandBIsVaraible;
	}

	/**
	 * @param operandBIsVaraible
	 *            The operandBIsVaraible to set.
	 */
	public void setOperandBIsVaraible(final boolean operandBIsVaraible) {
		this.operandBIsVaraible = operandBIsVaraible;
	}

	/**
	 * @return Returns the operator.
	 */
	public int getOperator() {
		return this.operator;
	}

	/**
	 * @param operator
	 *            The operator to set.
	 */
	public void setOperator(final int operator) {
		this.operator = operator;
	}

	/**
	 * @return Returns the variableA.
	 */
	public String getVariableA() {
		return this.variableA;
	}

	/**
	 * @param variableA
	 *            The variableA to set.
	 */
	public void setVariableA(final String variableA) {
		this.variableA = variableA;
	}

	/**
	 * Set the condition name
	 * 
	 * @param name
	 *            The condition name
	 */
	public void setName(final String name) {
		this.name = name;
	}

	/**
	 * @param next
	 *            The next to set.
	 */
	public void setNext(final String next) {
		this.next = next;
	}

}
