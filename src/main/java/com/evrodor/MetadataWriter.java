/*
 * Exports a database schema as an XML document holding connection details, tables, views, columns,
 * foreign keys and indexes. Rows come from a DataSet that is either fetched from the database
 * through ConnectionInfo (batch mode) or supplied by the caller. WriteMetadata walks it section by
 * section through one shared XmlWriter. WriteTables and WriteViews loop over their rows and call
 * WriteAttributes, WriteForeignKeys and WriteIndexes for each object, each of which filters other
 * DataSet tables by schema and name. Vendor differences in lengths, decimals, autonumber flags and
 * index order are resolved inline or through the helper and query provider, and each method closes
 * every element it starts so the nesting stays intact.
 */
package com.evrodor;

import com.evrodor.connection.DBConnection;
import com.evrodor.database.DataRow;
import com.evrodor.database.DataSet;
import com.evrodor.database.DataTable;
import com.evrodor.debug.DebugFlag;
import com.evrodor.debug.Log;
import com.evrodor.queryproviders.DBConnectionProvider;
import com.evrodor.queryproviders.IQueryProvider;
import com.evrodor.queryproviders.ProviderFactory;
import com.evrodor.queryproviders.SqlServerQueryProvider;
import com.evrodor.xml.XmlReader;
import com.evrodor.xml.XmlWriter;

import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * WriteMetadata closes the writer it used, so a second run needs a fresh writer, as
 * WriteMetadata(String) supplies.
 */
public class MetadataWriter
{    
    /**
     * Source rows, looked up by table names such as Tables, Views, Attributes, PrimaryKeys,
     * ForeignKeys, Indexes and IndexColumns; in batch mode it is replaced from the database before
     * any writing.
     */
    private DataSet ds;

    /**
     * Supplies the DBMS name that selects every vendor branch below, the server details written to
     * Info and the output path.
     */
    private ConnectionInfo connInfo;

    /**
     * Built once from connInfo; decides which names are skipped, whether synonyms are resolved
     * and, for SQL Server, whether a sysproperties table exists.
     */
    private IQueryProvider queryProvider;

    /**
     * Turns raw catalog values (nullability, autonumber, uniqueness, index order, Informix types)
     * into the strings that are written.
     */
    private MetadataWriterHelper helper;

    /**
     * Shared by every Write method; null until a caller or WriteMetadata supplies one.
     */
    private XmlWriter writer;

    /**
     * True means ds is fetched from the database at the start of WriteMetadata, overwriting any
     * earlier value; false keeps the DataSet given to the constructor.
     */
    private boolean batchMode;

    public static void main(String[] args)
    {
        // The debug flag must be set before the log is started, since WriteMetadata reads it to
        // log errors and to close the log.
        DebugFlag.DEBUG = ReadDebugInfoFromConfig();
        if (DebugFlag.DEBUG)
        {
            Log.StartLog();
        }
        ConnectionInfo connInf = new ConnectionInfo(args);
        MetadataWriter mdataWriter = new MetadataWriter(connInf);
        // The path is passed through WriteMetadata(String), which opens a fresh writer there
        // before writing.
        mdataWriter.WriteMetadata(connInf.GetMetadataPath());
    }

    /**
     * Descends log4net, root and level in the config file and reads the value attribute; DEBUG or
     * ALL turn debugging on. Any exception, such as a missing file or element, yields false, so a
     * bad config disables logging instead of stopping the export.
     */
    public static boolean ReadDebugInfoFromConfig()
    {
        try
        {
            XmlReader reader = new XmlReader("ReverseEngineering.exe.config");
            reader.Read("log4net");
            reader.Read("root");
            reader.Read("level");
            String debugSetting = reader.ReadAttributeValue("value");
            if (debugSetting.equals("DEBUG") || debugSetting.equals("ALL"))
                return true;
            else
                return false;
        }
        catch (Exception exc)
        {
            return false; 
        }
    }

