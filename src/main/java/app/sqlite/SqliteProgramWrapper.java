/*
 * Adapts a framework SQLiteProgram to the androidx SupportSQLiteProgram interface by forwarding
 * each bind, clear and close call unchanged to the wrapped program. Code written against the
 * support interface can then drive a platform program.
 */
package app.sqlite;

import android.database.sqlite.SQLiteProgram;

import androidx.sqlite.db.SupportSQLiteProgram;

public class SqliteProgramWrapper implements SupportSQLiteProgram {
    public final SQLiteProgram program;

    public SqliteProgramWrapper(
        SQLiteProgram program
    ) {
        this.program = program;
    }

    /**
     * Indexes use SQLite's one-based numbering, so index 1 binds the first parameter.
     */
    @Override public void bindLong(int index, long value) {
        program.bindLong(index, value);
    }

    @Override public void bindBlob(int index, byte[] value) {
        program.bindBlob(index, value);
    }

    @Override public void close() {
        program.close();
    }

    @Override public void bindString(int index, String value) {
        program.bindString(index, value);
    }

    @Override public void bindNull(int index) {
        program.bindNull(index);
    }

    @Override public void bindDouble(int index, double value) {
        program.bindDouble(index, value);
    }

    @Override public void clearBindings() {
        program.clearBindings();
    }

}
