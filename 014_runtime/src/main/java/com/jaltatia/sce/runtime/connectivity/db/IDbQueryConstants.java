/*
 * Integer codes for query operation kinds, with -1 meaning unknown.
 */
package com.jaltatia.sce.runtime.connectivity.db;

public interface IDbQueryConstants
{
   int OPERATION_UNKNOWN = -1;
   int OPERATION_SELECT = 0;
   int OPERATION_UPDATE = 1;
   int OPERATION_DELETE = 2;
   int OPERATION_INSERT = 3;
   int OPERATION_CALL = 4;
}
