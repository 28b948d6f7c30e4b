/*
 * Runs the main screen. On creation it reads stored settings through an AppSettings helper to pick
 * a theme and layout. It then either shows a non-cancelable disclaimer dialog or, once the
 * disclaimer has been accepted, sets up a grid of action cards whose visibility mostly comes from
 * helper checks. Card taps arrive in onClick, which maps the card to an action string with a
 * confirmation message and title, stores it as the last action and hands it to the helper's
 * confirmAndRun. The options menu offers sharing, a links dialog, a report screen fed with
 * diagnostic extras and the settings screen.
 */
package com.velnemex.quickrebootpro;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.velnemex.quickrebootpro.dialogs.DisclaimerDialog;
import com.velnemex.quickrebootpro.dialogs.LinksDialog;
import com.velnemex.quickrebootpro.dialogs.WarningCheckListener;
import com.velnemex.quickrebootpro.settings.MainSettings;
import com.velnemex.quickrebootpro.utilities.AppSettings;
import com.velnemex.quickrebootpro.utilities.DismissClickListener;
import com.velnemex.quickrebootpro.utilities.RebootClickListener;
import com.velnemex.quickrebootpro.utilities.installtracking.InstallReferrerTracker;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.velnemex.quickrebootpro.utilities.SendReport;

public class QuickRebootProMain extends AppCompatActivity implements View.OnClickListener {

    /**
     * Stays null unless the delayed ad-load branch in onCreate assigns it, which is why every
     * lifecycle method checks it before use.
     */
    AdView adView = null;

    private Context context;
    /**
     * Shared by every method here; its context field, not the activity field, is the context used
     * for dialogs, the chooser and most strings.
     */
    private AppSettings helper;
    private FirebaseAnalytics analytics;

    /**
     * The card fields are assigned only on the accepted-disclaimer path of onCreate.
     */
    private CardView rebootCard;
    private CardView fastbootCard;
    private CardView recoveryCard;
    private CardView safeModeCard;
    private CardView bootloaderCard;
    private CardView powerOffCard;
    private CardView powerKeyCard;
    private CardView systemUiCard;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        context = this;
        helper = new AppSettings(context);

        // Only the exact value appLight selects the light theme, the light layout and its title
        // image; any other stored theme falls to the other layout.
        if (helper.getAppTheme().equals("appLight")) {
            setTheme(2131755019);
            setContentView(2131427383);
            ((ImageView) findViewById(R.id.qrpTitleImg)).setImageResource(2131230851);
        }
        else {
            setContentView(2131427382);
        }

        super.onCreate(savedInstanceState);

        // Get Firebase Analytics instance
        analytics = FirebaseAnalytics.getInstance(context);

        findViewById(R.id.container);

        // Initialise toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        getDelegate().setSupportActionBar(toolbar);

