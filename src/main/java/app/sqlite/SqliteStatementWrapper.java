/*
 * Extends the program adapter with execution. Bind calls reach the statement through the
 * superclass, while execute, insert, update and single-value queries forward straight to the
 * SQLiteStatement.
 */
package app.sqlite;

import android.database.sqlite.SQLiteStatement;

import androidx.sqlite.db.SupportSQLiteStatement;

public class SqliteStatementWrapper extends SqliteProgramWrapper implements SupportSQLiteStatement {
    /**
     * Same object the superclass holds, kept with its statement type so no cast is needed.
     */
    public final SQLiteStatement statement;

    public SqliteStatementWrapper(
        SQLiteStatement statement
    ) {
        super(statement);
        this.statement = statement;
    }

    @Override
    public long executeInsert() {
        return statement.executeInsert();
    }

    @Override
    public int executeUpdateDelete() {
        return statement.executeUpdateDelete();
    }

    @Override
    public void execute() {
        statement.execute();
    }

    @Override
    public long simpleQueryForLong() {
        return statement.simpleQueryForLong();
    }

    @Override
    public String simpleQueryForString() {
        return statement.simpleQueryForString();
    }
}
