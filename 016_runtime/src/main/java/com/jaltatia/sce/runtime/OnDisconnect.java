package com.jaltatia.sce.runtime;

/**
 * The handler of a caller hang-up: goes to the given node, posting the form's values when submit
 * is set.
 */
public class OnDisconnect extends Event
{
	public static final String DISCONNECT_EVENT = "connection.disconnect.hangup";

	private String next;
	private boolean submit;
	private Submit submitObject;

	public OnDisconnect(String next, boolean submit)
	{
		super(DISCONNECT_EVENT, (String) null, null);
		this.next = next;
		this.submit = submit;
	}

	public String getNext()
	{
		return next;
	}

	/**
	 * Sets the submit of the form being written, whose values the handler posts.
	 */
	public void setSubmitObject(Submit submitObject)
	{
		this.submitObject = submitObject;
	}

	public void generate(IOutputGenerator generator)
	{
		// a new handler each time: the default handler is shared by every document
		Handler handler = new Handler(getType(), next, submit);
		// Without submit the object is dropped, so Handler takes its plain goto path even when a
		// submit object was set.
		handler.setSubmitObject(submit ? submitObject : null);
		handler.generate(generator);
	}
}