    /**
     * Base constructor chained by the other two: no writer yet and batch mode on, so WriteMetadata
     * will query the database. Provider and helper are both built from this connInfo.
     */
    public MetadataWriter(ConnectionInfo connInf)
    {
        connInfo = connInf;
        writer = null;
        helper = new MetadataWriterHelper(connInfo);
        queryProvider = ProviderFactory.GetQueryProvider(connInfo);
        batchMode = true;
    }

    /**
     * Batch mode off means WriteMetadata opens no connection and writes ds as given; a named table
     * missing from it just leaves that section empty.
     */
    public MetadataWriter(DataSet dSet, ConnectionInfo connInf)
    {
        this(connInf);
        ds = dSet;
        batchMode = false;
    }

    /**
     * Writes into a caller-owned writer while still fetching from the database; WriteMetadata
     * closes this writer when done.
     */
    public MetadataWriter(ConnectionInfo connInf, XmlWriter writer)
    {
        this(connInf);
        this.writer = writer;
        batchMode = true;
    }

    /**
     * Fetches the schema in batch mode, opens a default output when no writer is set, then writes
     * Info, Tables and Views inside a Metadata root and closes the writer. Every Throwable is
     * caught here, so callers get no exception: the error goes to an error file and the writer is
     * flushed and closed on a best-effort basis.
     */
    public void WriteMetadata()
    {
        try
        {
            if (batchMode)
            {
                // The connection is open only around GetDBInformation; the finally releases it
                // even when fetching fails, and that exception then reaches the outer catch before
                // any output is written.
                DBConnection conn = new DBConnectionProvider().GetConnection(connInfo);
                conn.Connect(false);
                try
                {
                    ds = conn.GetDBInformation();
                }
                finally
                {
                    conn.Disconnect(false);
                }
            }            
            if (writer == null)
            {
                // A blank or whitespace-only path falls back to the relative file name
                // DVGMetadata.xml.
                String metadataPath = connInfo.GetMetadataPath();
                if (metadataPath.trim().equals(""))
                    metadataPath = "DVGMetadata.xml";
                writer = new XmlWriter(metadataPath, "UTF-8");
            }
            // Output shape: declaration, comment, then a Metadata root holding Info, Tables and
            // Views; the single end element after the three sections closes the root.
            writer.WriteStartDocument();
            writer.WriteComment("Database Schema File");
            writer.WriteStartElement("Metadata");

            WriteConnectionInformation();
            WriteTables();
            WriteViews();
            
            writer.WriteEndElement();
            writer.Flush();
            writer.Close();
        }
        catch (Throwable exc)
        {
            // The error file receives the exception's toString, class name included, while the
            // debug log gets only the message.
            Log.CreateErrorFile(exc.toString());
            if (DebugFlag.DEBUG)
            {
                Log.WriteInfo(exc.getMessage());
            }        
            // After a failed write, flushing and closing fail again; result.jdbc keeps the first
            // error.
            if (writer != null)
            {
                try
                {
                    writer.Flush();
                }
                catch (Throwable flushExc) { }
                try
                {
                    writer.Close();
                }
                catch (Throwable closeExc) { }
            }
        }
        // Reached on success and on failure alike, because the catch does not rethrow.
        if (DebugFlag.DEBUG)
        {
            Log.CloseLog();
        }        
    }

    public void WriteMetadata(String filePath)
    {
        // Replaces any writer given to the constructor, so the blank-path fallback in
        // WriteMetadata() is not used from here.
        writer = new XmlWriter(filePath, "UTF-8");
        WriteMetadata();
    }

    private void WriteConnectionInformation()
    {
        // Mechanism is always written as JDBC; Date uses Date.toString, which formats in the JVM's
        // default time zone.
        writer.WriteStartElement("Info");
        writer.WriteElementString("DBMS", connInfo.GetDBMS());
        writer.WriteElementString("Mechanism", "JDBC");
        writer.WriteElementString("Server", connInfo.GetServer());
        writer.WriteElementString("Database", connInfo.GetDatabase());
        writer.WriteElementString("Username", connInfo.GetUsername());
        writer.WriteElementString("Date", new Date().toString());
        writer.WriteEndElement();
    }

