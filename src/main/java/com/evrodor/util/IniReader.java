package com.evrodor.util;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;

public class IniReader
{
	/**
	 * This shared static reader means calls from more than one thread would replace each other's
	 * stream.
	 */
	private static BufferedReader reader;
	
	/**
	 * The result is returned in defaultValue[0], which keeps its old value when the key is not
	 * found.
	 */
	public static void GetValue(String iniFile, String key, String[] defaultValue)
	{
		try
		{
			reader = new BufferedReader(new InputStreamReader(new FileInputStream(new File(iniFile))));
			String currentLine = "";
			do
			{
				currentLine = reader.readLine();
				// A blank line or the end of the file ends the search, so keys after a blank line
				// are never read.
				if( currentLine == null || currentLine.trim().equals("") )
				{
					reader.close();
					return;
				}
				
				// The line is uppercased before the name before '=' is compared, so only an
				// uppercase key can match. The value is returned uppercased as well.
				currentLine = currentLine.trim().toUpperCase();			
			} while( !currentLine.split("=", 2)[0].trim().equals(key) );
			
			int eqIdx = currentLine.indexOf("=");
			String propValue = currentLine.substring(eqIdx + 1).trim();
			
			defaultValue[0] = propValue;
			reader.close();
		}
		catch(FileNotFoundException fnfExc)
		{ 
			try
			{
				// A missing file is created holding only this key and the default.
				BufferedWriter writer = new BufferedWriter(new FileWriter(iniFile));
				String value = (defaultValue != null && defaultValue.length > 0) ? defaultValue[0] : null;
				writer.write(key + "=" + value);
				writer.close();
			}
			catch(IOException ioExc) {}
		}
		catch(Exception e) {}
	}
}
