package com.jaltatia.sce.runtime;

/**
 * Event action that catches an event and goes on to a node. With submit set, the values of the
 * form's submit (or, without one, the no-input and no-match counters) are posted to the node.
 */
public class Handler extends Action
{
	private String type;
	private String next;
	private boolean submit;
	private Submit submitObject;
	private Record record;
	private Transfer transfer;
	private String value;

	public Handler(String type, String next, boolean submit)
	{
		super(0);
		this.type = type;
		this.next = next;
		this.submit = submit;
	}

	/**
	 * @return the event caught
	 */
	public String getType()
	{
		return type;
	}

	public String getNext()
	{
		return next;
	}

	public void setSubmit(boolean submit)
	{
		this.submit = submit;
	}

	public boolean isSubmit()
	{
		return submit;
	}

	public Submit getSubmitObject()
	{
		return submitObject;
	}

	public void setSubmitObject(Submit submitObject)
	{
		this.submitObject = submitObject;
	}

	/**
	 * @return the record of the form, whose results are assigned before leaving
	 */
	public Record getRecord()
	{
		return record;
	}

	public void setRecord(Record record)
	{
		this.record = record;
	}

	/**
	 * @return the transfer of the form, whose results are assigned before leaving
	 */
	public Transfer getTransfer()
	{
		return transfer;
	}

	public void setTransfer(Transfer transfer, String value)
	{
		this.transfer = transfer;
		this.value = value;
	}

	/**
	 * @return the expression giving the transfer result
	 */
	public String getValue()
	{
		return value;
	}

	public void generate(IOutputGenerator generator)
	{
		generator.handlerBegin(this);
		// Posts only when submit is set and a submit object was given. Otherwise the handler just
		// goes to next.
		if (submit && submitObject != null)
		{
			// A separate Submit aimed at next. The counters are added to it, not to submitObject.
			Submit post = new Submit(next);
			post.setPost(true);
			post.setEncodingType(submitObject.getEncodingType());
			for (String name : submitObject.getSubmitList())
			{
				post.addToSubmitList(name);
			}
			// the counters declared by the catch are posted under the submit name
			String name = submitObject.getSubmitName();
			// With a submit name "Form1" these are "Form1___noinputcount" and
			// "Form1___nomatchcount". Each is added only when the list lacks it, so none appears
			// twice.
			for (String counter : new String[] { name + "___noinputcount", name + "___nomatchcount" })
			{
				if (!post.getSubmitList().contains(counter))
				{
					post.addToSubmitList(counter);
				}
			}
			post.generate(generator);
		}
		else
		{
			// This path is taken without submit, or when no submit object was set.
			Goto go = new Goto(next, 0);
			go.generate(generator);
		}
		generator.handlerEnd(this);
	}
}
