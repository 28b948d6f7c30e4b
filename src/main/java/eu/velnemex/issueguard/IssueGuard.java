/*
 * Runs an issue-report form: the user picks an issue type, writes details and an email address,
 * and reviews a debug-data text built from device fields. On create, the activity either shows a
 * recently sent report read-only from the "issue_guard" preferences or starts a fresh line list
 * and calls buildDebugData, which subclasses override to insert lines before calling super. When
 * Send is clicked, onClick validates the input, asks the user to confirm the email, checks
 * connectivity, and passes the fields to SendReportTask. The preferences are shared state: the
 * keys details, emailAddr and debugData are written here and read back by showTicketSent.
 */
package eu.velnemex.issueguard;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import eu.velnemex.issueguard.task.SendReportTask;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressWarnings("UnusedDeclaration")
public class IssueGuard extends AppCompatActivity implements View.OnClickListener {

    /**
     * Read only when the options menu is created, so a subclass sets it in its own onCreate, after
     * super.
     */
    public boolean menuEnabled = false;

    //menu resource inflated when the menu is enabled
    public int menuResId = R.menu.ig_menu;

    /**
     * Lines are inserted at the index returned by nextLineNumber, which always equals the current
     * size, so each add appends. Both fields are set up only on the fresh-form path and stay unset
     * when a sent report is shown.
     */
    public ArrayList<String> reportLines;
    private int lineCounter;
    public RadioGroup typeGroup;
    public RadioButton selectedType;
    public SharedPreferences prefs;
    public EditText ticketField, debugDataField;
    /**
     * Holds the code "0", "1" or "2" for the chosen radio button and is sent as the task's fourth
     * argument.
     */
    public String issueType;
    /**
     * These stay null unless a subclass assigns them; they are passed to the task unchanged.
     */
    public String reportAccount = null;
    public String reportProduct = null;
    public String reportUrl = null;
    Context context;
    String email, details;
    private EditText emailField, issueField;
    private TextView issueLabel;
    private Button cancelButton, sendButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.ig_main);

        context = this;

        prefs = getSharedPreferences("issue_guard", Context.MODE_PRIVATE);

        typeGroup = (RadioGroup) findViewById(R.id.cbs_group);
        debugDataField = (EditText) findViewById(R.id.inputDebugData);
        emailField = (EditText) findViewById(R.id.inputEmail);
        issueField = (EditText) findViewById(R.id.inputIssue);
        issueLabel = (TextView) findViewById(R.id.inputIssueLabel);
        cancelButton = (Button) findViewById(R.id.igCancelButton);
        sendButton = (Button) findViewById(R.id.igSendButton);

        typeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {

                // onClick relies on this field to tell whether any type has been chosen.
                selectedType = (RadioButton) typeGroup.findViewById(checkedId);
                issueLabel.setVisibility(View.VISIBLE);

                // The problem button gives code "0" with the main hint. The request button gives
                // "1", and any other button gives "2"; both use the alternate hint.
                if (selectedType.getId() == R.id.problem_cb) {

                    issueField.setHint(getString(R.string.ig_issue_hint));
                    issueType = "0";

                } else {

                    issueField.setHint(getString(R.string.ig_issue_hint_alt));

                    if (selectedType.getId() == R.id.request_cb) {
                        issueType = "1";
                    } else {
                        issueType = "2";
                    }

                }

                // The details field appears only after a type has been picked.
                issueField.setVisibility(View.VISIBLE);
            }
        });

        cancelButton.setOnClickListener(this);
        sendButton.setOnClickListener(this);


        // The default 0 means no send time is stored, which always leads to a fresh form.
        long lastSent = prefs.getLong("lastReportSent", 0L);

        // a report sent within the last 48 hours is shown read-only instead of a new form
        if (lastSent != 0L && lastSent + 172800000L > System.currentTimeMillis()) {

            String ticket = prefs.getString("ticket", "");

            showTicketSent(ticket);

        } else {

            // Starting at -1 makes the first nextLineNumber return 0. The reset must come before
            // buildDebugData, because an override adds its lines before the base lines.
            lineCounter = -1;
            reportLines = new ArrayList<>();
            buildDebugData();

        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Returning false means no options menu is displayed.
        if (menuEnabled) {
            getMenuInflater().inflate(menuResId, menu);
            return true;
        } else {
            return false;
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.ig_info) {

            String mainMsg = getString(R.string.ig_policy_dialog_main_msg);
            String msg1 = getString(R.string.ig_policy_dialog_msg1);
            String msg2 = getString(R.string.ig_policy_dialog_msg2);
            String msg3 = getString(R.string.ig_policy_dialog_msg3);

            // The main policy string is expected to take the three parts as format arguments.
            String message = String.format(mainMsg, msg1, msg2, msg3);

            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
            dialogBuilder
                    .setCancelable(false)
                    .setTitle(R.string.ig_policy_dialog_title)
                    .setMessage(message)
                    .setPositiveButton(R.string.ig_close_dialog_button, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).show();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {

        // Only the cancel and send buttons use this listener, so any other id is handled as Send.
        if (v.getId() == R.id.igCancelButton) {
            finish();
            return;
        }

        email = emailField.getText().toString();
        details = issueField.getText().toString();
        boolean inputValid = false;
        boolean isChecked = selectedType != null && selectedType.isChecked();
        // The checks run in order: type, details, email present, email format. Only the first
        // failure is flagged; for example, empty details with an empty email mark only the issue
        // field.
        if (isChecked) {

            if (!details.isEmpty()) {

                if (!email.isEmpty()) {
                    String emailPattern = "^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,}$";
                    Pattern pattern = Pattern.compile(emailPattern, Pattern.CASE_INSENSITIVE);
                    Matcher matcher = pattern.matcher(email);

                    if (matcher.matches()) {
                        inputValid = true;
                        // The details and email are saved as soon as the input is valid, before
                        // confirmation, so they remain saved even if the user answers No.
                        prefs.edit().putString("emailAddr", email).apply();
                        prefs.edit().putString("details", details).apply();
                    } else {
                        emailField.setError(getString(R.string.ig_invalid_email));
                    }

                } else {
                    emailField.setError(getString(R.string.ig_empty_field));
                }

            } else {
                issueField.setError(getString(R.string.ig_empty_field));
            }

        } else {
            // With no type chosen, no field error is set; the type label blinks instead.
            TextView typeLabel = (TextView) findViewById(R.id.type_label);
            Animation blinkAnim = AnimationUtils.loadAnimation(this, R.anim.blink);
            typeLabel.startAnimation(blinkAnim);
        }

        if (inputValid) {

            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
            dialogBuilder
                    .setTitle(R.string.ig_correct_email_dialog_title)
                    .setMessage(String.format(getString(R.string.ig_correct_email_dialog_message), email))
                    .setPositiveButton(R.string.ig_yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // Connectivity is checked only after the user confirms; with no
                            // connected network, a toast is shown and nothing is sent.
                            ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
                            if (networkInfo != null && networkInfo.isConnected()) {
                                // The argument order is account, product, app name, type code,
                                // details, debug text, email, URL. The debug text is read from the
                                // field as it is now, so any edits by the user are included.
                                new SendReportTask(context, IssueGuard.this, prefs)
                                        .execute(reportAccount, reportProduct, getString(R.string.app_name),
                                                issueType, details, debugDataField.getText().toString(), email, reportUrl);
                            } else {
                                Toast.makeText(context, R.string.ig_network_error, Toast.LENGTH_SHORT).show();
                            }

                        }
                    }).setNegativeButton(R.string.ig_no, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .show();

        }

    }

    /**
     * Appends three device lines after any lines a subclass has already added, then joins all
     * lines with newlines and no trailing newline. For example, ["A:1","Model:x"] becomes
     * "A:1\nModel:x". A subclass may call this later from a background callback, so the field can
     * fill in after the form appears.
     */
    public void buildDebugData() {

        reportLines.add(nextLineNumber(), "Version:" + Build.VERSION.RELEASE);
        reportLines.add(nextLineNumber(), "Device:" + Build.DEVICE);
        reportLines.add(nextLineNumber(), "Model:" + Build.MODEL);

        StringBuilder data = new StringBuilder();

        for (int i = 0; i < reportLines.size(); i++) {

            if (i < reportLines.size() - 1) {
                data.append(reportLines.get(i).concat("\n"));
            } else {
                data.append(reportLines.get(i));
            }

        }

        debugDataField.setText(data.toString());
        // Stored so that showTicketSent can show the same text again after a send.
        prefs.edit().putString("debugData", data.toString()).apply();

    }

    /**
     * Pre-increment, so the sequence of indices is 0, 1, 2, and so on from the reset value of -1.
     */
    public final int nextLineNumber() {
        return ++lineCounter;
    }

    /**
     * Shows the ticket line, then refills every field from preferences and disables them, so the
     * sent report can be viewed but not edited or sent again.
     */
    public final void showTicketSent(String ticket) {

        try {

            LinearLayout v = (LinearLayout) findViewById(R.id.supportTicketLayout);

            v.setVisibility(View.VISIBLE);

            ticketField = (EditText) findViewById(R.id.supportTicketField);
            ticketField.setText(String.format(getString(R.string.ig_ticket_hint), ticket));
            ticketField.setEnabled(false);

        } catch (NullPointerException e) {
            e.printStackTrace();
        }


        int checkedBoxId = prefs.getInt("lastCheckedBox", 0);

        RadioButton rb = (RadioButton) findViewById(checkedBoxId);
        // Checking the saved button triggers the group's listener, which sets selectedType and
        // issueType, sets the hint and shows the details field.
        rb.setChecked(true);

        RadioButton problemButton, requestButton, otherButton;
        problemButton = (RadioButton) findViewById(R.id.problem_cb);
        requestButton = (RadioButton) findViewById(R.id.request_cb);
        otherButton = (RadioButton) findViewById(R.id.other_cb);


        problemButton.setEnabled(false);
        requestButton.setEnabled(false);
        otherButton.setEnabled(false);

        String content = prefs.getString("details", "");

        issueField.setText(content);
        issueField.setEnabled(false);

        content = prefs.getString("emailAddr", "");

        emailField.setText(content);
        emailField.setEnabled(false);

        content = prefs.getString("debugData", "");

        debugDataField.setText(content);
        debugDataField.setEnabled(false);

        // With Send disabled and Cancel relabeled, leaving the screen is the only action left.
        sendButton.setEnabled(false);

        cancelButton.setText(getString(R.string.ig_cancel_button_alt));

    }


}
