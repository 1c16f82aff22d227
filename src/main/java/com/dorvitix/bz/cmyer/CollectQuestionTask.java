/*
 * Adds a question to the user's favourites on the server in the background, then updates
 * CheckAnswerActivity. doInBackground passes the execute arguments to submitCollect. That method
 * posts the form, parses the JSON reply, saves the returned favourites list into the activity's
 * prefs on success and returns the status. onPostExecute gives that status to onCollectResult on
 * the UI thread. The message field carries the text to show from the worker step to the UI step.
 */
package com.dorvitix.bz.cmyer;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;

import com.solnero.utils.ToastUtils;

import org.json.JSONObject;

class CollectQuestionTask extends AsyncTask
{
    final CheckAnswerActivity activity;
    private String message;

    CollectQuestionTask(CheckAnswerActivity activity)
    {
        this.activity = activity;
    }

    /**
     * params are, in order, URL, user id, question id, q_t value and car type, appended without
     * URL encoding. Returns the server status, or 0 on any exception.
     */
    protected Integer submitCollect(String... params)
    {
        HttpURLConnection connection = null;
        try {
            URL url = new URL(params[0]);
            connection = (HttpURLConnection)url.openConnection();
            connection.setDoOutput(true);
            connection.setDoInput(true);
            connection.setRequestMethod("POST");
            connection.setUseCaches(false);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            connection.connect();
            DataOutputStream output = new DataOutputStream(connection.getOutputStream());
            StringBuilder body = new StringBuilder();
            // Example body for ids 7 and 42, q_t 1 and car type 2:
            // "&user_id=7&q_id=42&q_t=1&car_type=2".
            String form = body.append("&user_id=").append(params[1]).append("&q_id=").append(params[2]).append("&q_t=").append(params[3]).append("&car_type=")
                    .append(params[4]).toString();
            output.writeBytes(form);
            output.flush();
            output.close();
            InputStreamReader reader = new InputStreamReader(connection.getInputStream());
            BufferedReader bufferedReader = new BufferedReader(reader);
            String response = "";

            while (true)
            {
                String line = bufferedReader.readLine();
                if (line == null)
                {
                    reader.close();
                    JSONObject json = new JSONObject(response);
                    int status = json.getInt("status");
                    message = json.getString("info");
                    message = URLDecoder.decode(message, "UTF-8");
                    // Status 1 with no data object throws in getJSONObject, turning the result
                    // into 0 with the failure text.
                    if (status == 1)
                    {
                        JSONObject data = json.getJSONObject("data");
                        if (data.has("ques_collects"))
                        {
                            String collects = data.getString("ques_collects");
                            activity.prefs.edit().putString("ques_collects", collects).commit();
                        }
                    }
                    return status;
                }
                response = response + line + "\n";
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            // Any failure is reported as 0, which shows this message.
            message = "收藏失败";
            return 0;
        } finally {
            if (connection != null)
                connection.disconnect();
        }
    }

    /**
     * Runs on the UI thread. progressDialog is dismissed for every status.
     */
    protected void onCollectResult(Integer result)
    {
        activity.progressDialog.dismiss();
        if (result.intValue() == 1)
        {
            // Flips collected rather than setting it true, so the outcome depends on the flag's
            // prior value.
            activity.collected = !activity.collected;
            activity.collectButton.setSelected(true);
            activity.collectButton.setText("取消收藏");
            activity.showCollectTip();
        }
        else
        {
            ToastUtils.show(message);
        }
    }

    /**
     * Expects execute to receive the five string arguments in the order submitCollect reads them.
     */
    protected Object doInBackground(Object... params)
    {
        return submitCollect((String[])params);
    }

    protected void onPostExecute(Object result)
    {
        onCollectResult((Integer)result);
    }
}
