/*
 * Stores recharge order rows in one SQLite table inside a private app database file, opening and
 * closing the database around every insert, update, delete or query. The constructor finds or
 * creates the file, then either creates the table or purges rows older than the expiry window. If
 * that setup fails, ready stays false, every later write does nothing and every query returns an
 * empty array. Queries share one builder that adds a WHERE fragment and newest-first ordering, and
 * each write runs in its own transaction.
 */
package cn.m4399.operate.recharge.order.history;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import cn.m4399.operate.support.AppContextHolder;
import cn.m4399.operate.support.Logger;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

class OrderDatabase {
    /**
     * Fair mode gives the lock to waiting threads roughly in arrival order; writers take the write
     * side and queries take the read side.
     */
    private final ReadWriteLock rwLock = new ReentrantReadWriteLock(true);
    private final Lock readLock = rwLock.readLock();
    private final Lock writeLock = rwLock.writeLock();

    private final File file;
    private final String tableName;
    /**
     * Age limit in milliseconds; at startup, rows whose createAt is below now minus this value are
     * deleted.
     */
    private final int expireMillis;
    private final String insertSql;
    private final String selectSql;
    private final String orderSql;
    private final boolean ready;

    OrderDatabase(String databaseName, String orderTableName, int modelValidMillis) {
        file = getDatabaseFile(databaseName);
        if (file == null) {
            // android.database.SQLException is unchecked, so a file that cannot be found or
            // created stops construction instead of producing a half-built store.
            throw new SQLException("Create database failed!");
        }

        tableName = orderTableName;
        expireMillis = modelValidMillis;
        // The 19 placeholders match the 19 columns of createTableSql in order; since payId is the
        // primary key, OR IGNORE keeps an existing row with the same payId and adds nothing.
        insertSql = "INSERT OR IGNORE INTO " + tableName +
                " VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
        selectSql = "SELECT * FROM " + tableName;
        // Appended after every WHERE fragment, so every query result comes back with the newest
        // createAt first.
        orderSql = "ORDER BY createAt DESC";
        boolean success;
        try {
            success = initTable();
        } catch (SQLException e) {
            Logger.error("Init database error: " + e.getMessage());
            success = false;
        }
        ready = success;
    }

    private String createTableSql() {
        return "CREATE TABLE " + tableName + " (userId VARCHAR(32), userName VARCHAR(64), serverId VARCHAR(8), gameName VARCHAR, gameUnion VARCHAR(16), money INTEGER, commodity VARCHAR, mark VARCHAR(32), passThrough VARCHAR, supportExcess INTEGER, channelId VARCHAR(8), payable INTEGER, payId VARCHAR(32) PRIMARY KEY, couponId VARCHAR, couponName VARCHAR, couponAmount INTEGER, createAt VARCHAR(64), status INTEGER, deliverState INTEGER)";
    }

    private File getDatabaseFile(String databaseFileName) {
        // getDir creates the private directory when needed, so the mkdirs check returns null only
        // if the directory still does not exist.
        File folder = AppContextHolder.appContext().getDir("databases", Context.MODE_PRIVATE);
        if (!(folder.exists() || folder.mkdirs())) {
            return null;
        }
        File file = new File(folder.getAbsoluteFile() + File.separator + databaseFileName);
        // An empty file is created up front; SQLite treats a zero-length file as a new empty
        // database when it is opened.
        if (!file.exists()) {
            try {
                if (!file.createNewFile()) {
                    return null;
                }
            } catch (IOException ex) {
                Logger.error(ex.getMessage());
                return null;
            }
        }
        return file;
    }

