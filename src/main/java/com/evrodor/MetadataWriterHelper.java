package com.evrodor;

import com.evrodor.database.DataRow;

/**
 * Turns the raw catalog values that each DBMS's queries and loaders select into the words the
 * metadata file uses: "True"/"False" and "Ascending"/"Descending".
 */
public class MetadataWriterHelper
{
    // Informix SYSCOLUMNS.COLTYPE: the bit that marks NOT NULL, and the type names of codes 0 to 23
    private static final int INFORMIX_NOT_NULL = 256;
    /**
     * Indexed by the COLTYPE code after the NOT NULL bit is cleared, so 262 (256 + 6) gives
     * "serial".
     */
    private static final String[] INFORMIX_TYPES = {
        "char", "smallint", "integer", "float", "smallfloat", "decimal", "serial", "date",
        "money", "null", "datetime", "byte", "text", "varchar", "interval", "nchar",
        "nvarchar", "int8", "serial8", "set", "multiset", "list", "row", "collection" };

    private ConnectionInfo connInfo;

    public MetadataWriterHelper(ConnectionInfo connInf)
    {
        connInfo = connInf;
    }

    /**
     * PostgreSQL selects ATTNOTNULL, the opposite of the others; Informix selects COLTYPE.
     */
    public String GetAttNull(String attNull)
    {
        String dbms = connInfo.GetDBMS();
        if (dbms.equals(ConnectionInfo.SQLSERVER) || dbms.equals(ConnectionInfo.MYSQL))
            return ToBoolean(attNull.equalsIgnoreCase("YES"));
        if (dbms.equals(ConnectionInfo.POSTGRESQL))
            return ToBoolean(attNull.equalsIgnoreCase("f"));
        if (dbms.equals(ConnectionInfo.INFORMIX))
        {
            int colType = InformixCode(attNull);
            // A COLTYPE that does not parse counts as nullable. Otherwise a clear 256 bit means
            // nulls are allowed, so 13 gives "True" and 262 gives "False".
            return ToBoolean(colType == -1 || (colType & INFORMIX_NOT_NULL) == 0);
        }
        return ToBoolean(attNull.equalsIgnoreCase("Y"));
    }

    public String GetIndexUnique(String idxUnique)
    {
        String dbms = connInfo.GetDBMS();
        if (dbms.equals(ConnectionInfo.SQLSERVER))
            return ToBoolean(idxUnique.equals("1") || idxUnique.equalsIgnoreCase("true"));
        // For MySQL the sense is inverted: "0" is unique and any other value is not.
        if (dbms.equals(ConnectionInfo.MYSQL))
            return ToBoolean(idxUnique.equals("0"));
        if (dbms.equals(ConnectionInfo.POSTGRESQL))
            return ToBoolean(idxUnique.equalsIgnoreCase("t"));
        if (dbms.equals(ConnectionInfo.ORACLE))
            return ToBoolean(idxUnique.equalsIgnoreCase("UNIQUE"));
        if (dbms.equals(ConnectionInfo.DB2))
            return ToBoolean(IsOneOf(idxUnique, new String[]{"U", "P"}));
        if (dbms.equals(ConnectionInfo.DB2400))
            return ToBoolean(IsOneOf(idxUnique, new String[]{"U", "V"}));
        if (dbms.equals(ConnectionInfo.DB2400NATIVE))
            return ToBoolean(IsOneOf(idxUnique, new String[]{"Y", "U", "P", "S"}));
        // Any DBMS not named above is unique only on "U", with case ignored.
        return ToBoolean(idxUnique.equalsIgnoreCase("U"));
    }

    /**
     * SQL Server's query already gives the words. PostgreSQL selects no order, so its empty
     * value is Ascending, like DB2's "I" (an included column).
     */
    public String GetIndexAttributeOrder(String attOrder)
    {
        String dbms = connInfo.GetDBMS();
        if (dbms.equals(ConnectionInfo.SQLSERVER))
            return attOrder;
        if (dbms.equals(ConnectionInfo.ORACLE))
            return ToOrder(attOrder.equalsIgnoreCase("DESC"));
        // Every other DBMS is descending only on "D", so "A", "I" and the empty string are all
        // Ascending.
        return ToOrder(attOrder.equalsIgnoreCase("D"));
    }

    /**
     * The index part that holds the row's COLNO gives the order: a negative part is descending.
     */
    public String GetInformixAttributeOrder(DataRow indexColumn)
    {
        String colNo = indexColumn.GetColumn("COLNO");
        // Only PART1 to PART16 are read. The row's COLNO found negated (PART1 "-2" for COLNO "2")
        // is descending; found positive or not found at all, it is ascending.
        for (int i = 1; i <= 16; i++)
        {
            if (indexColumn.GetColumn("PART" + i).equals("-" + colNo))
                return ToOrder(true);
        }
        return ToOrder(false);
    }

    public String GetInformixAttributeType(String colType)
    {
        int code = InformixCode(colType);
        if (code == -1)
            return colType;
        // Clear the NOT NULL bit before the lookup so a NOT NULL serial (262) and a nullable one
        // (6) give the same name.
        code = code & ~INFORMIX_NOT_NULL;
        if (code < INFORMIX_TYPES.length)
            return INFORMIX_TYPES[code];
        if (code == 40 || code == 43)
            return "lvarchar";
        if (code == 45)
            return "boolean";
        if (code == 52)
            return "bigint";
        if (code == 53)
            return "bigserial";
        // A code with no name here, such as 99, is written back as the raw value.
        return colType;
    }

    /**
     * PostgreSQL and Informix hand in the type name. An empty value gives "".
     */
    public String GetAttributeAutonumber(String attAutoNum)
    {
        // This check runs before the DBMS switch, so a blank or all-space value gives "" whatever
        // the DBMS.
        if (attAutoNum.trim().equals(""))
            return "";
        String dbms = connInfo.GetDBMS();
        if (dbms.equals(ConnectionInfo.SQLSERVER))
            return ToBoolean(attAutoNum.equals("1") || attAutoNum.equalsIgnoreCase("true"));
        if (dbms.equals(ConnectionInfo.DB2))
            return ToBoolean(attAutoNum.equalsIgnoreCase("Y"));
        // A substring match, so "auto_increment" counts even with other text around it.
        if (dbms.equals(ConnectionInfo.MYSQL))
            return ToBoolean(attAutoNum.toLowerCase().indexOf("auto_increment") != -1);
        if (dbms.equals(ConnectionInfo.POSTGRESQL) || dbms.equals(ConnectionInfo.INFORMIX))
            return ToBoolean(IsOneOf(attAutoNum, new String[]{"serial", "serial8", "bigserial"}));
        // Every other DBMS gives "False" for any non-blank value.
        return ToBoolean(false);
    }

    private String ToBoolean(boolean value)
    {
        return value ? "True" : "False";
    }

    private String ToOrder(boolean descending)
    {
        return descending ? "Descending" : "Ascending";
    }

    private boolean IsOneOf(String value, String[] values)
    {
        for (int i = 0; i < values.length; i++)
        {
            // Only the value is trimmed, and case is ignored, so " u " matches "U".
            if (value.trim().equalsIgnoreCase(values[i]))
                return true;
        }
        return false;
    }

    // The COLTYPE code, or -1 when the value is not a number
    private int InformixCode(String colType)
    {
        try
        {
            // Trimmed so padded codes such as " 262" still parse.
            return Integer.parseInt(colType.trim());
        }
        catch (NumberFormatException exc)
        {
            return -1;
        }
    }
}
