/*
 * Copies the bundled raw city database into the app's data directory and opens it with SQLite. The
 * constructor must run first, because it sets the static DB_DIR that prepare builds the file path
 * from and that other classes read to open the same file. prepare stores whatever handle the copy
 * returns, and close releases that handle.
 */
package com.solnero.citylist;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.dorvitix.bz.cmyer.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class CityDbHelper {
	/**
	 * Static, so callers can build the database path once any instance exists; each constructor
	 * overwrites it with the app's data directory.
	 */
	public static String DB_DIR;
	/**
	 * Number of bytes read per chunk in the copy loop.
	 */
	private final int bufferSize = 400000;
	private SQLiteDatabase database;
	private Context context;

	public CityDbHelper(Context context) {
		this.context = context;
		DB_DIR = context.getApplicationInfo().dataDir;
	}

	private SQLiteDatabase copyAndOpen(String filename) {
		File file = new File(filename);
		// The copy runs only when the file is absent, so an existing file is never replaced by the
		// bundled resource.
		if (!file.exists()) {
			InputStream in = context.getResources().openRawResource(R.raw.city);
			FileOutputStream fos = null;
			try {
				// The result of mkdirs is ignored; if the directory still cannot be used,
				// FileOutputStream throws FileNotFoundException on the next line.
				file.getParentFile().mkdirs();
				fos = new FileOutputStream(filename);

				byte[] buff = new byte[bufferSize];
				int bytesRead = 0;
				// read returns -1 at the end of the stream, which ends the loop.
				while ((bytesRead = in.read(buff)) > 0) {
					fos.write(buff, 0, bytesRead);
				}
				fos.close();
				in.close();
				return SQLiteDatabase.openOrCreateDatabase(filename, null);

			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
				// a partial copy would be taken for the database on every later run
				file.delete();
			} finally {
				try {
					in.close();
					if (fos != null) {
						fos.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return this.database;
	}

	public void prepare() {
		this.database = copyAndOpen(DB_DIR+"/"+"china_city_name.db");
	}

	public void close() {
		if (this.database != null && this.database.isOpen()) {
			this.database.close();
		}
	}
}
