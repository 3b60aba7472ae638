/*
 * Writes an ini file and checks that IniReader.GetValue matches keys exactly, reads only up to the
 * first blank line, and creates a missing file holding the key and default.
 */
package com.evrodor.util;

import static com.evrodor.TestFiles.*;
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import java.io.File;
import java.io.FileWriter;

public class IniReaderTest
{
    @Test
    public void GetValueReadsUpToBlankLineAndCreatesMissingFile() throws Exception
    {
        File ini = Fresh("settings.ini");
        try (FileWriter writer = new FileWriter(ini))
        {
            // LEVELS precedes LEVEL, to show that a key sharing a prefix is not matched; LATER
            // sits after the blank line.
            writer.write("LEVELS=3\nLEVEL = debug\n\nLATER=value\n");
        }
        String[] value = {"none"};
        // The value comes back through a one-element array, whose prior content acts as the
        // default.
        IniReader.GetValue(ini.getPath(), "LEVEL", value);
        // The spaces around "=" are dropped and the value comes back upper-cased.
        assertEquals("DEBUG", value[0]);

        value[0] = "none";
        IniReader.GetValue(ini.getPath(), "LATER", value);
        assertEquals("none", value[0]);

        File missing = Fresh("missing.ini");
        value[0] = "info";
        IniReader.GetValue(missing.getPath(), "LEVEL", value);
        assertEquals("info", value[0]);
        // The missing file is created containing only "LEVEL=info", with no line ending.
        assertEquals("LEVEL=info", Read(missing));
    }
}
