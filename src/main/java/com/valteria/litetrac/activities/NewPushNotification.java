/*
 * Shows the alert that a tapped push notification carries, using the Name, date, Vehicleno and
 * description extras set by MyFirebaseMessagingService. onCreate reads them and passes the
 * launching intent to onNewIntent, which also runs when a new intent reaches an existing instance.
 * There it sets the action-bar title from Name and opens a dialog that cannot be cancelled, whose
 * OK button finishes the activity. onDestroy dismisses that dialog.
 */
package com.valteria.litetrac.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.valteria.litetrac.R;

public class NewPushNotification extends AppCompatActivity {
    String Name;
    TextView vehiclno;
    String NameString;
    String dateString;
    String VehicleString;
    String descriptionString;
    TextView date;
    TextView description;
    EditText remarks;
    EditText closedBy;
    AlertDialog alertDialog;
    Toolbar toolbar;
    ProgressDialog loading;
    private static final int ALERT_DIALOG = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // If the activity starts without extras, getString on the null Bundle throws
        // NullPointerException; it is caught and printed, leaving the bare layout with no dialog.
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_new_push_notification);
            Bundle extras = getIntent().getExtras();
            NameString = extras.getString("Name");
            dateString = extras.getString("date");
            VehicleString = extras.getString("Vehicleno");

            descriptionString = extras.getString("description");

            // Calling onNewIntent directly makes a first launch and a later delivery follow the
            // same path; it reads the same extras again.
            onNewIntent(getIntent());
        }catch(Exception e)
        {
            e.printStackTrace();
        }

    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismissing here keeps the dialog from outliving its window once the activity is
        // destroyed, for example after OK calls finish().
        if (alertDialog != null) {
            alertDialog.dismiss();
            alertDialog = null;
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        final Bundle extras = intent.getExtras();

        // An intent with no extras changes nothing, so the current title and dialog stay as they
        // are.
        if (extras != null) {
            setContentView(R.layout.activity_new_push_notification);
            NameString = extras.getString("Name");
            dateString = extras.getString("date");
            VehicleString = extras.getString("Vehicleno");
            descriptionString = extras.getString("description");
            // Falls back to an empty title when Name is missing, because the span below needs a
            // non-null text to measure.
            CharSequence title = NameString != null ? NameString : "";
            showDialog(ALERT_DIALOG);
            SpannableStringBuilder ssb = new SpannableStringBuilder(title);
            // The colour span covers the whole title, 0 to its length; INCLUSIVE_INCLUSIVE extends
            // it to any text inserted at either end.
            ssb.setSpan(new ForegroundColorSpan(Color.parseColor("#262626")), 0, title.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            getSupportActionBar().setTitle(ssb);
            showCustomDialog();

        }

    }


    private void showCustomDialog() {
        // The content root is passed only so that the layout parameters of the inflated view
        // resolve; with attachToRoot false the dialog, not the activity, holds the view.
        ViewGroup viewGroup = findViewById(android.R.id.content);
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_notification, viewGroup, false);
        TextView title1 = dialogView.findViewById(R.id.titlenew);
        TextView description = dialogView.findViewById(R.id.description);
        Button buttonOk = dialogView.findViewById(R.id.buttonOk);
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // A null Name or description from a missing extra leaves the view empty.
        title1.setText(NameString);
        description.setText(descriptionString);
        builder.setView(dialogView);
        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing the activity also ends the dialog through onDestroy.
                finish();
            }
        });

        alertDialog = builder.create();
        // Back presses and taps outside do not close it, so OK is the only way to leave the alert.
        alertDialog.setCancelable(false);
        alertDialog.show();

    }
}
