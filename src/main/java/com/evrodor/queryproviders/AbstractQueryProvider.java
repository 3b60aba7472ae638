/*
 * Gives subclasses a shared synonym test: a reference counts as a synonym when its schema or its
 * table name differs, ignoring case.
 */
package com.evrodor.queryproviders;

public abstract class AbstractQueryProvider implements IQueryProvider {
	
	public boolean IsSynonym(String schemaName, String refSchemaName, String tableName, String refTableName) {
		if (!schemaName.equalsIgnoreCase(refSchemaName)) {
			return true;
		}
		if (!tableName.equalsIgnoreCase(refTableName)) {
			return true;
		}	

		return false;
	}

}