    private void WriteTables()
    {
        // The Tables element is written even when the DataTable is absent, leaving it empty.
        writer.WriteStartElement("Tables");
        DataTable tables = ds.GetTable("Tables");
        if (tables != null)
        {
            // The count is the full row count taken before exception names are skipped, so it can
            // exceed the number of Table elements.
            writer.WriteComment("Number of Tables = " + tables.GetRows().size());  
            Enumeration iEnum = tables.GetRows().elements();
            while (iEnum.hasMoreElements())
            {
                DataRow currentRow = (DataRow)iEnum.nextElement();
                String tableName = currentRow.GetColumn("TBLNAME");
                // The provider decides exclusions on the name as read, while the written Name is
                // trimmed.
                if (queryProvider.IsExceptionName(tableName))
                    continue;
                writer.WriteStartElement("Table");
                String tableSchema = currentRow.GetColumn("TBLSCHEMA");
                writer.WriteElementString("Name", tableName.trim());
                writer.WriteElementString("Schema", tableSchema.trim());
                
                // Only native DB2/400 rows carry a record format column, so it is read just for
                // that DBMS.
                if (connInfo.GetDBMS().equals(ConnectionInfo.DB2400NATIVE))
                {
                    String recordFormat = currentRow.GetColumn("TBLRCDFMT").trim();
                    writer.WriteElementString("RecordFormat", recordFormat);
                }
                
                // When synonyms are loaded, each row also carries the referenced schema and name.
                // For a synonym, SynonymOf records the target, and the attributes, keys and
                // indexes below are looked up under the target: a synonym S.X of T.Y writes Name X
                // and Schema S but Y's columns.
                if (queryProvider.LoadSynonyms())
                {
                    String refTableSchema = currentRow.GetColumn("REFTBLSCHEMA").trim();
                    String refTableName = currentRow.GetColumn("REFTBLNAME").trim();
                    if (queryProvider.IsSynonym(tableSchema, refTableSchema, tableName, refTableName))
                    {
                        writer.WriteElementString("SynonymOf", refTableSchema + "." + refTableName);
                        tableName = refTableName;
                        tableSchema = refTableSchema;
                    }
                }
                
                // Attributes, foreign keys and indexes must come in this order inside the current
                // Table element, which is closed right after them.
                WriteAttributes(tableSchema.trim(), tableName, true);
                WriteForeignKeys(tableSchema.trim(), tableName);
                WriteIndexes(tableSchema.trim(), tableName);
                writer.WriteEndElement();
            }
        }  
        writer.WriteEndElement();
    }

    private void WriteViews()
    {
        // Same pattern as WriteTables, but views get only Name, Schema and Attributes, and isTable
        // false skips the primary-key lookup.
        writer.WriteStartElement("Views");
        DataTable views = ds.GetTable("Views");
        if (views != null)
        {
            // Like the table count, this counts rows before exception names are skipped.
            writer.WriteComment("Number of Views = " + views.GetRows().size());  
            Enumeration iEnum = views.GetRows().elements();
            while (iEnum.hasMoreElements())
            {
                DataRow currentRow = (DataRow)iEnum.nextElement();
                String viewName = currentRow.GetColumn("VIEWNAME");
                if (queryProvider.IsExceptionName(viewName))
                    continue;
                writer.WriteStartElement("View");
                String viewSchema = currentRow.GetColumn("VIEWSCHEMA");
                writer.WriteElementString("Name", viewName.trim());
                writer.WriteElementString("Schema", viewSchema.trim());
                WriteAttributes(viewSchema.trim(), viewName, false);
                writer.WriteEndElement();
            }
        }  
        writer.WriteEndElement();
    }

