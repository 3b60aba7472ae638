/*
 * Checks how the provider builds an Informix URL, and what MetadataWriter.main does when it is
 * pointed at a port where nothing listens. For each listed driver, the test expects the driver's
 * exception text at the start of result.jdbc. For Informix it also expects a metadata file
 * carrying the DBMS name and no tables or views.
 */
package com.evrodor.queryproviders;

import static com.evrodor.TestFiles.*;
import static org.junit.jupiter.api.Assertions.*;

import com.evrodor.ConnectionInfo;
import com.evrodor.MetadataWriter;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;

import java.io.File;
import java.net.ServerSocket;

/**
 * No SQL Server, Oracle, DB2, IBM i or Informix server runs here: a run ends at the connection,
 * with the driver's own error.
 */
public class UnreachableServersTest
{
    @Test
    public void UrlNamesInformixServer()
    {
        ConnectionInfo connInfo = new ConnectionInfo(new String[]{"-dbms:Informix", "-driver:Informix Thin (Type 4)",
            "-server:localhost", "-port:9088", "-db:shop", "-ifx_server:ol_test"});
        // The -ifx_server value is appended to the database as ":informixserver=ol_test".
        assertEquals("jdbc:informix-sqli://localhost:9088/shop:informixserver=ol_test",
            ProviderFactory.GetQueryProvider(connInfo).GetConnectionString(connInfo));
    }

    @Test
    public void InformixClosedPortEndsAtConnection() throws Exception
    {
        int port = ClosedPort();
        File result = Fresh("result.jdbc");
        File metadata = Fresh("informix.xml");
        MetadataWriter.main(new String[]{"-dbms:Informix", "-driver:Informix Thin (Type 4)", "-server:localhost",
            "-port:" + port, "-db:shop", "-ifx_server:ol_test", "-user:u", "-pass:p", "-mdata:" + metadata.getPath()});
        assertTrue(Read(result).startsWith("java.sql.SQLException"), Read(result));
        // The Informix error text names the server as ol_test@localhost followed by the port.
        assertTrue(Read(result).contains("ol_test@localhost:" + port), Read(result));
        Document doc = ReadXml(metadata);
        assertEquals("Informix", Text(doc, "/Metadata/Info/DBMS"));
        // Counting children under Tables and Views expects zero entries; it does not require those
        // elements to exist.
        assertEquals(0, Count(doc, "/Metadata/Tables/*"));
        assertEquals(0, Count(doc, "/Metadata/Views/*"));
    }

    @Test
    public void OtherDriversEndAtConnection() throws Exception
    {
        // Each row holds the -dbms value, the -driver value and the expected prefix of the result
        // file.
        String[][] drivers = {{"SQL Server", "jTDS Driver (Type 4)", "java.sql.SQLException: Network error"},
            {"Oracle", "Oracle Thin (Type 4)", "java.sql.SQLException: ORA-"},
            {"DB2 Universal Database", "IBM DB2 Driver (JCC)", "com.ibm.db2.jcc."},
            {"DB2 UDB for iSeries", "iSeries Toolbox (Type 4)", "java.sql.SQLNonTransientConnectionException"}};
        for (String[] driver : drivers)
        {
            File result = Fresh("result.jdbc");
            MetadataWriter.main(new String[]{"-dbms:" + driver[0], "-driver:" + driver[1], "-server:localhost",
                "-port:" + ClosedPort(), "-db:shop", "-user:u", "-pass:p", "-mdata:" + Fresh("other.xml").getPath()});
            assertTrue(Read(result).startsWith(driver[2]), driver[0] + ": " + Read(result));
        }
    }

    private int ClosedPort() throws Exception
    {
        // Port 0 lets the operating system pick a free port, and closing the socket leaves nothing
        // listening there.
        try (ServerSocket socket = new ServerSocket(0))
        {
            return socket.getLocalPort();
        }
    }
}
