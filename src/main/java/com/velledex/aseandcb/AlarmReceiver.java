/*
 * Runs when an alarm's broadcast arrives and checks the server once for the result of the
 * transaction named in the intent extras. onReceive reads trans_id, alarm_id and service_name and
 * calls goAsync. CallWebpageTask then fetches the result on a background thread, and handleResult
 * acts on it. A final answer cancels the repeating alarm and passes the response to AlarmService;
 * otherwise the alarm is left to fire again. handleResult calls PENDING.finish on both paths,
 * ending the broadcast.
 */
package com.velledex.aseandcb;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class AlarmReceiver extends BroadcastReceiver {
    public String transResult;
    public String transID;
    public String serviceName;
    public int alarmID;
    public Context CONTEXT;
    public Intent PREV_INTENT;
    public PendingResult PENDING;

    @Override
    public void onReceive(Context context, Intent intent) {
        CONTEXT = context;
        PREV_INTENT = intent;
        transID = intent.getStringExtra("trans_id");
        // Also used as the PendingIntent request code when cancelling, so it must match the code
        // the alarm was scheduled with; 0 if the extra is missing.
        alarmID = intent.getIntExtra("alarm_id",0);
        serviceName = intent.getStringExtra("service_name");
        PENDING = goAsync(); // the broadcast lasts until the answer is handled
        pingServerForResult();
    }

    public void pingServerForResult() {
        CallWebpageTask callWebpageTask = new CallWebpageTask();
        callWebpageTask.applicationContext = CONTEXT;
        String url = Aseandcb.SERVER + "/API/GetMimopayResult.aspx?trid=" + transID;
        // The request runs on a background thread; its body is written to transResult before
        // onPostExecute calls handleResult.
        callWebpageTask.execute(url);
    }

    private class CallWebpageTask extends AsyncTask<String,Void,String> {
        private ProgressDialog dialog;
        protected Context applicationContext;

        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(String... urls) {
            String response = "";
            response = getRequest(urls[0]);
            transResult = response;
            return response;
        }

        @Override
        protected void onPostExecute(String result) {
            handleResult();
        }
    }

    /**
     * Blocking; any exception gives "Failed Connect to server!", which has no ";" and so counts as
     * not final.
     */
    public String getRequest(String Url)
    {
        String sret="";
        final HttpClient client = new DefaultHttpClient();
        final HttpGet request = new HttpGet(Url);
        try {
            HttpResponse response = client.execute(request);
            sret = request(response);
        }catch (Exception ex)
        {
            sret = "Failed Connect to server!";
        }finally {
            client.getConnectionManager().shutdown();
        }
        return sret;
    }

    /**
     * Each line gets a trailing "\n"; a read failure gives "Error", which handleResult treats as
     * not final.
     */
    public static String request(HttpResponse response){
        String result = "";
        try{
            InputStream in = response.getEntity().getContent();
            BufferedReader reader = new BufferedReader(new InputStreamReader(in));
            StringBuilder str = new StringBuilder();
            String line = null;
            while((line = reader.readLine()) != null){
                str.append(line + "\n");
            }
            in.close();
            result = str.toString();
        }catch(Exception ex){
            result = "Error";
        }
        return result;
    }

    public void handleResult() {
        // Same finality test as the payment screen: no "Error", contains ";", and no full match of
        // Aseandcb.PENDING.
        if (!transResult.contains("Error") && transResult.contains(";") && !transResult.matches(Aseandcb.PENDING)) {
            //stop this
            PendingIntent pendingIntent = PendingIntent.getBroadcast(CONTEXT, alarmID, PREV_INTENT, PendingIntent.FLAG_UPDATE_CURRENT);
            // Cancelling works only with a PendingIntent equal to the scheduled one, so it is
            // rebuilt from the same request code alarmID and the intent this receiver was given.
            AlarmManager alarm = (AlarmManager) CONTEXT.getSystemService(Context.ALARM_SERVICE);
            alarm.cancel(pendingIntent);
            Toast.makeText(CONTEXT, "Alarm Cancelled", Toast.LENGTH_SHORT).show();


            // Hands off to AlarmService, renaming the extras to the keys it reads: transaction_id,
            // service, alarmID, plus the raw response.
            Intent i = new Intent(CONTEXT, AlarmService.class);
            i.putExtra("transaction_id",transID);
            i.putExtra("service", serviceName);
            i.putExtra("alarmID", alarmID);
            i.putExtra("response",transResult);

            CONTEXT.startService(i);

        }else {
            Toast.makeText(CONTEXT, "Pinging", Toast.LENGTH_SHORT).show();


        }
        // Must run on both branches, or the broadcast started with goAsync is never finished.
        PENDING.finish();

    }
}
