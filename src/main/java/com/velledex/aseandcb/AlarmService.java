/*
 * Started service that polls the server for a transaction's result and broadcasts it, using the
 * service name from the start intent as the action. onStartCommand reads the extras, builds
 * broadcastIntent and posts sendUpdates after 10 seconds. sendUpdates runs pingServerForResult,
 * whose CallWebpageTask fills transResult and calls handleResult. A final answer is broadcast with
 * its status and amount. A non-final answer schedules this service to start again through
 * AlarmManager 10 seconds later. The service stops itself after either branch, so each start
 * handles one poll.
 */
package com.velledex.aseandcb;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class AlarmService extends Service {

    private static final String TAG = "AlarmService";
    Intent broadcastIntent;
    /**
     * Written by the background task and read by handleResult after onPostExecute.
     */
    public String transResult = "";
    public String transID = "";
    public String serviceName = "";
    public int alarmID;
    public static final String SEVELIN_BROADCAST = "com.velledex.aseandcb.sevelin";
    private final Handler handler = new Handler();
    private NotificationManager mManager;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

    }
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // On a START_STICKY restart with a null intent, no poll is scheduled and the fields are
        // left as they were.
        if(intent!=null){
            transID = intent.getStringExtra("transaction_id");
            alarmID = intent.getIntExtra("alarmID", 0);
            serviceName = intent.getStringExtra("service");

            // Receivers must register for an action equal to the service name passed in the
            // "service" extra.
            broadcastIntent = new Intent(serviceName);
            // Clearing first leaves at most one queued poll, even if the service is started again
            // before the 10 s delay ends.
            handler.removeCallbacks(sendUpdates);
            handler.postDelayed(sendUpdates, 10000);
        }
        return(START_STICKY);
    }
    private Runnable sendUpdates = new Runnable() {
        public void run() {
            pingServerForResult();
        }
    };
    private void DisplayLoggingInfo() {
        Log.d(TAG, "entered DisplayLoggingInfo");
        broadcastIntent.putExtra("result", "MyResult");
        sendBroadcast(broadcastIntent);
        Toast.makeText(this,"Broadcast sent",Toast.LENGTH_SHORT).show();

        handler.removeCallbacks(sendUpdates);
    }

    public void pingServerForResult() {
        CallWebpageTask callWebpageTask = new CallWebpageTask();
        callWebpageTask.applicationContext = this;
        String url = Aseandcb.SERVER + "/API/GetMimopayResult.aspx?trid=" + transID;
        callWebpageTask.execute(url);
    }

    private class CallWebpageTask extends AsyncTask<String,Void,String>{
        private ProgressDialog dialog;
        protected Context applicationContext;

        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(String... urls) {
            String response = "";
            response = getRequest(urls[0]);
            // Stored in the field rather than passed on, because handleResult takes no argument.
            transResult = response;
            return response;
        }

        @Override
        protected void onPostExecute(String result) {
            handleResult();
        }
    }

    /**
     * Blocking; any exception gives "Failed Connect to server!", which lacks ";" and so leads to
     * another scheduled attempt.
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
     * Each line gets a trailing "\n"; a read failure gives "Error", which counts as not final.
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
        if (!transResult.contains("Error") && transResult.contains(";") && !transResult.matches(Aseandcb.PENDING)) {
            //stop this
            broadcastIntent.putExtra("result", getResultStatus(transResult));
            broadcastIntent.putExtra("amount", getResultAmount(transResult));
            sendBroadcast(broadcastIntent);
            Toast.makeText(this, "Server Broadcast sent", Toast.LENGTH_SHORT).show();
            handler.removeCallbacks(sendUpdates);
            // The service ends once the result is out; onDestroy also clears any queued poll.
            stopSelf();
        } else {
            Toast.makeText(this, "Not Found Ping Again", Toast.LENGTH_SHORT).show();
            Toast.makeText(this, "Transid "+transID, Toast.LENGTH_SHORT).show();
            // Rebuilds the start extras so the next start can poll the same transaction. Together
            // with the 10 s delay in onStartCommand, polls run about 20 s apart.
            Intent intent = new Intent(this,AlarmService.class);
            intent.putExtra("transaction_id", transID);
            intent.putExtra("service", serviceName);
            intent.putExtra("alarmID", alarmID);
            PendingIntent pendingIntent = PendingIntent.getService(this, alarmID, intent, 0);
            AlarmManager alarm = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            // RTC alarms do not wake the device, so a poll due while it sleeps waits until it next
            // wakes.
            alarm.set(AlarmManager.RTC, System.currentTimeMillis() + (10000), pendingIntent);
            // Stops now; the alarm starts a fresh instance for the next poll.
            stopSelf();

        }

    }

    /**
     * Returns the text before the first ";" as-is, with no code lookup and no trimming.
     */
    public String getResultStatus(String result) {
        String status="";
        String[] split1 = result.split(";");
        status = split1[0];

        return status;
    }

    /**
     * Returns the text after the first ":" in the part after the first ";", trimmed; for
     * "A;B:15000\n" this gives "15000".
     */
    public String getResultAmount(String result) {
        String amount="";
        String[] split1 = result.split(";");
        String secondPart = split1[1];
        String[] split2 = secondPart.split(":");
        amount = split2[1].trim();
        return amount;
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes any queued poll so no request starts after the service stops.
        handler.removeCallbacks(sendUpdates);
    }
}