    // Creates the table if missing, otherwise removes expired rows
    private boolean initTable() throws SQLException {
        SQLiteDatabase db = openWriteDb();
        // A null, closed or read-only handle makes setup report false, which leaves ready false.
        if (db != null && db.isOpen() && !db.isReadOnly()) {
            Cursor cursor = db.rawQuery(
                    "SELECT DISTINCT tbl_name from sqlite_master WHERE tbl_name = '" + tableName + "'",
                    null);
            String sql = createTableSql();
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    // Example: with expireMillis 86,400,000 and a current time of 100,000,000,
                    // rows with createAt below 13,600,000 are removed.
                    String[] args = {String.valueOf(System.currentTimeMillis() - expireMillis)};
                    int affected = db.delete(tableName, "createAt<?", args);
                    Logger.info("Remove %s expired items", affected);
                } else {
                    db.execSQL(sql);
                }
                cursor.close();
            } else {
                db.execSQL(sql);
            }
            db.close();
            return true;
        }

        return false;
    }

    OrderRecord[] queryByMark(String mark) {
        // String.valueOf turns a null mark into the text null, and sqlEscapeString wraps the value
        // in quotes and doubles any single quotes inside it.
        return queryWhere("WHERE mark=" + DatabaseUtils.sqlEscapeString(String.valueOf(mark)));
    }

    OrderRecord[] queryUnsettled() {
        // Matches status 2 or 3; queryAbnormal differs only in using 0 instead of 3.
        return queryWhere("WHERE (status=2 OR status=3)");
    }

    OrderRecord[] queryAll() {
        // An empty fragment leaves just the select and the ordering, so every row is returned.
        return queryWhere("");
    }

    OrderRecord[] queryAbnormal() {
        return queryWhere("WHERE (status=2 OR status=0)");
    }

    private SQLiteDatabase openWriteDb() {
        writeLock.lock();
        try {
            // The lock is released as soon as this returns, so it covers only the open call; each
            // caller closes the handle itself.
            return SQLiteDatabase.openOrCreateDatabase(file, null);
        } catch (SQLException e) {
            e.printStackTrace();
            Logger.error("Open database error: %s", e.getMessage());
            return null;
        } finally {
            writeLock.unlock();
        }
    }

    void insert(OrderRecord model) {
        SQLiteDatabase db = openWriteDb();
        if (!ready || db == null || !db.isOpen()) {
            return;
        }

        db.beginTransaction();
        try {
            // toBindArgs must supply 19 values in table column order. If execSQL throws,
            // setTransactionSuccessful is skipped, endTransaction rolls back, and the error is
            // only printed.
            db.execSQL(insertSql, model.toBindArgs());
            Logger.verbose("Add a new OrderDbModel %s in %s: ", model, tableName);
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
        db.close();
    }

    private SQLiteDatabase openReadDb() {
        readLock.lock();
        try {
            return SQLiteDatabase.openOrCreateDatabase(file, null);
        } catch (SQLException e) {
            e.printStackTrace();
            Logger.error("Open database error: %s", e.getMessage());
            return null;
        } finally {
            readLock.unlock();
        }
    }

    private OrderRecord[] queryWhere(String whereClause) {
        int index = 0;
        // Starts as an empty array, so an early exit returns a zero-length result rather than
        // null.
        OrderRecord[] models = new OrderRecord[0];
        SQLiteDatabase db = openReadDb();
        if (!ready || db == null || !db.isOpen()) {
            return models;
        }

        Cursor cursor = db.rawQuery(selectSql + " " + whereClause + " " + orderSql, null);
        Logger.info("Query Model: %s", selectSql + " " + whereClause + " " + orderSql);
        if (cursor != null) {
            // The array is sized from the row count and filled in cursor order, so the results
            // keep the newest-first ordering.
            models = new OrderRecord[cursor.getCount()];
            while (cursor.moveToNext()) {
                models[index] = OrderRecord.fromCursor(cursor);
                index++;
            }
            cursor.close();
        }
        db.close();
        return models;
    }

    void delete(String orderId) {
        SQLiteDatabase db = openWriteDb();
        if (!ready || db == null || !db.isOpen()) {
            return;
        }
        db.beginTransaction();
        try {
            Logger.error("Delete an OrderDbModel: " + orderId);
            // Deleting an unknown payId affects no rows and raises no error.
            db.delete(tableName, "payId=?", new String[]{orderId});
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
        db.close();
    }

    OrderRecord[] queryByStatus(int status) {
        return queryWhere("WHERE status=" + status);
    }

    void updateStatus(String orderId, int status, int deliverState) {
        SQLiteDatabase db = openWriteDb();
        if (!ready || db == null || !db.isOpen()) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("status", status);
        values.put("deliverState", deliverState);
        db.beginTransaction();
        try {
            Logger.info("Update OrderDbModel in %s: %s, %s", tableName, orderId, status);
            // Only status and deliverState change; an unknown orderId updates zero rows and raises
            // no error.
            db.update(tableName, values, "payId=?", new String[]{orderId});
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
        db.close();
    }
}
