/*
 * Builds a form-encoded body from seven positional strings, posts it to the URL passed as the
 * eighth, and takes the first response line as the ticket. doInBackground runs off the main thread
 * and returns null on a non-200 status or any I/O error. onPostExecute then either shows an error
 * toast or saves the ticket, the send time and the id of IssueGuard's selected type button, and
 * hands the ticket to IssueGuard for display.
 */
package eu.velnemex.issueguard.task;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.widget.Toast;

import eu.velnemex.issueguard.IssueGuard;
import eu.velnemex.issueguard.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * POSTs a report to the report URL off the main thread. The server answers with the ticket, which
 * is stored with the time and the checked type button and shown on the form.
 */
public class SendReportTask extends AsyncTask<String, Void, String> {

    // Form fields in the order IssueGuard passes them to execute; the report URL comes last.
    private static final String[] fields = {"account", "product", "appName", "issueType", "details", "debugData", "email"};

    private final Context context;
    private final IssueGuard issueGuard;
    private final SharedPreferences prefs;

    public SendReportTask(Context context, IssueGuard issueGuard, SharedPreferences prefs) {
        this.context = context;
        this.issueGuard = issueGuard;
        this.prefs = prefs;
    }

    @Override
    protected String doInBackground(String... args) {
        try {
            StringBuilder body = new StringBuilder();
            // Joins the fields as name=value pairs with & between them, so two fields give
            // account=a&product=b. String.valueOf turns a null argument into the text "null"
            // instead of failing.
            for (int i = 0; i < fields.length; i++) {
                if (i > 0) body.append('&');
                body.append(fields[i]).append('=').append(URLEncoder.encode(String.valueOf(args[i]), "UTF-8"));
            }

            // The URL sits at index fields.length, which is 7, so callers must pass eight
            // arguments.
            HttpURLConnection connection = (HttpURLConnection) new URL(args[fields.length]).openConnection();
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = connection.getOutputStream();
            out.write(body.toString().getBytes("UTF-8"));
            out.close();

            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) return null;

            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
            // Only the first line of the body is taken. readLine gives null on an empty body, and
            // onPostExecute treats null or an empty ticket as a failed send.
            String ticket = reader.readLine();
            reader.close();
            return ticket;
        } catch (IOException e) {
            return null;
        }
    }

    @Override
    protected void onPostExecute(String ticket) {
        // On failure the form stays as it was, so the user can send again.
        if (ticket == null || ticket.isEmpty()) {
            Toast.makeText(context, R.string.ig_send_error, Toast.LENGTH_SHORT).show();
            return;
        }

        // The button id is read from issueGuard.selectedType when the result arrives, not when the
        // task started.
        prefs.edit()
                .putLong("lastReportSent", System.currentTimeMillis())
                .putString("ticket", ticket)
                .putInt("lastCheckedBox", issueGuard.selectedType.getId())
                .apply();

        issueGuard.showTicketSent(ticket);
    }
}
