/*
 * Drops and rebuilds person in SOURCE_DB with three rows, ids 1 to 3, where row 3 has NULL amount
 * and born, so counts and reads start from the same data each time.
 */
package com.elrotec.support;

/**
 * The source table the tests read: person, three rows.
 */
public class SourceTables {

    public static void createPerson() throws Exception {
        IntegrationTest.sql(IntegrationTest.SOURCE_DB,
                "DROP TABLE IF EXISTS person",
                "CREATE TABLE person (id INT NOT NULL PRIMARY KEY, name VARCHAR(50) COMMENT 'full name', "
                        + "amount DECIMAL(10,2), born DATE) COMMENT 'people'",
                "INSERT INTO person VALUES (1, 'ann', 10.50, '1990-01-02'), (2, 'bob', 20.00, '1985-03-04'), "
                        + "(3, 'cid', NULL, NULL)");
    }
}
