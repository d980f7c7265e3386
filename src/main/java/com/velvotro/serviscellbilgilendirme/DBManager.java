/*
 * Keeps the app's local SQLite data in three tables, notifications, students and settings, and
 * converts rows to and from the web-service and pojo objects. The schema version is the installed
 * app's versionCode. A fresh database is built whole by onCreate, while each later version bump
 * runs onUpgrade, which adds only the columns the file lacks. Every public read or write opens a
 * database through the helper, runs its query or change, then calls close(db), which closes both
 * that handle and the helper, so the next call opens a new connection. Booleans are stored as
 * integers 1 and 0, or as the strings "1" and "0" in settings.
 */
package com.velvotro.serviscellbilgilendirme;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.velvotro.serviscellbilgilendirme.pojo.NotificationPojo;
import com.velvotro.serviscellbilgilendirme.webService.wsResult.LoginSettingsInfo;
import com.velvotro.serviscellbilgilendirme.webService.wsResult.NotificationData;
import com.velvotro.serviscellbilgilendirme.webService.wsResult.StudentDetailInfo;

import java.util.ArrayList;

/**
 * Holds no open connection between calls: each method gets its own handle from SQLiteOpenHelper
 * and releases it through close(db) before returning, except deleteStudentsTables.
 */
public class DBManager extends SQLiteOpenHelper {

    /**
     * File name of the database that SQLiteOpenHelper opens or creates; changing it makes the
     * helper start a new empty database instead of reusing the existing one.
     */
    private static final String DB_NAME = "serviscellinfo_db";

    /**
     * Column-name constants for the settings table; the CREATE statements below spell the same
     * names as literals, so a rename must be made in both places.
     */
    private static final String SETTINGS_TABLE_NAME = "settings";
    private static final String SETTINGS_COLOUMN_ID = "id";
    private static final String SETTINGS_COLOUMN_EMAIL = "email";
    private static final String SETTINGS_COLOUMN_STA_MOR = "sta_mor";
    private static final String SETTINGS_COLOUMN_STA_EVE = "sta_eve";

    /**
     * Students table columns; server_id and record_id are TEXT here, while the notifications table
     * keeps its record_id and server_id as INTEGER.
     */
    private static final String STUDENTS_TABLE_NAME = "students";
    private static final String STUDENTS_COLOUMN_ID = "id";
    private static final String STUDENTS_COLOUMN_NAME = "name";
    private static final String STUDENTS_COLOUMN_SERVER_ID = "server_id";
    private static final String STUDENTS_COLOUMN_SCHOOL_NAME = "schl_name";
    private static final String STUDENTS_COLOUMN_RECORD_ID = "record_id";
    private static final String STUDENTS_COLOUMN_DISTANCE = "distance";
    private static final String STUDENTS_COLOUMN_DISTANCE_EVENING = "distance_evening";
    private static final String STUDENTS_COLOUMN_IMAGE_NAME = "img_name";
    private static final String STUDENTS_COLOUMN_MOVE_TYPE = "move_type_id";
    private static final String STUDENTS_COLOUMN_MORNING_ROUTE_ISACTIVE = "morning_route_isactive";
    private static final String STUDENTS_COLOUMN_EVENING_ROUTE_ISACTIVE = "evening_route_isactive";

    /**
     * Columns of the notifications table; every read and write of that table in this class
     * addresses its columns through these constants.
     */
    private static final String GCM_TABLE_NAME = "notifications";
    private static final String GCM_COLOUMN_ID = "id";
    private static final String GCM_COLOUMN_COLLAPSE_KEY = "collapse_key";
    private static final String GCM_COLOUMN_TITLE = "title";
    private static final String GCM_COLOUMN_MESSAGE = "message";
    private static final String GCM_COLOUMN_IS_INFO = "is_info";
    private static final String GCM_COLOUMN_SEND_DATETIME = "send_datetime";
    private static final String GCM_COLOUMN_STUDENT_NAME = "student_name";
    private static final String GCM_COLOUMN_TYPE = "type";
    private static final String GCM_COLOUMN_DATE = "date";
    private static final String GCM_COLOUMN_RECORD_ID = "record_id";
    private static final String GCM_COLOUMN_SERVER_ID = "server_id";
    private static final String GCM_COLOUMN_ARRIVAL_DISTANCE = "arrival_distance";
    private static final String GCM_COLOUMN_ARRIVAL_TIME = "arrival_time";
    private static final String GCM_COLOUMN_DISTANCE = "distance";
    private static final String GCM_COLOUMN_IS_MORNING = "is_morning";
    private static final String GCM_COLOUMN_END_TIME = "end_time";
    private static final String GCM_COLOUMN_STUDENT_ROUTE_ID = "route_id";
    private static final String GCM_COLOUMN_STUDENT_ROUTE_POINT_ID = "route_point_id";
    private static final String GCM_COLOUMN_STUDENT_POINT_DETAIL_ID = "point_detail_id";
    private static final String GCM_COLOUMN_AVERAGE_TIME = "avg_time";
    private static final String GCM_COLOUMN_IS_BUTTONS_ENABLED = "is_buttons_enabled";
    private static final String GCM_COLOUMN_COLOR_MAIN = "color_main";
    private static final String GCM_COLOUMN_COLOR_SECONDARY = "color_secondary";
    private static final String GCM_COLOUMN_VEHICLE_ID = "vehicle_id";
    private static final String GCM_COLOUMN_LAT = "lat";
    private static final String GCM_COLOUMN_LON = "lon";
    private static final String GCM_COLOUMN_GPS = "gps";

