package com.jaltatia.sce.runtime;

/**
 * Event action that exits the application. It goes to an exit form that is written after the
 * document body.
 */
public class ExitAction extends Action implements IPostGenerator
{
	/**
	 * Set once at construction, so generate and postGenerate refer to the same form name.
	 */
	private String formName = makeFormName("Exit");

	public ExitAction(int count)
	{
		super(count);
	}

	public ExitAction(String countVariable)
	{
		super(countVariable);
	}

	public String getFormName()
	{
		return formName;
	}

	public void generate(IOutputGenerator generator)
	{
		generator.exitActionBegin(this, false);
		generator.exitActionEnd(this, false);
		// Registered for the pass after the document body, where postGenerate writes the exit
		// form.
		AppDocument.getPostGen(generator.getMySession()).add(this);
	}

	public void postGenerate(IOutputGenerator generator)
	{
		generator.exitActionBegin(this, true);
		generator.exitActionEnd(this, true);
	}
}
