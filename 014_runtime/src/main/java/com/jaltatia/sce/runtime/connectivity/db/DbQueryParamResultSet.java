/*
 * Extends a query parameter with a result-set object name and a list of nested parameters, both
 * replaceable through setters.
 */
package com.jaltatia.sce.runtime.connectivity.db;

import java.util.Collections;
import java.util.List;

public class DbQueryParamResultSet extends DbQueryParam {
		public DbQueryParamResultSet(String rsObjName, List params, String paramName, int paramType,
		int paramDataType, String variableName) {
			super (paramName, paramType, paramDataType, variableName);
			_resultSetObjectName = rsObjName;
			// A null list keeps the field default, so getParameters never returns null from
			// construction.
			if (params != null)
				_parameters = params;
		}

		public DbQueryParamResultSet(String rsObjName, String paramName, int paramType,
		int paramDataType, String variableName) {
			// Passes null for the list, so the parameters stay the shared empty list.
			this (rsObjName, null, paramName, paramType, paramDataType, variableName);
		}

		public void setResultSetObjectName (String name) { _resultSetObjectName = name; }
		public String getResultSetObjectName () { return _resultSetObjectName; }

		public void setParameters (List parameters) { _parameters = parameters; }
		public List getParameters()	{ return _parameters; }
				
		private String _resultSetObjectName = "";
		/**
		 * Collections.EMPTY_LIST is immutable, so adding to the list returned by getParameters
		 * throws UnsupportedOperationException until setParameters or the constructor supplies a
		 * mutable list.
		 */
		private java.util.List _parameters = Collections.EMPTY_LIST;
}