    /**
     * Writes one Attribute per distinct column of the object from Attributes rows filtered by
     * schema and name; the first row for a column name wins. Values pass through vendor
     * adjustments in a fixed order: MySQL and Oracle length splitting, SQL Server precision,
     * DB2/400 overrides, negative-length handling, then defaults. Name, Type, Length, Decimals,
     * AllowNulls and Autonumber are always written; the other elements only when they have a
     * value.
     */
    private void WriteAttributes(String objSchema, String objName, boolean isTable)
    {
        writer.WriteStartElement("Attributes");

        Vector attributesRows = null;
        Vector pksRows = null;
        // Names are compared with equals, so names differing only in padding count as distinct.
        Vector attNames = new Vector();

        DataTable attributes = ds.GetTable("Attributes");
        if (attributes != null)
        {
            attributesRows = attributes.GetRowsByFilter(new String[]{objSchema, objName});
            Enumeration attsEnum = attributesRows.elements();
            while (attsEnum.hasMoreElements())
            {
                DataRow currentRow = (DataRow)attsEnum.nextElement();
                String attName = currentRow.GetColumn("ATTNAME");
                if (attNames.contains(attName))
                    continue;
                attNames.add(attName);

                writer.WriteStartElement("Attribute");
                // Reset per column so a key match on one column cannot carry over to the next.
                int pksLength = 0;
                String attDecimals;
                String[] enumValues = null;
                String attDescription = currentRow.GetColumn("ATTDSC");
                String attType = currentRow.GetColumn("ATTTYPE");
                String attLength = currentRow.GetColumn("ATTLENGTH");
                String attNull = currentRow.GetColumn("ATTNULL");
				String attAutoNum;
                attNull = helper.GetAttNull(attNull);
                // Default decimals; later branches may overwrite it.
                attDecimals = "0";

                if (connInfo.GetDBMS().equals(ConnectionInfo.MYSQL))
                {
                    // MySQL reports length and scale together: "10,2" becomes length 10 and
                    // decimals 2, while a value with more than one comma stays unchanged.
                    if (attLength.indexOf(",") != -1)
                    {
                        String[] lenAndDec = attLength.split(",");
                        if (lenAndDec.length == 2)
                        {
                            attLength = lenAndDec[0];
                            attDecimals = lenAndDec[1];
                        }
                    }
                }

                if (connInfo.GetDBMS().equals(ConnectionInfo.ORACLE))
                {
                    // For an Oracle NUMBER reported with length 22, the length is replaced by the
                    // precision, plus one when the scale is positive, and that scale becomes the
                    // decimals. Precision 10 with scale 2 gives length 11 and decimals 2, while
                    // scale 0 gives length 10 and decimals 0. If precision or scale fails to
                    // parse, the length stays 22.
                    if (!attLength.equals("") && attType.equals("NUMBER"))
                    {
                        try
                        {
                            int numLength = Integer.parseInt(attLength);
                            if (numLength == 22)
                            {
                                String attPrec = currentRow.GetColumn("ATTPREC");
                                String attScale = currentRow.GetColumn("ATTSCALE");
                                numLength = Integer.parseInt(attPrec);
                                int numScale = Integer.parseInt(attScale);
                                if (numScale > 0)
                                {
                                    numLength = numLength + 1;
                                    attDecimals = attScale;
                                }
                                attLength = numLength + "";
                            }
                        }
                        catch (Exception exc) {}
                    }
                }

                String attPos = "";
                // SQL Server also supplies the column ordinal, later written as Position. For the
                // listed numeric types an empty length takes the precision; otherwise the larger
                // value wins: length 9 with precision 18 gives 18, and length 8 with precision 5
                // keeps 8. A non-numeric value leaves the length as read, and a non-blank scale
                // becomes the decimals.
                if (connInfo.GetDBMS().equals(ConnectionInfo.SQLSERVER))
                {
                    attPos = currentRow.GetColumn("ATTPOS");                    
                    if (attType.equals("decimal") || attType.equals("money") || attType.equals("smallmoney") || attType.equals("float") || attType.equals("real"))
                    {
                        String attPrec = currentRow.GetColumn("ATTPREC");
                        String attScale = currentRow.GetColumn("ATTSCALE");
                        if (attLength.equals(""))
                            attLength = attPrec;
                        else if (!attPrec.trim().equals(""))
                        {
                            try
                            {
                                int numLength = Integer.parseInt(attLength);
                                int numPrec = Integer.parseInt(attPrec);
                                if (numPrec > numLength)
                                    attLength = String.valueOf(numPrec);
                            }
                            catch (Exception exc) {}
                        }
                        if (!attScale.trim().equals(""))
                            attDecimals = attScale;
                    }
                }
                String colHeading = "";
                String colText = "";
                // Both DB2/400 variants take decimals straight from ATTDECIMALS, overriding
                // earlier values; a null or blank result is reset to 0 further down.
                if (connInfo.GetDBMS().equals(ConnectionInfo.DB2400) || connInfo.GetDBMS().equals(ConnectionInfo.DB2400NATIVE))
                {
                    colHeading = currentRow.GetColumn("ATTCOLHDG");
                    colText = currentRow.GetColumn("ATTCOLTXT");
                    attDecimals = currentRow.GetColumn("ATTDECIMALS");
                }
                writer.WriteElementString("Name", attName.trim());
                if (attDescription != null && !attDescription.trim().equals(""))
                    writer.WriteElementString("Description", attDescription.trim());
                // Informix types are translated first because the Informix autonumber flag is
                // derived from that type string.
                if (connInfo.GetDBMS().equals(ConnectionInfo.INFORMIX))
                    attType = helper.GetInformixAttributeType(attType);
                // PostgreSQL and Informix pass the trimmed type to the helper and other DBMSs pass
                // ATTAUTONUM; an empty helper result is written as False.
                if (connInfo.GetDBMS().equals(ConnectionInfo.POSTGRESQL) || connInfo.GetDBMS().equals(ConnectionInfo.INFORMIX))
                    attAutoNum = attType.trim();
                else
                    attAutoNum = currentRow.GetColumn("ATTAUTONUM");
                attAutoNum = helper.GetAttributeAutonumber(attAutoNum);
                if (attAutoNum.equals(""))
                    attAutoNum = "False";
                // A negative length marks a (n)varchar(max) column on SQL Server
                if (attLength.trim().startsWith("-"))
                {
                    // Any DBMS gets length 0 here. Only SQL Server without a sysproperties table
                    // also renames nvarchar and varchar to their max variants with length 2048.
                    // The cast assumes the provider is a SqlServerQueryProvider whenever the DBMS
                    // is SQL Server.
                    attLength = "0";
                    if (connInfo.GetDBMS().equals(ConnectionInfo.SQLSERVER) && !((SqlServerQueryProvider)queryProvider).HasSyspropertiesTable())
                    {
                        if (attType.trim().equals("nvarchar"))
                        {
                            attType = "nvarcharmax";
                            attLength = "2048";
                        }
                        if (attType.trim().equals("varchar"))
                        {
                            attType = "varcharmax";
                            attLength = "2048";
                        }
                    }
                }
                // Covers null from DB2/400 rows as well as blank scales.
                if ((attDecimals == null) || ((attDecimals != null) && attDecimals.trim().equals("")))
                    attDecimals = "0";
                // MySQL rows carry the enum list comma-separated; an empty list splits into a
                // single empty string, which the check below treats as no enum.
                if (connInfo.GetDBMS().equals(ConnectionInfo.MYSQL))
                    enumValues = currentRow.GetColumn("ENUMVALUES").split(",");

                writer.WriteElementString("Type", attType.trim());

                // MySQL enum: length becomes the longest enum value
                int largerValue = -1;
                // A value starting with a quote loses its first and last characters, so
                // 'small','medium' writes small and medium and sets the length to 6. Unquoted
                // values keep their full length, and the result replaces the length read from the
                // row.
                if (enumValues != null && enumValues.length > 0 && !enumValues[0].equals(""))
                {
                    writer.WriteStartElement("EnumValues");
                    for (int i = 0; i < enumValues.length; i++)
                    {
                        String currValue = enumValues[i];
                        int valueLen = currValue.length();
                        if (currValue.startsWith("'"))
                        {
                            currValue = currValue.substring(1, valueLen - 1);
                            valueLen = valueLen - 2;
                        }
                        if (valueLen > largerValue)
                            largerValue = valueLen;
                        writer.WriteElementString("Value", currValue);
                    }
                    writer.WriteEndElement();
                    attLength = largerValue + "";
                }
                writer.WriteElementString("Length", attLength.trim());
                writer.WriteElementString("Decimals", attDecimals.trim());

                writer.WriteElementString("AllowNulls", attNull.trim());
                writer.WriteElementString("Autonumber", attAutoNum.trim());
                if (!colHeading.trim().equals(""))
                    writer.WriteElementString("ColumnHeading", colHeading.trim());
                if (!colText.trim().equals(""))
                    writer.WriteElementString("ColumnText", colText.trim());
                if (!attPos.trim().equals(""))
                   writer.WriteElementString("Position", attPos.trim());                

                // Only tables are checked: a column is flagged when PrimaryKeys has any row for
                // the schema, object and column. Non-key columns get no IsPrimaryKey element
                // rather than False.
                if (isTable)
                {
                    DataTable primaryKeys = ds.GetTable("PrimaryKeys");
                    if (primaryKeys != null)
                    {
                        pksRows = primaryKeys.GetRowsByFilter(new String[]{objSchema, objName, attName});
                        pksLength = pksRows.size();
                    }
                    if (pksLength != 0)
                        writer.WriteElementString("IsPrimaryKey", "True");
                }
                writer.WriteEndElement();
            }
        }
        writer.WriteEndElement();
    }

