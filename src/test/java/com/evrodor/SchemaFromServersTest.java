/*
 * Runs MetadataWriter.main end to end against live MySQL and PostgreSQL test databases. Each test
 * drops and recreates a small schema over JDBC, runs main with arguments from the test settings
 * and -mdata:schema.xml, and checks the written XML with XPath. Every test drops its objects again
 * in finally, so a failed assertion leaves no tables for the next run.
 */
package com.evrodor;

import static com.evrodor.TestFiles.*;
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;

import java.io.File;

/**
 * MetadataWriter.main as the host starts it, against the real catalogs of the test databases.
 */
public class SchemaFromServersTest
{
    private static final String CUSTOMER = "/Metadata/Tables/Table[Name='customer']";
    private static final String ORDER_LINE = "/Metadata/Tables/Table[Name='order_line']";
    private static final String SCHEMA_FILE = "schema.xml";

    @Test
    public void MySqlSchema() throws Exception
    {
        // The same drop runs before the creates and in finally, so leftovers from an interrupted
        // run don't block the CREATEs. The view goes first and order_line before customer, since
        // each depends on the next. allowMultiQueries lets the two-statement string run in one
        // call.
        String drop = "DROP VIEW IF EXISTS v_customer; DROP TABLE IF EXISTS order_line, customer";
        // customer covers AUTO_INCREMENT, a NOT NULL column with a comment, an enum, decimal(10,2)
        // and a FULLTEXT index. order_line adds a two-column primary key, a foreign key and a
        // unique index whose first column is descending.
        Execute(MySqlUrl() + "?allowMultiQueries=true", drop,
            "CREATE TABLE customer (id int AUTO_INCREMENT PRIMARY KEY, name varchar(40) NOT NULL COMMENT 'Customer name'"
                + ", kind enum('retail','wholesale'), balance decimal(10,2), note text, FULLTEXT INDEX ft_note (note))",
            "CREATE TABLE order_line (order_id int, line_no int, customer_id int, qty int, PRIMARY KEY (order_id, line_no)"
                + ", CONSTRAINT fk_customer FOREIGN KEY (customer_id) REFERENCES customer (id)"
                + ", UNIQUE INDEX ol_qty (qty DESC, customer_id))",
            "CREATE VIEW v_customer AS SELECT id, name FROM customer");
        try
        {
            Document doc = Run(MySqlArgs(DB.getProperty("password"), "-mdata:" + SCHEMA_FILE));
            String att = CUSTOMER + "/Attributes/Attribute";
            assertEquals("shop", Text(doc, CUSTOMER + "/Schema"));
            assertEquals("int", Text(doc, att + "[Name='id']/Type"));
            assertEquals("True", Text(doc, att + "[Name='id']/Autonumber"));
            assertEquals("True", Text(doc, att + "[Name='id']/IsPrimaryKey"));
            assertEquals("False", Text(doc, att + "[Name='id']/AllowNulls"));
            assertEquals("varchar", Text(doc, att + "[Name='name']/Type"));
            assertEquals("40", Text(doc, att + "[Name='name']/Length"));
            assertEquals("Customer name", Text(doc, att + "[Name='name']/Description"));
            assertEquals("False", Text(doc, att + "[Name='name']/Autonumber"));
            // The enum is written as char with its values listed; Length 9 matches its longest
            // value, wholesale, against retail's 6.
            assertEquals("char", Text(doc, att + "[Name='kind']/Type"));
            assertEquals("wholesale", Text(doc, att + "[Name='kind']/EnumValues/Value[2]"));
            assertEquals("9", Text(doc, att + "[Name='kind']/Length"));
            assertEquals("True", Text(doc, att + "[Name='kind']/AllowNulls"));
            assertEquals("10", Text(doc, att + "[Name='balance']/Length"));
            assertEquals("2", Text(doc, att + "[Name='balance']/Decimals"));
            assertEquals("note", Text(doc, CUSTOMER + "/Indexes/Index[Name='ft_note']/Attributes/Attribute/Name"));

            assertEquals(2, Count(doc, ORDER_LINE + "/Attributes/Attribute[IsPrimaryKey='True']"));
            assertEquals("customer", Text(doc, ORDER_LINE + "/ForeignKeys/ForeignKey/FKTable"));
            assertEquals("customer_id", Text(doc, ORDER_LINE + "//Relation/Attribute"));
            assertEquals("id", Text(doc, ORDER_LINE + "//Relation/FKAttribute"));
            String index = ORDER_LINE + "/Indexes/Index[Name='ol_qty']";
            assertEquals("True", Text(doc, index + "/Unique"));
            assertEquals("qty", Text(doc, index + "/Attributes/Attribute[1]/Name"));
            // For MySQL the helper writes Descending only for an order value of D.
            assertEquals("Descending", Text(doc, index + "/Attributes/Attribute[1]/Order"));
            assertEquals("customer_id", Text(doc, index + "/Attributes/Attribute[2]/Name"));
            assertEquals("Ascending", Text(doc, index + "/Attributes/Attribute[2]/Order"));
            // fk_customer is the index InnoDB creates for the foreign key, and it is expected to
            // be non-unique.
            assertEquals("False", Text(doc, ORDER_LINE + "/Indexes/Index[Name='fk_customer']/Unique"));

            assertEquals(2, Count(doc, "/Metadata/Views/View[Name='v_customer']/Attributes/Attribute"));
        }
        finally
        {
            Execute(MySqlUrl() + "?allowMultiQueries=true", drop);
        }
    }

