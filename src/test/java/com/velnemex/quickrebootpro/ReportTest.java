/*
 * Robolectric tests of the SendReport form against a ReportServer that is created with 0 before
 * each test, reached through server.url() and stopped after each test. open() starts the form with
 * a last action and launch count and points its reportUrl at the server. fill() picks a type,
 * fills the fields and presses Send. confirm() answers the e-mail dialog and runs the held tasks.
 * The tests cover the debug data, the ticket and the read-only reopened form, the order of field
 * checks, failed sends and the privacy dialog.
 */
package com.velnemex.quickrebootpro;

import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextView;

import com.velnemex.quickrebootpro.utilities.SendReport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowToast;

import reportserver.ReportServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The issue-report form, sending to the local stand-in of the report server. */
@RunWith(RobolectricTestRunner.class)
public class ReportTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private PausedExecutorService background;
    private ReportServer server;

    @Before
    public void startServer() throws Exception {
        // Both the debug-data task and the send task wait here until Screen.runTasks.
        background = Screen.pauseTasks();
        server = new ReportServer(0);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private SendReport open() {
        // These extras show up in the debug data as LastAction and TimesLaunched.
        Intent intent = new Intent(app, SendReport.class).putExtra("lastAction", "recovery").putExtra("timesLaunched", 3);
        SendReport form = Screen.start(SendReport.class, intent);
        // reportUrl is set after start and before any Send click, which is when it is used.
        form.reportUrl = server.url();
        return form;
    }

    private static void fill(SendReport form, int type, String details, String email) {
        // A type of 0 keeps the current selection. Every call presses Send, so validation runs
        // each time.
        if (type != 0) form.findViewById(type).performClick();
        ((EditText) form.findViewById(R.id.inputIssue)).setText(details);
        ((EditText) form.findViewById(R.id.inputEmail)).setText(email);
        form.findViewById(R.id.igSendButton).performClick();
    }

    /** Answers Yes to the e-mail check and lets the report task finish. */
    private void confirm() {
        ((AlertDialog) Screen.latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screen.runTasks(background);
    }

    @Test
    public void sentReportShowsItsTicketAndReopensReadOnly() {
        SendReport form = open();
        // The su check waits on a root shell, so the debug data comes from a background task
        assertEquals("", ((EditText) form.findViewById(R.id.inputDebugData)).getText().toString());
        // Running the held task fills the field. The expected prefix lists keys in alphabetical
        // order, with null where a value is not known in the test.
        Screen.runTasks(background);
        String debug = ((EditText) form.findViewById(R.id.inputDebugData)).getText().toString();
        assertTrue(debug.startsWith("AppVersion:null\nBusybox:null\nLastAction:recovery\nRecoveryType:null\nSuAvail:false\nTimesLaunched:3\nVersion:"));

        fill(form, R.id.request_cb, "A card for airplane mode", "user@example.org");
        confirm();
        assertEquals("Report sent. Your ticket: IG-00001", ((EditText) form.findViewById(R.id.supportTicketField)).getText().toString());
        // request_cb is sent as issueType "1", and the debug text sent equals what the form
        // showed.
        assertEquals("1", server.reports.get(0).get("issueType"));
        assertEquals(debug, server.reports.get(0).get("debugData"));

        // A new form reads the stored ticket, type and e-mail back from prefs. It opens read-only,
        // with the cancel button relabelled, and cancel closes it.
        SendReport again = open();
        assertEquals("Report sent. Your ticket: IG-00001", ((EditText) again.findViewById(R.id.supportTicketField)).getText().toString());
        assertTrue(((android.widget.RadioButton) again.findViewById(R.id.request_cb)).isChecked());
        assertEquals("user@example.org", ((EditText) again.findViewById(R.id.inputEmail)).getText().toString());
        assertFalse(again.findViewById(R.id.inputIssue).isEnabled());
        assertFalse(again.findViewById(R.id.igSendButton).isEnabled());
        TextView cancel = again.findViewById(R.id.igCancelButton);
        assertEquals(app.getString(R.string.ig_cancel_button_alt), cancel.getText().toString());
        cancel.performClick();
        assertTrue(again.isFinishing());
    }

    @Test
    public void inputIsCheckedInOrder() {
        SendReport form = open();
        // With everything empty and no type, only the type label animates and no field error is
        // set, so the type is checked first.
        fill(form, 0, "", "");
        assertNotNull(form.findViewById(R.id.type_label).getAnimation());
        assertNull(((EditText) form.findViewById(R.id.inputIssue)).getError());

        // With a type but no details, details gets the error and the e-mail is not checked yet.
        fill(form, R.id.problem_cb, "", "");
        assertEquals(app.getString(R.string.ig_empty_field), ((EditText) form.findViewById(R.id.inputIssue)).getError().toString());
        assertNull(((EditText) form.findViewById(R.id.inputEmail)).getError());

        fill(form, 0, "It does not reboot", "");
        assertEquals(app.getString(R.string.ig_empty_field), ((EditText) form.findViewById(R.id.inputEmail)).getError().toString());
        fill(form, 0, "It does not reboot", "user@mail");
        assertEquals(app.getString(R.string.ig_invalid_email), ((EditText) form.findViewById(R.id.inputEmail)).getError().toString());
        assertNull(Screen.latestDialog());
        fill(form, 0, "It does not reboot", "user@example.online");
        assertNotNull(Screen.latestDialog());
    }

    @Test
    public void aFailedSendLeavesTheFormAsItWas() {
        SendReport form = open();
        // Stopping the server makes the request fail, so the task returns null. The form shows the
        // error toast, Send stays enabled and lastReportSent stays unset.
        server.stop();
        fill(form, R.id.other_cb, "A question", "user@example.org");
        confirm();
        assertEquals(app.getString(R.string.ig_send_error), ShadowToast.getTextOfLatestToast());
        assertTrue(form.findViewById(R.id.igSendButton).isEnabled());
        assertEquals(0L, form.prefs.getLong("lastReportSent", 0L));

        // With no active network, the same Send and confirm end in the network-error toast
        // instead.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        form.findViewById(R.id.igSendButton).performClick();
        confirm();
        assertEquals(app.getString(R.string.ig_network_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void infoItemShowsThePrivacyDialog() {
        SendReport form = open();
        shadowOf(form).clickMenuItem(R.id.ig_info);
        Dialog privacy = Screen.latestDialog();
        assertTrue(Screen.text(privacy).contains(app.getString(R.string.ig_policy_dialog_msg2)));
    }
}
