/*
 * Asks a server for the latest version off the main thread. Back on the main thread, it tells the
 * settings fragment to show either an update dialog or an already-latest dialog. fetchVersion
 * leaves the status and the raw data object in fields, and handleVersionResult reads them after
 * AsyncTask has finished the background step. Any failure in the request, in parsing or in the
 * version comparison ends in a failure toast.
 */
package com.solnero.exam;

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

class UpdateCheckTask extends AsyncTask<String, Void, String> {
    final SettingsFragment fragment;
    private int status;
    /**
     * JSON text of the response's data field; it must hold a versionName that parses as a number.
     */
    private String versionData;

    UpdateCheckTask(SettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    protected String doInBackground(String... args) {
        return fetchVersion(args);
    }

    @Override
    protected void onPostExecute(String result) {
        handleVersionResult(result);
    }

    // args[0] is the request URL, args[1] the "from" form value
    protected String fetchVersion(String... args) {
        String str = null;
        HttpURLConnection connection = null;
        try {
            URL url = new URL(args[0]);
            connection = (HttpURLConnection) url.openConnection();
            connection.setDoOutput(true);
            connection.setDoInput(true);
            connection.setRequestMethod("POST");
            connection.setUseCaches(false);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            connection.connect();
            DataOutputStream outStream = new DataOutputStream(connection.getOutputStream());
            // The from value is written as is, without URL encoding.
            outStream.writeBytes("from=" + args[1]);
            outStream.flush();
            outStream.close();
            InputStreamReader streamreader = new InputStreamReader(connection.getInputStream());
            BufferedReader reader = new BufferedReader(streamreader);
            String response = "";
            while (true) {
                String line = reader.readLine();
                if (line != null) {
                    response = response + line + "\n";
                } else {
                    // The whole body goes through UrlUtils.decode before JSON parsing, and info is
                    // URL-decoded once more on its own below.
                    String validRespond = UrlUtils.decode(response);
                    JSONObject model = new JSONObject(validRespond);
                    this.status = model.getInt("status");
                    this.versionData = model.getString("data");
                    String retString = model.getString("info");
                    retString = URLDecoder.decode(retString, "UTF-8");
                    str = retString;
                    streamreader.close();
                    return str;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // On failure status stays 0, so handleVersionResult shows the failure toast.
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    protected void handleVersionResult(String result) {
        if (this.status != 1) {
            ToastUtils.show("检查更新失败");
        } else {
            try {
                // Needs the fragment to still be attached; with no activity this throws and is
                // caught below as a failed check.
                int version = this.fragment.getActivity().getPackageManager().getPackageInfo(this.fragment.getActivity().getPackageName(), 0).versionCode;
                JSONObject model = new JSONObject(this.versionData);
                String retString = model.getString("versionName");
                // the server's version is compared numerically with the installed version code
                Float newVersion = Float.valueOf(Float.parseFloat(retString));
                // Example: versionName "12" becomes 12.0, which is above an installed code of 11,
                // so the update dialog is shown; an equal value shows the latest dialog instead.
                if (newVersion.floatValue() > version) {
                    this.fragment.showUpdateDialog();
                } else {
                    this.fragment.showLatestDialog();
                }
            } catch (Exception e) {
                e.printStackTrace();
                ToastUtils.show("检查更新失败");
            }
        }
        super.onPostExecute(result);
    }
}