    @Test
    public void MySqlMixedCaseDatabaseAndReservedTableName() throws Exception
    {
        String database = DB.getProperty("mixed_case_database");
        String url = MySqlUrl(database);
        // The foreign key points back at order itself, so FKTable is order; PRIMARY is MySQL's
        // name for the primary-key index.
        Execute(url, "DROP TABLE IF EXISTS `order`", "CREATE TABLE `order` (id int PRIMARY KEY, parent_id int"
            + ", CONSTRAINT fk_parent FOREIGN KEY (parent_id) REFERENCES `order` (id))");
        try
        {
            Document doc = Run(MySqlArgs(DB.getProperty("password"), "-db:" + database, "-mdata:" + SCHEMA_FILE));
            String order = "/Metadata/Tables/Table[Name='order']";
            assertEquals(database, Text(doc, order + "/Schema"));
            assertEquals("True", Text(doc, order + "/Attributes/Attribute[Name='id']/IsPrimaryKey"));
            assertEquals("order", Text(doc, order + "/ForeignKeys/ForeignKey/FKTable"));
            assertEquals("id", Text(doc, order + "/Indexes/Index[Name='PRIMARY']/Attributes/Attribute/Name"));
        }
        finally
        {
            Execute(url, "DROP TABLE IF EXISTS `order`");
        }
    }

    @Test
    public void PostgreSqlSchema() throws Exception
    {
        // shipment is dropped first because it references order_line, and CASCADE removes the
        // dependent constraints.
        String drop = "DROP VIEW IF EXISTS v_customer; DROP TABLE IF EXISTS shipment, order_line, customer CASCADE";
        // serial makes id an int4 with a sequence default. shipment's two-column foreign key lists
        // its columns in a different order from order_line's primary key.
        Execute(PostgreSqlUrl(), drop,
            "CREATE TABLE customer (id serial PRIMARY KEY, name varchar(40) NOT NULL, balance numeric(10,2))",
            "CREATE TABLE order_line (order_id int, line_no int, customer_id int REFERENCES customer (id), qty int"
                + ", PRIMARY KEY (order_id, line_no))",
            "CREATE UNIQUE INDEX ol_customer_qty ON order_line (customer_id, qty DESC)",
            "CREATE TABLE shipment (ship_line int, ship_order int"
                + ", FOREIGN KEY (ship_line, ship_order) REFERENCES order_line (line_no, order_id))",
            "CREATE VIEW v_customer AS SELECT id, name FROM customer");
        try
        {
            Document doc = Run(PostgreSqlArgs(DB.getProperty("password"), "-mdata:" + SCHEMA_FILE));
            String att = CUSTOMER + "/Attributes/Attribute";
            // No system table whose name starts with pg_ may reach the file.
            assertEquals(0, Count(doc, "/Metadata/Tables/Table[starts-with(Name, 'pg_')]"));
            assertEquals("public", Text(doc, CUSTOMER + "/Schema"));
            assertEquals("int4", Text(doc, att + "[Name='id']/Type"));
            assertEquals("4", Text(doc, att + "[Name='id']/Length"));
            assertEquals("True", Text(doc, att + "[Name='id']/IsPrimaryKey"));
            assertEquals("False", Text(doc, att + "[Name='id']/AllowNulls"));
            assertEquals("varchar", Text(doc, att + "[Name='name']/Type"));
            assertEquals("False", Text(doc, att + "[Name='name']/AllowNulls"));
            assertEquals("numeric", Text(doc, att + "[Name='balance']/Type"));
            assertEquals("True", Text(doc, att + "[Name='balance']/AllowNulls"));
            // customer_pkey here, and order_line_customer_id_fkey below, are the names PostgreSQL
            // generates for unnamed keys.
            assertEquals("True", Text(doc, CUSTOMER + "/Indexes/Index[Name='customer_pkey']/Unique"));

            assertEquals(2, Count(doc, ORDER_LINE + "/Attributes/Attribute[IsPrimaryKey='True']"));
            assertEquals("order_line_customer_id_fkey", Text(doc, ORDER_LINE + "/ForeignKeys/ForeignKey/FKId"));
            assertEquals("customer", Text(doc, ORDER_LINE + "/ForeignKeys/ForeignKey/FKTable"));
            assertEquals("customer_id", Text(doc, ORDER_LINE + "//Relation/Attribute"));
            assertEquals("id", Text(doc, ORDER_LINE + "//Relation/FKAttribute"));
            String index = ORDER_LINE + "/Indexes/Index[Name='ol_customer_qty']";
            assertEquals("True", Text(doc, index + "/Unique"));
            assertEquals("customer_id", Text(doc, index + "/Attributes/Attribute[1]/Name"));
            assertEquals("qty", Text(doc, index + "/Attributes/Attribute[2]/Name"));
            assertEquals("public", Text(doc, "/Metadata/Views/View[Name='v_customer']/Schema"));

            // The key pairs ship_line with line_no and ship_order with order_id, the reverse of
            // the primary key's (order_id, line_no), so each Relation must follow the constraint's
            // own pairing.
            String shipment = "/Metadata/Tables/Table[Name='shipment']//Relation";
            assertEquals(2, Count(doc, shipment));
            assertEquals("line_no", Text(doc, shipment + "[Attribute='ship_line']/FKAttribute"));
            assertEquals("order_id", Text(doc, shipment + "[Attribute='ship_order']/FKAttribute"));
        }
        finally
        {
            Execute(PostgreSqlUrl(), drop);
        }
    }

    /**
     * Prepares schema.xml through Fresh before main runs, then reads the file main wrote under the
     * name that -mdata passes.
     */
    private Document Run(String[] args) throws Exception
    {
        File file = Fresh(SCHEMA_FILE);
        MetadataWriter.main(args);
        return ReadXml(file);
    }
}
