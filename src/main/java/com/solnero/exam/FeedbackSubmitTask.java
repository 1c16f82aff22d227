/*
 * Posts user feedback as a form to a server off the main thread. Back on the main thread, it
 * dismisses the progress and feedback dialogs taken from the calling fragment and shows a success
 * or failure toast. submitFeedback stores the server's status in a field that handleSubmitResult
 * reads afterwards. AsyncTask runs onPostExecute only after doInBackground has finished, so that
 * value is visible there.
 */
package com.solnero.exam;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;

import org.json.JSONObject;

import com.solnero.utils.UrlUtils;
import com.solnero.utils.ToastUtils;

class FeedbackSubmitTask extends AsyncTask<String, Void, String> {
    final ProgressDialog progressDialog;
    final AlertDialog feedbackDialog;
    /**
     * Server status; 1 means success, and it stays 0 when the request or parsing throws, so any
     * failure shows the failure toast.
     */
    private int status;

    FeedbackSubmitTask(QuestionStatsFragment fragment) {
        this(fragment.progressDialog, fragment.feedbackDialog);
    }

    FeedbackSubmitTask(QuestionFragment fragment) {
        this(fragment.progressDialog, fragment.feedbackDialog);
    }

    private FeedbackSubmitTask(ProgressDialog progressDialog, AlertDialog feedbackDialog) {
        this.progressDialog = progressDialog;
        this.feedbackDialog = feedbackDialog;
    }

    @Override
    protected String doInBackground(String... args) {
        return submitFeedback(args);
    }

    @Override
    protected void onPostExecute(String result) {
        handleSubmitResult(result);
    }

    // args[0] is the request URL, args[1] the feedback text, args[2] the contact
    protected String submitFeedback(String... args) {
        String str = "";
        HttpURLConnection connection = null;
        try {
            URL url = new URL(args[0]);
            connection = (HttpURLConnection) url.openConnection();
            connection.setDoOutput(true);
            connection.setDoInput(true);
            connection.setRequestMethod("POST");
            connection.setUseCaches(false);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=utf-8");
            connection.connect();
            DataOutputStream outStream = new DataOutputStream(connection.getOutputStream());
            // Feedback text and contact are URL-encoded as form values, and con_from is always
            // sent as 2.
            outStream.writeBytes("feed_content=" + UrlUtils.encode(args[1]) + "&email_phone=" + UrlUtils.encode(args[2]) + "&con_from=2");
            outStream.flush();
            outStream.close();
            InputStreamReader streamreader = new InputStreamReader(connection.getInputStream());
            BufferedReader reader = new BufferedReader(streamreader);
            String response = "";
            while (true) {
                String line = reader.readLine();
                if (line != null) {
                    // Lines are rejoined with newlines, and the whole body is parsed as one JSON
                    // object once the stream ends.
                    response = response + line + "\n";
                } else {
                    JSONObject model = new JSONObject(response);
                    this.status = model.getInt("status");
                    String retString = model.getString("info");
                    // The info message arrives URL-encoded and is decoded as UTF-8 before being
                    // returned.
                    retString = URLDecoder.decode(retString, "UTF-8");
                    str = retString;
                    streamreader.close();
                    return str;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception yields an empty string and leaves status unchanged.
            return "";
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    protected void handleSubmitResult(String result) {
        this.progressDialog.dismiss();
        // Only status decides the toast; the returned text is passed on to the superclass but
        // never shown.
        if (this.status != 1) {
            ToastUtils.show("提交失败");
        } else {
            ToastUtils.show("提交成功");
        }
        this.feedbackDialog.dismiss();
        super.onPostExecute(result);
    }
}