    /**
     * Groups this table's ForeignKeys rows by FKID, keeping the referenced table from each group's
     * first row and the column pairs in row order. Unlike the other sections, no ForeignKeys
     * element is written when no rows match or the DataTable is absent.
     */
    private void WriteForeignKeys(String tableSchema, String tableName)
    {
        DataTable foreignKeys = ds.GetTable("ForeignKeys");
        if (foreignKeys != null)
        {
            Vector fksRows = foreignKeys.GetRowsByFilter(new String[]{tableSchema, tableName});
            if (fksRows.size() > 0)
            {
                Hashtable tempFKs = new Hashtable();

                Enumeration fksEnum = fksRows.elements();
                while (fksEnum.hasMoreElements())
                {
                    DataRow fkRow = (DataRow)fksEnum.nextElement();
                    String fkId = fkRow.GetColumn("FKID").trim();
                    String attName = fkRow.GetColumn("ATTNAME").trim();
                    String fkAttName = fkRow.GetColumn("FKATTNAME").trim();
                    String fkAttTable = fkRow.GetColumn("FKTBLNAME").trim();
                    // Each entry is {referenced table, Vector of {column, referenced column}}; a
                    // later row with the same FKID only appends a pair, so its FKTBLNAME is not
                    // used.
                    Object[] fkData = (Object[])tempFKs.get(fkId);
                    Vector fkRels = (fkData == null ? null : (Vector)fkData[1]);
                    if (fkData == null)
                    {
                        fkRels = new Vector();
                        tempFKs.put(fkId, new Object[]{fkAttTable, fkRels});
                    }
                    fkRels.add(new String[]{attName, fkAttName});
                }

                writer.WriteStartElement("ForeignKeys");
                // Groups come out in Hashtable key order, not in row order.
                Enumeration fksIds = tempFKs.keys();
                while (fksIds.hasMoreElements())
                {
                    String fkId = (String)fksIds.nextElement();
                    Object[] fkData = (Object[])tempFKs.get(fkId);
                    writer.WriteStartElement("ForeignKey");
                    writer.WriteElementString("FKId", fkId);
                    writer.WriteElementString("FKTable", fkData[0].toString());

                    writer.WriteStartElement("Relations");
                    Enumeration fkRels = ((Vector)fkData[1]).elements();
                    while (fkRels.hasMoreElements())
                    {
                        String[] fkRel = (String[])fkRels.nextElement();
                        writer.WriteStartElement("Relation");
                        writer.WriteElementString("Attribute", fkRel[0]);
                        writer.WriteElementString("FKAttribute", fkRel[1]);
                        writer.WriteEndElement();
                    }
                    writer.WriteEndElement();

                    writer.WriteEndElement();
                }
                writer.WriteEndElement();
            }
        }
    }

