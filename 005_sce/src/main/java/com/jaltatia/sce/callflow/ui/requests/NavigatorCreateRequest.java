package com.jaltatia.sce.callflow.ui.requests;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.gef.requests.CreateRequest;
import org.eclipse.gef.requests.CreationFactory;

/// <summary>
/// 
/// Navigator creation - Request object
/// </summary>


public class NavigatorCreateRequest extends CreateRequest {
	
	/* store collection of factories. */
	private List<CreationFactory> factories = new ArrayList<CreationFactory>();

	
	
	/**
	 * Add factory to collection of factories.
	 * 
	 * @param factory the factory to be added to collection of factories.
	 */
	public void addFactory(CreationFactory factory) {
		// add factory to collection
		this.factories.add(factory);
	}

	/**
	 * Get collection of factories that are associated with request.
	 * 
	 * @return Collection of factories that are associated with request.
	 */
	public CreationFactory[] getFactories() {
		// convert collection to array of factories
		return factories.toArray(new CreationFactory[0]);
	}

	/**
	 * Get create request for <code>CreationFactory</code> object.
	 * 
	 * @param factory Factory.
	 * @return Create request.
	 */
	public CreateRequest getNewRequest(CreationFactory factory) {
		// declare temporary request
        CreateRequest tempRequest = new CreateRequest();
        // associate factory with created request
        tempRequest.setFactory(factory);
        // return request
        return tempRequest;
	}

}
