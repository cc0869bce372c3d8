/*
 * Marks a query parameter as a returned result set, adding no state.
 */
package com.jaltatia.sce.runtime.connectivity.db;

public class DbQueryReturnResultSet extends DbQueryParam {
		public DbQueryReturnResultSet(String paramName, int paramType, int paramDataType, String variableName) {
			super (paramName, paramType, paramDataType, variableName);
		}
}
