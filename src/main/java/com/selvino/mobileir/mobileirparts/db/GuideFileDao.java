/*
 * Maps GuideFile objects to rows of the GUIDE_FILE SQLite table through greenDAO's AbstractDao.
 * createTable and dropTable manage the schema. The two bindValues overloads copy an entity's
 * fields into statement parameters 1 to 30. The readEntity pair builds or refills an entity from a
 * cursor row starting at a given offset, and updateKeyAfterInsert copies the generated row id back
 * into _id. Four things must stay aligned: each Property ordinal, the column order in CREATE
 * TABLE, the bind index (ordinal + 1) and the cursor index (offset + ordinal). Reordering one
 * without the others shifts values into the wrong columns.
 */
package com.selvino.mobileir.mobileirparts.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "GUIDE_FILE".
*/
public class GuideFileDao extends AbstractDao<GuideFile, Long> {

    /**
     * Must match the quoted table name in the CREATE and DROP statements below; renaming the table
     * means changing all three.
     */
    public static final String TABLENAME = "GUIDE_FILE";

    /**
     * Properties of entity GuideFile.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Arguments are ordinal, Java type, entity property name, primary-key flag and column
         * name. The ordinal is the column's position: cursor reads use offset + ordinal and binds
         * use ordinal + 1. Only _id sets the primary-key flag.
         */
        public final static Property _id = new Property(0, Long.class, "_id", true, "_id");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property VisName = new Property(2, String.class, "visName", false, "VIS_NAME");
        public final static Property Shottime = new Property(3, Long.class, "shottime", false, "SHOTTIME");
        public final static Property Type = new Property(4, Integer.class, "type", false, "TYPE");
        public final static Property Longtitude = new Property(5, Double.class, "longtitude", false, "LONGTITUDE");
        public final static Property Latitude = new Property(6, Double.class, "latitude", false, "LATITUDE");
        public final static Property Storage_type = new Property(7, Integer.class, "storage_type", false, "STORAGE_TYPE");
        public final static Property Palette = new Property(8, Integer.class, "palette", false, "PALETTE");
        public final static Property Emiss = new Property(9, Integer.class, "emiss", false, "EMISS");
        public final static Property Trangemax = new Property(10, Integer.class, "trangemax", false, "TRANGEMAX");
        public final static Property Trangemin = new Property(11, Integer.class, "trangemin", false, "TRANGEMIN");
        public final static Property LogoType = new Property(12, Integer.class, "logoType", false, "LOGO_TYPE");
        public final static Property HighlowType = new Property(13, Integer.class, "highlowType", false, "HIGHLOW_TYPE");
        public final static Property PaletteArrayListPoint = new Property(14, String.class, "paletteArrayListPoint", false, "PALETTE_ARRAY_LIST_POINT");
        /**
         * This is a separate NOT NULL int column with primitive type, not the row key. The row key
         * is _id at ordinal 0.
         */
        public final static Property Id = new Property(15, int.class, "id", false, "ID");
        public final static Property Uid = new Property(16, int.class, "uid", false, "UID");
        public final static Property Mark = new Property(17, String.class, "mark", false, "MARK");
        public final static Property Md5 = new Property(18, String.class, "md5", false, "MD5");
        public final static Property File_type = new Property(19, Integer.class, "file_type", false, "FILE_TYPE");
        public final static Property File_name = new Property(20, String.class, "file_name", false, "FILE_NAME");
        public final static Property File_ext = new Property(21, String.class, "file_ext", false, "FILE_EXT");
        public final static Property File_size = new Property(22, Long.class, "file_size", false, "FILE_SIZE");
        public final static Property Thumb_mark = new Property(23, String.class, "thumb_mark", false, "THUMB_MARK");
        public final static Property Thumb_md5 = new Property(24, String.class, "thumb_md5", false, "THUMB_MD5");
        public final static Property Thumbs = new Property(25, String.class, "thumbs", false, "THUMBS");
        public final static Property Uploadtime = new Property(26, Long.class, "uploadtime", false, "UPLOADTIME");
        public final static Property Shownum = new Property(27, String.class, "shownum", false, "SHOWNUM");
        public final static Property Lastshowtime = new Property(28, String.class, "lastshowtime", false, "LASTSHOWTIME");
        public final static Property Description = new Property(29, String.class, "description", false, "DESCRIPTION");
    }


    /**
     * Builds the DAO from a DaoConfig alone, without attaching it to a session.
     */
    public GuideFileDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Builds the DAO bound to a DaoSession as well as its DaoConfig.
     */
    public GuideFileDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement reads CREATE TABLE IF NOT EXISTS "GUIDE_FILE" (...),
        // so calling it on an existing table does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Each NOT NULL column here (NAME, PALETTE, LOGO_TYPE, HIGHLOW_TYPE,
        // PALETTE_ARRAY_LIST_POINT, ID, UID, MD5) is bound in bindValues without a null check, and
        // the other columns are bound only when non-null. _id as INTEGER PRIMARY KEY AUTOINCREMENT
        // lets SQLite assign the key when that parameter is left unbound.
        db.execSQL("CREATE TABLE " + constraint + "\"GUIDE_FILE\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: _id
                "\"NAME\" TEXT NOT NULL ," + // 1: name
                "\"VIS_NAME\" TEXT," + // 2: visName
                "\"SHOTTIME\" INTEGER," + // 3: shottime
                "\"TYPE\" INTEGER," + // 4: type
                "\"LONGTITUDE\" REAL," + // 5: longtitude
                "\"LATITUDE\" REAL," + // 6: latitude
                "\"STORAGE_TYPE\" INTEGER," + // 7: storage_type
                "\"PALETTE\" INTEGER NOT NULL ," + // 8: palette
                "\"EMISS\" INTEGER," + // 9: emiss
                "\"TRANGEMAX\" INTEGER," + // 10: trangemax
                "\"TRANGEMIN\" INTEGER," + // 11: trangemin
                "\"LOGO_TYPE\" INTEGER NOT NULL ," + // 12: logoType
                "\"HIGHLOW_TYPE\" INTEGER NOT NULL ," + // 13: highlowType
                "\"PALETTE_ARRAY_LIST_POINT\" TEXT NOT NULL ," + // 14: paletteArrayListPoint
                "\"ID\" INTEGER NOT NULL ," + // 15: id
                "\"UID\" INTEGER NOT NULL ," + // 16: uid
                "\"MARK\" TEXT," + // 17: mark
                "\"MD5\" TEXT NOT NULL ," + // 18: md5
                "\"FILE_TYPE\" INTEGER," + // 19: file_type
                "\"FILE_NAME\" TEXT," + // 20: file_name
                "\"FILE_EXT\" TEXT," + // 21: file_ext
                "\"FILE_SIZE\" INTEGER," + // 22: file_size
                "\"THUMB_MARK\" TEXT," + // 23: thumb_mark
                "\"THUMB_MD5\" TEXT," + // 24: thumb_md5
                "\"THUMBS\" TEXT," + // 25: thumbs
                "\"UPLOADTIME\" INTEGER," + // 26: uploadtime
                "\"SHOWNUM\" TEXT," + // 27: shownum
                "\"LASTSHOWTIME\" TEXT," + // 28: lastshowtime
                "\"DESCRIPTION\" TEXT);"); // 29: description
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false this yields DROP TABLE "GUIDE_FILE", which raises an SQL error if
        // the table is absent; with true a missing table is ignored.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"GUIDE_FILE\"";
        db.execSQL(sql);
    }

    /**
     * Fills an insert or update statement for the greenDAO Database abstraction. Parameter n takes
     * the property with ordinal n - 1.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, GuideFile entity) {
        // Statements are reused across entities, so clearing first resets every parameter to NULL.
        // Without it, a field skipped because it is null would keep the previous entity's value.
        stmt.clearBindings();
 
        // A null _id leaves parameter 1 NULL, so on insert SQLite picks the next row id, which
        // updateKeyAfterInsert then stores in the entity.
        Long id = entity.get_id();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // Bound without a null check, matching the NOT NULL NAME column.
        stmt.bindString(2, entity.getName());
 
        String visName = entity.getVisName();
        if (visName != null) {
            stmt.bindString(3, visName);
        }
 
        Long shottime = entity.getShottime();
        if (shottime != null) {
            stmt.bindLong(4, shottime);
        }
 
        Integer type = entity.getType();
        if (type != null) {
            stmt.bindLong(5, type);
        }
 
        // Coordinates go into REAL columns via bindDouble; a null value stays NULL because of the
        // clearBindings call above.
        Double longtitude = entity.getLongtitude();
        if (longtitude != null) {
            stmt.bindDouble(6, longtitude);
        }
 
        Double latitude = entity.getLatitude();
        if (latitude != null) {
            stmt.bindDouble(7, latitude);
        }
 
        Integer storage_type = entity.getStorage_type();
        if (storage_type != null) {
            stmt.bindLong(8, storage_type);
        }
        // Palette is bound unconditionally because the PALETTE column is NOT NULL.
        stmt.bindLong(9, entity.getPalette());
 
        Integer emiss = entity.getEmiss();
        if (emiss != null) {
            stmt.bindLong(10, emiss);
        }
 
        Integer trangemax = entity.getTrangemax();
        if (trangemax != null) {
            stmt.bindLong(11, trangemax);
        }
 
        Integer trangemin = entity.getTrangemin();
        if (trangemin != null) {
            stmt.bindLong(12, trangemin);
        }
        // These five values fill NOT NULL columns, so unlike the nullable fields around them they
        // are bound with no null check.
        stmt.bindLong(13, entity.getLogoType());
        stmt.bindLong(14, entity.getHighlowType());
        stmt.bindString(15, entity.getPaletteArrayListPoint());
        stmt.bindLong(16, entity.getId());
        stmt.bindLong(17, entity.getUid());
 
        String mark = entity.getMark();
        if (mark != null) {
            stmt.bindString(18, mark);
        }
        // MD5 is NOT NULL in the schema and is therefore bound directly.
        stmt.bindString(19, entity.getMd5());
 
        Integer file_type = entity.getFile_type();
        if (file_type != null) {
            stmt.bindLong(20, file_type);
        }
 
        String file_name = entity.getFile_name();
        if (file_name != null) {
            stmt.bindString(21, file_name);
        }
 
        String file_ext = entity.getFile_ext();
        if (file_ext != null) {
            stmt.bindString(22, file_ext);
        }
 
        // File size is stored as a 64-bit integer, matching its Long type and the getLong
        // read-back.
        Long file_size = entity.getFile_size();
        if (file_size != null) {
            stmt.bindLong(23, file_size);
        }
 
        String thumb_mark = entity.getThumb_mark();
        if (thumb_mark != null) {
            stmt.bindString(24, thumb_mark);
        }
 
        String thumb_md5 = entity.getThumb_md5();
        if (thumb_md5 != null) {
            stmt.bindString(25, thumb_md5);
        }
 
        String thumbs = entity.getThumbs();
        if (thumbs != null) {
            stmt.bindString(26, thumbs);
        }
 
        Long uploadtime = entity.getUploadtime();
        if (uploadtime != null) {
            stmt.bindLong(27, uploadtime);
        }
 
        String shownum = entity.getShownum();
        if (shownum != null) {
            stmt.bindString(28, shownum);
        }
 
        String lastshowtime = entity.getLastshowtime();
        if (lastshowtime != null) {
            stmt.bindString(29, lastshowtime);
        }
 
        String description = entity.getDescription();
        if (description != null) {
            // Parameter 30 is the last one, matching DESCRIPTION at ordinal 29.
            stmt.bindString(30, description);
        }
    }

    /**
     * Same column mapping as the DatabaseStatement overload, for the platform SQLiteStatement. Any
     * change to one overload has to be mirrored in the other, or the two paths will write
     * different columns.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, GuideFile entity) {
        // Resets all 30 parameters to NULL so that fields skipped as null do not inherit values
        // from the previous bind.
        stmt.clearBindings();
 
        Long id = entity.get_id();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindString(2, entity.getName());
 
        String visName = entity.getVisName();
        if (visName != null) {
            stmt.bindString(3, visName);
        }
 
        Long shottime = entity.getShottime();
        if (shottime != null) {
            stmt.bindLong(4, shottime);
        }
 
        Integer type = entity.getType();
        if (type != null) {
            stmt.bindLong(5, type);
        }
 
        Double longtitude = entity.getLongtitude();
        if (longtitude != null) {
            stmt.bindDouble(6, longtitude);
        }
 
        Double latitude = entity.getLatitude();
        if (latitude != null) {
            stmt.bindDouble(7, latitude);
        }
 
        Integer storage_type = entity.getStorage_type();
        if (storage_type != null) {
            stmt.bindLong(8, storage_type);
        }
        stmt.bindLong(9, entity.getPalette());
 
        Integer emiss = entity.getEmiss();
        if (emiss != null) {
            stmt.bindLong(10, emiss);
        }
 
        Integer trangemax = entity.getTrangemax();
        if (trangemax != null) {
            stmt.bindLong(11, trangemax);
        }
 
        Integer trangemin = entity.getTrangemin();
        if (trangemin != null) {
            stmt.bindLong(12, trangemin);
        }
        stmt.bindLong(13, entity.getLogoType());
        stmt.bindLong(14, entity.getHighlowType());
        stmt.bindString(15, entity.getPaletteArrayListPoint());
        stmt.bindLong(16, entity.getId());
        stmt.bindLong(17, entity.getUid());
 
        String mark = entity.getMark();
        if (mark != null) {
            stmt.bindString(18, mark);
        }
        stmt.bindString(19, entity.getMd5());
 
        Integer file_type = entity.getFile_type();
        if (file_type != null) {
            stmt.bindLong(20, file_type);
        }
 
        String file_name = entity.getFile_name();
        if (file_name != null) {
            stmt.bindString(21, file_name);
        }
 
        String file_ext = entity.getFile_ext();
        if (file_ext != null) {
            stmt.bindString(22, file_ext);
        }
 
        Long file_size = entity.getFile_size();
        if (file_size != null) {
            stmt.bindLong(23, file_size);
        }
 
        String thumb_mark = entity.getThumb_mark();
        if (thumb_mark != null) {
            stmt.bindString(24, thumb_mark);
        }
 
        String thumb_md5 = entity.getThumb_md5();
        if (thumb_md5 != null) {
            stmt.bindString(25, thumb_md5);
        }
 
        String thumbs = entity.getThumbs();
        if (thumbs != null) {
            stmt.bindString(26, thumbs);
        }
 
        Long uploadtime = entity.getUploadtime();
        if (uploadtime != null) {
            stmt.bindLong(27, uploadtime);
        }
 
        String shownum = entity.getShownum();
        if (shownum != null) {
            stmt.bindString(28, shownum);
        }
 
        String lastshowtime = entity.getLastshowtime();
        if (lastshowtime != null) {
            stmt.bindString(29, lastshowtime);
        }
 
        String description = entity.getDescription();
        if (description != null) {
            stmt.bindString(30, description);
        }
    }

    /**
     * The offset is the cursor index of this entity's first column, so the key sits at offset + 0.
     * A NULL there gives a null key rather than a number.
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public GuideFile readEntity(Cursor cursor, int offset) {
        // Arguments follow property ordinal order. With offset 3, for example, name is read from
        // index 4 and description from index 32. Nullable columns are checked with isNull so SQL
        // NULL comes back as Java null; the NOT NULL columns are read directly.
        GuideFile entity = new GuideFile(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // _id
            cursor.getString(offset + 1), // name
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // visName
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3), // shottime
            cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4), // type
            cursor.isNull(offset + 5) ? null : cursor.getDouble(offset + 5), // longtitude
            cursor.isNull(offset + 6) ? null : cursor.getDouble(offset + 6), // latitude
            cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7), // storage_type
            cursor.getInt(offset + 8), // palette
            cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9), // emiss
            cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10), // trangemax
            cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11), // trangemin
            cursor.getInt(offset + 12), // logoType
            cursor.getInt(offset + 13), // highlowType
            cursor.getString(offset + 14), // paletteArrayListPoint
            cursor.getInt(offset + 15), // id
            cursor.getInt(offset + 16), // uid
            cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17), // mark
            cursor.getString(offset + 18), // md5
            cursor.isNull(offset + 19) ? null : cursor.getInt(offset + 19), // file_type
            cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20), // file_name
            cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21), // file_ext
            cursor.isNull(offset + 22) ? null : cursor.getLong(offset + 22), // file_size
            cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23), // thumb_mark
            cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24), // thumb_md5
            cursor.isNull(offset + 25) ? null : cursor.getString(offset + 25), // thumbs
            cursor.isNull(offset + 26) ? null : cursor.getLong(offset + 26), // uploadtime
            cursor.isNull(offset + 27) ? null : cursor.getString(offset + 27), // shownum
            cursor.isNull(offset + 28) ? null : cursor.getString(offset + 28), // lastshowtime
            cursor.isNull(offset + 29) ? null : cursor.getString(offset + 29) // description
        );
        // The new instance carries every column of the row, including the row key in _id.
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, GuideFile entity, int offset) {
        // Refills an existing instance in place, using the same offset + ordinal indices as the
        // constructor-based readEntity; both must be kept in step.
        entity.set_id(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.getString(offset + 1));
        entity.setVisName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setShottime(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
        entity.setType(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setLongtitude(cursor.isNull(offset + 5) ? null : cursor.getDouble(offset + 5));
        entity.setLatitude(cursor.isNull(offset + 6) ? null : cursor.getDouble(offset + 6));
        entity.setStorage_type(cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7));
        // Read without an isNull check because PALETTE is declared NOT NULL.
        entity.setPalette(cursor.getInt(offset + 8));
        entity.setEmiss(cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9));
        entity.setTrangemax(cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10));
        entity.setTrangemin(cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11));
        entity.setLogoType(cursor.getInt(offset + 12));
        entity.setHighlowType(cursor.getInt(offset + 13));
        entity.setPaletteArrayListPoint(cursor.getString(offset + 14));
        // ID and UID are read with getInt into primitive int properties, matching their int.class
        // property types.
        entity.setId(cursor.getInt(offset + 15));
        entity.setUid(cursor.getInt(offset + 16));
        entity.setMark(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
        // MD5 is NOT NULL in the schema, so it is read with no isNull guard.
        entity.setMd5(cursor.getString(offset + 18));
        entity.setFile_type(cursor.isNull(offset + 19) ? null : cursor.getInt(offset + 19));
        entity.setFile_name(cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20));
        entity.setFile_ext(cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21));
        entity.setFile_size(cursor.isNull(offset + 22) ? null : cursor.getLong(offset + 22));
        entity.setThumb_mark(cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23));
        entity.setThumb_md5(cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24));
        entity.setThumbs(cursor.isNull(offset + 25) ? null : cursor.getString(offset + 25));
        entity.setUploadtime(cursor.isNull(offset + 26) ? null : cursor.getLong(offset + 26));
        entity.setShownum(cursor.isNull(offset + 27) ? null : cursor.getString(offset + 27));
        entity.setLastshowtime(cursor.isNull(offset + 28) ? null : cursor.getString(offset + 28));
        // Index offset + 29 is the last column, DESCRIPTION.
        entity.setDescription(cursor.isNull(offset + 29) ? null : cursor.getString(offset + 29));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(GuideFile entity, long rowId) {
        // rowId is the id SQLite assigned on insert. Storing it means later updates and deletes
        // can find the row by _id. For example, an entity inserted with a null _id that SQLite
        // gives row 42 leaves here with _id 42.
        entity.set_id(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(GuideFile entity) {
        // A null entity yields a null key instead of dereferencing it.
        if(entity != null) {
            return entity.get_id();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    public boolean hasKey(GuideFile entity) {
        // An entity whose _id is still null, such as one never inserted, reports no key.
        return entity.get_id() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets greenDAO run update operations for GuideFile, with rows matched by
        // _id.
        return true;
    }
    
}