    /**
     * Writes indexes in two passes that share idxNames. For DB2400 only, OtherAS400Indexes rows
     * come first, each marked unique with ascending columns in row order. Then Indexes rows
     * follow, with columns sorted by position. A name written in the first pass is skipped in the
     * second, and duplicate index or column names keep their first row. The Indexes element is
     * always written, even when empty.
     */
    private void WriteIndexes(String tblSchema, String tblName)
    {
        writer.WriteStartElement("Indexes");
        Vector indexesRows = null;
        Vector indexAttsRows = null;
        Vector idxNames = new Vector();
        if (connInfo.GetDBMS().equals(ConnectionInfo.DB2400))
            {
            DataTable indexes = ds.GetTable("OtherAS400Indexes");
            if (indexes != null)
            {
                indexesRows = indexes.GetRowsByFilter(new String[]{tblSchema, tblName});
                Enumeration idxsEnum = indexesRows.elements();
                while (idxsEnum.hasMoreElements())
                {
                    DataRow currentRow = (DataRow)idxsEnum.nextElement();
                    // This pass does not consult the provider's exception names, unlike the
                    // general pass below.
                    String indexName = currentRow.GetColumn("IDXNAME");
                    if (idxNames.contains(indexName))
                        continue;
                    idxNames.add(indexName);
                    writer.WriteStartElement("Index");
                    writer.WriteElementString("Name", indexName.trim());
                    writer.WriteElementString("Unique", "True");

                    writer.WriteStartElement("Attributes");
                    DataTable indexAttributes = ds.GetTable("OtherAS400IndexColumns");
                    if (indexAttributes != null)
                    {
                        Vector idxAttNames = new Vector();
                        indexAttsRows = indexAttributes.GetRowsByFilter(new String[]{tblSchema, tblName, indexName});
                        Enumeration attsEnum = indexAttsRows.elements();
                        while (attsEnum.hasMoreElements())
                        {
                            DataRow currentRowAtt = (DataRow)attsEnum.nextElement();
                            String attributeName = currentRowAtt.GetColumn("ATTNAME");
                            if (idxAttNames.contains(attributeName))
                                continue;
                            idxAttNames.add(attributeName);
                            writer.WriteStartElement("Attribute");
                            writer.WriteElementString("Name", attributeName.trim());
                            writer.WriteElementString("Order", "Ascending");                            
                            writer.WriteEndElement();
                        }
                    }
                    writer.WriteEndElement();
                    writer.WriteEndElement();
                }
            }
        }

        DataTable indexes = ds.GetTable("Indexes");
        if (indexes != null)
        {
            indexesRows = indexes.GetRowsByFilter(new String[]{tblSchema, tblName});
            Enumeration idxsEnum = indexesRows.elements();
            while (idxsEnum.hasMoreElements())
            {
                DataRow currentRow = (DataRow)idxsEnum.nextElement();
                String indexName = currentRow.GetColumn("IDXNAME");
                if (queryProvider.IsExceptionName(indexName))
                    continue;
                if (idxNames.contains(indexName))
                    continue;
                idxNames.add(indexName);
                writer.WriteStartElement("Index");
                String indexUnique = currentRow.GetColumn("IDXUNIQUE");
                indexUnique = helper.GetIndexUnique(indexUnique);
                writer.WriteElementString("Name", indexName.trim());
                writer.WriteElementString("Unique", indexUnique);
                if (connInfo.GetDBMS().equals(ConnectionInfo.DB2400NATIVE))
                {
                    String recordFormat = currentRow.GetColumn("IDXRCDFMT").trim();
                    writer.WriteElementString("RecordFormat", recordFormat);
                }
                
                DataTable indexAttributes = ds.GetTable("IndexColumns");
                if (indexAttributes != null)
                {
                    Vector idxAttNames = new Vector();
                    Vector idxAttsStructs = new Vector();
                    indexAttsRows = indexAttributes.GetRowsByFilter(new String[]{tblSchema, tblName, indexName});
                    Enumeration attsEnum = indexAttsRows.elements();
                    while (attsEnum.hasMoreElements())
                    {
                        DataRow currentRowAtt = (DataRow)attsEnum.nextElement();
                        String attributeName = currentRowAtt.GetColumn("ATTNAME");
                        if (idxAttNames.contains(attributeName))
                            continue;
                        idxAttNames.add(attributeName);
                        String attributeOrder = currentRowAtt.GetColumn("ATTORDER");
                        // Informix derives the order from the whole row, while other DBMSs use
                        // ATTORDER alone.
                        if (!connInfo.GetDBMS().equals(ConnectionInfo.INFORMIX))
                            attributeOrder = helper.GetIndexAttributeOrder(attributeOrder);
                        else
                            attributeOrder = helper.GetInformixAttributeOrder(currentRowAtt);
                        int attributePosition = 0;
                        // A missing or non-numeric position falls back to 0, so that column sorts
                        // as position 0.
                        try 
                        {
                            attributePosition = Integer.parseInt(currentRowAtt.GetColumn("ATTPOS").trim());
                        } 
                        catch(Exception exc) { }
                        idxAttsStructs.addElement(new IndexAttributeStruct(attributePosition, attributeName, attributeOrder));
                    }
                    // Called even when no column rows match, which gives an empty Attributes
                    // element.
                    WriteIndexAttributes(idxAttsStructs);
                }
                writer.WriteEndElement();
            }
        }
        writer.WriteEndElement();
    }

