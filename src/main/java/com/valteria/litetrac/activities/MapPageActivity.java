/*
 * Shows one tracked vehicle's latest position on a Google map, refreshes it every minute, and
 * offers menu actions for vehicle details, calling, SMS, panic SMS, alert toggles and logout.
 * onCreate reads the user's numbers and server host from default shared preferences, wires the
 * views, reports the app opening and starts a Timer that posts GetLocation onto the main thread
 * every 60 seconds. GetLocation fills the shared position fields in the background; its first run
 * with coordinates asks the MapView for the map, onMapReady draws the first marker, and later runs
 * move the marker and join the last two points with a dotted segment. The alert switches store
 * their state in preferences and post it to the server with Volley, logout removes the device
 * token on the server, and the lifecycle callbacks forward to the MapView and stop the timer and
 * dialogs.
 */
package com.valteria.litetrac.activities;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.getbase.floatingactionbutton.FloatingActionButton;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Dot;
import com.google.android.gms.maps.model.Gap;
import com.google.android.gms.maps.model.JointType;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PatternItem;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.valteria.litetrac.R;
import com.valteria.litetrac.utilities.CheckNetworkConnection;
import com.valteria.litetrac.utilities.DisplayAlert;
import com.valteria.litetrac.utilities.JSONParserNew;
import com.valteria.litetrac.utilities.ShowProgressDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;

public class MapPageActivity extends AppCompatActivity implements OnMapReadyCallback {

    /**
     * Receives every lifecycle call this activity gets; its onCreate must run before getMapAsync
     * is called on it.
     */
    MapView mMapView;
    private TextView mTextViewTitle;
    /**
     * Assigned only in onMapReady, so it stays null until the first fetch with coordinates has
     * loaded the map; GetLocation checks it before drawing later updates.
     */
    private GoogleMap mGoogleMap;
    private ShowProgressDialog mProgressDialog;
    private JSONParserNew mJsonParser;
    private DisplayAlert mDisplay;
    private CheckNetworkConnection mCheck;
    private String mName;
    private String mPhoneNumber;
    private String mDialNumber;
    private String mWhatsAppNumber;
    private String mSMSNumber;
    private String mPanicNumber;
    /**
     * Unit name, report time, status, address and coordinates are written by the AsyncTasks on a
     * background thread and read later on the main thread; every task overwrites the same fields.
     */
    private String mUnitName;
    private String mReportTime;
    private String mStatus;
    private String mAddress;
    private String mLat;
    private String mLong;
    /**
     * Written by both GetVehicleDetails and UpdateLog, so the details dialog shows or not
     * according to whichever task wrote it last.
     */
    private boolean isSuccess;
    private Double lat=13.1900148, lng=79.6070938;
    /**
     * Each position that reaches the map is appended here for the activity's lifetime; only the
     * last two entries are read, to draw the newest path segment.
     */
    private ArrayList<LatLng> mPoints;
    /**
     * The two map-type buttons swap visibility, so exactly one is visible and it switches to the
     * type the map is not currently showing.
     */
    private FloatingActionButton mButtonRefresh, mButtonMapType, mButtonMapTypeSat;

    /**
     * Stays true until the first GetLocation result with coordinates, so getMapAsync is requested
     * once from that path.
     */
    private boolean isFirstTime = true;
    /**
     * The single vehicle marker; it is removed before a new one is added so the map never shows
     * more than one.
     */
    private Marker marker = null;
    /**
     * Progress dialog for the Volley requests; each request replaces it, and it is dismissed in
     * that request's callbacks and again in onPause and onDestroy.
     */
    ProgressDialog loading;
    SharedPreferences prefs;
    /**
     * Recreated from a newly inflated layout each time the notification dialog opens.
     */
    Switch overspeed,panic,geofence,idel;
    /**
     * Base address built from the stored server host; the Volley requests append their paths to
     * it.
     */
    String url;

    /**
     * Report time from the periodic location fetch, shown in the marker's info window; the details
     * dialog uses mReportTime instead.
     */
    private String reportTime1;

    /**
     * Label that names the map type the visible button switches to.
     */
    TextView satelliteText;

    private int mPosition;

    /**
     * Created by setRepeatingAsyncTask and cancelled in onDestroy so the periodic fetch stops with
     * the activity.
     */
    private Timer timer;

