/*
 * Loads the test database settings once, from a properties resource, when the class is first used.
 * From them it builds both the argument arrays that the programs' main methods parse and the JDBC
 * URLs that tests use directly. Execute runs setup and cleanup SQL with the configured user and
 * password. Fresh deletes a working-folder file before a run, and Read, ReadXml, Text and Count
 * then inspect what the run wrote, the last two through XPath over a parsed DOM.
 */
package com.evrodor;

import org.w3c.dom.Document;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

/**
 * What the tests share: the test databases of testdb.properties, the programs' arguments for
 * them, and the files the programs leave in the working folder.
 */
public class TestFiles
{
    /**
     * Holds host, database, user, password, mysql_port and pg_port, and is filled by the static
     * block below before any method can run.
     */
    public static final Properties DB = new Properties();

    static
    {
        try (InputStream in = TestFiles.class.getResourceAsStream("/testdb.properties"))
        {
            DB.load(in);
        }
        catch (IOException exc)
        {
            // A static initializer cannot throw a checked exception, so a load failure fails class
            // initialization and every test touching TestFiles fails with it.
            throw new RuntimeException(exc);
        }
    }

    public static String[] MySqlArgs(String password, String... more)
    {
        // The password is a parameter rather than read from DB, so a test can pass a wrong one on
        // purpose.
        return Args("MySQL", "mySQL JDBC Driver (Type 4)", DB.getProperty("mysql_port"), password, more);
    }

    public static String[] PostgreSqlArgs(String password, String... more)
    {
        return Args("PostgreSQL", "PostgreSQL JDBC Driver (Type 4)", DB.getProperty("pg_port"), password, more);
    }

    private static String[] Args(String dbms, String driver, String port, String password, String[] more)
    {
        // Seven fixed flags come first and the extras follow; one extra "-query:..." gives eight
        // elements, with the query at index 7.
        String[] args = new String[7 + more.length];
        args[0] = "-dbms:" + dbms;
        args[1] = "-driver:" + driver;
        args[2] = "-server:" + DB.getProperty("host");
        args[3] = "-port:" + port;
        args[4] = "-db:" + DB.getProperty("database");
        args[5] = "-user:" + DB.getProperty("user");
        args[6] = "-pass:" + password;
        System.arraycopy(more, 0, args, 7, more.length);
        return args;
    }

    public static void Execute(String url, String... statements) throws SQLException
    {
        // Unlike the Args builders, this always uses the configured password.
        try (Connection conn = DriverManager.getConnection(url, DB.getProperty("user"), DB.getProperty("password"));
             Statement stmt = conn.createStatement())
        {
            // The statements run in order on one Statement, and the first failure throws and skips
            // the rest, while try-with-resources still closes both resources.
            for (String statement : statements)
                stmt.execute(statement);
        }
    }

    public static String MySqlUrl()
    {
        return MySqlUrl(DB.getProperty("database"));
    }

    public static String MySqlUrl(String database)
    {
        return "jdbc:mysql://" + DB.getProperty("host") + ":" + DB.getProperty("mysql_port") + "/" + database;
    }

    public static String PostgreSqlUrl()
    {
        return "jdbc:postgresql://" + DB.getProperty("host") + ":" + DB.getProperty("pg_port") + "/" + DB.getProperty("database");
    }

    /**
     * A file of the working folder, deleted first so that a run's output is its own.
     */
    public static File Fresh(String name)
    {
        File file = new File(name);
        // The result of delete is ignored, so a file that does not yet exist is fine.
        file.delete();
        return file;
    }

    public static String Read(File file) throws IOException
    {
        return Files.readString(file.toPath());
    }

    public static Document ReadXml(File file) throws Exception
    {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file);
    }

    public static String Text(Document doc, String xpath) throws Exception
    {
        // A path that matches nothing yields an empty string, not null.
        return (String)XPathFactory.newInstance().newXPath().evaluate(xpath, doc, XPathConstants.STRING);
    }

    public static double Count(Document doc, String xpath) throws Exception
    {
        // The path is wrapped in count(), so "//TableCount" becomes "count(//TableCount)" and
        // yields 0.0 when no such element exists.
        return (Double)XPathFactory.newInstance().newXPath().evaluate("count(" + xpath + ")", doc, XPathConstants.NUMBER);
    }
}
