/*
 * Collects database connection settings from command-line style arguments of the form -key:value
 * and keeps each one as a string for later getters. The constructor that takes an array first runs
 * the empty constructor and then the parser, so every field starts as an empty string and is
 * overwritten only by a matching argument. After construction, the setters can replace any value
 * except the Informix server, which only the parser fills. Whether each parsed value is logged
 * depends on a global debug flag.
 */
package com.evrodor;

import com.evrodor.debug.DebugFlag;
import com.evrodor.debug.Log;

public class ConnectionInfo 
{
    /**
     * Public names of database systems; the parser stores whatever follows -dbms: and never
     * compares it with these, so any text is accepted.
     */
    public static final String SQLSERVER    = "SQL Server";
    public static final String ORACLE       = "Oracle";
    public static final String DB2          = "DB2 Universal Database";
    public static final String DB2400       = "DB2 UDB for iSeries";
    public static final String DB2400NATIVE = "iSeries Native";
    public static final String INFORMIX     = "Informix";
    public static final String POSTGRESQL   = "PostgreSQL";
    public static final String MYSQL        = "MySQL";

    /**
     * Option prefixes, all lowercase, are matched against the lowercased argument; none of the
     * checked prefixes is a prefix of another, so the order of the tests below does not change
     * which field an argument fills.
     */
    private static final String _DBMS       = "-dbms:";
    private static final String _SERVER     = "-server:";
    private static final String _IFX_SERVER = "-ifx_server:";
    private static final String _DB         = "-db:";
    private static final String _USER       = "-user:";
    private static final String _PASS       = "-pass:";
    private static final String _MDATA      = "-mdata:";
    private static final String _DRIVER     = "-driver:";
    private static final String _URL        = "-jdbcurl:";
    private static final String _CLASS      = "-jdbcclass:";
    private static final String _PORT       = "-port:";
    private static final String _DEBUG      = "-debug";
    private static final String _QUERY      = "-query:";
	
    /**
     * Each field defaults to an empty string, so a getter returns empty rather than null when its
     * option never appears.
     */
    private String DBMS         = "";
    private String username     = "";
    private String password     = "";
    private String database     = "";
    private String driver       = "";
    private String url          = "";
    private String driverClass  = "";
    private String server       = "";
    private String informixServer = "";
    private String metadataPath = "";
    private String port         = "";
    private String query        = "";
	
    public ConnectionInfo() { }
	
    public ConnectionInfo( String[] args ) 
    {
        this();
        LoadFromArgs( args );
    }

    private void LoadFromArgs( String[] args )
    {
        int keyIdx = 0;
        String currParm = "";

        if( DebugFlag.DEBUG ) Log.WriteInfo( "Reading Connection Information..." );

        // Each argument is tested against the prefixes in turn. Arguments that match none are
        // ignored, and a repeated option overwrites the earlier value, so the last one wins. A
        // null array or a null element throws NullPointerException.
        for ( int i = 0; i < args.length; i++ ) {
            currParm = args[i];
            // Only the prefix test is lowercased; the value is cut from the original argument, so
            // its case is kept. For example, -DB:Sales lowercases to -db:sales, matches -db:, and
            // substring(4) stores Sales. An option with nothing after the colon stores an empty
            // string.
            if ( currParm.toLowerCase().startsWith( _DBMS ) ) {
                DBMS = currParm.substring( _DBMS.length() );
                if( DebugFlag.DEBUG ) Log.WriteInfo( "DBMS = " + DBMS );
            } else if ( currParm.toLowerCase().startsWith( _SERVER ) ) {
                server = currParm.substring( _SERVER.length() );
                if( DebugFlag.DEBUG ) Log.WriteInfo( "Server = " + server );
            } else if ( currParm.toLowerCase().startsWith( _IFX_SERVER ) ) {
                informixServer = currParm.substring( _IFX_SERVER.length() );
                if( DebugFlag.DEBUG ) Log.WriteInfo( "Informix Server = " + informixServer );
            } else if ( currParm.toLowerCase().startsWith( _DB ) ) {
                database = currParm.substring( _DB.length() );
                if( DebugFlag.DEBUG ) Log.WriteInfo( "Database = " + database );
            } else if ( currParm.toLowerCase().startsWith( _USER ) ) {
                username = currParm.substring( _USER.length() );
                if( DebugFlag.DEBUG ) Log.WriteInfo( "Username = " + username );
            } else if ( currParm.toLowerCase().startsWith( _PASS ) ) {
                // The password is the one parsed value that is never written to the log.
                password = currParm.substring( _PASS.length() );
            } else if ( currParm.toLowerCase().startsWith( _MDATA ) ) {
                metadataPath = currParm.substring( _MDATA.length() );
                if( DebugFlag.DEBUG ) Log.WriteInfo( "Metadata Path = " + metadataPath );
            } else if ( currParm.toLowerCase().startsWith( _DRIVER ) ) {
                driver = currParm.substring( _DRIVER.length() );
                if( DebugFlag.DEBUG ) Log.WriteInfo( "JDBC Driver = " + driver );
            } else if ( currParm.toLowerCase().startsWith( _URL ) ) {
                url = currParm.substring( _URL.length() );
                if( DebugFlag.DEBUG ) Log.WriteInfo( "JDBC URL = " + url );
            } else if ( currParm.toLowerCase().startsWith( _CLASS ) ) {
                driverClass = currParm.substring( _CLASS.length() );
                if( DebugFlag.DEBUG ) Log.WriteInfo( "JDBC Driver Class = " + driverClass );
            } else if ( currParm.toLowerCase().startsWith( _PORT ) ) {
                port = currParm.substring( _PORT.length() );
                if( DebugFlag.DEBUG ) Log.WriteInfo( "JDBC Port = " + port );
            } else if ( currParm.toLowerCase().startsWith( _QUERY ) ) {
                query = currParm.substring( _QUERY.length() );
                if( DebugFlag.DEBUG ) Log.WriteInfo( "Query = " + query );
            }
        }
    }

    /**
     * Getters return the stored strings as they are; nothing here trims or validates them.
     */
    public String GetDBMS()           { return DBMS; }
    public String GetServer()         { return server; }
    public String GetInformixServer() { return informixServer; }
    public String GetDatabase()       { return database; }
    public String GetUsername()       { return username; }
    public String GetPassword()       { return password; }
    public String GetMetadataPath()   { return metadataPath; }
    public String GetDriver()         { return driver; }
    public String GetURL()            { return url; }
    public String GetDriverClass()    { return driverClass; }
    public String GetPort()           { return port; }
    public String GetQuery()          { return query; }

    /**
     * Setters accept any value, null included, which a later getter then returns; there is no
     * setter for the Informix server.
     */
    public void SetDBMS( String dbms )              { DBMS = dbms; }
    public void SetServer( String srv )             { server = srv; }
    public void SetDatabase( String dBase )         { database = dBase; }
    public void SetUsername( String usr )           { username = usr; }
    public void SetPassword( String pwd )           { password = pwd; }
    public void SetMetadataPath( String mdataPath ) { metadataPath = mdataPath; }
    public void SetDriver( String drv )             { driver = drv; }
    public void SetURL( String jdbcURL )            { url = jdbcURL; }
    public void SetDriverClass( String drvClass )   { driverClass = drvClass; }
    public void SetPort( String prt )               { port = prt; }
    public void SetQuery( String qry )              { query = qry; }
}
