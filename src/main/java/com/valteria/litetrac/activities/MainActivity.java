/*
 * Logs a user in by phone number against a fixed tracking host and, on success, stores the
 * returned profile and registers the device's push token with that host. onCreate inflates the
 * login screen, wires views through initializeViews and restores a saved server name. onClick
 * checks the input and the network, builds mUrl and mPhoneNumber, then starts GetLoginDetails,
 * whose doInBackground concatenates them for the request. The task reports back only through the
 * isSuccess and isInvalidServer fields, which onPostExecute reads on the UI thread to either post
 * the token, open MapPageActivity and finish, or show a failure toast.
 */
package com.valteria.litetrac.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.valteria.litetrac.R;
import com.valteria.litetrac.utilities.CheckNetworkConnection;
import com.valteria.litetrac.utilities.DisplayAlert;
import com.valteria.litetrac.utilities.JSONParser;
import com.valteria.litetrac.utilities.JSONParserNew;
import com.valteria.litetrac.utilities.ShowProgressDialog;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity implements View.OnClickListener{

    /**
     * mServerName is the host used for both the login URL and the token-registration URL; mUrl
     * ends in "mobileno=" so the phone number can be appended directly as the query value.
     */
    private String mServerName, mPhoneNumber, mUrl;
    private EditText mEditTextPhoneNumber, mEditTextServerName;
    private Button mButtonLogin;

    private CheckNetworkConnection mCheckNetworkConnection;
    private DisplayAlert mDisplayAlert;
    private ShowProgressDialog mShowProgressDialog;
    private JSONParser mJsonParser;
    private JSONParserNew mJsonParserNew;

    /**
     * Written on the worker thread in doInBackground and read in onPostExecute, which AsyncTask
     * runs only after doInBackground returns; starting false means a task that never reaches the
     * success branch reports failure.
     */
    private boolean isSuccess = false;
    private boolean isInvalidServer;
    String re1 = "((?:[a-z][a-z]*[0-9]+[a-z0-9]*))",  rel1 = ".",rel2 = "trackerhost",rel3= ".",rel4 = "example";
    TextView textViewToken;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_login);
        getSupportActionBar().hide();
        textViewToken = findViewById(R.id.textViewToken);
        mServerName = "trac.trackerhost.example";

        initializeViews();

        SharedPreferences sharedPrefs;
        sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        // "server_name" is written only by doInBackground after a successful login, so this
        // prefills the field on a later launch; the contains check keeps the field untouched on
        // first run.
        if(sharedPrefs.contains("server_name")) mEditTextServerName.setText(sharedPrefs.getString("server_name", null));

        mButtonLogin.setOnClickListener(this);
    }

    /**
     * Must run before the preference lookup and the listener registration in onCreate, since both
     * use the fields assigned here.
     */
    private void initializeViews(){
        mButtonLogin = findViewById(R.id.activity_login_button_login);
        mEditTextPhoneNumber = findViewById(R.id.activity_login_edittext_phone);
        mEditTextServerName = findViewById(R.id.activity_login_edittext_server_name);
        mCheckNetworkConnection = new CheckNetworkConnection();
        mDisplayAlert = new DisplayAlert();
        mShowProgressDialog = new ShowProgressDialog();
        mJsonParser = new JSONParser();
        mJsonParserNew = new JSONParserNew();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.activity_login_button_login:
                // Only emptiness after trimming is checked, so input of only spaces shows the
                // toast and no request is made.
                if(!mEditTextPhoneNumber.getText().toString().trim().isEmpty())
                {
                    // The connectivity check comes before building the URL, so no task is started
                    // while offline.
                    if(mCheckNetworkConnection.isNetworkAvailable(this)) {
                        mPhoneNumber = mEditTextPhoneNumber.getText().toString().trim();
                        mServerName = "trac.trackerhost.example";
                        Pattern.compile(re1+rel1+rel2+rel3+rel4, Pattern.DOTALL);
                        Log.d("matching", mServerName);
                        mUrl = "http://" + mServerName + "/k/api.php?type=login&mobileno=";
                        // Each click starts a new task; no arguments are passed and doInBackground
                        // ignores its params.
                        new GetLoginDetails().execute();
                    } else {
                        mDisplayAlert.displayAlert(MainActivity.this,"Network connection unavailable. " +
                                "Please check your network connection...");
                    }
                }
                else {
                    Toast.makeText(this, "Please enter a valid phone number & server name", Toast.LENGTH_LONG).show();

                }
                break;
            default:
                break;

        }
    }

    /**
     * Runs the login GET off the UI thread, saves the profile on success and, back on the UI
     * thread, either continues to the map screen or reports why login failed.
     */
    private class GetLoginDetails extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The progress dialog is shown before the background work and is dismissed first thing
            // in onPostExecute on both the success and failure branches.
            mShowProgressDialog.displayProgressDialog(MainActivity.this);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            mShowProgressDialog.dismissProgressDialog();

            if (isSuccess) {
                Toast.makeText(MainActivity.this, "Login Success.", Toast.LENGTH_LONG).show();
                // The token is whatever MyFirebaseMessagingService.onNewToken last saved; if none
                // has been saved yet, the label shows a placeholder, but the registration request
                // below still sends the value as it is.
                final String token = SharedPrefManager.getInstance(MainActivity.this).getDeviceToken();
                Log.d("regstoken", String.valueOf(token));
                if(token != null) {
                    textViewToken.setText(token);
                }
                else textViewToken.setText("Token not generated");
                String url1 = "http://" +mServerName+ "/alerts/customRegLite.php";
                Log.d("url",url1);
                // Fire-and-forget POST: the reply and any error are only logged, so the flow
                // continues to the map screen whatever the server answers.
                StringRequest stringRequest = new StringRequest(Request.Method.POST, url1,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String serverresponse) {
                                Log.d("tracker", serverresponse);
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                Log.d("tracker1", String.valueOf(error));

                            }
                        }) {
                    @Override
                    protected Map<String, String> getParams() throws AuthFailureError {
                        Map<String, String> map = new HashMap<>();
                        map.put("user", mEditTextPhoneNumber.getText().toString());
                        map.put("servername",mServerName);
                        map.put("fcm_token", token);
                        return map;
                    }
                };
                // The request is queued before leaving; finish() removes the login screen from the
                // back stack, so Back from the map does not return here.
                MySingletonFirebase.getmInstance(MainActivity.this).addToRequestQue(stringRequest);
                startActivity(new Intent(MainActivity.this, MapPageActivity.class));
                finish();


            } else {
                // isInvalidServer separates an exception during the request from a reply that is
                // null or whose status is not "success".
                if(isInvalidServer)  Toast.makeText(MainActivity.this, "Invalid Server Name!", Toast.LENGTH_LONG).show();
                else Toast.makeText(MainActivity.this, "Login Failed.", Toast.LENGTH_LONG).show();
            }
        }

        @Override
        protected String doInBackground(String... params) {
            // Left empty because all the data travels in the query string of the GET URL.
            HashMap<String, String> parameters = new HashMap<>();
            try {
                JSONObject jsonResponse = mJsonParserNew.makeHttpRequest((mUrl + mPhoneNumber), "GET", parameters);
                if (jsonResponse != null) {
                    try {
                        // getString throws JSONException when "status" is absent; that case goes
                        // to the inner catch, which only prints the trace.
                        if (jsonResponse.getString("status").equals("success")) {
                            isSuccess = true;
                            isInvalidServer = false;
                            SharedPreferences sharedPrefs;
                            sharedPrefs = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);

                            // Every getString here throws if its key is missing, which also lands
                            // in the JSONException catch; commit() writes synchronously, which is
                            // acceptable on this worker thread. "server_name" saved here is what
                            // onCreate restores later.
                            sharedPrefs.edit().putString("name", jsonResponse.getString("parentname"))
                                    .putString("mobile", jsonResponse.getString("mobileno"))
                                    .putString("organization", jsonResponse.getString("organization"))
                                    .putString("whatsappno", jsonResponse.getString("whatsappno"))
                                    .putString("dialno", jsonResponse.getString("callno"))
                                    .putString("smsno", jsonResponse.getString("smsno"))
                                    .putString("panicno", jsonResponse.getString("panicno"))
                                    .putString("is_logged_in_litnew", "true")
                                    .putString("server_name", mServerName)
                                    .commit();


                        } else {
                            isSuccess = false;
                            isInvalidServer = false;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    isSuccess = false;
                    isInvalidServer = false;
                }
            }catch(Exception e){
                 // Any other exception, including one from makeHttpRequest, is reported as an
                 // invalid server; isSuccess is not changed here.
                 isInvalidServer = true;

            }
            // The return value goes unused; results reach onPostExecute only through the flag
            // fields.
            return null;
        }
    }
}
