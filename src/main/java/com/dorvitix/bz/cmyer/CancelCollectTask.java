/*
 * Removes a question from the user's favourites on the server in the background, then updates
 * CheckAnswerActivity. doInBackground passes the execute arguments to submitCancelCollect. That
 * method posts the form, parses the JSON reply, stores the returned favourites list in the
 * activity's prefs on success and returns the status. onPostExecute hands the status to
 * onCancelCollectResult on the UI thread. The message field carries the text to show from the
 * worker step to the UI step.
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

class CancelCollectTask extends AsyncTask
{
    final CheckAnswerActivity activity;
    private String message;

    CancelCollectTask(CheckAnswerActivity activity)
    {
        this.activity = activity;
    }

    /**
     * params[0] is the endpoint URL, params[1] the user id and params[2] the question id; they are
     * appended as given, without URL encoding. Returns the server's status, or 0 on any exception.
     */
    protected Integer submitCancelCollect(String... params)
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
            // The body starts with '&'; user 7 and question 42 give "&user_id=7&q_id=42".
            String form = body.append("&user_id=").append(params[1]).append("&q_id=").append(params[2]).toString();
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
                    // Only status 1 reads data; status 1 without a data object makes getJSONObject
                    // throw, so the result becomes 0 with the failure text.
                    if (status == 1)
                    {
                        JSONObject data = json.getJSONObject("data");
                        if (data.has("ques_collects"))
                        {
                            String collects = data.getString("ques_collects");
                            activity.prefs.edit().putString("ques_collects", collects).commit();
                        }
                    }
                    // A status other than 0 or 1 is returned as is and shows the server's decoded
                    // info text.
                    return status;
                }
                response = response + line + "\n";
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            // A 0 result shows this message.
            message = "取消收藏失败";
            return 0;
        } finally {
            if (connection != null)
                connection.disconnect();
        }
    }

    /**
     * Runs on the UI thread. Every status dismisses progressDialog.
     */
    protected void onCancelCollectResult(Integer result)
    {
        activity.progressDialog.dismiss();
        if (result.intValue() == 1)
        {
            // Flips collected instead of assigning false, so it ends false only if it was true
            // before.
            activity.collected = !activity.collected;
            activity.collectButton.setSelected(false);
            activity.collectButton.setText("添加收藏");
            activity.showCollectTip();
        }
        else
        {
            ToastUtils.show(message);
        }
    }

    /**
     * Expects execute to receive, in order, the URL, user id and question id.
     */
    protected Object doInBackground(Object... params)
    {
        return submitCancelCollect((String[])params);
    }

    protected void onPostExecute(Object result)
    {
        onCancelCollectResult((Integer)result);
    }
}
