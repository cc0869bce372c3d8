package com.jaltatia.sce.runtime;

/**
 * Captures the value of a VoiceXML expression into a variable: the expression is evaluated in the
 * browser and posted under the variable's name.
 */
public class CaptureExpression implements IGenerator
{
	private String variableName;
	private String expression;

	public CaptureExpression(String variableName, String expression)
	{
		this.variableName = variableName;
		this.expression = expression;
	}

	public String getVariableName()
	{
		return variableName;
	}

	public String getExpression()
	{
		return expression;
	}

	/**
	 * @return the posted name; a field var:field is posted as var___field
	 */
	public String getSubmitName()
	{
		// For example "order:total" is posted as "order___total". Every colon is replaced, and a
		// name without one is posted unchanged.
		return variableName.replace(":", "___");
	}

	public void generate(IOutputGenerator generator)
	{
		// Begin and end are written back to back, with nothing between them.
		generator.captureExpressionBegin(this);
		generator.captureExpressionEnd(this);
	}
}