    /**
     * Every column is NOT NULL with no default, so SQLite rejects an insert whose values leave any
     * column null or absent, and SQLiteDatabase.insert reports that by returning -1 instead of
     * throwing. gps, lat and lon appear here for fresh installs; older databases get them from
     * onUpgrade, with defaults and without the NOT NULL rule.
     */
    private final String NOTIFICATIONS = "CREATE TABLE IF NOT EXISTS \"notifications\" (" +
            "\"id\" INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL  UNIQUE , " +
            "\"collapse_key\" TEXT NOT NULL , " +
            "\"title\" TEXT NOT NULL , " +
            "\"message\" TEXT NOT NULL , " +
            "\"is_info\" INTEGER NOT NULL , " +
            "\"send_datetime\" TEXT NOT NULL , " +
            "\"student_name\" TEXT NOT NULL , " +
            "\"type\" INTEGER NOT NULL , " +
            "\"date\" TEXT NOT NULL , " +
            "\"record_id\" INTEGER NOT NULL , " +
            "\"server_id\" INTEGER NOT NULL , " +
            "\"arrival_distance\" INTEGER NOT NULL , " +
            "\"arrival_time\" INTEGER NOT NULL , " +
            "\"distance\" INTEGER NOT NULL , " +
            "\"is_morning\" INTEGER NOT NULL , " +
            "\"end_time\" TEXT NOT NULL , " +
            "\"route_id\" INTEGER NOT NULL , " +
            "\"route_point_id\" INTEGER NOT NULL , " +
            "\"point_detail_id\" INTEGER NOT NULL , " +
            "\"avg_time\" TEXT NOT NULL , " +
            "\"is_buttons_enabled\" INTEGER NOT NULL , " +
            "\"color_main\" TEXT NOT NULL , " +
            "\"color_secondary\" TEXT NOT NULL , " +
            "\"lat\" REAL NOT NULL , " +
            "\"lon\" REAL NOT NULL , " +
            "\"gps\" INTEGER NOT NULL , " +
            "\"vehicle_id\" INTEGER NOT NULL " +
            ")";

    /**
     * Fresh installs get every student column here, including the four that onUpgrade adds to
     * older databases; on those older files the added columns allow NULL, since ALTER TABLE adds
     * them without NOT NULL.
     */
    private final String STUDENTS = "CREATE TABLE IF NOT EXISTS \"students\" (" +
            "\"id\" INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL  UNIQUE , " +
            "\"name\" TEXT NOT NULL , " +
            "\"server_id\" TEXT NOT NULL , " +
            "\"schl_name\" TEXT NOT NULL , " +
            "\"record_id\" TEXT NOT NULL , " +
            "\"distance\" INTEGER NOT NULL , " +
            "\"distance_evening\" INTEGER NOT NULL , " +
            "\"img_name\" TEXT NOT NULL," +
            "\"move_type_id\" INTEGER NOT NULL," +
            "\"morning_route_isactive\" INTEGER NOT NULL," +
            "\"evening_route_isactive\" INTEGER NOT NULL" +
            ")";

    /**
     * Notification switches are kept as TEXT holding "1" or "0", and getSettingsPojo maps only "1"
     * to true.
     */
    private final String SETTINGS = "CREATE TABLE IF NOT EXISTS \"settings\" (" +
            "\"id\" INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL  UNIQUE , " +
            "\"email\" TEXT NOT NULL , " +
            "\"sta_mor\" TEXT NOT NULL , " +
            "\"sta_eve\" TEXT NOT NULL " +
            ")";


    /**
     * The database version is the app's versionCode, so the first open after installing a build
     * with a higher code calls onUpgrade. A lower code goes to SQLiteOpenHelper's onDowngrade,
     * which this class leaves at its default, and that default throws. The package lookup can
     * throw NameNotFoundException, which callers must handle.
     */
    public DBManager(Context context) throws PackageManager.NameNotFoundException {
        super(context, DB_NAME, null,
                context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode);

    }

