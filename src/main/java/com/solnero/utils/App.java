package com.solnero.utils;

import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.solnero.db.Database;
import com.solnero.db.DbRecords;

import java.util.List;

/**
 * The application: reads the question bank of a car type and subject, keeps the last exam's
 * questions for the answer review, and sets up the image loader.
 */
public class App extends Application {
	private static App instance;
	private List examQuestions;
	private int questionTotal;

	public static App getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}

	/**
	 * The questions of subject km for a car type, in id order. Subject 1 has the common chapters
	 * (car type 1) and those of the car type; subject 4 has car type 1's chapters for cars and
	 * car type 3's for trucks and buses, as ChapterActivity lists them.
	 */
	public List getQuestions(int carType, int km) {
		String chapterType = km == 1 ? (carType + "") : (carType == 1 ? "1" : "3");
		return DbRecords.toQuestions(new Database(this).query(
				"select q.* from t_questions q join t_chapters c on q.chapter_id = c.id"
						+ " where c.kemu_num = ? and (c.autocar_type = ? or (? = '1' and c.autocar_type = 1)) order by q.id",
				new String[] { km + "", chapterType, km + "" }));
	}

	/** The questions of the last exam handed in. */
	public List getQuestions() {
		return examQuestions;
	}

	public void setQuestions(List questions) {
		examQuestions = questions;
	}

	public void selectSubject(int carType, int km) {
		questionTotal = getQuestions(carType, km).size();
	}

	public int getQuestionTotal() {
		return questionTotal;
	}
}
