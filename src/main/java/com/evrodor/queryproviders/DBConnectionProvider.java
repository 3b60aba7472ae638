/*
 * Command-line entry point: it builds connection info from the arguments, connects, runs an
 * optional statement and disconnects, with debug logging when enabled. Any Throwable in that
 * sequence is written by its toString to result.jdbc and, in debug mode, logged by its message.
 * The log is closed at the end.
 */
package com.evrodor.queryproviders;

import com.evrodor.ConnectionInfo;
import com.evrodor.MetadataWriter;
import com.evrodor.connection.DBConnection;
import com.evrodor.debug.DebugFlag;
import com.evrodor.debug.Log;

public class DBConnectionProvider {

	public DBConnection GetConnection(ConnectionInfo connInf) {
		
		if (DebugFlag.DEBUG) {
			// When called from main the log is already open, so the guard in StartLog makes this
			// call do nothing there.
			Log.StartLog();
		}
		if (DebugFlag.DEBUG) {
			Log.WriteConnectionInfo(connInf);
		}
		
		return new DBConnection(connInf);
		
	}
	
	public static void main(String[] args) {
	
		DebugFlag.DEBUG = MetadataWriter.ReadDebugInfoFromConfig();
		if (DebugFlag.DEBUG) {
			Log.StartLog();
		}

		ConnectionInfo connInf = new ConnectionInfo(args);
	
		try {
			DBConnection conn = (new DBConnectionProvider()).GetConnection(connInf);
			conn.Connect(true);
			
			if (connInf.GetQuery() != null && !connInf.GetQuery().isEmpty()) {
				conn.ExecuteNonQuery(connInf.GetQuery());
			}
			conn.Disconnect(true);
		} 
		catch (Throwable exc) {
			Log.CreateErrorFile(exc.toString());
			if (DebugFlag.DEBUG) {
				Log.WriteInfo(exc.getMessage());
			}
		}
		
		if (DebugFlag.DEBUG) {
			Log.CloseLog();
		}
	}

}
