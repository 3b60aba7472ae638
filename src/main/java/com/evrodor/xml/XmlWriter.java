/*
 * Writes an XML file line by line in a chosen encoding, indenting each line with one tab per open
 * element. A stack holds the names of open elements: WriteStartElement pushes a name and
 * WriteEndElement pops it to write the matching close tag, so end calls must pair with start calls
 * in reverse order. Output is buffered until Flush or Close. I/O failures surface as
 * UncheckedIOException.
 */
package com.evrodor.xml;

import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UncheckedIOException;
import java.nio.charset.Charset;
import java.util.Stack;

public class XmlWriter
{
	private OutputStreamWriter fileWriter;
	private BufferedWriter bufferedWriter;
	private String encoding;
	/**
	 * Names of open elements, innermost on top; its size sets the indent depth.
	 */
	private Stack elementsStack;
	
	public XmlWriter(String filePath, String encodingName)
	{
		try
		{
			// The encoding is looked up before the file is opened, so an unknown name throws
			// without leaving the file open. A file that cannot be opened throws too.
			Charset charset = Charset.forName(encodingName.toUpperCase().trim());
			fileWriter = new OutputStreamWriter(new FileOutputStream(filePath), charset);
		} 
		catch (IOException e)
		{
			throw new UncheckedIOException(e);
		}
		
		bufferedWriter = new BufferedWriter(fileWriter);
		
		// The declaration repeats the name as passed, not the upper-cased form used for the
		// lookup.
		encoding = encodingName;
		
		elementsStack = new Stack();
	}
	
	public void WriteStartDocument()
	{
		try
		{
			bufferedWriter.write("<?xml version=\"1.0\" encoding=\"" + encoding + "\"?>");
			bufferedWriter.newLine();
		} 
		catch (IOException e)
		{
			throw new UncheckedIOException(e);
		}
	}
	
	public void WriteComment(String comment)
	{
		try
		{
			Indent();
			bufferedWriter.write("<!--" + comment + "-->");
			bufferedWriter.newLine();
		} 
		catch (IOException e)
		{
			throw new UncheckedIOException(e);
		}
	}
	
	public void WriteStartElement(String element)
	{
		try
		{
			// Indenting before the push puts the start tag at its parent's depth and its children
			// one tab deeper.
			Indent();
			bufferedWriter.write("<" + element + ">");
			bufferedWriter.newLine();
			
			elementsStack.push(element);
		} 
		catch (IOException e)
		{
			throw new UncheckedIOException(e);
		}
	}

	public void WriteEndElement()
	{
		try
		{
			// Popping before Indent puts the end tag at the same depth as its start tag; on an
			// empty stack, pop throws EmptyStackException.
			String element = (String)elementsStack.pop();
			
			Indent();
			bufferedWriter.write("</" + element + ">");
			bufferedWriter.newLine();
		} 
		catch (IOException e)
		{
			throw new UncheckedIOException(e);
		}
	}

	public void Flush()
	{
		try
		{
			bufferedWriter.flush();
		} 
		catch (IOException e)
		{
			throw new UncheckedIOException(e);
		}
	}
	
	public void Close()
	{
		try
		{
			// Closing bufferedWriter writes out its pending output first.
			bufferedWriter.close();
			fileWriter.close();
		} 
		catch (IOException e)
		{
			throw new UncheckedIOException(e);
		}
	}
	
	public void WriteElementString(String element, String value)
	{
		try
		{
			Indent();
			// Only the value is escaped; the element name is written as given.
			bufferedWriter.write("<" + element + ">" + XmlEscaped(value) + "</" + element + ">");
			bufferedWriter.newLine();
		} 
		catch (IOException e)
		{
			throw new UncheckedIOException(e);
		}
	}
	
	// One tab per currently open element
	private void Indent()
	{
		int stackSize = elementsStack.size();
		for(int i = 0; i < stackSize; i++)
		{
			try
			{
				bufferedWriter.write("\t");
			} 
			catch (IOException e)
			{
				throw new UncheckedIOException(e);
			}			
		}
	}
	
	private String XmlEscaped(String text)
	{
		if((text == null) || text.equals(""))
			return "";
		
		// "&" is replaced first so that the ampersands of the entities added after it are not
		// escaped again; for example, "a<b" becomes "a&lt;b".
		return text.replaceAll("&", "&amp;").replaceAll("'", "&apos;").replaceAll("\"", "&quot;").replaceAll(">", "&gt;").replaceAll("<", "&lt;");
	}
	
}
