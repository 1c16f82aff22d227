/*
 * Builds seven tables when the database file is first created, then loads chapters and questions
 * from the JSON asset. After that, every helper goes through getWritableDatabase, which opens the
 * file on first use; onCreate runs only when the file does not yet exist. question(int) and
 * saveQuestions convert between t_questions rows and Question objects, and reading goes through
 * DbRecords.toQuestions.
 */
package com.solnero.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.solnero.model.Question;

import java.io.InputStream;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The app's SQLite store: the question bank with its chapters, and the user's finished, wrong and
 * collected questions, resume positions and exam records. A new database is filled from the seed
 * bank in assets/seed/questions.json.
 */
public class Database extends SQLiteOpenHelper {
	public static final String SEED = "seed/questions.json";
	private Context context;

	public Database(Context context) {
		// Version 1 is paired with an empty onUpgrade, so raising this number changes no existing
		// table on its own.
		super(context, "jiakao.db", null, 1);
		this.context = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// These column names must match the keys of the seed JSON objects, because toValues uses
		// each JSON key as a column name.
		db.execSQL("create table t_questions(id integer primary key, autocar_type integer, ques_title text, option_num1 text, option_num2 text, option_num3 text, option_num4 text, ques_option1 text, ques_option2 text, ques_option3 text, ques_option4 text, ques_answer text, answer_exp text, ques_type integer, media_id integer, ques_pic text, chapter_id integer, update_time text, create_time text, strength_type integer, difficulty integer, knowledge_type integer)");
		db.execSQL("create table t_chapters(id integer primary key, kemu_num integer, autocar_type integer, name text)");
		db.execSQL("create table t_ques_finished(id integer primary key autoincrement, ques_id integer, km_id integer, autocar_type integer, create_uid text, create_time text, right_count integer, wrong_count integer, outline_right_count integer, outline_wrong_count integer)");
		db.execSQL("create table t_ques_wrong(id integer primary key autoincrement, ques_id integer, km_id integer, user_id text, autocar_type integer, create_time text)");
		db.execSQL("create table t_ques_collects(id integer primary key autoincrement, ques_id integer, km_id integer, user_id text, autocar_type integer, create_time text)");
		db.execSQL("create table t_answer_record(id integer primary key autoincrement, ques_id integer, km_id integer, autocar_type integer, chapter_id integer, create_uid text, prac_type text, create_time text)");
		db.execSQL("create table t_exam_record(id integer primary key autoincrement, user_id text, km_id integer, autocar_type integer, score integer, right_num integer, spend_time text, create_time text)");
		// A failure while reading or parsing the seed is only printed: the tables already exist
		// and stay empty or partly filled, since rows are inserted one by one.
		try {
			InputStream in = context.getAssets().open(SEED);
			byte[] bytes = new byte[in.available()];
			in.read(bytes);
			in.close();
			JSONObject seed = new JSONObject(new String(bytes, "UTF-8"));
			// Chapters go in before questions; if either array is absent, getJSONArray throws and
			// the rest of the seeding is skipped.
			JSONArray chapters = seed.getJSONArray("chapters");
			for (int i = 0; i < chapters.length(); i++) {
				db.insert("t_chapters", null, toValues(chapters.getJSONObject(i)));
			}
			JSONArray questions = seed.getJSONArray("questions");
			for (int i = 0; i < questions.length(); i++) {
				db.insert("t_questions", null, toValues(questions.getJSONObject(i)));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Copies every key of the object into ContentValues as a string and leaves storage to SQLite's
	 * column affinity; e.g. {"id":5,"name":"x"} puts id="5" and name="x", and the integer column
	 * then stores 5.
	 */
	private static ContentValues toValues(JSONObject row) {
		ContentValues values = new ContentValues();
		Iterator keys = row.keys();
		while (keys.hasNext()) {
			String key = (String) keys.next();
			values.put(key, row.optString(key));
		}
		return values;
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * Returns an open cursor that the caller must close; the DbRecords parsers do this after
	 * reading.
	 */
	public Cursor query(String sql, String[] args) {
		return getWritableDatabase().rawQuery(sql, args);
	}

	public Cursor rawQuery(String sql, String[] args) {
		return query(sql, args);
	}

	public long insert(String table, ContentValues values) {
		return getWritableDatabase().insert(table, null, values);
	}

	public int update(String table, ContentValues values, String where, String[] args) {
		return getWritableDatabase().update(table, values, where, args);
	}

	public int delete(String table, String where, String[] args) {
		return getWritableDatabase().delete(table, where, args);
	}

	/** The stored question with this id (a page the system re-creates finds its question here). */
	public Question question(int id) {
		// Takes the first row; if no row has this id, the list is empty and get(0) throws
		// IndexOutOfBoundsException.
		return (Question) DbRecords.toQuestions(query("select * from t_questions where id=?", new String[] { id + "" })).get(0);
	}

	/** Stores questions fetched from the server, replacing any with the same id. */
	public void saveQuestions(List questions) {
		// Rows are written one at a time. CONFLICT_REPLACE removes a row with the same primary key
		// id before inserting the new values.
		SQLiteDatabase db = getWritableDatabase();
		for (Object o : questions) {
			Question q = (Question) o;
			ContentValues values = new ContentValues();
			// The keys here must stay in step with the columns in onCreate and the reads in
			// DbRecords.toQuestions, so a new field needs all three.
			values.put("id", q.getId());
			values.put("autocar_type", q.getAutocarType());
			values.put("ques_title", q.getTitle());
			values.put("option_num1", q.getKeyA());
			values.put("option_num2", q.getKeyB());
			values.put("option_num3", q.getKeyC());
			values.put("option_num4", q.getKeyD());
			values.put("ques_option1", q.getOptionA());
			values.put("ques_option2", q.getOptionB());
			values.put("ques_option3", q.getOptionC());
			values.put("ques_option4", q.getOptionD());
			values.put("ques_answer", q.getAnswer());
			values.put("answer_exp", q.getExplanation());
			values.put("ques_type", q.getQuesType());
			values.put("media_id", q.getVideoId());
			values.put("ques_pic", q.getImageName());
			values.put("chapter_id", q.getChapterId());
			values.put("update_time", q.getUpdateTime());
			values.put("create_time", q.getCreateTime());
			values.put("strength_type", q.getExType());
			values.put("difficulty", q.getLevel());
			values.put("knowledge_type", q.getKnowledgeType());
			db.insertWithOnConflict("t_questions", null, values, SQLiteDatabase.CONFLICT_REPLACE);
		}
	}
}