    private void WriteIndexAttributes(Vector attributes)
    {
        // Sorts in place; the instanceof test below skips the placeholder objects the sort leaves
        // in the vector.
        SortIndexAttributes(attributes);        
        writer.WriteStartElement("Attributes");
        Enumeration attsEnum = attributes.elements();
        while (attsEnum.hasMoreElements())
        {
            Object idxAtt = attsEnum.nextElement();
            if (idxAtt instanceof IndexAttributeStruct)
            {
                writer.WriteStartElement("Attribute");
                writer.WriteElementString("Name", ((IndexAttributeStruct)idxAtt).GetAttributeName().trim());
                writer.WriteElementString("Order", ((IndexAttributeStruct)idxAtt).GetAttributeOrder().trim());
                writer.WriteEndElement();
            }
        }
        writer.WriteEndElement();
    }

    // Orders the index attributes by position; placeholder objects mark free slots
    private void SortIndexAttributes(Vector attributes)
    {
        // Copies the input and refills attributes with one placeholder per item. Each item is then
        // inserted before the first placeholder or the first item with a larger position. Inserts
        // grow the vector instead of replacing placeholders, so it ends as sorted items followed
        // by every placeholder. For positions 2, 1, 3 the vector goes to [2,o,o,o], then
        // [1,2,o,o,o], then [1,2,3,o,o,o]. Equal positions keep input order because only a
        // strictly larger position moves an item back.
        Vector auxList = new Vector();
        auxList.addAll(attributes);
        InitializeVector(attributes, auxList.size());

        Enumeration attsEnum = auxList.elements();
        while (attsEnum.hasMoreElements())
        {
            IndexAttributeStruct idxAtt = (IndexAttributeStruct)attsEnum.nextElement();
            int listPos = 0;
            Enumeration addedEnum = attributes.elements();
            while (addedEnum.hasMoreElements())
            {
                Object addedAtt = addedEnum.nextElement();
                if (!(addedAtt instanceof IndexAttributeStruct))
                {
                    attributes.insertElementAt(idxAtt, listPos);
                    break;
                }
                else if (((IndexAttributeStruct)addedAtt).GetAttributePosition() > idxAtt.GetAttributePosition())
                {
                    attributes.insertElementAt(idxAtt, listPos);
                    break;
                }
                listPos += 1;
            }
        }
    }

    /**
     * Placeholders are plain Objects, which the sort recognises because they are not
     * IndexAttributeStruct.
     */
    private void InitializeVector(Vector vector, int size)
    {
        vector.removeAllElements();
        for (int i = 0; i < size; i++)
            vector.addElement(new Object());
    }
}
