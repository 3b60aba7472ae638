/*
 * Keeps one process-wide debug log in static state: StartLog opens dvg_db.log, the Write methods
 * append lines only while the opened flag is set, and CloseLog releases both writers and clears
 * the flag so a later StartLog can open it again. Writes made before StartLog or after CloseLog
 * are silently dropped. CreateErrorFile stands apart and writes a single message to result.jdbc.
 * Each I/O failure is printed and swallowed, so no public method here throws IOException.
 */
package com.evrodor.debug;

import com.evrodor.ConnectionInfo;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Date;

public class Log {
	
	private static FileWriter fw;
	private static BufferedWriter bw;
	private static boolean opened;
	
	static {
		opened = false;
	}
	
	public static void StartLog() {
		if (!opened) {
			try {
			    // FileWriter without an append flag truncates, so each fresh open starts the log
			    // empty.
			    fw = new FileWriter("dvg_db.log");
			    bw = new BufferedWriter(fw);
			    opened = true;
			}
			catch (IOException e) {
				e.printStackTrace(); 
			}
		}
	}
	
	public static void WriteConnectionInfo(ConnectionInfo connInfo) {
		if (opened) {
			try {
				bw.write("***********************************");
				bw.newLine();					
				bw.write("\tDBMS: " + connInfo.GetDBMS());
				bw.newLine();					
				bw.write("\tUsername: " + connInfo.GetUsername());
				bw.newLine();					
				bw.write("\tDatabase: " + connInfo.GetDatabase());
				bw.newLine();					
				bw.write("\tServer: " + connInfo.GetServer());
				bw.newLine();					
				bw.write("\tDriver: " + connInfo.GetDriver());
				bw.newLine();					
				bw.write("***********************************");
				bw.newLine();					
			}
			catch (IOException e) {
				e.printStackTrace(); 
			}			
		}
	}
	
	public static void WriteInfo(String message) {
		if (opened) {
			try {
				bw.write(Now() + ": " + message);
				bw.newLine();					
			}
			catch (IOException e) {
				e.printStackTrace(); 
			}
		}		
	}
	
	public static void CloseLog() {
		if (opened) {
			try {
				// Lines go through a BufferedWriter, so text written earlier may only reach the
				// file when it is closed here.
				bw.close();
				fw.close();
				opened = false;
			}
			catch (IOException e) {
				e.printStackTrace();  
			}
		}
	}
	
	private static String Now() {
		return new Date().toString();
	}
	
	public static void CreateErrorFile(String errorMessage) {
		try {
		    FileWriter fw1 = new FileWriter("result.jdbc");
		    BufferedWriter bw1 = new BufferedWriter(fw1);
			bw1.write(errorMessage);
			bw1.newLine();					
			bw1.close();
			fw1.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}	

}