    /**
     * Runs only when the database file does not exist yet. The three statements already contain
     * every column that onUpgrade would add, so a fresh database never needs onUpgrade. IF NOT
     * EXISTS keeps a repeated run from failing on a table that is already there.
     */
    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL(NOTIFICATIONS);
        sqLiteDatabase.execSQL(STUDENTS);
        sqLiteDatabase.execSQL(SETTINGS);
    }

    /**
     * Ignores oldVersion and newVersion and checks each column directly, so it can run on every
     * version bump, from any earlier schema, without adding a column twice. Example: a database
     * that already has distance_evening and move_type_id but lacks gps skips the first two blocks
     * and adds only gps, lat and lon.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        // Added as plain INTEGER with no default, so rows stored before the upgrade hold NULL in
        // this column.
        if (!existsColumnInTable(sqLiteDatabase, STUDENTS_TABLE_NAME, STUDENTS_COLOUMN_DISTANCE_EVENING)) {
            String addColumn = "ALTER TABLE " + STUDENTS_TABLE_NAME
                    + " ADD COLUMN " + STUDENTS_COLOUMN_DISTANCE_EVENING + " INTEGER";
            sqLiteDatabase.execSQL(addColumn);
        }

        // Same rule as distance_evening: the column has no default, so existing student rows get
        // NULL.
        if (!existsColumnInTable(sqLiteDatabase, STUDENTS_TABLE_NAME, STUDENTS_COLOUMN_MOVE_TYPE)) {
            String addColumn = "ALTER TABLE " + STUDENTS_TABLE_NAME
                    + " ADD COLUMN " + STUDENTS_COLOUMN_MOVE_TYPE + " INTEGER";
            sqLiteDatabase.execSQL(addColumn);
        }

        // Only gps is tested, so gps, lat and lon are handled as one group: when gps is missing
        // all three are added, and when it exists none are. Existing notifications get gps 0 and
        // coordinates 0.0.
        if (!existsColumnInTable(sqLiteDatabase, GCM_TABLE_NAME, GCM_COLOUMN_GPS)) {
            String addGpsColumn = "ALTER TABLE " + GCM_TABLE_NAME
                    + " ADD COLUMN " + GCM_COLOUMN_GPS + " INTEGER DEFAULT 0";
            sqLiteDatabase.execSQL(addGpsColumn);

            String addLatColumn = "ALTER TABLE " + GCM_TABLE_NAME
                    + " ADD COLUMN " + GCM_COLOUMN_LAT + " REAL DEFAULT 0.0";
            sqLiteDatabase.execSQL(addLatColumn);

            String addLonColumn = "ALTER TABLE " + GCM_TABLE_NAME
                    + " ADD COLUMN " + GCM_COLOUMN_LON + " REAL DEFAULT 0.0";
            sqLiteDatabase.execSQL(addLonColumn);
        }

        // Only the evening column is tested, and that one test covers both route flags. DEFAULT 1
        // makes every student saved before the upgrade count as active on both routes, so
        // getNotActiveStudent does not return them.
        if (!existsColumnInTable(sqLiteDatabase, STUDENTS_TABLE_NAME, STUDENTS_COLOUMN_EVENING_ROUTE_ISACTIVE)) {
            String addEveningRouteIsActiveColumn = "ALTER TABLE " + STUDENTS_TABLE_NAME
                    + " ADD COLUMN " + STUDENTS_COLOUMN_EVENING_ROUTE_ISACTIVE + " INTEGER DEFAULT 1";
            sqLiteDatabase.execSQL(addEveningRouteIsActiveColumn);

            String addMorningRouteIsActiveColumn = "ALTER TABLE " + STUDENTS_TABLE_NAME
                    + " ADD COLUMN " + STUDENTS_COLOUMN_MORNING_ROUTE_ISACTIVE + " INTEGER DEFAULT 1";
            sqLiteDatabase.execSQL(addMorningRouteIsActiveColumn);
        }


    }

    /**
     * Reports whether columnToCheck is in inTable by reading the column names of an empty result
     * set. Table names can't be bound as parameters, so inTable is concatenated into the SQL; the
     * callers here pass only class constants. Any exception, such as a missing table, yields
     * false, so a failed query and an absent column look the same to the caller.
     */
    private boolean existsColumnInTable(SQLiteDatabase inDatabase, String inTable, String columnToCheck) {
        Cursor mCursor = null;
        try {
            // Query no rows, only the column set is needed
            mCursor = inDatabase.rawQuery("SELECT * FROM " + inTable + " LIMIT 0", null);

            // getColumnIndex() gives us the index (0 to ...) of the column - otherwise we get a -1
            if (mCursor.getColumnIndex(columnToCheck) != -1)
                return true;
            else
                return false;

        } catch (Exception Exp) {
            // Something went wrong. Missing the database? The table?
            Exp.printStackTrace();
            return false;
        } finally {
            // Runs after both returns and on the exception path, so the cursor is released
            // whatever the result.
            if (mCursor != null) mCursor.close();
        }
    }

    /**
     * Closes the helper when the garbage collector finalizes this instance. When, or whether, that
     * happens is up to the runtime, so the methods' own close(db) calls do not rely on it.
     */
    @Override
    protected void finalize() throws Throwable {
        super.close();
    }

    /**
     * Stores one received notification as a new row without looking for an existing one. Because
     * every column is NOT NULL, a null string from any getter makes insert fail and return -1.
     * That return value is not checked, so the row is lost without an error.
     */
    public void insertNewDataToNotifications(NotificationData notificationData) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues contentValues = new ContentValues();
        contentValues.put(GCM_COLOUMN_COLLAPSE_KEY, notificationData.getCollapseKey());
        contentValues.put(GCM_COLOUMN_TITLE, notificationData.getTitle());
        contentValues.put(GCM_COLOUMN_MESSAGE, notificationData.getMessage());
        // Booleans become 1 or 0 here; getAllNotifications turns them back with == 1.
        contentValues.put(GCM_COLOUMN_IS_INFO, notificationData.isInfo() ? 1 : 0);
        contentValues.put(GCM_COLOUMN_SEND_DATETIME, notificationData.getSendDatetime());
        contentValues.put(GCM_COLOUMN_STUDENT_NAME, notificationData.getStudentName());
        contentValues.put(GCM_COLOUMN_TYPE, notificationData.getType());
        contentValues.put(GCM_COLOUMN_DATE, notificationData.getDate());
        contentValues.put(GCM_COLOUMN_RECORD_ID, notificationData.getRecordId());
        contentValues.put(GCM_COLOUMN_SERVER_ID, notificationData.getServerId());
        contentValues.put(GCM_COLOUMN_ARRIVAL_DISTANCE, notificationData.getArrivalDistance());
        contentValues.put(GCM_COLOUMN_ARRIVAL_TIME, notificationData.getArrivalTime());
        contentValues.put(GCM_COLOUMN_DISTANCE, notificationData.getDistance());
        contentValues.put(GCM_COLOUMN_IS_MORNING, notificationData.isMorning() ? 1 : 0);
        contentValues.put(GCM_COLOUMN_END_TIME, notificationData.getEndTime());
        contentValues.put(GCM_COLOUMN_STUDENT_ROUTE_ID, notificationData.getRouteId());
        contentValues.put(GCM_COLOUMN_STUDENT_ROUTE_POINT_ID, notificationData.getRoutePointId());
        contentValues.put(GCM_COLOUMN_STUDENT_POINT_DETAIL_ID, notificationData.getRoutePointDetailId());
        contentValues.put(GCM_COLOUMN_VEHICLE_ID, notificationData.getVehicleId());
        contentValues.put(GCM_COLOUMN_AVERAGE_TIME, notificationData.getAvgTime());
        contentValues.put(GCM_COLOUMN_COLOR_MAIN, notificationData.getColorMain());
        contentValues.put(GCM_COLOUMN_COLOR_SECONDARY, notificationData.getColorSecondary());
        contentValues.put(GCM_COLOUMN_LAT, notificationData.getLat());
        contentValues.put(GCM_COLOUMN_LON, notificationData.getLon());
        contentValues.put(GCM_COLOUMN_GPS, notificationData.getGps());
        contentValues.put(GCM_COLOUMN_IS_BUTTONS_ENABLED, notificationData.isButtonsEnabled() ? 1 : 0);

        db.insert(GCM_TABLE_NAME, null, contentValues);
        // Closes both this handle and the helper; the next method call reopens the database.
        close(db);
    }

    /**
     * Adds a new student row every time and never checks for an existing one, so saving the same
     * student twice gives two rows.
     */
    public void insertNewDataToStudents(StudentDetailInfo studentDetailInfo) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues contentValues = new ContentValues();
        contentValues.put(STUDENTS_COLOUMN_NAME, studentDetailInfo.getStudentName());
        contentValues.put(STUDENTS_COLOUMN_IMAGE_NAME, studentDetailInfo.getImgName());
        contentValues.put(STUDENTS_COLOUMN_SCHOOL_NAME, studentDetailInfo.getSchoolName());
        contentValues.put(STUDENTS_COLOUMN_SERVER_ID, studentDetailInfo.getServerId());
        contentValues.put(STUDENTS_COLOUMN_RECORD_ID, studentDetailInfo.getRecordId());
        contentValues.put(STUDENTS_COLOUMN_DISTANCE, studentDetailInfo.getDistance());
        contentValues.put(STUDENTS_COLOUMN_DISTANCE_EVENING, studentDetailInfo.getDistanceEvening());
        contentValues.put(STUDENTS_COLOUMN_MOVE_TYPE, studentDetailInfo.getMoveTypeId());
        // Route flags are written as 1 or 0, and the readers treat only 1 as active.
        contentValues.put(STUDENTS_COLOUMN_MORNING_ROUTE_ISACTIVE, studentDetailInfo.getMorningRouteIsActive() ? 1 : 0);
        contentValues.put(STUDENTS_COLOUMN_EVENING_ROUTE_ISACTIVE, studentDetailInfo.getEveningRouteIsActive() ? 1 : 0);

        db.insert(STUDENTS_TABLE_NAME, null, contentValues);
        close(db);
    }

    /**
     * Adds a settings row on each call rather than replacing the old one. getSettingsPojo reads
     * the row with the highest id, so the most recent insert is the one that takes effect.
     */
    public void insertNewDataToSettings(LoginSettingsInfo loginSettingsInfo) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues contentValues = new ContentValues();
        contentValues.put(SETTINGS_COLOUMN_EMAIL, loginSettingsInfo.getEmail());
        // Stored as the text "1" or "0" because the column is TEXT; getSettingsPojo compares
        // against "1".
        if (loginSettingsInfo.getNotiStaMor()) {
            contentValues.put(SETTINGS_COLOUMN_STA_MOR, "1");
        } else {
            contentValues.put(SETTINGS_COLOUMN_STA_MOR, "0");
        }
        if (loginSettingsInfo.getNotiStaEve()) {
            contentValues.put(SETTINGS_COLOUMN_STA_EVE, "1");
        } else {
            contentValues.put(SETTINGS_COLOUMN_STA_EVE, "0");
        }

        db.insert(SETTINGS_TABLE_NAME, null, contentValues);
        close(db);
    }

    /**
     * Rewrites the email and both switches of the row whose id equals loginSettingsInfo.getId().
     * That id is filled in by getSettingsPojo. If no row has it, update changes zero rows, and
     * nothing is stored because the count is not checked.
     */
    public void updateSettings(LoginSettingsInfo loginSettingsInfo) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues contentValues = new ContentValues();
        contentValues.put(SETTINGS_COLOUMN_EMAIL, loginSettingsInfo.getEmail());
        if (loginSettingsInfo.getNotiStaMor()) {
            contentValues.put(SETTINGS_COLOUMN_STA_MOR, "1");
        } else {
            contentValues.put(SETTINGS_COLOUMN_STA_MOR, "0");
        }
        if (loginSettingsInfo.getNotiStaEve()) {
            contentValues.put(SETTINGS_COLOUMN_STA_EVE, "1");
        } else {
            contentValues.put(SETTINGS_COLOUMN_STA_EVE, "0");
        }

        // Example: getId() returning 3 binds "3" to the placeholder, giving WHERE id = 3; the id
        // is passed as an argument rather than pasted into the SQL text.
        db.update(SETTINGS_TABLE_NAME, contentValues, SETTINGS_COLOUMN_ID + " = ?", new String[]{String.valueOf(loginSettingsInfo.getId())});

        close(db);
    }

    /**
     * Updates only the morning and evening distances of the student row with the given id; name,
     * school, route flags and the other columns keep their stored values.
     */
    public void updateStudent(StudentDetailInfo studentDetailInfo) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues contentValues = new ContentValues();
        int morningDistance = studentDetailInfo.getDistance();
        int eveningDistance = studentDetailInfo.getDistanceEvening();
        contentValues.put(STUDENTS_COLOUMN_DISTANCE, morningDistance);
        contentValues.put(STUDENTS_COLOUMN_DISTANCE_EVENING, eveningDistance);

        // Returns the number of rows changed, which is logged. 0 means no student row has that id,
        // for example when the object did not come from getAllStudents or getNotActiveStudent,
        // which are the readers that set it.
        int effected = db.update(STUDENTS_TABLE_NAME, contentValues, STUDENTS_COLOUMN_ID + " = ?", new String[]{String.valueOf(studentDetailInfo.getId())});

        Log.d("ServisCell Bilgi", "updateStudent effectedCount=" + effected + " distance=" + morningDistance + " id=" + studentDetailInfo.getId());
        close(db);
    }

    /**
     * Returns the newest settings row as a LoginSettingsInfo, or null when the table is empty or
     * reading fails. The query asks for up to 25 rows ordered by id descending, but only the first
     * one, with the highest id, is read.
     */
    public LoginSettingsInfo getSettingsPojo() {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res = null;

        try {
            res = db.rawQuery("select * from " + SETTINGS_TABLE_NAME + " order by " + SETTINGS_COLOUMN_ID + " desc limit 25", null);
            res.moveToFirst();
            // moveToFirst on an empty cursor leaves it after the last row, so this check catches
            // the empty table.
            if (res.isAfterLast())
                return null;

            LoginSettingsInfo loginSettingsInfo = new LoginSettingsInfo();

            int id = res.getInt(res.getColumnIndex(SETTINGS_COLOUMN_ID));
            String email = res.getString(res.getColumnIndex(SETTINGS_COLOUMN_EMAIL));
            String notiStaMor = res.getString(res.getColumnIndex(SETTINGS_COLOUMN_STA_MOR));
            String notiStaEve = res.getString(res.getColumnIndex(SETTINGS_COLOUMN_STA_EVE));

            loginSettingsInfo.setId(id);
            loginSettingsInfo.setEmail(email);
            // Only the exact text "1" sets the flag; "0" or any other text clears it.
            if (notiStaMor.equals("1")) {
                loginSettingsInfo.setNotiStaMor(true);
            } else {
                loginSettingsInfo.setNotiStaMor(false);
            }

            if (notiStaEve.equals("1")) {
                loginSettingsInfo.setNotiStaEve(true);
            } else {
                loginSettingsInfo.setNotiStaEve(false);
            }

            return loginSettingsInfo;
        } catch (Exception e) {
            return null;
        } finally {
            // The finally block also runs after the return statements above, so the cursor and the
            // database are closed on every path, including when rawQuery itself threw and res is
            // still null.
            if (res != null)
                res.close();
            close(db);
        }

    }

    /**
     * Returns at most 25 students, newest id first; an empty table gives an empty list, not null.
     * Unlike getSettingsPojo, it has no exception handling, so a failing query or read throws to
     * the caller.
     */
    public ArrayList<StudentDetailInfo> getAllStudents() {
        ArrayList<StudentDetailInfo> list = new ArrayList<StudentDetailInfo>();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res = db.rawQuery("select * from " + STUDENTS_TABLE_NAME + " order by " + STUDENTS_COLOUMN_ID + " desc limit 25", null);
        res.moveToFirst();

        // After moveToFirst an empty cursor is already past the last row, so the loop body does
        // not run at all.
        while (!res.isAfterLast()) {
            StudentDetailInfo studentDetailInfo = new StudentDetailInfo();

            int id = res.getInt(res.getColumnIndex(STUDENTS_COLOUMN_ID));
            String name = res.getString(res.getColumnIndex(STUDENTS_COLOUMN_NAME));
            String imgName = res.getString(res.getColumnIndex(STUDENTS_COLOUMN_IMAGE_NAME));
            String schlName = res.getString(res.getColumnIndex(STUDENTS_COLOUMN_SCHOOL_NAME));
            String serverId = res.getString(res.getColumnIndex(STUDENTS_COLOUMN_SERVER_ID));
            String recordId = res.getString(res.getColumnIndex(STUDENTS_COLOUMN_RECORD_ID));
            int distance = res.getInt(res.getColumnIndex(STUDENTS_COLOUMN_DISTANCE));
            int distanceEvening = res.getInt(res.getColumnIndex(STUDENTS_COLOUMN_DISTANCE_EVENING));
            int moveTypeId = res.getInt(res.getColumnIndex(STUDENTS_COLOUMN_MOVE_TYPE));
            // A route counts as active only when the stored integer is exactly 1; on upgraded rows
            // that never had a flag written, the column default of 1 applies.
            boolean isMorningRoute = res.getInt(res.getColumnIndex(STUDENTS_COLOUMN_MORNING_ROUTE_ISACTIVE)) == 1;
            boolean isEveningRoute = res.getInt(res.getColumnIndex(STUDENTS_COLOUMN_EVENING_ROUTE_ISACTIVE)) == 1;

            studentDetailInfo.setId(id);
            studentDetailInfo.setStudentName(name);
            studentDetailInfo.setImgName(imgName);
            studentDetailInfo.setSchoolName(schlName);
            studentDetailInfo.setServerId(serverId);
            studentDetailInfo.setRecordId(recordId);
            studentDetailInfo.setDistance(distance);
            studentDetailInfo.setDistanceEvening(distanceEvening);
            studentDetailInfo.setMoveTypeId(moveTypeId);
            studentDetailInfo.setMorningRouteIsActive(isMorningRoute);
            studentDetailInfo.setEveningRouteIsActive(isEveningRoute);

            list.add(studentDetailInfo);

            res.moveToNext();
        }

        res.close();
        close(db);
        return list;
    }

    /**
     * Returns every student with either route inactive, sorted by name and without the 25-row
     * limit of getAllStudents. Example: a student with morning flag 1 and evening flag 0 is
     * included; one with both flags 1 is not. Each row is mapped the same way as in
     * getAllStudents.
     */
    public ArrayList<StudentDetailInfo> getNotActiveStudent() {
        ArrayList<StudentDetailInfo> list = new ArrayList<StudentDetailInfo>();
        SQLiteDatabase db = this.getReadableDatabase();
        // Because of the OR, one inactive route is enough; a student inactive on both routes still
        // appears only once, as one row.
        Cursor res = db.rawQuery("select * from " + STUDENTS_TABLE_NAME + " where "
                        + STUDENTS_COLOUMN_MORNING_ROUTE_ISACTIVE + "=0 OR " + STUDENTS_COLOUMN_EVENING_ROUTE_ISACTIVE + "=0 order by " + STUDENTS_COLOUMN_NAME
                , null);
        res.moveToFirst();

        while (!res.isAfterLast()) {
            StudentDetailInfo studentDetailInfo = new StudentDetailInfo();

            int id = res.getInt(res.getColumnIndex(STUDENTS_COLOUMN_ID));
            String name = res.getString(res.getColumnIndex(STUDENTS_COLOUMN_NAME));
            String imgName = res.getString(res.getColumnIndex(STUDENTS_COLOUMN_IMAGE_NAME));
            String schlName = res.getString(res.getColumnIndex(STUDENTS_COLOUMN_SCHOOL_NAME));
            String serverId = res.getString(res.getColumnIndex(STUDENTS_COLOUMN_SERVER_ID));
            String recordId = res.getString(res.getColumnIndex(STUDENTS_COLOUMN_RECORD_ID));
            int distance = res.getInt(res.getColumnIndex(STUDENTS_COLOUMN_DISTANCE));
            int distanceEvening = res.getInt(res.getColumnIndex(STUDENTS_COLOUMN_DISTANCE_EVENING));
            int moveTypeId = res.getInt(res.getColumnIndex(STUDENTS_COLOUMN_MOVE_TYPE));
            boolean isMorningRoute = res.getInt(res.getColumnIndex(STUDENTS_COLOUMN_MORNING_ROUTE_ISACTIVE)) == 1;
            boolean isEveningRoute = res.getInt(res.getColumnIndex(STUDENTS_COLOUMN_EVENING_ROUTE_ISACTIVE)) == 1;

            studentDetailInfo.setId(id);
            studentDetailInfo.setStudentName(name);
            studentDetailInfo.setImgName(imgName);
            studentDetailInfo.setSchoolName(schlName);
            studentDetailInfo.setServerId(serverId);
            studentDetailInfo.setRecordId(recordId);
            studentDetailInfo.setDistance(distance);
            studentDetailInfo.setDistanceEvening(distanceEvening);
            studentDetailInfo.setMoveTypeId(moveTypeId);
            studentDetailInfo.setMorningRouteIsActive(isMorningRoute);
            studentDetailInfo.setEveningRouteIsActive(isEveningRoute);

            list.add(studentDetailInfo);

            res.moveToNext();
        }

        res.close();
        close(db);
        return list;
    }

    /**
     * Returns up to the 25 newest notifications, ordered by id descending, as NotificationPojo
     * objects; older rows are kept in the table but not returned. An empty table gives an empty
     * list.
     */
    public ArrayList<NotificationPojo> getAllNotifications() {
        SQLiteDatabase db = this.getReadableDatabase();

        ArrayList<NotificationPojo> list = new ArrayList<NotificationPojo>();
        Cursor res = db.rawQuery("select * from " + GCM_TABLE_NAME + " order by " + GCM_COLOUMN_ID + " desc limit 25", null);
        res.moveToFirst();

        while (!res.isAfterLast()) {
            NotificationPojo notification = new NotificationPojo();

            int id = res.getInt(res.getColumnIndex(GCM_COLOUMN_ID));
            String collapseKey = res.getString(res.getColumnIndex(GCM_COLOUMN_COLLAPSE_KEY));
            String title = res.getString(res.getColumnIndex(GCM_COLOUMN_TITLE));
            String message = res.getString(res.getColumnIndex(GCM_COLOUMN_MESSAGE));
            boolean isInfo = res.getInt(res.getColumnIndex(GCM_COLOUMN_IS_INFO)) == 1;
            String sendDatetime = res.getString(res.getColumnIndex(GCM_COLOUMN_SEND_DATETIME));
            String studentName = res.getString(res.getColumnIndex(GCM_COLOUMN_STUDENT_NAME));
            int type = res.getInt(res.getColumnIndex(GCM_COLOUMN_TYPE));
            String date = res.getString(res.getColumnIndex(GCM_COLOUMN_DATE));
            // record_id and server_id are INTEGER in this table and read with getInt, unlike the
            // TEXT ids of the students table.
            int recordId = res.getInt(res.getColumnIndex(GCM_COLOUMN_RECORD_ID));
            int serverId = res.getInt(res.getColumnIndex(GCM_COLOUMN_SERVER_ID));
            int arrivalDistance = res.getInt(res.getColumnIndex(GCM_COLOUMN_ARRIVAL_DISTANCE));
            int arrivalTime = res.getInt(res.getColumnIndex(GCM_COLOUMN_ARRIVAL_TIME));
            int distance = res.getInt(res.getColumnIndex(GCM_COLOUMN_DISTANCE));
            boolean isMorning = res.getInt(res.getColumnIndex(GCM_COLOUMN_IS_MORNING)) == 1;
            String endTime = res.getString(res.getColumnIndex(GCM_COLOUMN_END_TIME));
            int routeId = res.getInt(res.getColumnIndex(GCM_COLOUMN_STUDENT_ROUTE_ID));
            int routePointId = res.getInt(res.getColumnIndex(GCM_COLOUMN_STUDENT_ROUTE_POINT_ID));
            int pointDetailId = res.getInt(res.getColumnIndex(GCM_COLOUMN_STUDENT_POINT_DETAIL_ID));
            int vehicleId = res.getInt(res.getColumnIndex(GCM_COLOUMN_VEHICLE_ID));
            String avgTime = res.getString(res.getColumnIndex(GCM_COLOUMN_AVERAGE_TIME));
            String colorMain = res.getString(res.getColumnIndex(GCM_COLOUMN_COLOR_MAIN));
            String colorSecondary = res.getString(res.getColumnIndex(GCM_COLOUMN_COLOR_SECONDARY));
            boolean isButtonsEnabled = res.getInt(res.getColumnIndex(GCM_COLOUMN_IS_BUTTONS_ENABLED)) == 1;
            // On databases upgraded from before these columns existed, older rows read gps 0 and
            // coordinates 0.0 from the column defaults.
            int gps = res.getInt(res.getColumnIndex(GCM_COLOUMN_GPS));
            double lat = res.getDouble(res.getColumnIndex(GCM_COLOUMN_LAT));
            double lon = res.getDouble(res.getColumnIndex(GCM_COLOUMN_LON));

            notification.setId(id);
            notification.setCollapseKey(collapseKey);
            notification.setTitle(title);
            notification.setMessage(message);
            notification.setInfo(isInfo);
            notification.setSendDatetime(sendDatetime);
            notification.setStudentName(studentName);
            notification.setType(type);
            notification.setDate(date);
            notification.setStudentRecordId(recordId);
            notification.setServerId(serverId);
            notification.setArrivalDistance(arrivalDistance);
            notification.setArrivalTime(arrivalTime);
            notification.setDistance(distance);
            notification.setMorning(isMorning);
            notification.setEndTime(endTime);
            notification.setRouteId(routeId);
            notification.setRoutePointId(routePointId);
            notification.setPointDetailId(pointDetailId);
            notification.setVehicleId(vehicleId);
            notification.setAvgTime(avgTime);
            notification.setColorMain(colorMain);
            notification.setColorSecondary(colorSecondary);
            notification.setButtonsEnabled(isButtonsEnabled);
            notification.setGps(gps);
            notification.setLat(lat);
            notification.setLon(lon);

            list.add(notification);

            res.moveToNext();

        }

        res.close();
        close(db);
        return list;
    }

    /**
     * Walks every notification row, newest first, with no row limit. It deletes each row whose
     * Helper.twoDateDifference result for its send_datetime is 15 or more, and keeps rows below
     * 15. Rows are deleted one at a time by id while the cursor is still open, which is why a
     * writable database is requested.
     */
    public void delete15DaysNotifications() {
        SQLiteDatabase db = this.getWritableDatabase();

        Cursor res = db.rawQuery("select * from " + GCM_TABLE_NAME + " order by " + GCM_COLOUMN_ID + " desc", null);
        res.moveToFirst();

        while (!res.isAfterLast()) {

            int id = res.getInt(res.getColumnIndex(GCM_COLOUMN_ID));
            String sendDatetime = res.getString(res.getColumnIndex(GCM_COLOUMN_SEND_DATETIME));

            // The send_datetime text is passed exactly as stored, so its format must be the one
            // Helper.twoDateDifference expects. Because the test is >=, a row whose result is
            // exactly 15 is deleted.
            if (Helper.twoDateDifference(sendDatetime) >= 15) {
                db.delete(GCM_TABLE_NAME, GCM_COLOUMN_ID + "=?", new String[]{Integer.toString(id)});
            }

            res.moveToNext();

        }

        res.close();
        close(db);
    }

    /**
     * Clears every row of settings and students but leaves notifications, so stored messages
     * survive. A null where clause deletes all rows, and the tables themselves remain.
     */
    public void deleteAllTableRows() {
        SQLiteDatabase db = this.getReadableDatabase();
        db.delete(SETTINGS_TABLE_NAME, null, null);
        db.delete(STUDENTS_TABLE_NAME, null, null);
        close(db);
    }

    /**
     * Removes all student rows while keeping the table. It does not call close(db), so the handle
     * stays open after it returns.
     */
    public void deleteStudentsTables() {
        SQLiteDatabase db = this.getReadableDatabase();
        db.delete(STUDENTS_TABLE_NAME, null, null);
    }

    /**
     * Closes the given handle and then the helper, which drops its cached database, so the next
     * getReadableDatabase or getWritableDatabase opens a fresh one. A null db skips both closes.
     * It is synchronized on this instance, so two close calls on the same helper run one at a
     * time.
     */
    public synchronized void close(SQLiteDatabase db) {

        if (db != null) {
            db.close();
            super.close();
        }

    }

}
