// Stand-in for Room's TableInfo (not served on Maven Central): a table's columns, foreign keys and indices, as the generated code expects them or as read from the database, for schema validation.
package android.arch.persistence.room.util;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.database.Cursor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

public class TableInfo {
    public final String name;
    public final Map<String, Column> columns;
    public final Set<ForeignKey> foreignKeys;
    public final Set<Index> indices;

    public TableInfo(String name, Map<String, Column> columns, Set<ForeignKey> foreignKeys, Set<Index> indices) {
        this.name = name;
        this.columns = columns;
        this.foreignKeys = foreignKeys;
        this.indices = indices;
    }

    public static TableInfo read(SupportSQLiteDatabase db, String tableName) {
        Map<String, Column> columns = new HashMap<>();
        try (Cursor c = db.query("PRAGMA table_info(`" + tableName + "`)")) {
            while (c.moveToNext()) {
                String n = c.getString(c.getColumnIndex("name"));
                columns.put(n, new Column(n, c.getString(c.getColumnIndex("type")), c.getInt(c.getColumnIndex("notnull")) != 0, c.getInt(c.getColumnIndex("pk"))));
            }
        }
        Map<Integer, ForeignKey> fks = new HashMap<>();
        try (Cursor c = db.query("PRAGMA foreign_key_list(`" + tableName + "`)")) {
            while (c.moveToNext()) {
                int id = c.getInt(c.getColumnIndex("id"));
                ForeignKey fk = fks.get(id);
                if (fk == null) fks.put(id, fk = new ForeignKey(c.getString(c.getColumnIndex("table")), c.getString(c.getColumnIndex("on_delete")),
                        c.getString(c.getColumnIndex("on_update")), new ArrayList<>(), new ArrayList<>()));
                fk.columnNames.add(c.getString(c.getColumnIndex("from")));
                fk.referenceColumnNames.add(c.getString(c.getColumnIndex("to")));
            }
        }
        Set<Index> indices = new HashSet<>();
        try (Cursor c = db.query("PRAGMA index_list(`" + tableName + "`)")) {
            while (c.moveToNext()) {
                if (!"c".equals(c.getString(c.getColumnIndex("origin")))) continue;
                String idx = c.getString(c.getColumnIndex("name"));
                List<String> cols = new ArrayList<>();
                try (Cursor ic = db.query("PRAGMA index_info(`" + idx + "`)")) {
                    while (ic.moveToNext()) cols.add(ic.getString(ic.getColumnIndex("name")));
                }
                indices.add(new Index(idx, c.getInt(c.getColumnIndex("unique")) == 1, cols));
            }
        }
        return new TableInfo(tableName, columns, new HashSet<>(fks.values()), indices);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof TableInfo)) return false;
        TableInfo t = (TableInfo) o;
        return Objects.equals(name, t.name) && Objects.equals(columns, t.columns) && Objects.equals(foreignKeys, t.foreignKeys)
                && (indices == null || t.indices == null || indices.equals(t.indices));
    }

    @Override public int hashCode() { return Objects.hash(name, columns, foreignKeys); }

    @Override
    public String toString() { return "TableInfo{name='" + name + "', columns=" + columns + ", foreignKeys=" + foreignKeys + ", indices=" + indices + "}"; }

    public static class Column {
        public final String name, type;
        public final boolean notNull;
        public final int primaryKeyPosition;

        public Column(String name, String type, boolean notNull, int primaryKeyPosition) {
            this.name = name;
            this.type = type;
            this.notNull = notNull;
            this.primaryKeyPosition = primaryKeyPosition;
        }

        // SQLite's column affinity rules for a declared type.
        String affinity() {
            String t = type == null ? "" : type.toUpperCase(Locale.US);
            if (t.contains("INT")) return "INTEGER";
            if (t.contains("CHAR") || t.contains("CLOB") || t.contains("TEXT")) return "TEXT";
            if (t.isEmpty() || t.contains("BLOB")) return "BLOB";
            if (t.contains("REAL") || t.contains("FLOA") || t.contains("DOUB")) return "REAL";
            return "NUMERIC";
        }

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof Column)) return false;
            Column c = (Column) o;
            // This always compares the primary key position; the library compares it only on API
            // 20 and later, and below that only checks whether the column is part of the key.
            return name.equals(c.name) && notNull == c.notNull && primaryKeyPosition == c.primaryKeyPosition && affinity().equals(c.affinity());
        }

        @Override public int hashCode() { return Objects.hash(name, notNull, primaryKeyPosition, affinity()); }

        @Override public String toString() { return "Column{name='" + name + "', type='" + type + "', notNull=" + notNull + ", primaryKeyPosition=" + primaryKeyPosition + "}"; }
    }

    public static class ForeignKey {
        public final String referenceTable, onDelete, onUpdate;
        public final List<String> columnNames, referenceColumnNames;

        public ForeignKey(String referenceTable, String onDelete, String onUpdate, List<String> columnNames, List<String> referenceColumnNames) {
            this.referenceTable = referenceTable;
            this.onDelete = onDelete;
            this.onUpdate = onUpdate;
            this.columnNames = columnNames;
            this.referenceColumnNames = referenceColumnNames;
        }

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof ForeignKey)) return false;
            ForeignKey f = (ForeignKey) o;
            return referenceTable.equals(f.referenceTable) && onDelete.equals(f.onDelete) && onUpdate.equals(f.onUpdate)
                    && columnNames.equals(f.columnNames) && referenceColumnNames.equals(f.referenceColumnNames);
        }

        @Override public int hashCode() { return Objects.hash(referenceTable, onDelete, onUpdate, columnNames, referenceColumnNames); }

        @Override public String toString() { return "ForeignKey{" + columnNames + " -> " + referenceTable + referenceColumnNames + ", onDelete=" + onDelete + ", onUpdate=" + onUpdate + "}"; }
    }

    public static class Index {
        public final String name;
        public final boolean unique;
        public final List<String> columns;

        public Index(String name, boolean unique, List<String> columns) {
            this.name = name;
            this.unique = unique;
            this.columns = columns;
        }

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof Index)) return false;
            Index i = (Index) o;
            return name.equals(i.name) && unique == i.unique && columns.equals(i.columns);
        }

        @Override public int hashCode() { return Objects.hash(name, unique, columns); }

        @Override public String toString() { return "Index{name='" + name + "', unique=" + unique + ", columns=" + columns + "}"; }
    }
}
