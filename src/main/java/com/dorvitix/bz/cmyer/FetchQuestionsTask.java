/*
 * doInBackground hands the execute arguments to fetchQuestions. That method posts params[1] as
 * ques_id to the URL in params[0], reads the whole reply and passes it through
 * ResponseDecoder.decode before parsing JSON. A non-empty data array is converted and saved in one
 * call to HomeActivity's dbHelper. The server status is returned either way, and 0 replaces it on
 * any exception. onPostExecute forwards the status to onFetchResult, whose body is empty.
 */
package com.dorvitix.bz.cmyer;

import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import com.solnero.model.Question;
import com.solnero.utils.ResponseDecoder;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Downloads questions by id, maps each JSON entry to a Question and saves them through dbHelper,
 * all off the UI thread.
 */
class FetchQuestionsTask extends AsyncTask
{
    final HomeActivity activity;
    private String message;

    FetchQuestionsTask(HomeActivity activity)
    {
        this.activity = activity;
    }

    /**
     * Returns the reply's status, not whether anything was saved: status 1 with an empty data
     * array stores nothing.
     */
    protected Integer fetchQuestions(String... params)
    {
        Integer result;

        HttpURLConnection connection = null;
        try {
            URL url = new URL(params[0]);
            connection = (HttpURLConnection) url.openConnection();
            connection.setDoOutput(true);
            connection.setDoInput(true);
            connection.setRequestMethod("POST");
            connection.setUseCaches(false);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            connection.connect();
            DataOutputStream output = new DataOutputStream(connection.getOutputStream());
            output.writeBytes("&ques_id=" + params[1]);
            output.flush();
            output.close();
            InputStream input = connection.getInputStream();
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] bytes = new byte[1024];

            // Copies the stream in 1024-byte chunks until read returns -1, so the full reply is
            // collected before decoding.
            int read = input.read(bytes);
            while (read != -1) {
                buffer.write(bytes, 0, read);
                read = input.read(bytes);
            }
            input.close();

            // buffer.toString() turns the bytes into text with the platform default charset.
            String response = ResponseDecoder.decode(buffer.toString());

            JSONObject json = new JSONObject(response);
            int status = json.getInt("status");
            message = json.getString("info");
            // getJSONArray throws when data is missing or not an array, making the result 0 even
            // for status 1.
            JSONArray jsonArray = json.getJSONArray("data");

            if ((jsonArray.length()) > 0)
            {
                List questions = new ArrayList();
                for (int i = 0; i < jsonArray.length(); ++i)
                {
                    JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                    // optInt gives 0 for a missing or non-numeric field, so such ids and types
                    // become 0 instead of failing.
                    int id = jsonObject.optInt("id");
                    int quesType = jsonObject.optInt("ques_type");
                    int autocarType = jsonObject.optInt("autocar_type");
                    int difficulty = jsonObject.optInt("difficulty");
                    int knowledgeType = jsonObject.optInt("knowledge_type");
                    int chapterId = jsonObject.optInt("chapter_id");
                    int strengthType = jsonObject.optInt("strength_type");
                    int mediaId = 0;
                    // ".swf" is removed and the rest parsed, so "15.swf" becomes 15. A non-numeric
                    // remainder throws, which ends the batch with result 0 and nothing saved.
                    if (!jsonObject.optString("media_id").equals("") && jsonObject.optString("media_id") != null) {
                        mediaId = Integer.parseInt(jsonObject.optString("media_id").replace(".swf", ""));
                    }
                    // The third and fourth options stay "" when the server sends them empty or
                    // omits them.
                    String extraOptionNum = "";
                    if (!jsonObject.optString("option_num3").equals("") && jsonObject.optString("option_num3") != null) {
                        extraOptionNum = jsonObject.optString("option_num3");
                    }
                    String extraOption = "";
                    if (!jsonObject.optString("ques_option3").equals("") && jsonObject.optString("ques_option3") != null) {
                        extraOption = jsonObject.optString("ques_option3");
                    }
                    String optionNum4 = "";
                    if (!jsonObject.optString("option_num4").equals("") && jsonObject.optString("option_num4") != null) {
                        optionNum4 = jsonObject.optString("option_num4");
                    }
                    String option4 = "";
                    if (!jsonObject.optString("ques_option4").equals("") && jsonObject.optString("ques_option4") != null) {
                        option4 = jsonObject.optString("ques_option4");
                    }
                    String title = jsonObject.optString("ques_title");
                    String optionNum1 = jsonObject.optString("option_num1");
                    String option1 = jsonObject.optString("ques_option1");
                    String optionNum2 = jsonObject.optString("option_num2");
                    String option2 = jsonObject.optString("ques_option2");
                    String answer = jsonObject.optString("ques_answer");
                    String answerExp = jsonObject.optString("answer_exp");
                    String quesPic = jsonObject.optString("ques_pic");
                    String updateTime = jsonObject.optString("update_time");
                    String createTime = jsonObject.optString("create_time");
                    // Arguments must follow the Question constructor's order exactly; neighbouring
                    // ints or Strings could be swapped without a compile error.
                    questions.add(new Question(id, autocarType, title, optionNum1, optionNum2, extraOptionNum, optionNum4, option1, option2,
                            extraOption, option4, answer, answerExp, quesType, mediaId, quesPic, chapterId, updateTime, createTime,
                            strengthType, difficulty, knowledgeType));
                }
                // Saving happens only after every entry converted, so one bad entry leaves the
                // whole batch unsaved.
                activity.dbHelper.saveQuestions(questions);
            }

            buffer.close();
            result = status;
        }
        catch (Exception e) {
            e.printStackTrace();
            result = 0;
        } finally {
            if (connection != null)
                connection.disconnect();
        }
        return result;
    }

    protected void onFetchResult(Integer result) {
    }

    @Override
    protected Object doInBackground(Object... os) {
        return this.fetchQuestions((String[]) os);
    }

    @Override
    protected void onPostExecute(Object o) {
        this.onFetchResult((Integer) o);
    }
}
