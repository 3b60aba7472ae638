/*
 * Writes a small XML file and steps an XmlReader through it, expecting the declaration, a named
 * element with text, its end tag, an empty element and the root's end tag, in that order.
 */
package com.evrodor.xml;

import static com.evrodor.TestFiles.*;
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

public class XmlReaderTest
{
    @Test
    public void ReadsDeclarationTextEndAndEmptyElements() throws Exception
    {
        File file = Fresh("reader.xml");
        Files.writeString(file.toPath(), "<?xml version=\"1.0\"?>\n<Table>\n\t<Name>customer</Name>\n\t<Empty/>\n\tplain text\n</Table>\n");
        XmlReader reader = new XmlReader(file.getPath());
        // Running preemptively under a 10-second limit turns a Read that never returns into a
        // failure instead of a hung build.
        assertTimeoutPreemptively(Duration.ofSeconds(10), () ->
        {
            assertTrue(reader.Read());
            // The first node reported is the declaration, under the name "xml".
            assertEquals("xml", reader.NodeName());
            // This overload skips ahead to the element named Name.
            assertTrue(reader.Read("Name"));
            assertEquals("customer", reader.ReadString());
            assertTrue(reader.Read());
            assertEquals("Name", reader.NodeName());
            assertTrue(reader.IsEndElement());
            assertTrue(reader.Read());
            assertEquals("Empty", reader.NodeName());
            assertTrue(reader.IsEmptyElement());
            // The loose "plain text" is not reported as a node, so the next Read lands on the
            // closing Table tag.
            assertTrue(reader.Read());
            assertEquals("Table", reader.NodeName());
            assertFalse(reader.Read());
        });
    }
}
