/*
 * Each method walks a cursor from its current position to the end and builds one model object per
 * row, finding every column by name with getColumnIndex. The result is a raw List, and an empty
 * cursor gives an empty list. The cursor must contain each column a method reads, which ties these
 * methods to the select lists of their queries.
 */
package com.solnero.db;

import android.database.Cursor;

import com.solnero.model.AnswerRecord;
import com.solnero.model.CollectRecord;
import com.solnero.model.ExamInfo;
import com.solnero.model.FinishedQuestion;
import com.solnero.model.Question;

import java.util.ArrayList;
import java.util.List;

/** Turns query results into model objects. Each reads the whole cursor and closes it. */
public class DbRecords {

	/**
	 * Keeps only ques_id from each resume record.
	 */
	public static List parseAnswerRecords(Cursor c) {
		List list = new ArrayList();
		while (c.moveToNext()) {
			list.add(new AnswerRecord(c.getInt(c.getColumnIndex("ques_id"))));
		}
		c.close();
		return list;
	}

	public static List parseCollectRecords(Cursor c) {
		List list = new ArrayList();
		while (c.moveToNext()) {
			list.add(new CollectRecord(c.getInt(c.getColumnIndex("ques_id"))));
		}
		c.close();
		return list;
	}

	/**
	 * The constructor takes ques_id, the right and wrong counts, then the offline right and wrong
	 * counts from the outline_ columns.
	 */
	public static List parseFinishedQuestions(Cursor c) {
		List list = new ArrayList();
		while (c.moveToNext()) {
			list.add(new FinishedQuestion(c.getInt(c.getColumnIndex("ques_id")), c.getInt(c.getColumnIndex("right_count")),
					c.getInt(c.getColumnIndex("wrong_count")), c.getInt(c.getColumnIndex("outline_right_count")),
					c.getInt(c.getColumnIndex("outline_wrong_count"))));
		}
		c.close();
		return list;
	}

	/**
	 * Chapters become ExamInfo objects holding only id and name; kemu_num and autocar_type are not
	 * read.
	 */
	public static List toChapters(Cursor c) {
		List list = new ArrayList();
		while (c.moveToNext()) {
			list.add(new ExamInfo(c.getInt(c.getColumnIndex("id")), c.getString(c.getColumnIndex("name"))));
		}
		c.close();
		return list;
	}

	/**
	 * Reads all 22 t_questions columns, so the query must select each of them, as select * does.
	 * The argument order must match Question's constructor exactly, because neighbouring arguments
	 * share types and a swap would still compile.
	 */
	public static List toQuestions(Cursor c) {
		List list = new ArrayList();
		while (c.moveToNext()) {
			list.add(new Question(c.getInt(c.getColumnIndex("id")), c.getInt(c.getColumnIndex("autocar_type")),
					c.getString(c.getColumnIndex("ques_title")), c.getString(c.getColumnIndex("option_num1")),
					c.getString(c.getColumnIndex("option_num2")), c.getString(c.getColumnIndex("option_num3")),
					c.getString(c.getColumnIndex("option_num4")), c.getString(c.getColumnIndex("ques_option1")),
					c.getString(c.getColumnIndex("ques_option2")), c.getString(c.getColumnIndex("ques_option3")),
					c.getString(c.getColumnIndex("ques_option4")), c.getString(c.getColumnIndex("ques_answer")),
					c.getString(c.getColumnIndex("answer_exp")), c.getInt(c.getColumnIndex("ques_type")),
					c.getInt(c.getColumnIndex("media_id")), c.getString(c.getColumnIndex("ques_pic")),
					c.getInt(c.getColumnIndex("chapter_id")), c.getString(c.getColumnIndex("update_time")),
					c.getString(c.getColumnIndex("create_time")), c.getInt(c.getColumnIndex("strength_type")),
					c.getInt(c.getColumnIndex("difficulty")), c.getInt(c.getColumnIndex("knowledge_type"))));
		}
		c.close();
		return list;
	}
}
