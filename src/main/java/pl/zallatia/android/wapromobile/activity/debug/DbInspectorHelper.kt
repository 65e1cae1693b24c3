/*
 * Opens the app's SQLite database file for read-write on each public call, reads table names,
 * column details, row counts or query rows from it, and closes it again in a finally block.
 * Private helpers take the already-open handle, so one connection can serve several statements
 * within a call. Identifiers are wrapped in double quotes after passing through esc, and every
 * result cell is read as a string or null. The two query methods turn failures into a QueryResult
 * carrying an error message instead of throwing.
 */
package pl.zallatia.android.wapromobile.activity.debug

import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import java.io.File
import pl.zallatia.android.wapromobile.Configuration

object DbInspectorHelper {

    /**
     * A failed query comes back as empty columns and rows with error set. Each cell is a string,
     * or null for SQL NULL. No method here sets totalCount, so it stays -1.
     */
    data class QueryResult(
        val columns: List<String>,
        val rows: List<List<String?>>,
        val totalCount: Long = -1,
        val error: String? = null
    )

    data class ColumnInfo(
        val name: String,
        val type: String,
        val notNull: Boolean,
        val pk: Boolean
    )

    data class TableSchema(
        val name: String,
        val columns: List<ColumnInfo>
    )

    /**
     * Returns null when the file does not exist or opening throws. A non-null handle belongs to
     * the caller, which must close it.
     */
    private fun openDb(context: Context): SQLiteDatabase? {
        return try {
            val dbFile = context.getDatabasePath(Configuration.getDatabaseName())
            if (!dbFile.exists()) return null
            SQLiteDatabase.openDatabase(dbFile.absolutePath, null, SQLiteDatabase.OPEN_READWRITE)
        } catch (e: Exception) { null }
    }

    fun getTables(context: Context): List<String> {
        val db = openDb(context) ?: return emptyList()
        return try {
            val result = mutableListOf<String>()
            // The NOT LIKE 'sqlite_%' test leaves out SQLite's internal tables, such as
            // sqlite_sequence.
            db.rawQuery(
                "SELECT name FROM sqlite_master WHERE type='table' AND name NOT LIKE 'sqlite_%' ORDER BY name",
                null
            ).use { cursor ->
                while (cursor.moveToNext()) result.add(cursor.getString(0))
            }
            result
        } finally {
            db.close()
        }
    }

    fun getColumns(context: Context, tableName: String): List<String> {
        val db = openDb(context) ?: return emptyList()
        return try {
            val columns = mutableListOf<String>()
            db.rawQuery(pragmaTableInfo(tableName), null).use { cursor ->
                val nameIdx = cursor.getColumnIndexOrThrow("name")
                while (cursor.moveToNext()) columns.add(cursor.getString(nameIdx))
            }
            columns
        } finally {
            db.close()
        }
    }

    fun getAllSchemas(context: Context): List<TableSchema> {
        val db = openDb(context) ?: return emptyList()
        return try {
            val tables = mutableListOf<String>()
            db.rawQuery(
                "SELECT name FROM sqlite_master WHERE type='table' AND name NOT LIKE 'sqlite_%' ORDER BY name",
                null
            ).use { while (it.moveToNext()) tables.add(it.getString(0)) }

            tables.map { tableName ->
                TableSchema(tableName, getColumnInfoFromDb(db, tableName))
            }
        } finally {
            db.close()
        }
    }

    fun getRowCount(context: Context, tableName: String): Long {
        val db = openDb(context) ?: return -1
        return try {
            // Returns -1 when the database file is missing, when the table does not exist or when
            // the count query fails for any other reason.
            db.rawQuery("SELECT COUNT(*) FROM \"${esc(tableName)}\"", null).use { cursor ->
                if (cursor.moveToFirst()) cursor.getLong(0) else -1
            }
        } catch (e: Exception) {
            -1
        } finally {
            db.close()
        }
    }

