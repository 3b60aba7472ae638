/*
 * Pulls XML nodes one at a time from a text file by scanning each trimmed line for markers such as
 * "<", "</", "/>", "<?" and "<!--" rather than by full parsing. Each Read call finds the next
 * node, stores its name and its start, end and empty flags, and keeps the unparsed tail of the
 * line in restOfLine, so several nodes on one line come back from successive calls. ReadString and
 * ReadAttributeValue look only at that stored tail, so they must be called after the Read that
 * found their element and before the next Read. If the file cannot be opened, every read method
 * returns false or an empty string.
 */
package com.evrodor.xml;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

public class XmlReader
{
	private final String VERSION = "version=";
	private final String ENCODING = "encoding=";

	private FileReader fileReader;
	private BufferedReader bufferedReader;
	
	private String encoding;
	private String version;
	private String currentLine;
	private String restOfLine;
	private String nodeName;
	
	private boolean isStartElement;
	private boolean isEndElement;
	private boolean isEmptyElement;
	
	/**
	 * Set only when the file cannot be opened; bufferedReader is then never created, so the reader
	 * stays unusable.
	 */
	private boolean errorInFile = false;
	
	public XmlReader(String filePath)
	{
		try
		{
			fileReader = new FileReader(filePath);
		} 
		catch (IOException e) 
		{
			errorInFile = true;
			return;
		}
		
		bufferedReader = new BufferedReader(fileReader);
		
		currentLine = "";
		restOfLine = "";
		
		isStartElement = false;
		isEndElement = false;
		isEmptyElement = false;
	}

	public boolean Read()
	{
		// Needed because bufferedReader is null when opening failed.
		if(errorInFile)
			return false;
		
		int startDecl = -1;
		int endDecl = -1;
		int openTag = -1;
		int closeTag = -1;
		int endTag = -1;
		int emptyEnd = -1;
		int firstSpace = -1;
		int commentStart = -1;
		int commentEnd = -1;
		int lineLen = -1;
		
		int endIdx = -1;

		try
		{
			while(true)
			{
				// Continue with the unparsed remainder of the line before reading a new one
				if(restOfLine.trim().equals(""))
				{
					currentLine = bufferedReader.readLine();
				}
				else
				{
					currentLine = restOfLine;
				}
				
				if(currentLine == null)
				{
					return false;
				}
				
				currentLine = currentLine.trim();
				
				startDecl = currentLine.indexOf("<?");
				endDecl = currentLine.indexOf("?>");
				openTag = currentLine.indexOf("<");
				closeTag = currentLine.indexOf(">");
				endTag = currentLine.indexOf("</");
				emptyEnd = currentLine.indexOf("/>");
				firstSpace = currentLine.indexOf(" ");
				commentStart = currentLine.indexOf("<!--");
				commentEnd = currentLine.indexOf("-->");
				lineLen = currentLine.length();
				
				// Lines with no '<' hold only text and are dropped, so text standing on its own
				// line is never returned.
				if(openTag == -1)
				{
					restOfLine = "";
					continue;
				}
				
				if(endTag != -1)
				{
					// True when a '>' comes before the "</", as in "<a>x</a>", where '>' is at 2
					// and "</" at 4.
					isStartElement = (closeTag != -1) && (closeTag < endTag);
					// The first '<' of the line is that of "</" when the line holds only text and
					// a closing tag.
					isEndElement = endTag <= openTag;
					// The '<' after openTag, so "/>" before it closes the first element
					int nextOpen = currentLine.indexOf("<", openTag + 1);
					if(nextOpen != -1)
					{
						isEmptyElement = (emptyEnd != -1) && (emptyEnd < nextOpen);
					}
					else
					{
						isEmptyElement = (emptyEnd != -1); 
					}
				}
				else if(emptyEnd != -1)
				{
					// For "<b/>" the '>' at 3 lies past "/>" at 2, so the empty element also
					// counts as a start.
					isStartElement = (openTag != -1) && (closeTag > emptyEnd);
					isEndElement = true;
					isEmptyElement = true;
				}
				else
				{
					isStartElement = (openTag != -1);
					isEmptyElement = false;
				}
				
				// Comments are checked first: a line holding "<!--" is reported with an empty node
				// name and the scan resumes after "-->".
				if(commentStart != -1)
				{
					nodeName = "";
					endIdx = commentEnd + 3;
					break;
				}
				else if(startDecl != -1)
				{
					// For "<?xml version=..." the name runs from after "<?" to the first space,
					// giving "xml".
					nodeName = currentLine.substring(startDecl + 2, firstSpace).trim();
					
					int verIdx = currentLine.indexOf(VERSION);
					int encIdx = currentLine.indexOf(ENCODING);

					// Values are taken from between the quotes following each key
					if(verIdx != -1)
					{
						// Relies on version coming right before encoding, or before "?>" when there
						// is no encoding: the "+ 1" skips the opening quote and "encIdx - 2" drops
						// the closing quote and separating space.
						int verEnd = (encIdx != -1) ? encIdx - 2 : endDecl - 1;
						version = currentLine.substring(verIdx + VERSION.length() + 1, verEnd);
					}
					
					if(encIdx != -1)
					{
						encoding = currentLine.substring(encIdx + ENCODING.length() + 1, endDecl - 1);
					}
					
					// Resume just after "?>".
					endIdx = endDecl + 2;
					break;
				}
				else if(isEmptyElement)
				{
					// As for a start element, attributes after the name stay in restOfLine
					if(firstSpace != -1 && firstSpace < emptyEnd)
					{
						nodeName = currentLine.substring(openTag + 1, firstSpace).trim();
						endIdx = firstSpace + 1;
					}
					else
					{
						nodeName = currentLine.substring(openTag + 1 , emptyEnd).trim();
						endIdx = emptyEnd + 2;
					}
					break;
				}
				else if(isEndElement && !isStartElement)
				{
					// The name lies between "</" and '>', so "</a>" gives "a".
					nodeName = currentLine.substring(endTag + 2, closeTag).trim();
					endIdx = closeTag + 1;
					break;
				}
				else if(isStartElement && firstSpace < closeTag && firstSpace != -1)
				{
					// Stopping at the space leaves the attributes in restOfLine for
					// ReadAttributeValue.
					nodeName = currentLine.substring(openTag + 1, firstSpace).trim();
					endIdx = firstSpace + 1;
					break;
				}
				else if(isStartElement)
				{
					// With no attributes, the rest after '>' holds the element text:
					// "<a>hello</a>" leaves "hello</a>" for ReadString, and the next Read then
					// reports the end element "a".
					nodeName = currentLine.substring(openTag + 1, closeTag).trim();
					endIdx = closeTag + 1;
					break;
				}
			}
			
			// Anything past endIdx is kept for the next call; a node that ends the line clears the
			// remainder, so the next call reads a fresh line.
			if((endIdx != -1) && endIdx < lineLen)
			{
				restOfLine = currentLine.substring(endIdx);
			}
			else
			{
				restOfLine = "";
			}
		}
		catch (IOException e)
		{
			// A read error ends reading just as end of file does.
			return false;
		}
		
		return true;
	}

