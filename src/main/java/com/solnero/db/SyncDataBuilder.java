package com.solnero.db;

import android.database.Cursor;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Turns the local records kept before login (user 0) into the JSON array readClientData takes:
 * every column but the local "id", the user column set to the logged-in user.
 */
public class SyncDataBuilder {
	public static String buildFinishedData(Cursor cursor, String userId) {
		return build(cursor, "create_uid", userId);
	}

	public static String buildWrongData(Cursor cursor, String userId) {
		return build(cursor, "user_id", userId);
	}

	public static String buildCollectsData(Cursor cursor, String userId) {
		return build(cursor, "user_id", userId);
	}

	public static String buildExamRecordData(Cursor cursor, String userId) {
		return build(cursor, "user_id", userId);
	}

	public static String buildAnswerRecordData(Cursor cursor, String userId) {
		return build(cursor, "create_uid", userId);
	}

	private static String build(Cursor cursor, String userColumn, String userId) {
		JSONArray rows = new JSONArray();
		if (cursor == null) {
			return rows.toString();
		}
		try {
			while (cursor.moveToNext()) {
				JSONObject row = new JSONObject();
				for (int i = 0; i < cursor.getColumnCount(); i++) {
					String name = cursor.getColumnName(i);
					if (!name.equals("id") && !cursor.isNull(i)) {
						row.put(name, cursor.getString(i));
					}
				}
				row.put(userColumn, userId);
				rows.put(row);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		cursor.close();
		return rows.toString();
	}
}