        // Show warning dialog if it hasn't been accepted yet
        if (!helper.isDisclaimerAccepted()) {
            // Card setup, launch counting and referrer logging all live in the else branch, so
            // none of them happen on a launch where the disclaimer is still unaccepted.
            DisclaimerDialog warningDialog = new DisclaimerDialog();
            Context dialogContext = helper.context;
            warningDialog.context = dialogContext;
            warningDialog.dialog = new AlertDialog.Builder(dialogContext).create();
            View dialogView = LayoutInflater.from(dialogContext).inflate(2131427380, null);
            warningDialog.dialog.setView(dialogView);
            // Not cancelable, so back presses and outside taps cannot dismiss it, leaving the
            // views inside it as the way out.
            warningDialog.dialog.setCancelable(false);
            warningDialog.dialog.show();
            // The buttons and checkbox are looked up and wired only after show() has put the
            // dialog on screen.
            if (warningDialog.dialog != null && warningDialog.dialog.isShowing()) {
                Button confirmButton = (Button) dialogView.findViewById(2131296327);
                Button cancelButton = (Button) dialogView.findViewById(2131296352);
                CheckBox confirmBox = (CheckBox) dialogView.findViewById(2131296343);
                ((TextView) dialogView.findViewById(2131296350))
                        .setText(String.format(warningDialog.getResourceString(2131689569), warningDialog.getResourceString(2131689568), warningDialog.getResourceString(2131689687)));
                // Both buttons share the DisclaimerDialog instance as click handler, while the
                // checkbox listener is given the confirm button so it can act on it.
                confirmButton.setOnClickListener(warningDialog);
                cancelButton.setOnClickListener(warningDialog);
                // The checkbox state controls the confirm button
                confirmBox.setOnCheckedChangeListener(new WarningCheckListener(warningDialog, confirmButton));
            }
        }
        else {
            // Show changelog if the last seen version code is older than this one
            if (helper.prefs.getInt("lastVersionCode", 0) < 60)
                helper.applyUpgrades();

            // Initialise exposed actions cards
            rebootCard = findViewById(R.id.reboot_card);
            // Apart from the reboot card, each card is either hidden with GONE or given this
            // activity as click listener, so a hidden card never reaches onClick.
            fastbootCard = findViewById(R.id.fast_reboot_card);
            recoveryCard = findViewById(R.id.recovery_card);
            safeModeCard = findViewById(R.id.safemode_card);
            powerOffCard = findViewById(R.id.poweroff_card);
            powerKeyCard = findViewById(R.id.screen_off_card);
            systemUiCard = findViewById(R.id.restart_systemui_card);
            bootloaderCard = findViewById(R.id.bootloader_card);

            // Set listeners
            rebootCard.setOnClickListener(this);

            // Hide fastboot card if disabled
            if (!helper.isFastCardVisible())
                fastbootCard.setVisibility(View.GONE);
            else
                fastbootCard.setOnClickListener(this);

            // Hide recovery card if disabled
            if (!helper.isRecoveryCardVisible())
                recoveryCard.setVisibility(View.GONE);
            else
                recoveryCard.setOnClickListener(this);

            // Hide safe mode card if disabled
            if (!helper.isSafeCardVisible())
                safeModeCard.setVisibility(View.GONE);
            else
                safeModeCard.setOnClickListener(this);

            // Hide power off card if disabled
            if (!helper.isPowerOffCardVisible())
                powerOffCard.setVisibility(View.GONE);
            else
                powerOffCard.setOnClickListener(this);

            // Hide power key card if disabled
            if (!helper.isLockCardVisible())
                powerKeyCard.setVisibility(View.GONE);
            else
                powerKeyCard.setOnClickListener(this);

            // Hide system UI card if disabled
            if (!helper.isRestartSysuiVisible())
                systemUiCard.setVisibility(View.GONE);
            else
                systemUiCard.setOnClickListener(this);

            // Handle bootloader card
            ImageView bootloaderImage = findViewById(R.id.bl_card_img);
            TextView bootloaderTitle = findViewById(R.id.bl_card_title);
            TextView bootloaderSummary = findViewById(R.id.bl_card_desc);
            if (!helper.isBlCardVisible()) {
                bootloaderCard.setVisibility(View.GONE);
            } else {
                // The override preference is tested first, so when it is true the getprop shell
                // call is skipped; otherwise the brand property must equal samsung exactly, case
                // included.
                if (helper.prefs.getBoolean("pref_sec_override", false)
                        || AppSettings.runCommand("getprop ro.product.brand").equals("samsung")) {
                    // This stored flag is what onClick later reads to choose between the bl or dl
                    // action and its wording, and it is rewritten on every launch so it follows
                    // the override preference.
                    helper.setSamsungDevice(true);
                    bootloaderImage.setImageResource(2131230842);
                    bootloaderTitle.setText(String.format(getString(2131689521), getString(2131689572)));
                    bootloaderSummary.setText(getString(2131689571));
                } else {
                    helper.setSamsungDevice(false);
                    // Non-Samsung devices keep the layout's image and summary and only get the
                    // title filled in.
                    bootloaderTitle.setText(String.format(getString(2131689521), getString(2131689575)));
                }

                // Set click listener after title & checks
                bootloaderCard.setOnClickListener(this);
            }

            // On first launch, show a dialog on pre-Nougat devices reporting ro.modversion
            if (helper.getAppExecutions() <= 0) {
                // The count is read before the increment below, so 0 means no earlier run of this
                // path; the SDK check comes first, so API 24 and above never run the getprop
                // command.
                if (Build.VERSION.SDK_INT < 24
                        && !AppSettings.runCommand("getprop ro.modversion").isEmpty()) {
                    // Negative button goes to DismissClickListener and positive to
                    // RebootClickListener, both given the helper.
                    new AlertDialog.Builder(helper.context).setCancelable(false).setTitle(2131689686).setMessage(2131689685)
                            .setNegativeButton(2131689620, new DismissClickListener(helper)).setPositiveButton(2131689624, new RebootClickListener(helper)).show();
                }
            }

            // Counted only on the accepted path, so launches spent on the disclaimer do not count.
            helper.incrementAppExecutions();

            // Ads are currently disabled regardless of the preference
            boolean showAds = helper.prefs.getBoolean("pref_show_ad", true);
            showAds = false;
            if (showAds) {
                if (helper.isNetworkAvailable()) {
                    adView = findViewById(R.id.adView);
                    // Loading is delayed 150 ms on a Handler tied to the main looper; if loadAd
                    // throws, the trace is printed and setVisibility is never reached, so the view
                    // keeps its layout visibility.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                adView.loadAd(new AdRequest.Builder().build());
                                adView.setVisibility(View.VISIBLE);
                            }
                            catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, 150L);
                }
            }

            // Log referrer
            if (!helper.prefs.getBoolean("referrer", false) && !"null".equals(InstallReferrerTracker.ReferrerHolder.referrer)) {
                // Logged at most once: the referrer preference is set right after the event, and a
                // referrer held as the literal string null is not sent.
                Bundle params = new Bundle();
                params.putString("referrer", InstallReferrerTracker.ReferrerHolder.referrer);
                analytics.logEvent("install_referrer_event", params);
                helper.prefs.edit().putBoolean("referrer", true).apply();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(2131492865, menu);
        // Returning true lets the inflated menu show.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.action_share:
                // Share text is the two strings joined with no separator, offered through a system
                // chooser.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain")
                        .putExtra(Intent.EXTRA_TEXT, helper.context.getString(2131689504) + helper.context.getString(2131689704));
                helper.context.startActivity(Intent.createChooser(shareIntent, helper.context.getString(2131689505)));
                break;
            case R.id.action_links:
                // Without a network only a short toast appears and no dialog is built.
                if (helper.isNetworkAvailable()) {
                    LinksDialog links = new LinksDialog();
                    Context dialogContext = helper.context;
                    // The links layout follows the same theme choice as onCreate.
                    int layout = helper.getAppTheme().equals("appLight") ? 2131427408 : 2131427407;
                    links.context = dialogContext;
                    AlertDialog dialog = new AlertDialog.Builder(dialogContext).create();
                    View dialogView = LayoutInflater.from(dialogContext).inflate(layout, null);
                    dialog.setView(dialogView);
                    dialog.show();
                    // The three link buttons are wired only once the dialog is showing, all to the
                    // same LinksDialog handler.
                    if (dialog.isShowing()) {
                        ImageButton firstLinkButton = (ImageButton) dialogView.findViewById(2131296479);
                        ImageButton secondLinkButton = (ImageButton) dialogView.findViewById(2131296480);
                        ImageButton thirdLinkButton = (ImageButton) dialogView.findViewById(2131296481);
                        firstLinkButton.setOnClickListener(links);
                        secondLinkButton.setOnClickListener(links);
                        thirdLinkButton.setOnClickListener(links);
                    }
                }
                else {
                    Toast.makeText(helper.context, context.getString(2131689622), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.action_email:
                // Diagnostics for the report screen: a fixed version string, the path printed by
                // which busybox, the last action stored by onClick (unavail if none), the recovery
                // behaviour and the launch count.
                Intent sendReport = new Intent(context, SendReport.class);
                sendReport.putExtra("appVersion", "1.8.1");
                sendReport.putExtra("busybox", AppSettings.runCommand("which busybox"));
                sendReport.putExtra("lastAction", helper.prefs.getString("lastAction", "unavail"));
                sendReport.putExtra("recovery", helper.getRecoveryBehavior());
                sendReport.putExtra("timesLaunched", helper.getAppExecutions());
                startActivity(sendReport);
                break;
            case R.id.action_settings:
                Intent prefs = new Intent(this, MainSettings.class);
                startActivity(prefs);
                // Settings returns true directly, while share, links and report break out and
                // still go through the superclass handler.
                return true;
        }
        // Reached for the items that break out and for any id not matched above.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View view) {
        // If the view id matches no case, action stays null and message empty, and both are still
        // passed on below.
        String action = null;
        String message = "";
        // Default title; only power off and system UI replace it.
        String title = getString(2131689689);

        // Format messages based on selected action
        switch (view.getId()) {
            case R.id.reboot_card:
                // With the preference on, the action is reboot; otherwise int_reboot. Either way
                // the message is the same template filled with the lowercased second string.
                if (helper.isPmRebootEnabled()) // superuser
                    action = "reboot";
                else // fallback
                    action = "int_reboot";
                message = String.format(getString(2131689557), getString(2131689624).toLowerCase());
                break;
            case R.id.safemode_card:
                action = "safe_mode";
                message = String.format(getString(2131689558), getString(2131689698).toLowerCase());
                break;
            case R.id.poweroff_card:
                // Same split as reboot: pwroff when the preference is on, int_pwroff otherwise,
                // with its own message and title instead of a formatted template.
                if (helper.isPmShutdownEnabled()) // superuser
                    action = "pwroff";
                else // fallback
                    action = "int_pwroff";
                message = getString(2131689559);
                title = getString(2131689708);
                break;
            case R.id.screen_off_card:
                // The su power key command runs on a new background thread so the UI thread does
                // not wait on the shell.
                new Thread(
                    new Runnable() {
                        @Override
                        public void run() {
                            AppSettings.runDetached("su -c input keyevent KEYCODE_POWER");
                        }
                    }).start();
                // Leaves before setLastAction and confirmAndRun, so this action is neither stored
                // nor confirmed.
                return; // prevent logging
            case R.id.bootloader_card:
                action = "bl";
                // Reads the flag written in onCreate; Samsung devices get bl, or dl when the
                // alternate download option is on, and non-Samsung devices always get bl.
                if (helper.isSamsungDevice()) { // new way
                    if (helper.isAltDownloadEnabled())
                        action = "dl";
                    message = String.format(getString(2131689558), getString(2131689572).toLowerCase());
                }
                else { // legacy
                    message = String.format(getString(2131689558), getString(2131689575).toLowerCase());
                }
                break;
            case R.id.recovery_card:
                action = "recovery";
                message = String.format(getString(2131689558), getString(2131689693).toLowerCase());
                break;
            case R.id.fast_reboot_card:
                action = "fast";
                message = String.format(getString(2131689557), getString(2131689574).toLowerCase());
                break;
            case R.id.restart_systemui_card:
                action = "systemui";
                message = getString(2131689560);
                title = getString(2131689694);
                break;
        }

        // Log selected action & show dialog
        helper.setLastAction(action);
        // The action is recorded before confirmation, so the report screen's lastAction reflects
        // the tap even if the dialog is declined.
        helper.confirmAndRun(1, action, message, title);
    }

    @Override
    public void onResume() {
        // Resumes the ad after the superclass, while pause and destroy act on the ad before
        // calling the superclass, mirroring the order.
        super.onResume();
        if (adView != null)
            adView.resume();
    }

    @Override
    public void onPause() {
        if (adView != null)
            adView.pause();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        if (adView != null)
            adView.destroy();
        super.onDestroy();
    }
}