	/**
	 * Skips nodes until one named name is found, consuming every node passed; returns false if the
	 * file ends first. Start and end elements both match, so a search can stop at a closing tag.
	 */
	public boolean Read(String name)
	{
		if(errorInFile)
			return false;

		while(true)
		{
			if(!Read())
			{
				return false;
			}
			
			if(nodeName.equals(name))
				return true;
		}
	}

	/**
	 * Returns the text before the next "</" in the remainder, or the whole remainder when there is
	 * none; it does not advance the reader.
	 */
	public String ReadString()
	{
		if(errorInFile)
			return "";
		
		String retStr = "";
		if(!restOfLine.trim().equals(""))
		{
			int closeIdx = restOfLine.indexOf("</");
			
			if(closeIdx != -1)
			{
				retStr = restOfLine.substring(0, closeIdx);
			}
			else
			{
				retStr = restOfLine;
			}
		}
		
		return retStr;
	}
	
	public String ReadAttributeValue(String attributeName)
	{
		if(errorInFile)
			return "";

		String retStr = "";
		int valIdx = restOfLine.indexOf(attributeName);
		
		if(valIdx != -1)
		{
			// Skip the name and the following =" to reach the value
			int secondQuote = restOfLine.indexOf("\"", valIdx + attributeName.length() + 2);
			if(secondQuote != -1)
			{
				// For restOfLine id="7"> the name "id" is at 0, the value starts at 0 + 2 + 2 = 4,
				// and the closing quote is at 5, giving "7".
				retStr = restOfLine.substring(valIdx + attributeName.length() + 2, secondQuote);
			}
		}
		
		return retStr;
	}
	
	public String NodeName()
	{
		return nodeName;
	}
	
	public boolean IsStartElement()
	{
		return isStartElement;
	}
	
	public boolean IsEndElement()
	{
		return isEndElement;
	}

	public boolean IsEmptyElement()
	{
		return isEmptyElement;
	}
}
