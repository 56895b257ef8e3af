/*
 * Stores media-server connection records and favourite movies in a local SQLite file through one
 * SQLiteOpenHelper, usually reached through the getInstance singleton. Every public operation is
 * synchronized and follows the same cycle: openWritableDatabase assigns the shared db field, the
 * statement or query runs, and close() closes that connection and sets db back to null, so no
 * connection stays open between calls. Reads use SELECT * and pick values by column position,
 * which ties them to the column order built by onCreate and its ALTER statements. Several server
 * columns travel in ServerInfo fields with unrelated names, and insertServer and getAllServers
 * convert between the two.
 */
package com.jalvador.hawes.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.jalvador.hawes.data.media.Episodes.Movie;
import com.jalvador.hawes.data.objects.ServerInfo;
import com.jalvador.hawes.utils.ColorUtils;

import java.util.ArrayList;

public class HawesDatabase extends SQLiteOpenHelper {

	private static String DATABASE_NAME = "hawesdb.sqlite";
	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade with the stored version on the
	 * next open; the thresholds there (below 2, 3 and 4) must keep pace with it.
	 */
	private static int DATABASE_VERSION = 4;
	/**
	 * Lazily created by getInstance and kept for the life of the process; the public constructor
	 * still allows separate helpers to be built.
	 */
	private static HawesDatabase instance;
	/**
	 * Connection to the DB.
	 */
	public SQLiteDatabase db;

