/*
 * Posts a registration form to AppHelper.zoneUrl on a background thread and, when the JSON reply
 * has status true, saves a boolean token preference. The form sends app_id from AppHelper.appCode
 * and device_token from the app_name string resource. The first execute argument is only logged,
 * but it must be present.
 */
package media.mixer.app.livetrainstatus.SplashExit.task;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import media.mixer.app.livetrainstatus.R;
import media.mixer.app.livetrainstatus.SplashExit.common.AppHelper;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class TokenTask extends AsyncTask<String, Void, Void> {

    Context context;
    int statusCode;
    InputStream stream;
    JSONObject response;

    public TokenTask(Context context) {
        this.context = context;
    }

    @Override
    protected Void doInBackground(String... params) {
        // params[0] is read without a length check, so execute must receive at least one string.
        Log.i("Token", params[0]);
        HttpPost httppost;
        HttpResponse httpresponse;

        HttpClient httpclient = new DefaultHttpClient();

        httppost = new HttpPost(AppHelper.zoneUrl);

        try {

            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("app_id", AppHelper.appCode));
            nameValuePairs.add(new BasicNameValuePair("device_token", context.getResources().getString(R.string.app_name)));
            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

            // Execute HTTP Post Request
            httpresponse = httpclient.execute(httppost);
            statusCode = httpresponse.getStatusLine().getStatusCode();

        } catch (Exception e) {
            // Any failure building or sending the request is logged and ends the task before the
            // response is read, so httpresponse is only used once it has been assigned.
            Log.e("Fail bg1", e.toString());
            return null;
        }

        try {
            HttpEntity entity = httpresponse.getEntity();
            stream = entity.getContent();

            // The body is decoded as ISO-8859-1 with an 8-character buffer; readLine drops line
            // breaks, so a reply split over lines is joined into one string before parsing.
            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    stream, "iso-8859-1"), 8);
            StringBuilder sb = new StringBuilder();
            String line = null;
            while ((line = reader.readLine()) != null) {
                sb.append(line);
                System.out.println(sb);

            }
            stream.close();
            response = new JSONObject(sb.toString());
            Log.e("token: ", " " + response);

            if (response != null) {
                // getBoolean throws when status is missing or not a boolean; that exception, like
                // a parse failure, is caught below and the preference is left unchanged.
                boolean status = response.getBoolean("status");
                if (status) {
                    AppHelper.saveBoolPref(context, "token", true);
                }
            }


        } catch (Exception e) {

        }
        return null;
    }

    /**
     * Passes straight to AsyncTask's own onPostExecute, so nothing further runs on the UI thread
     * after the request.
     */
    protected void handleResult(Void param) {
        super.onPostExecute(param);
    }

    @Override
    protected void onPostExecute(Void result) {
        handleResult(result);
    }
}
