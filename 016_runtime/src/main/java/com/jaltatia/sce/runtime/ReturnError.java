package com.jaltatia.sce.runtime;

/**
 * Event action that returns an error event from a module to its caller. In the main application
 * it exits instead, through an exit form written after the document body.
 */
public class ReturnError extends Action implements IPostGenerator
{
	private Throw throwItem;
	/**
	 * Each instance gets its own form name, made when the field initialiser runs.
	 */
	private String formName = makeFormName("ReturnError");

	public ReturnError(Throw throwItem, int count)
	{
		super(count);
		this.throwItem = throwItem;
	}

	public ReturnError(Throw throwItem, String countVariable)
	{
		super(countVariable);
		this.throwItem = throwItem;
	}

	public Throw getThrow()
	{
		return throwItem;
	}

	public String getFormName()
	{
		return formName;
	}

	public void generate(IOutputGenerator generator)
	{
		boolean isLast = generator.getMySession().isRootApplicaiton();
		generator.returnErrorBegin(this, throwItem, isLast, false);
		generator.returnErrorEnd(this, throwItem, isLast, false);
		// In the root application the exit form is written after the document body, so this action
		// is queued for postGenerate.
		if (isLast)
		{
			AppDocument.getPostGen(generator.getMySession()).add(this);
		}
	}

	public void postGenerate(IOutputGenerator generator)
	{
		// Runs only for queued actions; both flags true make the generator write the exit form
		// itself.
		generator.returnErrorBegin(this, throwItem, true, true);
		generator.returnErrorEnd(this, throwItem, true, true);
	}
}
