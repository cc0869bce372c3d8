package com.jaltatia.sce.runtime;

import com.jaltatia.sce.runtimecommon.Debugging;
import com.jaltatia.sce.runtimecommon.ICollection;
import com.jaltatia.sce.runtimecommon.SCESession;

/**
 * The loop over a collection variable in a data node: the generated code runs its body once for
 * each item, with the collection positioned on that item.
 */
public class VarCollIterator extends Debugging
{
	/**
	 * False until the first hasNext, so the collection is rewound only once and each iterator
	 * serves one loop.
	 */
	private boolean started;

	/**
	 * Moves the collection to its next item (to the first on the first call); false when there
	 * is none left or the variable is no collection.
	 */
	public boolean hasNext(SCESession mySession, String variableName)
	{
		ICollection collection = mySession.getVariable(variableName).getCollection();
		if (collection == null)
			return false;
		// Later calls go on from the current item instead of rewinding.
		if (!started)
		{
			collection.reset();
			started = true;
		}
		if (!collection.hasMore())
			return false;
		collection.next();
		return true;
	}

	/**
	 * The end of a pass of the loop; the collection already moved in hasNext.
	 */
	public void next()
	{
	}
}