    fun executeQuickQuery(
        context: Context,
        tableName: String,
        sortColumn: String?,
        sortAsc: Boolean,
        limit: Int?,
        filterColumn: String?,
        filterText: String?
    ): QueryResult {
        val db = openDb(context)
            ?: return QueryResult(emptyList(), emptyList(), error = "DB not found: ${context.getDatabasePath(Configuration.getDatabaseName()).absolutePath}")
        return try {
            // Build explicit column list with the sorted/filtered columns first
            val allColumns = if (sortColumn != null || filterColumn != null) {
                val tableColumns = getColumnsFromDb(db, tableName)
                if (tableColumns.isNotEmpty()) {
                    val priorityColumns = mutableListOf<String>()
                    if (sortColumn != null) priorityColumns.add(sortColumn)
                    if (filterColumn != null && filterColumn != sortColumn) priorityColumns.add(filterColumn)

                    val remaining = tableColumns.filter { it !in priorityColumns }
                    priorityColumns + remaining
                } else null
            } else null

            val selectClause = allColumns?.joinToString(", ") { "\"${esc(it)}\"" } ?: "*"
            val sql = StringBuilder("SELECT $selectClause FROM \"${esc(tableName)}\"")

            if (!filterText.isNullOrBlank()) {
                // Doubling single quotes keeps the filter text inside its SQL string literal, so
                // O'Brien becomes O''Brien.
                val escVal = filterText.replace("'", "''")
                if (filterColumn != null) {
                    sql.append(" WHERE \"${esc(filterColumn)}\" LIKE '%$escVal%'")
                } else {
                    // Without a filter column, a row matches when any column contains the text.
                    // With columns id and name and text "ab", this gives WHERE ("id" LIKE '%ab%'
                    // OR "name" LIKE '%ab%'). No WHERE clause is added when the table has no
                    // columns.
                    val cols = getColumnsFromDb(db, tableName)
                    if (cols.isNotEmpty()) {
                        val conditions = cols.joinToString(" OR ") {
                            "\"${esc(it)}\" LIKE '%$escVal%'"
                        }
                        sql.append(" WHERE ($conditions)")
                    }
                }
            }

            // A blank sort column adds no ORDER BY, although a non-null one was still moved to the
            // front of the column list above.
            if (!sortColumn.isNullOrBlank()) {
                val dir = if (sortAsc) "ASC" else "DESC"
                sql.append(" ORDER BY \"${esc(sortColumn)}\" $dir")
            }

            // A null, zero or negative limit adds no LIMIT clause, so all matching rows are
            // returned.
            if (limit != null && limit > 0) sql.append(" LIMIT $limit")

            executeRaw(db, sql.toString())
        } catch (e: Exception) {
            QueryResult(emptyList(), emptyList(), error = e.message ?: "Unknown error")
        } finally {
            db.close()
        }
    }

    /**
     * Passes the caller's SQL text to executeRaw unchanged. Any exception it raises becomes the
     * error message.
     */
    fun executeQuery(context: Context, sql: String): QueryResult {
        val db = openDb(context) ?: return QueryResult(emptyList(), emptyList(), error = "Database not found")
        return try {
            executeRaw(db, sql)
        } catch (e: Exception) {
            QueryResult(emptyList(), emptyList(), error = e.message ?: "Unknown error")
        } finally {
            db.close()
        }
    }

    /**
     * SQLite reports notnull and pk as integers. pk holds the column's position in the primary
     * key, so any nonzero value becomes true. A column declared without a type has a null type,
     * which is stored as "".
     */
    private fun getColumnInfoFromDb(db: SQLiteDatabase, tableName: String): List<ColumnInfo> {
        val columns = mutableListOf<ColumnInfo>()
        db.rawQuery(pragmaTableInfo(tableName), null).use { cursor ->
            val nameIdx = cursor.getColumnIndexOrThrow("name")
            val typeIdx = cursor.getColumnIndexOrThrow("type")
            val notNullIdx = cursor.getColumnIndexOrThrow("notnull")
            val pkIdx = cursor.getColumnIndexOrThrow("pk")
            while (cursor.moveToNext()) {
                columns.add(ColumnInfo(
                    name = cursor.getString(nameIdx),
                    type = cursor.getString(typeIdx) ?: "",
                    notNull = cursor.getInt(notNullIdx) != 0,
                    pk = cursor.getInt(pkIdx) != 0
                ))
            }
        }
        return columns
    }

    private fun getColumnsFromDb(db: SQLiteDatabase, tableName: String): List<String> {
        val columns = mutableListOf<String>()
        db.rawQuery(pragmaTableInfo(tableName), null).use { cursor ->
            val nameIdx = cursor.getColumnIndexOrThrow("name")
            while (cursor.moveToNext()) columns.add(cursor.getString(nameIdx))
        }
        return columns
    }

    /**
     * Reads every row into memory. The isNull check keeps SQL NULL apart from empty text.
     * Exceptions are not caught here, so they reach the calling method, which wraps them or lets
     * them propagate.
     */
    private fun executeRaw(db: SQLiteDatabase, sql: String): QueryResult {
        db.rawQuery(sql, null).use { cursor ->
            val columns = cursor.columnNames.toList()
            val rows = mutableListOf<List<String?>>()
            while (cursor.moveToNext()) {
                val row = (0 until cursor.columnCount).map { i ->
                    if (cursor.isNull(i)) null else cursor.getString(i)
                }
                rows.add(row)
            }
            return QueryResult(columns, rows)
        }
    }

    private fun pragmaTableInfo(tableName: String): String =
        "PRAGMA table_info(\"${esc(tableName)}\")"

    // Escapes double quotes for use inside a quoted SQL identifier
    private fun esc(name: String): String = name.replace("\"", "\"\"")
}
