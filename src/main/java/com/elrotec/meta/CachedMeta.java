package com.elrotec.meta;

import java.io.Serializable;
import java.util.List;

/**
 * Records mirror JDBC DatabaseMetaData result rows. The builder fills components by name, so
 * renaming a component leaves it null.
 */
public interface CachedMeta {

    record SchemaInfo(String tableSchem, String tableCatalog) implements Serializable {
    }

    record DBMeta(List<String> catalogs, List<SchemaInfo> schemas,
                  String dbProdName, String dbProdVer,
                  Integer majorVer, Integer minorVer) implements Serializable {
    }

    record TableMeta(
            String tableCat, String tableSchem, String tableName, String tableType,
            String remarks, String typeCat, String typeSchem,
            String typeName, String selfReferencingColName, String refGeneration
    ) implements Serializable {

    }

    /**
     * Numeric components are Integer so an absent column can pass null. A primitive would make
     * construction fail. Other numbers are narrowed to Integer by the builder; a value of another
     * Java type fails, and that row is dropped.
     */
    record ColMeta(
            String tableCat,
            String tableSchem,
            String tableName,
            String columnName,
            Integer dataType,
            String typeName,
            Integer columnSize,
            Integer decimalDigits,
            Integer numPrecRadix,
            Integer nullable,
            String remarks,
            String columnDef,
            Integer sqlDataType,
            Integer sqlDatetimeSub,
            Integer charOctetLength,
            Integer ordinalPosition,
            String isNullable, String scopeCatalog,
            String scopeSchema, String scopeTable,
            String sourceDataType, String isAutoincrement,
            String isGeneratedcolumn
    ) implements Serializable {

    }

    /**
     * The trailing labels are the result set keys the builder falls back to, for example
     * procedureSchem to PROCEDURE_SCHEM.
     */
    record ProcedureColumns(
            String procedureCat,       // PROCEDURE_CAT
            String procedureSchem,     // PROCEDURE_SCHEM
            String procedureName,      // PROCEDURE_NAME
            String columnName,         // COLUMN_NAME
            Integer columnType,        // COLUMN_TYPE
            Integer dataType,          // DATA_TYPE
            String typeName,           // TYPE_NAME
            Integer precision,         // PRECISION
            Integer length,            // LENGTH
            Integer scale,             // SCALE
            Integer radix,             // RADIX
            Integer nullable,          // NULLABLE
            String remarks,            // REMARKS
            String columnDef,          // COLUMN_DEF
            Integer sqlDataType,       // SQL_DATA_TYPE
            Integer sqlDatetimeSub,    // SQL_DATETIME_SUB
            Integer charOctetLength,   // CHAR_OCTET_LENGTH
            Integer ordinalPosition,   // ORDINAL_POSITION
            String isNullable,         // IS_NULLABLE
            String specificName        // SPECIFIC_NAME
    ) implements Serializable {
    }

    record ProcedureMeta(
            String procedureCat,       // PROCEDURE_CAT
            String procedureSchem,     // PROCEDURE_SCHEM
            String procedureName,      // PROCEDURE_NAME
            String remarks,            // REMARKS
            Integer procedureType,     // PROCEDURE_TYPE
            String specificName        // SPECIFIC_NAME
    ) implements Serializable {
    }
}