    /**
     * Sets up the screen, starts the network work only when a connection is available, and
     * attaches the refresh and map-type handlers; any exception in the setup is printed and setup
     * stops at that point.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_map);

            new DefaultHttpClient();

            // Values stored elsewhere under these keys; each defaults to null when absent.
            mName = PreferenceManager.getDefaultSharedPreferences(this).getString("name",null);
            mPhoneNumber = PreferenceManager.getDefaultSharedPreferences(this).getString("mobile",null);
            mDialNumber = PreferenceManager.getDefaultSharedPreferences(this).getString("dialno", null);
            mWhatsAppNumber = PreferenceManager.getDefaultSharedPreferences(this).getString("whatsappno", null);
            mSMSNumber = PreferenceManager.getDefaultSharedPreferences(this).getString("smsno", null);
            mPanicNumber = PreferenceManager.getDefaultSharedPreferences(this).getString("panicno",null);

            // Html.fromHtml wraps the greeting in a font tag so the action bar title is drawn in
            // black.
            getSupportActionBar().setTitle(Html.fromHtml("<font color=\"#000000\">" + "Welcome, " + mName + "</font>"));

            url="http://"+ PreferenceManager.getDefaultSharedPreferences(MapPageActivity.this).getString("server_name", null);

            // Assigns mCheck, mDisplay, mMapView and the other helpers, so it must run before the
            // lines below use them.
            initializeViews();

            // Passing the saved state lets the MapView restore its own state; no map is requested
            // yet, because that waits for the first coordinates.
            mMapView.onCreate(savedInstanceState);

            // When offline, neither the app-open report nor the timer starts; only the refresh
            // button can fetch later.
            if(mCheck.isNetworkAvailable(this)){
                new UpdateLog().execute();
                // The timer fires right away, so the first location fetch follows the app-open
                // report with no delay.
                setRepeatingAsyncTask();
            }
            else {
                mDisplay.displayAlert(MapPageActivity.this, "Network connection unavailable! Please check " +
                        "your network connection...");
            }

            // A manual refresh runs one extra GetLocation on top of the timer's runs, each with
            // its own progress dialog.
            mButtonRefresh.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(mCheck.isNetworkAvailable(MapPageActivity.this)){
                        new GetLocation().execute();
                    }
                    else {
                        mDisplay.displayAlert(MapPageActivity.this, "Network connection unavailable! Please check your network conncetion...");
                    }
                }
            });

            // Switches to the normal map, shows the satellite button in this button's place and
            // sets the label to black text.
            mButtonMapType.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mMapView.getMapAsync(new OnMapReadyCallback() {
                        @Override
                        public void onMapReady(GoogleMap googleMap) {
                            googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                            mButtonMapTypeSat.setVisibility(View.VISIBLE);
                            mButtonMapType.setVisibility(View.GONE);
                            satelliteText.setText("Satellite View");
                            satelliteText.setTextColor(Color.parseColor("#000000"));
                        }
                    });
                }
            });

            // Switches to satellite imagery, shows the normal-map button and sets the label to
            // white text.
            mButtonMapTypeSat.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mMapView.getMapAsync(new OnMapReadyCallback() {
                        @Override
                        public void onMapReady(GoogleMap googleMap) {
                            googleMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                            mButtonMapType.setVisibility(View.VISIBLE);
                            mButtonMapTypeSat.setVisibility(View.GONE);
                            satelliteText.setText("Map View");
                            satelliteText.setTextColor(Color.parseColor("#ffffff"));
                        }
                    });
                }
            });
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks up the views and creates the helper objects that onCreate and the tasks use.
     */
    private void initializeViews() {
        mTextViewTitle = findViewById(R.id.activity_map_textview_title);
        mButtonRefresh = findViewById(R.id.activity_map_button_refresh);

        mProgressDialog = new ShowProgressDialog();
        mDisplay = new DisplayAlert();
        mCheck = new CheckNetworkConnection();
        mJsonParser = new JSONParserNew();

        mButtonMapType=findViewById(R.id.floating_button_map_type);
        mButtonMapTypeSat=findViewById(R.id.floating_button_map_sat);

        satelliteText=findViewById(R.id.satelliteText);

        // Initialises the Maps SDK so BitmapDescriptorFactory and CameraUpdateFactory can be used
        // even when a marker is built before any map exists.
        MapsInitializer.initialize(this);
        mMapView = findViewById(R.id.mapView);

        // Starts empty; onMapReady adds the first point.
        mPoints = new ArrayList<>();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Dispatches each menu item; call and SMS items only request a permission, and the action
     * itself runs in onRequestPermissionsResult once the user answers.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if(item.getItemId() == R.id.menu_vehicle_details) {
            if(mCheck.isNetworkAvailable(MapPageActivity.this)){
                new GetVehicleDetails().execute();
            }
            else {
                mDisplay.displayAlert(MapPageActivity.this, "Network connection unavailable. Please check your network connection...");
            }
        }
        else if(item.getItemId() == R.id.menu_call) {
            // Request code 0 selects the call branch in onRequestPermissionsResult; the codes here
            // must match the cases there.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE}, 0);
        }
        else if(item.getItemId() == R.id.menu_sms) {
            // Codes 1 and 2 both ask for SEND_SMS; only the code tells the result handler whether
            // to use the SMS number or the panic number.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.SEND_SMS}, 1);
        }
        else if(item.getItemId() == R.id.menu_panic) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.SEND_SMS}, 2);
        }
        else if(item.getItemId() == R.id.menu_log_out) {
            // Logout needs a confirmation, and the YES handler checks connectivity itself before
            // doing anything.
            AlertDialog.Builder mAlertDialog = new AlertDialog.Builder(MapPageActivity.this);
            // Changing Dialog Title
            mAlertDialog.setTitle("SuVeechi");
            // Changing Dialog Message
            mAlertDialog.setMessage("Do you want to Logout?");

            mAlertDialog.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Without an active connected network the user stays logged in and only sees a
                    // notice, because the token removal must reach the server.
                    ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
                    if (activeNetwork != null && activeNetwork.isConnected()) {
                        // Closing Dialog Box
                        dialog.dismiss();
                        try{
                           // deleteRegId only queues the request, so the logout flag, the
                           // navigation and finish() below happen without waiting for the server's
                           // answer; onDestroy dismisses the progress dialog it opened.
                           deleteRegId();
                           // The flag is stored as the string "false", not a boolean.
                           PreferenceManager.getDefaultSharedPreferences(MapPageActivity.this).edit().putString("is_logged_in_litnew","false").commit();
                           Intent intent = new Intent(MapPageActivity.this, MainActivity.class);
                           // With CLEAR_TOP, if MainActivity is already in the task, the
                           // activities above it are closed instead of another copy being stacked.
                           intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                           startActivity(intent);
                           finish();

                        }catch(Exception e){
                            e.printStackTrace();
                        }

                    }
                    else {
                        try{
                            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(MapPageActivity.this);
                            alertDialogBuilder.setTitle("No internet Connection");
                            alertDialogBuilder.setMessage("Please turn on internet connection to continue");
                            alertDialogBuilder.setNegativeButton("close", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            AlertDialog alertDialog = alertDialogBuilder.create();
                            alertDialog.setCancelable(false);
                            // Showing Alert Message
                            alertDialog.show();
                        }
                        catch (Exception e)
                        {

                        }

                    }

                }
            });

            mAlertDialog.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            // Showing Alert Message
            mAlertDialog.show();
        }

        // for notification

        else if(item.getItemId()==R.id.menu_notification){
            // Builds the alert-settings dialog afresh on each open; each of the four switches is
            // restored from its preference and then given a listener that saves and uploads
            // changes.
            android.app.AlertDialog.Builder alertDialog=new android.app.AlertDialog.Builder(this);
            View mView= LayoutInflater.from(this).inflate(R.layout.random_dialog,null);
            overspeed=mView.findViewById(R.id.overspeed);
            panic=mView.findViewById(R.id.panic);
            geofence=mView.findViewById(R.id.geofence);
            idel=mView.findViewById(R.id.idel);


            //overspeed alert on off function
            overspeed.setChecked(false);
            prefs = PreferenceManager.getDefaultSharedPreferences(this);
            boolean over_alert=prefs.getBoolean("NameOfThingToSaveOver",false);
            // The saved state is applied before the listener is attached, so restoring it does not
            // fire an upload.
            overspeed.setChecked(over_alert);
            overspeed.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        prefs = PreferenceManager.getDefaultSharedPreferences(MapPageActivity.this);
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putBoolean("NameOfThingToSaveOver", true);
                        editor.commit();
                        // The preference is committed before the request is sent, so the switch
                        // keeps its new position even if the upload fails.
                        uploadNotificationResultToServerOverSpeed();
                    }
                    else{
                        prefs = PreferenceManager.getDefaultSharedPreferences(MapPageActivity.this);
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putBoolean("NameOfThingToSaveOver", false);
                        editor.commit();
                        // Switching off uses a separate endpoint from switching on.
                        uploadNotificationResultSwitchOffOverSpeed();
                    }
                }
            });



            //panic alert on off function
            panic.setChecked(false);
            prefs = PreferenceManager.getDefaultSharedPreferences(this);
            boolean panic_alert=prefs.getBoolean("NameOfThingToSavePanic",false);
            panic.setChecked(panic_alert);
            panic.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        prefs = PreferenceManager.getDefaultSharedPreferences(MapPageActivity.this);
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putBoolean("NameOfThingToSavePanic", true);
                        editor.commit();
                        uploadNotificationResultToServerPanic();
                    }

                    else{
                        prefs = PreferenceManager.getDefaultSharedPreferences(MapPageActivity.this);
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putBoolean("NameOfThingToSavePanic", false);
                        editor.commit();
                        uploadNotificationResultSwitchOffPanic();
                    }
                }
            });



            //geofence alert on off function
            geofence.setChecked(true);
            prefs = PreferenceManager.getDefaultSharedPreferences(this);
            // Geofence alerts default to on when no value is stored, unlike the other three, which
            // default to off.
            boolean geo_fence_alert=prefs.getBoolean("NameOfThingToSaveGeo",true);
            geofence.setChecked(geo_fence_alert);
            geofence.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        prefs = PreferenceManager.getDefaultSharedPreferences(MapPageActivity.this);
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putBoolean("NameOfThingToSaveGeo", true);
                        editor.commit();
                        uploadNotificationResultToServerGeoFence();
                    }
                    else{
                        prefs = PreferenceManager.getDefaultSharedPreferences(MapPageActivity.this);
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putBoolean("NameOfThingToSaveGeo", false);
                        editor.commit();
                        uploadNotificationResultSwitchOffGeoFence();
                    }


                }
            });



            //idel alert on off function
            idel.setChecked(false);
            prefs = PreferenceManager.getDefaultSharedPreferences(this);
            boolean idel_alert=prefs.getBoolean("NameOfThingToSaveIdel",false);
            idel.setChecked(idel_alert);
            idel.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        prefs = PreferenceManager.getDefaultSharedPreferences(MapPageActivity.this);
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putBoolean("NameOfThingToSaveIdel", true);
                        editor.commit();
                        uploadNotificationResultToServerIdel();
                    }

                    else{
                        prefs = PreferenceManager.getDefaultSharedPreferences(MapPageActivity.this);
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putBoolean("NameOfThingToSaveIdel", false);
                        editor.commit();
                        uploadNotificationResultSwitchOffIdel();
                    }
                }
            });



            // Uses the framework AlertDialog, not the support one used for logout.
            alertDialog.setView(mView);
            android.app.AlertDialog dialog = alertDialog.create();
            dialog.show();
        }

        return super.onOptionsItemSelected(item);
    }


    //logout, delete reg id from server

    private void deleteRegId(){
        // Posts the mobile number and device token to the removal endpoint under a modal,
        // non-cancelable progress dialog; exceptions while building or queuing the request are
        // only printed.
        try{

            loading = ProgressDialog.show(MapPageActivity.this, "Processing...", "Please wait for a moment...", false, false);

            StringRequest stringRequest = new StringRequest(Request.Method.POST, url+"/alerts/RegIdDeleteFromServer_lite.php",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {

                            // Editor.clear() is always applied first on commit no matter where it
                            // is called, so this leaves the preferences holding only the four
                            // alert flags, all set to true; every other stored key is removed.
                            prefs = PreferenceManager.getDefaultSharedPreferences(MapPageActivity.this);
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putBoolean("NameOfThingToSaveOver",true);
                            editor.putBoolean("NameOfThingToSavePanic",true);
                            editor.putBoolean("NameOfThingToSaveGeo",true);
                            editor.putBoolean("NameOfThingToSaveIdel",true);
                            editor.clear();
                            editor.commit();

                            // The dialog is dismissed in both callbacks, so it stays up until the
                            // server answers or Volley reports an error.
                            loading.dismiss();
                            Log.d("regIdResult",response);
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            loading.dismiss();
                            Log.d("regIdResult", String.valueOf(error));
                        }
                    }){
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    //Creating parameters
                    Map<String, String> params = new Hashtable<String, String>();

                    //Adding parameters
                    params.put("mobile", mPhoneNumber);
                    // The token from SharedPrefManager, together with the mobile number, names the
                    // registration the server should remove.
                    params.put("fcm_token", SharedPrefManager.getInstance(MapPageActivity.this).getDeviceToken());
                    //returning parameters
                    return params;
                }
            };

            //Adding the string request to the queue
            MySingletonFirebase.getmInstance(this).addToRequestQue(stringRequest);

        }catch(Exception e){
            e.printStackTrace();
        }



    }


