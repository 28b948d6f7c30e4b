package com.velnemex.quickrebootpro.utilities;

import android.os.AsyncTask;
import android.os.Bundle;

import eu.velnemex.issueguard.IssueGuard;
import eu.chainfire.libsuperuser.Shell;

/**
 * Extends the report form with app-specific settings and extra debug lines.
 */
@SuppressWarnings({"FieldCanBeLocal", "SpellCheckingInspection"})
public class SendReport extends IssueGuard {

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // These fields are read later, when the menu is built and when a report is sent, so
        // setting them after super.onCreate still takes effect.
        menuEnabled = true;

        reportAccount = "YOUR_ACCOUNT_ID";
        reportProduct = "YOUR_APP_ID";
        reportUrl = "https://www.issuereports.example/android/issue_guard/send_report.php";

    }

    @Override
    public final void buildDebugData() {

        // Added before calling super, which appends the device lines and then writes the joined
        // text. A missing string extra shows as "null", and a missing count as 0. The su check
        // waits on a root shell, so it runs in the background and the rest follows when it returns.
        reportLines.add(nextLineNumber(), "AppVersion:" + getIntent().getStringExtra("appVersion"));
        reportLines.add(nextLineNumber(), "Busybox:" + getIntent().getStringExtra("busybox"));
        reportLines.add(nextLineNumber(), "LastAction:" + getIntent().getStringExtra("lastAction"));
        reportLines.add(nextLineNumber(), "RecoveryType:" + getIntent().getStringExtra("recovery"));
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                return Shell.SU.available();
            }

            @Override
            protected void onPostExecute(Boolean suAvailable) {
                reportLines.add(nextLineNumber(), "SuAvail:" + suAvailable);
                reportLines.add(nextLineNumber(), "TimesLaunched:" + getIntent().getIntExtra("timesLaunched", 0));

                SendReport.super.buildDebugData();
            }
        }.execute();

    }

}
