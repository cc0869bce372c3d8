package com.jaltatia.sce.runtime;

import com.jaltatia.sce.runtimecommon.SCESession;

import java.io.IOException;
import java.util.Collection;

import javax.servlet.ServletException;

/**
 * The application root document: the links, properties and event handlers that apply in every
 * document of the application. The generated AppRoot extends it.
 */
public class Root extends AppDocument
{
	public Root()
	{
		super();
	}

	void handleRequest(IOutputGenerator generator, SCESession mySession) throws ServletException, IOException
	{
		generator.rootBegin(this);
		Collection properties = getProperties(mySession);
		// Properties are updated with the session before any is written; a null collection writes
		// none.
		updateProperties(properties, mySession);
		if (properties != null)
		{
			for (Object property : properties)
			{
				((Property) property).generate(generator);
			}
		}
		// the events were updated and stored by the caller before this call
		Collection events = (Collection) mySession.getProperty("dd.appdoc.completedevents");
		if (events != null)
		{
			for (Object event : events)
			{
				((Event) event).generate(generator);
			}
		}
		// The root is closed after its properties and the stored events, in that order.
		generator.rootEnd(this);
	}
}