//notification



    //on upload to server



    private void uploadNotificationResultToServerOverSpeed(){

        // The four switch-on uploads differ only in their result value; each shows a
        // non-cancelable progress dialog until Volley reports back and shows the server's reply
        // text as a toast.
        loading = ProgressDialog.show(MapPageActivity.this, "Processing...", "Please wait for a moment...", false, false);

        // Every switch-on request goes to this endpoint; the result parameter tells the server
        // which alert to enable.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url+"/alerts/update_notification_reg_llite.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        loading.dismiss();
                        Log.d("query1",response);
                        Toast.makeText(MapPageActivity.this,response,Toast.LENGTH_SHORT).show();

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        loading.dismiss();
                        Log.d("Eroor","ERrror");
                    }}){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                //Creating parameters

                Map<String,String> params = new Hashtable<String, String>();
                //Adding parameters
                params.put("mobile",  mPhoneNumber);
                params.put("fcm_token",  SharedPrefManager.getInstance(MapPageActivity.this).getDeviceToken());
                // Result values are fixed strings matched by the server, with their exact spelling
                // and case.
                params.put("result","overspeedOn");

                //returning parameters
                return params;
            }
        };

        //Adding the string request to the queue
        MySingletonFirebase.getmInstance(this).addToRequestQue(stringRequest);
    }




    private void uploadNotificationResultToServerPanic(){

        loading = ProgressDialog.show(MapPageActivity.this, "Processing...", "Please wait for a moment...", false, false);

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url+"/alerts/update_notification_reg_llite.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        loading.dismiss();
                        Log.d("query1",response);
                        Toast.makeText(MapPageActivity.this,response,Toast.LENGTH_SHORT).show();

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        loading.dismiss();
                        Log.d("Eroor","ERrror");
                    }}){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                //Creating parameters

                Map<String,String> params = new Hashtable<String, String>();
                //Adding parameters
                params.put("mobile",  mPhoneNumber);
                params.put("fcm_token",  SharedPrefManager.getInstance(MapPageActivity.this).getDeviceToken());
                // Same request as the overspeed one, with the panic alert named in result.
                params.put("result","panicOn");

                //returning parameters
                return params;
            }
        };

        //Adding the string request to the queue
        MySingletonFirebase.getmInstance(this).addToRequestQue(stringRequest);
    }


    private void uploadNotificationResultToServerGeoFence(){

        loading = ProgressDialog.show(MapPageActivity.this, "Processing...", "Please wait for a moment...", false, false);

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url+"/alerts/update_notification_reg_llite.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        loading.dismiss();
                        Log.d("query1",response);
                        Toast.makeText(MapPageActivity.this,response,Toast.LENGTH_SHORT).show();

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        loading.dismiss();
                        Log.d("Eroor","ERrror");
                    }}){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                //Creating parameters

                Map<String,String> params = new Hashtable<String, String>();
                //Adding parameters
                params.put("mobile",  mPhoneNumber);
                params.put("fcm_token",  SharedPrefManager.getInstance(MapPageActivity.this).getDeviceToken());
                // Same request as the overspeed one, with the geofence alert named in result.
                params.put("result","geoFenceOn");

                //returning parameters
                return params;
            }
        };

        //Adding the string request to the queue
        MySingletonFirebase.getmInstance(this).addToRequestQue(stringRequest);
    }





    private void uploadNotificationResultToServerIdel(){

        loading = ProgressDialog.show(MapPageActivity.this, "Processing...", "Please wait for a moment...", false, false);

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url+"/alerts/update_notification_reg_llite.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        loading.dismiss();
                        Log.d("query1",response);
                        Toast.makeText(MapPageActivity.this,response,Toast.LENGTH_SHORT).show();

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        loading.dismiss();
                        Log.d("Eroor","ERrror");
                    }}){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                //Creating parameters

                Map<String,String> params = new Hashtable<String, String>();
                //Adding parameters
                params.put("mobile",  mPhoneNumber);
                params.put("fcm_token",  SharedPrefManager.getInstance(MapPageActivity.this).getDeviceToken());
                // Same request as the overspeed one, with the idle alert named in result.
                params.put("result","idelOn");

                //returning parameters
                return params;
            }
        };

        //Adding the string request to the queue
        MySingletonFirebase.getmInstance(this).addToRequestQue(stringRequest);
    }



    //on upload to server switch off notification


    private void uploadNotificationResultSwitchOffOverSpeed(){

        // The four switch-off uploads mirror the switch-on ones but post to the switch-off
        // endpoint.
        loading = ProgressDialog.show(MapPageActivity.this, "Processing...", "Please wait for a moment...", false, false);

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url+"/alerts/update_notification_switch_off_lite.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        loading.dismiss();
                        Log.d("query1",response);
                        Toast.makeText(MapPageActivity.this,response,Toast.LENGTH_SHORT).show();

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        loading.dismiss();
                        // Only this error path logs the mobile number and device token along with
                        // the Volley error.
                        Log.d("usernameget",mPhoneNumber);
                        Log.d("fcm",SharedPrefManager.getInstance(MapPageActivity.this).getDeviceToken());

                        Log.d("Eroor",String.valueOf(error));
                    }}){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                //Creating parameters

                Map<String,String> params = new Hashtable<String, String>();
                //Adding parameters
                params.put("mobile",  mPhoneNumber);
                params.put("fcm_token",  SharedPrefManager.getInstance(MapPageActivity.this).getDeviceToken());
                // The switch-off result strings have their own spelling, independent of the
                // switch-on values.
                params.put("result","overSpeedOff");

                //returning parameters
                return params;
            }
        };

        //Adding the string request to the queue
        MySingletonFirebase.getmInstance(this).addToRequestQue(stringRequest);
    }





    private void uploadNotificationResultSwitchOffPanic(){

        loading = ProgressDialog.show(MapPageActivity.this, "Processing...", "Please wait for a moment...", false, false);

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url+"/alerts/update_notification_switch_off_lite.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        loading.dismiss();
                        Log.d("query1",response);
                        Toast.makeText(MapPageActivity.this,response,Toast.LENGTH_SHORT).show();

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        loading.dismiss();
                        Log.d("Eroor","ERrror");
                    }}){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                //Creating parameters

                Map<String,String> params = new Hashtable<String, String>();
                //Adding parameters
                params.put("mobile",  mPhoneNumber);
                params.put("fcm_token",  SharedPrefManager.getInstance(MapPageActivity.this).getDeviceToken());
                // Same switch-off request with the panic alert named in result.
                params.put("result","panicOff");

                //returning parameters
                return params;
            }
        };

        //Adding the string request to the queue
        MySingletonFirebase.getmInstance(this).addToRequestQue(stringRequest);
    }


    private void uploadNotificationResultSwitchOffGeoFence(){

        loading = ProgressDialog.show(MapPageActivity.this, "Processing...", "Please wait for a moment...", false, false);

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url+"/alerts/update_notification_switch_off_lite.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        loading.dismiss();
                        Log.d("query1",response);
                        Toast.makeText(MapPageActivity.this,response,Toast.LENGTH_SHORT).show();

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        loading.dismiss();
                        Log.d("Eroor","ERrror");
                    }}){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                //Creating parameters

                Map<String,String> params = new Hashtable<String, String>();
                //Adding parameters
                params.put("mobile",  mPhoneNumber);
                params.put("fcm_token",  SharedPrefManager.getInstance(MapPageActivity.this).getDeviceToken());
                // Same switch-off request with the geofence alert named in result.
                params.put("result","geoFenceOff");

                //returning parameters
                return params;
            }
        };

        //Adding the string request to the queue
        MySingletonFirebase.getmInstance(this).addToRequestQue(stringRequest);
    }



    private void uploadNotificationResultSwitchOffIdel(){

        loading = ProgressDialog.show(MapPageActivity.this, "Processing...", "Please wait for a moment...", false, false);

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url+"/alerts/update_notification_switch_off_lite.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        loading.dismiss();
                        Log.d("query1",response);
                        Toast.makeText(MapPageActivity.this,response,Toast.LENGTH_SHORT).show();

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        loading.dismiss();
                        Log.d("Eroor","ERrror");
                    }}){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                //Creating parameters

                Map<String,String> params = new Hashtable<String, String>();
                //Adding parameters
                params.put("mobile",  mPhoneNumber);
                params.put("fcm_token",  SharedPrefManager.getInstance(MapPageActivity.this).getDeviceToken());
                // Same switch-off request with the idle alert named in result.
                params.put("result","idelOff");

                //returning parameters
                return params;
            }
        };

        //Adding the string request to the queue
        MySingletonFirebase.getmInstance(this).addToRequestQue(stringRequest);
    }



    /**
     * Runs after GetLocation's first result with coordinates requests the map, so mLat and mLong
     * are already set; it keeps the map, draws the first marker and animates to it.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMapView.invalidate();

        mGoogleMap = googleMap;

        LatLng latLng = new LatLng(Double.parseDouble(mLat), Double.parseDouble(mLong));
        // Seeds the path with the first position, so the next update has a point to draw a segment
        // from.
        mPoints.add(latLng);

        // Normally null here, since nothing has drawn a marker before the map exists.
        if(marker!=null){
            marker.remove();
        }

        // The address goes into the marker snippet, which the info window adapter reads back as
        // its first line.
        marker = mGoogleMap.addMarker(((new MarkerOptions()).position(latLng)).snippet(mAddress)
                        .icon(BitmapDescriptorFactory.fromResource(R.mipmap.bus_marker))
        );
        // Returning null from getInfoWindow keeps the default window frame and fills it with
        // getInfoContents.
        mGoogleMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
            @Override
            public View getInfoWindow(Marker marker) {
                return null;
            }

            @Override
            public View getInfoContents(Marker marker) {
                // Contents are built each time the window is drawn: the address, then "Report
                // Time:" with reportTime1 as it stands then, 10 pixels lower.
                LinearLayout info = new LinearLayout(MapPageActivity.this);
                info.setOrientation(LinearLayout.VERTICAL);

                TextView title = new TextView(MapPageActivity.this);
                title.setTextColor(Color.GRAY);
                title.setText(marker.getSnippet());

                info.addView(title);

                TextView snippet = new TextView(MapPageActivity.this);
                snippet.setTextColor(Color.GRAY);
                snippet.setText("Report Time: " + reportTime1);
                LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                mParams.setMargins(0, 10, 0, 0);
                snippet.setLayoutParams(mParams);

                info.addView(snippet);

                return info;
            }
        });

        // Zoom level 15 centred on the vehicle; the info window opens only when the animation
        // finishes, and an interrupted animation leaves it closed until a later update shows it.
        mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15), new GoogleMap.CancelableCallback() {
            @Override
            public void onFinish() {
                marker.showInfoWindow();
            }

            @Override
            public void onCancel() {

            }
        });


    }

    /**
     * Acts on the user's answer to the permission requests made from the menu, using the request
     * code to pick the action.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch(requestCode) {

            // Request code 0 is CALL
            case 0: {
                // The result arrays can be empty when the request is interrupted, so both the
                // length and the first result are checked.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        // ACTION_CALL places the call straight away, which needs CALL_PHONE; the
                        // chooser lets the user pick which app handles it.
                        Intent intent = new Intent(Intent.ACTION_CALL);
                        intent.setData(Uri.parse("tel:" + mDialNumber));
                        startActivityForResult(Intent.createChooser(intent, "Select"),1);
                    } else {
                        Intent intent = new Intent(Intent.ACTION_CALL);
                        intent.setData(Uri.parse("tel:" + mDialNumber));
                        startActivityForResult(Intent.createChooser(intent, "Select"),1);
                    }
                } else {
                    Toast.makeText(this, "You need enable call permission...", Toast.LENGTH_LONG).show();
                }
                return;
            }

            // Request code 1 is SMS
            case 1: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        // Opens a messaging composer addressed to the SMS number with a preset
                        // body; it is shown to the user rather than sent automatically.
                        Intent sendIntent = new Intent();
                        sendIntent.setAction(Intent.ACTION_VIEW);
                        sendIntent.setType("vnd.android-dir/mms-sms");
                        sendIntent.putExtra("address", mSMSNumber);
                        sendIntent.putExtra("sms_body", "message");
                        startActivity(sendIntent);
                    }
                    else {
                        Intent smsIntent = new Intent();
                        smsIntent.setAction(Intent.ACTION_VIEW);
                        smsIntent.setType("vnd.android-dir/mms-sms");
                        smsIntent.putExtra("address", mSMSNumber);
                        smsIntent.putExtra("sms_body", "message");
                        startActivity(smsIntent);
                    }
                } else {
                    Toast.makeText(this, "You need enable send sms permission...", Toast.LENGTH_LONG).show();
                }
                return;
            }

            // Request code 2 is PANIC
            case 2: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        Intent sendIntent = new Intent();
                        sendIntent.setAction(Intent.ACTION_VIEW);
                        sendIntent.setType("vnd.android-dir/mms-sms");
                        // Same composer as the SMS case, addressed to the panic number instead.
                        sendIntent.putExtra("address", mPanicNumber);
                        sendIntent.putExtra("sms_body", "message");
                        startActivity(sendIntent);
                    }
                    else {
                        Intent smsIntent = new Intent();
                        smsIntent.setAction(Intent.ACTION_VIEW);
                        smsIntent.setType("vnd.android-dir/mms-sms");
                        smsIntent.putExtra("address", mPanicNumber);
                        smsIntent.putExtra("sms_body", "message");
                        startActivity(smsIntent);
                    }
                } else {
                    Toast.makeText(this, "You need enable send sms permission...", Toast.LENGTH_LONG).show();
                }
                return;
            }
        }
    }

    /**
     * The server's answer, or null when it can't be reached: JSONParserNew throws then, which would
     * crash the AsyncTask, so the map page's tasks count it as a failed fetch.
     */
    private org.json.JSONObject makeHttpRequestOrNull(String url, String method, java.util.HashMap<String, String> args) {
        try {
            // Any exception from the parser, checked or runtime, becomes null, so every task
            // treats null as a failed fetch.
            return mJsonParser.makeHttpRequest(url, method, args);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Periodic and manual location fetch: doInBackground stores the newest position in the shared
     * fields, and onPostExecute draws it on the map on the main thread.
     */
    private class GetLocation extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shown for every run, including the timer's run each minute.
            mProgressDialog.displayProgressDialog(MapPageActivity.this);
        }
        @Override
        protected String doInBackground(String... params) {

            java.util.HashMap<String, String> args = new java.util.HashMap<>();

            //defining url, returning data, returned in json format
            String url = "http://" + PreferenceManager.getDefaultSharedPreferences(MapPageActivity.this).getString("server_name",null);

            Log.d("urlAmbika1", url+"/k/api.php?type=vehicleList&mobileno="+ PreferenceManager.getDefaultSharedPreferences(MapPageActivity.this).getString("mobile",null));
            // Queries with the stored mobile number, whereas GetVehicleDetails uses the
            // mPhoneNumber field read in onCreate.
            org.json.JSONObject json = makeHttpRequestOrNull(url + "/k/api.php?type=vehicleList&mobileno=" +
                    PreferenceManager.getDefaultSharedPreferences(MapPageActivity.this).getString("mobile",null), "GET", args);
            if (json != null) {
                try {
                    String success = json.getString("status");
                    // On a non-success status, a parse error or a null reply the fields keep their
                    // previous values, so onPostExecute draws the last known position again.
                    if (success.equals("success")) {

                        org.json.JSONObject s = json.getJSONObject("vehicle");

                        mLat = s.getString("latitude");
                        mLong = s.getString("longitude");
                        mAddress = s.getString("location");
                        mUnitName = s.getString("unitname");
                        // Stored apart from mReportTime so the info window shows the time from the
                        // latest map update.
                        reportTime1 = s.getString("reporttime");
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // The result is never used; the output goes through the fields.
            return null;
        }
        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            mProgressDialog.dismissProgressDialog();

            // Set even after a failed fetch; while mUnitName is still null, TextView shows empty
            // text.
            mTextViewTitle.setText(mUnitName);

            // Nothing is drawn until some fetch has delivered coordinates.
            if(mLat == null || mLong == null) {
                return;
            }

            // The flag is cleared at once, so runs that finish before onMapReady fall to the next
            // branch, find mGoogleMap null, and are neither drawn nor added to mPoints.
            if(isFirstTime) {
                mMapView.getMapAsync(MapPageActivity.this);
                isFirstTime = false;
            }
            else if(mGoogleMap != null) {
                if(marker!=null){
                    marker.remove();
                }

                // Appended before drawing so the segment below ends at this position.
                mPoints.add(new LatLng(Double.parseDouble(mLat),Double.parseDouble(mLong)));

                marker = mGoogleMap.addMarker(((new MarkerOptions()).position(new LatLng(Double.parseDouble(mLat),
                        Double.parseDouble(mLong)))).snippet(mAddress)
                                .icon(BitmapDescriptorFactory.fromResource(R.mipmap.bus_marker))
                );

                // The adapter is identical to the one in onMapReady and is set again on every
                // update.
                mGoogleMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
                    @Override
                    public View getInfoWindow(Marker marker) {
                        return null;
                    }

                    @Override
                    public View getInfoContents(Marker marker) {
                        LinearLayout info = new LinearLayout(MapPageActivity.this);
                        info.setOrientation(LinearLayout.VERTICAL);

                        TextView title = new TextView(MapPageActivity.this);
                        title.setTextColor(Color.GRAY);
                        title.setText(marker.getSnippet());

                        info.addView(title);

                        TextView snippet = new TextView(MapPageActivity.this);
                        snippet.setTextColor(Color.GRAY);
                        snippet.setText("Report Time: " + reportTime1);
                        LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                        mParams.setMargins(0, 10, 0, 0);
                        snippet.setLayoutParams(mParams);

                        info.addView(snippet);

                        return info;
                    }
                });

                // Moves without animation, unlike the first display, so the info window can be
                // shown right after.
                mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(Double.parseDouble(mLat),
                        Double.parseDouble(mLong)), 15.0f));

// Create a stroke pattern of a gap followed by a dot.
                Dot dot = new Dot();
                // Gap(15) followed by a Dot makes the line dotted, with a 15-pixel gap before each
                // dot.
                List<PatternItem> pattern = Arrays.asList(new Gap(15), dot);


                Log.d("checkin", String.valueOf(mPoints));
                // Example: onMapReady stores A; the next update adds B, so size 2 draws A to B; a
                // third adds C and draws B to C. Each segment is a separate polyline that stays on
                // the map.
                if(mPoints.size() >= 2){
                    Polyline polyline = mGoogleMap.addPolyline(new PolylineOptions()
                            .jointType(JointType.ROUND)
                            .add(mPoints.get(mPoints.size() - 1), mPoints.get(mPoints.size() - 2))
                            .width(20f)
                            .color(Color.parseColor("#00B3FD"))
                    );
                    polyline.setPattern(pattern);
                }
                // Opens the info window on the new marker so the address and report time show
                // without a tap.
                marker.showInfoWindow();
            }

        }
    }

    /**
     * Fetches the vehicle record on demand and shows its unit, report time, status and address in
     * a dialog; it also overwrites the shared position fields that the map uses.
     */
    private class GetVehicleDetails extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressDialog.displayProgressDialog(MapPageActivity.this);
        }

        @Override
        protected String doInBackground(String... params) {

            java.util.HashMap<String, String> args = new java.util.HashMap<>();

            //defining url, returning data, returned in json format
            String url = "http://" + PreferenceManager.getDefaultSharedPreferences(MapPageActivity.this).getString("server_name",null);

            org.json.JSONObject json = makeHttpRequestOrNull(url + "/k/api.php?type=vehicleList&mobileno=" +
                    mPhoneNumber, "GET", args);
            if (json != null) {
                try {
                    String success = json.getString("status");
                    if (success.equals("success")) {

                        // Marks the fetch as good for onPostExecute; a non-success status or null
                        // reply sets it false below.
                        isSuccess = true;

                        org.json.JSONObject s = json.getJSONObject("vehicle");

                        mUnitName = s.getString("unitname");
                        mReportTime = s.getString("reporttime");
                        mStatus = s.getString("vehstatus");
                        mLat = s.getString("latitude");
                        mLong = s.getString("longitude");
                        mAddress = s.getString("location");

                    }
                    else {
                        isSuccess = false;
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            else {
                isSuccess = false;
            }

            return null;
        }
        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            mProgressDialog.dismissProgressDialog();

            // Opens a custom dialog with no title bar, filled from the fields just fetched;
            // otherwise a generic error alert is shown.
            if(isSuccess) {
                final Dialog dialog = new Dialog(MapPageActivity.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialog_box_vehicle_details);

                TextView textViewVehicleNumber = dialog.findViewById(R.id.dialog_box_vehicle_details_vehicle_number);
                TextView textViewReportTime = dialog.findViewById(R.id.dialog_box_vehicle_details_report_time);
                TextView textViewStatus = dialog.findViewById(R.id.dialog_box_vehicle_details_vehicle_status);
                TextView textViewLocation = dialog.findViewById(R.id.dialog_box_vehicle_details_vehicle_location);
                Button buttonOk=dialog.findViewById(R.id.dialog_box_vehicle_details_button_ok);

                textViewVehicleNumber.setText(mUnitName);
                textViewReportTime.setText(mReportTime);
                textViewStatus.setText(mStatus);
                textViewLocation.setText(mAddress);

                buttonOk.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
            else {
                mDisplay.displayAlert(MapPageActivity.this, "Some error occurred!");
            }
        }
    }

    /**
     * Repeats GetLocation every minute from a timer thread, handing each run to the main thread.
     */
    private void setRepeatingAsyncTask() {
        // Created while onCreate runs on the main thread, so its posts run there, where
        // AsyncTask.execute has to be called.
        final Handler handler = new Handler();
        timer = new Timer();

        TimerTask doAsynchronousTask = new TimerTask() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    public void run() {
                        try {
                            // Any exception while starting the task is logged so the timer thread
                            // keeps its schedule.
                            new GetLocation().execute();
                        } catch (Exception e) {
                            Log.d("error", e.toString());
                        }
                    }
                });
            }
        };

        // No initial delay, then 60 seconds between runs; the timer keeps firing while the
        // activity is paused and stops only in onDestroy.
        timer.schedule(doAsynchronousTask, 0, 60000); // execute in every 60000 ms
    }





    /**
     * Reports the app opening to the server via the app_opened request and parses a reply of the
     * same shape as the vehicle list; it writes the shared fields and isSuccess but does not touch
     * the UI.
     */
    private class UpdateLog extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {

            java.util.HashMap<String, String> args = new java.util.HashMap<>();

            //defining url, returning data, returned in json format
            String url = "http://" + PreferenceManager.getDefaultSharedPreferences(MapPageActivity.this).getString("server_name",null);

            // Logs the full app-open request address.
            Log.d("urlAmbika", url + "/k/api.php?type=app_opened&mobileno=" +
                    mPhoneNumber);
            // Uses the mPhoneNumber field read in onCreate as the mobile number.
            org.json.JSONObject json = makeHttpRequestOrNull(url + "/k/api.php?type=app_opened&mobileno=" +
                    mPhoneNumber, "GET", args);
            if (json != null) {
                try {
                    String success = json.getString("status");
                    if (success.equals("success")) {

                        isSuccess = true;

                        org.json.JSONObject s = json.getJSONObject("vehicle");

                        mUnitName = s.getString("unitname");
                        mReportTime = s.getString("reporttime");
                        mStatus = s.getString("vehstatus");
                        mLat = s.getString("latitude");
                        mLong = s.getString("longitude");
                        mAddress = s.getString("location");

                    }
                    else {
                        isSuccess = false;
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            else {
                isSuccess = false;
            }

            return null;
        }
        @Override
        protected void onPostExecute(String s) {
            // Nothing is shown here; the parsed values are only left in the fields for the other
            // tasks and the map.
            super.onPostExecute(s);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // MapView needs every activity lifecycle callback forwarded to draw and update properly.
        mMapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mMapView.onPause();

        // Dismissing here keeps dialogs from being left attached to an activity that is no longer
        // in the foreground.
        if(loading!=null){
            loading.dismiss();
        }
        if(mProgressDialog!=null){
            mProgressDialog.dismissProgressDialog();
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mMapView.onDestroy();

        // Stops future runs; a GetLocation already started still finishes and updates the views.
        if(timer!=null){
            timer.cancel();
        }

        // Dismisses any progress dialog still open, for example one from logout, whose request may
        // still be running when the activity finishes.
        if(loading!=null){
            loading.dismiss();
        }
        if(mProgressDialog!=null){
            mProgressDialog.dismissProgressDialog();
        }

    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Forwarded so the MapView can release what it can.
        mMapView.onLowMemory();
        Log.d("low","memory");
    }

}
