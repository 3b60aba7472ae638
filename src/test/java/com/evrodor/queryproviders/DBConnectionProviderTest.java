/*
 * Runs against the PostgreSQL test database, either calling DBConnectionProvider.main with built
 * arguments or driving a DBConnection directly. Each test checks a side effect: a created table,
 * the text left in result.jdbc, the server's session list in pg_stat_activity, or whether
 * dvg_db.log is written under a given log level.
 */
package com.evrodor.queryproviders;

import static com.evrodor.TestFiles.*;
import static org.junit.jupiter.api.Assertions.*;

import com.evrodor.ConnectionInfo;
import com.evrodor.connection.DBConnection;

import org.junit.jupiter.api.Test;

import java.io.File;
import java.io.FileWriter;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;

public class DBConnectionProviderTest
{
    @Test
    public void QueryCreatesTable() throws Exception
    {
        // The drop comes first, so the existence check afterwards proves that this run of main
        // created the table.
        Execute(PostgreSqlUrl(), "DROP TABLE IF EXISTS provider_probe");
        DBConnectionProvider.main(PostgreSqlArgs(DB.getProperty("password"), "-query:CREATE TABLE provider_probe (id int)"));
        try (Connection conn = DriverManager.getConnection(PostgreSqlUrl(), DB.getProperty("user"), DB.getProperty("password"));
             ResultSet rs = conn.getMetaData().getTables(null, "public", "provider_probe", null))
        {
            assertTrue(rs.next());
        }
        finally
        {
            // The table is dropped even when the assertion fails, so it does not leak into a later
            // run.
            Execute(PostgreSqlUrl(), "DROP TABLE IF EXISTS provider_probe");
        }
    }

    @Test
    public void WrongPasswordLeavesDriverError() throws Exception
    {
        // Fresh runs before main, so the check reads only what this run wrote.
        File result = Fresh("result.jdbc");
        DBConnectionProvider.main(PostgreSqlArgs("wrong"));
        // The file's contents serve as the failure message.
        assertTrue(Read(result).contains("password authentication failed"), Read(result));
    }

    @Test
    public void FailedQueryLeavesItsErrorAndDisconnectCloses() throws Exception
    {
        // The calls of main; the application name that the URL gives tells this connection apart
        ConnectionInfo connInf = new ConnectionInfo(PostgreSqlArgs(DB.getProperty("password"),
            "-db:" + DB.getProperty("database") + "?ApplicationName=failed_query"));
        DBConnection conn = new DBConnectionProvider().GetConnection(connInf);
        File result = Fresh("result.jdbc");
        conn.Connect(true);
        // "CREATE TABLE" is incomplete SQL, so the server rejects it; the test expects no
        // exception here, only the error text in result.jdbc.
        conn.ExecuteNonQuery("CREATE TABLE");
        conn.Disconnect(true);
        assertTrue(Read(result).contains("syntax error"), Read(result));
        // The server lists a closed connection a little longer; conn stays reachable till the end
        for (int i = 0; i < 50 && FailedQueryConnections() > 0; i++)
            Thread.sleep(100);
        assertEquals(0, FailedQueryConnections(), conn.toString());
    }

    @Test
    public void ConfigLevelTurnsDebugLogOnAndOff() throws Exception
    {
        // The program is expected to read a config with this name from the working folder; it is
        // written with a log4net root level.
        File config = new File("ReverseEngineering.exe.config");
        try
        {
            WriteConfig(config, "DEBUG");
            File log = Fresh("dvg_db.log");
            DBConnectionProvider.main(PostgreSqlArgs(DB.getProperty("password")));
            String lines = Read(log);
            assertTrue(lines.contains("\tDBMS: PostgreSQL"), lines);
            assertTrue(lines.contains("Connection Openened: " + PostgreSqlUrl()), lines);
            assertTrue(lines.contains("Connection Closed"), lines);

            WriteConfig(config, "INFO");
            log = Fresh("dvg_db.log");
            DBConnectionProvider.main(PostgreSqlArgs(DB.getProperty("password")));
            // Under INFO the log file must not be created at all, not merely left empty.
            assertFalse(log.exists());
        }
        finally
        {
            // The config is removed so that other tests run without it.
            config.delete();
        }
    }

    /**
     * This probe connects with the plain URL, which carries no ApplicationName, so it never counts
     * itself.
     */
    private int FailedQueryConnections() throws Exception
    {
        try (Connection conn = DriverManager.getConnection(PostgreSqlUrl(), DB.getProperty("user"), DB.getProperty("password"));
             ResultSet rs = conn.createStatement().executeQuery(
                 "SELECT count(*) FROM pg_stat_activity WHERE application_name = 'failed_query'"))
        {
            // count(*) always returns exactly one row, so next() needs no check.
            rs.next();
            return rs.getInt(1);
        }
    }

    private void WriteConfig(File config, String level) throws Exception
    {
        try (FileWriter writer = new FileWriter(config))
        {
            // A minimal config whose only setting is the root level.
            writer.write("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<configuration>\n\t<log4net>\n\t\t<root>\n"
                + "\t\t\t<level value=\"" + level + "\" />\n\t\t</root>\n\t</log4net>\n</configuration>\n");
        }
    }
}