	/**
	 * Only registers name and version; no file is opened or created until getWritableDatabase
	 * runs, which then calls onCreate or onUpgrade as needed.
	 */
	public HawesDatabase(Context ctx) {
		super(ctx, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * The first Context passed is the one the shared helper keeps; later calls ignore their
	 * argument. Synchronized so two threads can't each create an instance.
	 */
	public static synchronized HawesDatabase getInstance(Context context) {
		if (instance == null) {
			instance = new HawesDatabase(context);
		}
		return instance;
	}

	/**
	 * Looks up the server row by uid and returns its username (column 5), or an empty string when
	 * the column is NULL or no row matches; with several matches only the first counts.
	 */
	public synchronized String getUsername(String uid) {
		ArrayList<ServerInfo> serverInfo = new ArrayList<ServerInfo>();
		String queryString = "SELECT  * FROM server where server_uid = ?";
		try {
			// If opening throws, the error is dropped and db keeps its previous value, which is
			// null after any close(), so the query below then fails with a NullPointerException;
			// the methods below repeat this pattern.
			openWritableDatabase();
		} catch (Exception e) {
		}
		Cursor cursor = db.rawQuery(queryString, new String[] { String.valueOf(uid) });
		// looping through all rows and adding to list
		if (cursor.moveToFirst()) {
			do {
				ServerInfo servinfo = new ServerInfo();
				servinfo.username = cursor.getString(5);
				servinfo.password = cursor.getString(6);
				serverInfo.add(servinfo);
			} while (cursor.moveToNext());
		}
		cursor.close();
		close();
		try {
			// With zero rows get(0) throws IndexOutOfBoundsException, which the catch turns into
			// an empty string.
			return serverInfo.get(0).username != null ? serverInfo.get(0).username : "";
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * Assigns rather than returns the connection, so callers must call this before touching db,
	 * and close() releases it afterwards.
	 */
	public void openWritableDatabase() {
		db = getWritableDatabase();
	}

	/**
	 * Two separate statements with no transaction: first every row loses the flag, then the chosen
	 * id gains it. Example: rows 1, 2, 3 with 2 as default and serverId 3 leave only row 3
	 * flagged; an id that matches no row leaves no default at all.
	 */
	public synchronized void setDefaultServer(int serverId) {
		try {
			openWritableDatabase();
		} catch (Exception e) {
		}

		db.execSQL("update server set server_isdefault = 0");// remove default attribute from the previous default server!

		String queryString = "update server set server_isdefault = 1 where server_id = " + serverId; // Add default attribute to the selected server
		db.execSQL(queryString);
		close();
	}

	public synchronized void deleteFavorite(Movie favoriteMovie) {
		try {
			openWritableDatabase();
		} catch (Exception e) {
		}

		// Removes every favourite row with that movieid, since movieid is not unique in the table.
		db.execSQL("delete from favorite_movies where movieid = " + favoriteMovie.movieId);
		close();
	}

	public synchronized void deleteServer(ServerInfo serverInfo) {
		try {
			openWritableDatabase();
		} catch (Exception e) {
		}

		// If the deleted row was the default, no other row is promoted.
		db.execSQL("delete from server where server_id = " + serverInfo.serverId);
		close();
	}

	public synchronized void renameServer(ServerInfo serverInfo, String newName) {
		try {
			openWritableDatabase();
		} catch (Exception e) {
		}

		// Matches both id and ip, so the rename takes effect only if the stored ip still equals
		// serverInfo.ip.
		String queryString = "update server set server_name = ? where server_id = " + serverInfo.serverId + " and server_ip = ?";

		// String.valueOf turns a null name or ip into the text null, so a null name is stored as
		// that word.
		db.execSQL(queryString, new Object[] { String.valueOf(newName), String.valueOf(serverInfo.ip) });
		close();
	}

	public synchronized void updateMediaEngineId(String serverUid, int MediaEngineId) {
		try {
			openWritableDatabase();
		} catch (Exception e) {
		}
		// The id is spliced into the SQL as digits while the uid is bound; every row with that uid
		// is updated.
		String queryString = "update server set server_default_Media_Engine_id = " + MediaEngineId + " where server_uid = ?";
		db.execSQL(queryString, new Object[] { String.valueOf(serverUid) });
		close();
	}

	public synchronized void updateAllCamDisplayed(String serverUid, String camDisplayed) {
		try {
			openWritableDatabase();
		} catch (Exception e) {
		}
		String queryString = "update server set server_all_cam_displayed = ? where server_uid = ?";
		db.execSQL(queryString, new Object[] { String.valueOf(camDisplayed), String.valueOf(serverUid) });
		close();
	}

	public synchronized void updateSecurityHash(String serverUid, String securityHash, Long creationDate) {
		try {
			openWritableDatabase();
		} catch (Exception e) {
		}
		// creationDate is concatenated into the statement text; the hash and uid are bound as
		// parameters.
		String queryString = "update server set server_security_hash = ? , server_hash_created =" + creationDate
				+ " where server_uid = ?";
		db.execSQL(queryString, new Object[] { String.valueOf(securityHash), String.valueOf(serverUid) });
		close();
	}

	public synchronized void updateCredentials(String serverUid, String username, String password) {
		try {
			openWritableDatabase();
		} catch (Exception e) {
		}
		// server_userid holds the secure flag written by insertServer and read back by
		// getAllServers, so storing new credentials also makes that flag read as false.
		String queryString = "update server set server_userid = 0 , server_username= ? , server_password = ?"
				+ " where server_uid = ?";
		db.execSQL(queryString, new Object[] { String.valueOf(username), String.valueOf(password), String.valueOf(serverUid) });
		close();
	}

	public synchronized void updateSecurityHashValidity(String serverUid, String securityHash, boolean hashValidity, Long validityDate) {
		try {
			openWritableDatabase();
		} catch (Exception e) {
		}
		// The boolean becomes 1 or 0, the form isHashValid and getAllServers compare against 1.
		String queryString = "update server set server_security_hash = ? , hash_isvalid = " + (hashValidity ? 1 : 0)
				+ " , server_validity_date = " + validityDate + " where server_uid = ?";
		db.execSQL(queryString, new Object[] { String.valueOf(securityHash), String.valueOf(serverUid) });
		close();
	}

	/**
	 * Reads column 14 (server_default_Media_Engine_id) through the retryCount field. Unlike the
	 * string getters there is no catch: with no matching row get(0) throws
	 * IndexOutOfBoundsException to the caller, after db has already been closed.
	 */
	public synchronized int getMediaEngineId(String serverUid) {
		ArrayList<ServerInfo> serverInfo = new ArrayList<ServerInfo>();
		String queryString = "SELECT  * FROM server where server_uid = ?";
		try {
			openWritableDatabase();
		} catch (Exception e) {
		}
		Cursor cursor = db.rawQuery(queryString, new String[] { String.valueOf(serverUid) });
		// looping through all rows and adding to list
		if (cursor.moveToFirst()) {
			do {
				ServerInfo servinfo = new ServerInfo();
				servinfo.retryCount = Integer.parseInt(cursor.getString(14));
				serverInfo.add(servinfo);
			} while (cursor.moveToNext());
		}
		cursor.close();
		close();

		int id = serverInfo.get(0).retryCount;
		return id;
	}

	/**
	 * Copies a Movie into one favorite_movies row and returns the new row id, or -1 if SQLite
	 * rejects the insert. favoriteMovie.art must be non-null because its fanart is read.
	 */
	public synchronized long insertFavorite(Movie favoriteMovie) {
		try {
			openWritableDatabase();
		} catch (Exception e) {
		}
		ContentValues values = new ContentValues();
		values.put("movieid", favoriteMovie.movieId);
		values.put("label", favoriteMovie.label);
		values.put("title", favoriteMovie.title);
		values.put("rating", favoriteMovie.rating);
		values.put("file", favoriteMovie.file);
		values.put("plot", favoriteMovie.plot);
		values.put("runtime", favoriteMovie.runtime);
		values.put("trailer", favoriteMovie.trailer);
		values.put("year", favoriteMovie.year);

		// List fields are flattened into single TEXT columns by ColorUtils.joinWithSeparator.
		values.put("genre", ColorUtils.joinWithSeparator(favoriteMovie.genre));
		values.put("director", ColorUtils.joinWithSeparator(favoriteMovie.director));
		values.put("studio", ColorUtils.joinWithSeparator(favoriteMovie.studio));
		values.put("writer", ColorUtils.joinWithSeparator(favoriteMovie.writer));

		// Artwork paths pass through ColorUtils.decodeVfsPath before storage, so the table keeps
		// the decoded form.
		values.put("fanart", ColorUtils.decodeVfsPath(favoriteMovie.art.fanart));
		values.put("thumbnail", ColorUtils.decodeVfsPath(favoriteMovie.thumbnail));

		long id = db.insert("favorite_movies", null, values);
		close();

		return id;
	}

	/**
	 * Adds this server to the database and makes it the default one.
	 * 
	 * @param serverInfo
	 *            The server information to add.
	 * @return The ID of the new row.
	 */
	public synchronized long insertServer(ServerInfo serverInfo) {
		try {
			openWritableDatabase();
		} catch (Exception e) {
		}

		// Clearing all flags before the insert keeps the new row the only default; this update and
		// the insert are separate statements.
		db.execSQL("update server set server_isdefault = 0");// remove default attribute from previously added servers

		ContentValues values = new ContentValues();
		values.put("server_name", serverInfo.serverName);
		values.put("server_uid", serverInfo.value);
		values.put("server_ip", serverInfo.ip);
		// server_userid stores the secure boolean, which SQLite receives as 1 or 0; getAllServers
		// reads it back by comparing with 1.
		values.put("server_userid", serverInfo.secure);

		// username and password must be non-null, as isEmpty is called on them; an empty value
		// leaves the column at its NULL default, which getUsername and getPassword report as an
		// empty string.
		if (!serverInfo.username.isEmpty()) {
			values.put("server_username", serverInfo.username);
		}

		if (!serverInfo.password.isEmpty()) {
			values.put("server_password", serverInfo.password);
		}

		values.put("server_link_base", serverInfo.baseUri);
		values.put("server_link_control", serverInfo.controlUri);
		values.put("server_isdefault", 1); // set current server as default

		// The hash fields travel in ServerInfo under unrelated names. port is the hash,
		// autoConnect the validity flag, lastUpdated the creation date and connectTimeout the
		// validity date.
		values.put("server_security_hash", serverInfo.port);
		values.put("hash_isvalid", serverInfo.autoConnect ? 1 : 0);
		values.put("server_hash_created", serverInfo.lastUpdated);
		values.put("server_validity_date", serverInfo.connectTimeout);
		// New servers start with media engine id 0 until updateMediaEngineId sets it.
		values.put("server_default_Media_Engine_id", 0);

		long id = db.insert("server", null, values);
		close();
		return id;
	}

	/**
	 * Builds one ServerInfo per row in server_id order, reading columns by position 0 to 14;
	 * column 15, the displayed cameras, is left to getAllCamDisplayed.
	 */
	public synchronized ArrayList<ServerInfo> getAllServers() {
		ArrayList<ServerInfo> serverInfo = new ArrayList<ServerInfo>();
		String queryString = "SELECT  * FROM server order by server_id";
		try {
			openWritableDatabase();
		} catch (Exception e) {
		}
		Cursor cursor = db.rawQuery(queryString, null);
		// looping through all rows and adding to list
		if (cursor.moveToFirst()) {
			do {

				ServerInfo servinfo = new ServerInfo();
				// Values are fetched as strings and parsed, so a NULL in any parsed column makes
				// parseInt or parseLong throw and aborts the whole list.
				servinfo.serverId = Integer.parseInt(cursor.getString(0));
				servinfo.serverName = cursor.getString(1);
				servinfo.value = cursor.getString(2);
				servinfo.ip = cursor.getString(3);
				servinfo.secure = Integer.parseInt(cursor.getString(4)) == 1;
				servinfo.username = cursor.getString(5);
				servinfo.password = cursor.getString(6);
				servinfo.baseUri = cursor.getString(7);
				servinfo.controlUri = cursor.getString(8);
				// Column 9 is server_isdefault.
				servinfo.isDefault = Integer.parseInt(cursor.getString(9)) == 1; // is default server?

				servinfo.port = cursor.getString(10); // security hash
				servinfo.autoConnect = Integer.parseInt(cursor.getString(11)) == 1; // hash is valid
				servinfo.lastUpdated = Long.parseLong(cursor.getString(12)); // hash creation date
				servinfo.connectTimeout = Long.parseLong(cursor.getString(13)); // validity date
				servinfo.retryCount = Integer.parseInt(cursor.getString(14)); // default media engine id

				serverInfo.add(servinfo);
			} while (cursor.moveToNext());
		}
		cursor.close();
		close();
		return serverInfo;
	}

	/**
	 * Renames every row carrying this uid, unlike renameServer, which keys on id and ip.
	 */
	public synchronized void updateServerNameByUid(String uid, String name) {
		try {
			openWritableDatabase();
		} catch (Exception e) {
		}

		String queryString = "update server set server_name = ? where server_uid = ?";
		db.execSQL(queryString, new Object[] { String.valueOf(name), String.valueOf(uid) });
		close();
	}

	/**
	 * True when at least one favorite_movies row has this movieid; the count is taken from the
	 * cursor before the connection is closed.
	 */
	public synchronized boolean isFavorite(int movieId) {
		boolean favorite = false;
		try {
			openWritableDatabase();
		} catch (Exception e) {
		}

		String queryString = "select movieid from favorite_movies where movieid = " + movieId;
		Cursor cursor = db.rawQuery(queryString, null);
		favorite = cursor.getCount() > 0;
		close();
		return favorite;
	}

	/**
	 * Same lookup as getUsername but returns column 6, with the same empty-string result for NULL
	 * or no match.
	 */
	public synchronized String getPassword(String uid) {
		ArrayList<ServerInfo> serverInfo = new ArrayList<ServerInfo>();
		String queryString = "SELECT  * FROM server where server_uid = ?";
		try {
			openWritableDatabase();
		} catch (Exception e) {
		}
		Cursor cursor = db.rawQuery(queryString, new String[] { String.valueOf(uid) });
		// looping through all rows and adding to list
		if (cursor.moveToFirst()) {
			do {
				ServerInfo servinfo = new ServerInfo();
				servinfo.username = cursor.getString(5);
				servinfo.password = cursor.getString(6);
				serverInfo.add(servinfo);
			} while (cursor.moveToNext());
		}
		cursor.close();
		close();
		try {
			return serverInfo.get(0).password != null ? serverInfo.get(0).password : "";
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * Rebuilds each Movie by putting stored columns into a Jackson ObjectNode under the keys
	 * insertFavorite wrote, then passing that node to the Movie constructor; rows come back in
	 * movieid order.
	 */
	public synchronized ArrayList<Movie> getAllFavorites() {
		ArrayList<Movie> favoriteMovies = new ArrayList<Movie>();
		String queryString = "SELECT  * FROM favorite_movies order by movieid";

		try {
			openWritableDatabase();
		} catch (Exception e) {
		}

		Cursor cursor = db.rawQuery(queryString, null);

		if (cursor.moveToFirst()) {
			do {
				ObjectNode movie = JsonNodeFactory.instance.objectNode();
				// Column 0 is the autoincrement id and is not used; movieid at 1 is parsed back to
				// an int so the node holds a number.
				movie.put("movieid", Integer.parseInt(cursor.getString(1)));
				movie.put("label", cursor.getString(2));
				movie.put("title", cursor.getString(3));
				movie.put("rating", cursor.getString(4));
				movie.put("file", cursor.getString(5));
				movie.put("plot", cursor.getString(6));
				movie.put("runtime", cursor.getString(7));
				movie.put("trailer", cursor.getString(8));
				movie.put("year", cursor.getString(9));

				movie.put("director", cursor.getString(11));
				movie.put("studio", cursor.getString(12));
				movie.put("writer", cursor.getString(13));

				movie.put("fanart", cursor.getString(14));
				movie.put("thumbnail", cursor.getString(15));

				favoriteMovies.add(new Movie(movie));
			} while (cursor.moveToNext());
		}
		cursor.close();
		close();
		return favoriteMovies;
	}

	/**
	 * Closes the connection held in db and sets the field to null before the helper's own close,
	 * so the next openWritableDatabase obtains a fresh connection; with db already null only
	 * super.close() runs.
	 */
	@Override
	public synchronized void close() {
		if (db != null) {
			db.close();
			db = null;
		}

		super.close();

	}

	/**
	 * Returns column 15 (server_all_cam_displayed), the text written by updateAllCamDisplayed, or
	 * an empty string for NULL or no matching row.
	 */
	public synchronized String getAllCamDisplayed(String uid) {
		ArrayList<ServerInfo> serverInfo = new ArrayList<ServerInfo>();
		String queryString = "SELECT  * FROM server where server_uid = ?";
		try {
			openWritableDatabase();
		} catch (Exception e) {
		}
		Cursor cursor = db.rawQuery(queryString, new String[] { String.valueOf(uid) });
		// looping through all rows and adding to list
		if (cursor.moveToFirst()) {
			do {
				ServerInfo servinfo = new ServerInfo();
				servinfo.displayedCams = cursor.getString(15);
				serverInfo.add(servinfo);
			} while (cursor.moveToNext());
		}
		cursor.close();
		close();
		try {
			return serverInfo.get(0).displayedCams != null ? serverInfo.get(0).displayedCams : "";
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * Returns the security hash from column 10, defaulting to an empty string like the other text
	 * getters.
	 */
	public synchronized String getSecurityHash(String uid) {
		ArrayList<ServerInfo> serverInfo = new ArrayList<ServerInfo>();
		String queryString = "SELECT  * FROM server where server_uid = ?";
		try {
			openWritableDatabase();
		} catch (Exception e) {
		}
		Cursor cursor = db.rawQuery(queryString, new String[] { String.valueOf(uid) });
		// looping through all rows and adding to list
		if (cursor.moveToFirst()) {
			do {
				ServerInfo servinfo = new ServerInfo();
				servinfo.port = cursor.getString(10);
				serverInfo.add(servinfo);
			} while (cursor.moveToNext());
		}
		cursor.close();
		close();
		try {
			return serverInfo.get(0).port != null ? serverInfo.get(0).port : "";
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * Here the open, query and read all sit inside one try, so an open failure, a parse error or
	 * no matching row all yield false.
	 */
	public synchronized boolean isHashValid(String uid) {
		ArrayList<ServerInfo> serverInfo = new ArrayList<ServerInfo>();
		String queryString = "SELECT  * FROM server where server_uid = ?";
		try {
			openWritableDatabase();
			Cursor cursor = db.rawQuery(queryString, new String[] { String.valueOf(uid) });
			// looping through all rows and adding to list
			if (cursor.moveToFirst()) {
				do {
					ServerInfo servinfo = new ServerInfo();
					servinfo.autoConnect = Integer.parseInt(cursor.getString(11)) == 1;
					serverInfo.add(servinfo);
				} while (cursor.moveToNext());
			}
			cursor.close();
			close();
			return serverInfo.get(0) != null ? serverInfo.get(0).autoConnect : false;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Returns the hash creation time from column 12 as stored by updateSecurityHash, or 0 for no
	 * match or any failure.
	 */
	public synchronized Long getHashCreated(String uid) {
		ArrayList<ServerInfo> serverInfo = new ArrayList<ServerInfo>();
		String queryString = "SELECT  * FROM server where server_uid = ?";
		try {
			openWritableDatabase();
			Cursor cursor = db.rawQuery(queryString, new String[] { String.valueOf(uid) });

			if (cursor.moveToFirst()) {
				do {
					ServerInfo servinfo = new ServerInfo();
					servinfo.lastUpdated = Long.parseLong(cursor.getString(12));
					serverInfo.add(servinfo);
				} while (cursor.moveToNext());
			}
			cursor.close();
			close();
			return serverInfo.get(0) != null ? serverInfo.get(0).lastUpdated.longValue() : 0L;
		} catch (Exception e) {
			return 0L;
		}
	}

	/**
	 * Reads column 13, the validity date written by updateSecurityHashValidity, with 0 on no match
	 * or failure.
	 */
	public synchronized Long getValidityDate(String uid) {
		ArrayList<ServerInfo> serverInfo = new ArrayList<ServerInfo>();
		String queryString = "SELECT  * FROM server where server_uid = ?";
		try {
			openWritableDatabase();
			Cursor cursor = db.rawQuery(queryString, new String[] { String.valueOf(uid) });

			if (cursor.moveToFirst()) {
				do {
					ServerInfo servinfo = new ServerInfo();
					servinfo.connectTimeout = Long.parseLong(cursor.getString(13));
					serverInfo.add(servinfo);
				} while (cursor.moveToNext());
			}
			cursor.close();
			close();
			return serverInfo.get(0) != null ? serverInfo.get(0).connectTimeout.longValue() : 0L;
		} catch (Exception e) {
			return 0L;
		}
	}

	/**
	 * A matching row with a NULL name returns null rather than an empty string; no match or a
	 * failure returns an empty string.
	 */
	public synchronized String getServerName(String uid) {
		ArrayList<ServerInfo> serverInfo = new ArrayList<ServerInfo>();
		String queryString = "SELECT  * FROM server where server_uid = ?";
		try {
			openWritableDatabase();

			Cursor cursor = db.rawQuery(queryString, new String[] { String.valueOf(uid) });

			if (cursor.moveToFirst()) {
				do {
					ServerInfo servinfo = new ServerInfo();
					servinfo.serverName = cursor.getString(1);
					serverInfo.add(servinfo);
				} while (cursor.moveToNext());
			}
			cursor.close();
			close();
			return serverInfo.get(0) != null ? serverInfo.get(0).serverName : "";
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * Writes empty strings instead of NULL and zeroes server_userid, the column that carries the
	 * secure flag.
	 */
	public synchronized void clearCredentials(String uid) {
		try {
			openWritableDatabase();
		} catch (Exception e) {
		}
		String queryString = "update server set server_userid = 0 , server_username= '' , server_password = ''" + " where server_uid = ?";
		this.db.execSQL(queryString, new Object[] { String.valueOf(uid) });
		close();
	}

	/**
	 * Runs when the file is first created. The server table starts with ten columns and is widened
	 * by the same ALTER statements onUpgrade uses, giving positions 0 to 15 that the getters read
	 * by index. A failing statement is swallowed and skips the ones after it.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {

		try {
			db.execSQL("CREATE TABLE IF NOT EXISTS favorite_movies (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL , movieid INTEGER NOT NULL , label TEXT, title TEXT, rating TEXT, file TEXT, plot TEXT, runtime INTEGER DEFAULT (null) , trailer TEXT, year TEXT, genre TEXT, director TEXT, studio TEXT, writer TEXT, fanart TEXT, thumbnail TEXT);");
			db.execSQL("CREATE TABLE IF NOT EXISTS server (server_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL , server_name TEXT, server_uid TEXT, server_ip TEXT, server_userid INTEGER, server_username TEXT DEFAULT (null), server_password TEXT DEFAULT (null), server_link_base TEXT DEFAULT (null) , server_link_control TEXT, server_isdefault INTEGER NOT NULL  DEFAULT 0);");

			db.execSQL("ALTER TABLE server ADD COLUMN server_security_hash TEXT DEFAULT (null)");
			db.execSQL("ALTER TABLE server ADD COLUMN hash_isvalid INTEGER NOT NULL  DEFAULT 0");
			db.execSQL("ALTER TABLE server ADD COLUMN server_hash_created INTEGER NOT NULL  DEFAULT 0");
			db.execSQL("ALTER TABLE server ADD COLUMN server_validity_date INTEGER NOT NULL  DEFAULT 0");
			db.execSQL("ALTER TABLE server ADD COLUMN server_default_Media_Engine_id INTEGER NOT NULL  DEFAULT 0");
			db.execSQL("ALTER TABLE server ADD COLUMN server_all_cam_displayed TEXT DEFAULT (null)");

		} catch (Exception ex) {

		}
	}

	/**
	 * Each threshold check is separate, so one call applies every step the stored version lacks.
	 * Example: oldVersion 2 passes the below-4 and below-3 checks and adds the camera and media
	 * engine columns, but skips the hash columns it already has. Errors are swallowed as in
	 * onCreate.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		try {
			if (oldVersion < 4) {
				db.execSQL("ALTER TABLE server ADD COLUMN server_all_cam_displayed TEXT DEFAULT (null)");
			}
			if (oldVersion < 3) {
				db.execSQL("ALTER TABLE server ADD COLUMN server_default_Media_Engine_id INTEGER NOT NULL  DEFAULT 0");
			}
			if (oldVersion < 2) {
				db.execSQL("ALTER TABLE server ADD COLUMN server_security_hash TEXT DEFAULT (null)");
				db.execSQL("ALTER TABLE server ADD COLUMN hash_isvalid INTEGER NOT NULL  DEFAULT 0");
				db.execSQL("ALTER TABLE server ADD COLUMN server_hash_created INTEGER NOT NULL  DEFAULT 0");
				db.execSQL("ALTER TABLE server ADD COLUMN server_validity_date INTEGER NOT NULL  DEFAULT 0");
			}
		} catch (Exception ex) {

		}
	}
}
