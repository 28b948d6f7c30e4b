/*
 * Hosts the main screen: on launch it redirects to the intro, shows the disclaimer, or builds the
 * reboot and power cards, then turns card taps into action names that AppSettings confirms and
 * runs. AppSettings holds the shared state: its preferences keep the intro, disclaimer, promo and
 * referrer flags, the execution counter and card visibility, and it runs shell commands such as
 * getprop. Cards get listeners only after setup in onCreate, and the Samsung flag stored there is
 * what onClick later reads to pick the bootloader action. The menu covers settings, sharing, a
 * diagnostic email and links.
 */
package com.velnemex.quickrebootpro.activities;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.method.LinkMovementMethod;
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

import com.velnemex.quickrebootpro.R;
import com.velnemex.quickrebootpro.dialogs.DisclaimerDialog;
import com.velnemex.quickrebootpro.dialogs.LinksDialog;
import com.velnemex.quickrebootpro.dialogs.PromoDialog;
import com.velnemex.quickrebootpro.dialogs.WarningCheckListener;
import com.velnemex.quickrebootpro.settings.MainSettings;
import com.velnemex.quickrebootpro.utilities.AppSettings;
import com.velnemex.quickrebootpro.utilities.DismissClickListener;
import com.velnemex.quickrebootpro.utilities.RebootClickListener;
import com.velnemex.quickrebootpro.utilities.installtracking.InstallReferrerTracker;
import eu.chainfire.libsuperuser.Shell;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * The activity is its own click listener, so every card tap arrives in the single onClick switch,
 * keyed by the view id.
 */
public class QuickRebootProMain extends AppCompatActivity implements View.OnClickListener {

    // UI element for the Ads banner
    AdView adView = null;
    // Firebase analytics manager
    private FirebaseAnalytics analytics;
    // AppSettings helper, context
    private Context context;
    /**
     * Created at the start of onCreate and used by every later method for preferences, the dialog
     * context and shell commands.
     */
    private AppSettings helper;
    /**
     * Card fields are assigned only in the branch of onCreate that runs after the disclaimer was
     * accepted, so they stay null while the disclaimer is pending.
     */
    private CardView rebootCard;
    private CardView fastRebootCard;
    private CardView recoveryCard;
    private CardView safeModeCard;
    private CardView bootloaderCard;
    private CardView powerOffCard;
    private CardView powerButtonCard;
    private CardView systemUiCard;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Get main context
        context = this;
        // Initialize helper AppSettings class with main context
        helper = new AppSettings(context);
        // Check if App was started the first time and intro was not shown yet
        if (!helper.prefs.getBoolean("intro_shown", false)) {
            // The intro is shown only when the flag is unset and no version code has been stored
            // yet. This screen then closes, and the intro's Done opens it again.
            if (helper.getLastVersionCode() == 0) {
                // The intro screen's finishIntro writes the flag and starts this activity again,
                // so this instance only has to close.
                startActivity(new Intent(this, IntroActivity.class));
                finish();
                // super.onCreate must still run on this early exit, because Android raises an
                // error for an activity whose onCreate skips the superclass call.
                super.onCreate(savedInstanceState);
                return;
            }
        }

        // Check and set App theme
        if (helper.getAppTheme().equals("appLight")) {
            // The light theme is applied before its layout is inflated so the views pick up the
            // light style; the title image is then swapped for its light variant.
            setTheme(R.style.appLight);
            setContentView(R.layout.app_main_layout_light);
            ImageView appTitleImg = (ImageView) findViewById(R.id.qrpTitleImg);
            appTitleImg.setImageResource(R.drawable.app_title_light);
        } else setContentView(R.layout.app_main_layout);

        super.onCreate(savedInstanceState);

        // Setup analytics tracking
        analytics = FirebaseAnalytics.getInstance(context);

        findViewById(R.id.container);

        // Toolbar setup
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Show disclaimer if not already accepted
        if (!helper.isDisclaimerAccepted()) {
            // While the disclaimer is unaccepted, only this dialog is set up; the card setup,
            // upgrades, execution counting and referrer logging in the else branch wait for a
            // later launch.
            DisclaimerDialog disclaimer = new DisclaimerDialog();
            Context dialogContext = helper.context;
            disclaimer.context = dialogContext;
            // Initialize the cancel-unfriendly disclaimer dialog and show it
            disclaimer.dialog = new AlertDialog.Builder(dialogContext).create();
            View disclaimerView = LayoutInflater.from(dialogContext).inflate(R.layout.disclaimer_dialog, null);
            disclaimer.dialog.setView(disclaimerView);
            // Not cancelable, so Back or an outside tap cannot dismiss it; the user must use one
            // of its buttons.
            disclaimer.dialog.setCancelable(false);
            disclaimer.dialog.show();

            if (disclaimer.dialog != null && disclaimer.dialog.isShowing()) {
                // Initialize the buttons in the disclaimer dialog
                Button acceptButton = (Button) disclaimerView.findViewById(R.id.disclaimer_accept_button);
                Button exitButton = (Button) disclaimerView.findViewById(R.id.disclaimer_exit_button);
                CheckBox warningCheck = (CheckBox) disclaimerView.findViewById(R.id.disclaimer_check);
                TextView disclaimerText = (TextView) disclaimerView.findViewById(R.id.disclaimer_text);
                // Make the links in the disclaimer text clickable
                disclaimerText.setMovementMethod(LinkMovementMethod.getInstance());
                // Both branches fill the message format with the warning and privacy policy
                // strings, and Html.fromHtml turns the markup into spans whose links the movement
                // method above makes clickable.
                disclaimerText.setText(Html.fromHtml(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                        ? String.format(disclaimer.getResourceString(R.string.disclaimer_message),
                        disclaimer.getResourceString(R.string.disclaimer_warning),
                        disclaimer.getResourceString(R.string.privacy_policy), 0)
                        : String.format(disclaimer.getResourceString(R.string.disclaimer_message),
                        disclaimer.getResourceString(R.string.disclaimer_warning),
                        disclaimer.getResourceString(R.string.privacy_policy))));
                // The DisclaimerDialog instance handles both button taps, telling them apart by
                // view.
                acceptButton.setOnClickListener(disclaimer);
                exitButton.setOnClickListener(disclaimer);
                // The check box listener is given the dialog and the accept button, tying the
                // button to the warning check.
                warningCheck.setOnCheckedChangeListener(new WarningCheckListener(disclaimer, acceptButton));
            }
        } else {
            // Upgrade from previous version handler
            if (helper.getLastVersionCode() < 66) {
                // Runs only when the stored version code is below 66; a first install that skipped
                // the intro still has version code 0 and so also passes through here.
                helper.applyUpgrades();
            }
            // Setup main view CardView elements
            rebootCard = (CardView) findViewById(R.id.reboot_card);
            fastRebootCard = (CardView) findViewById(R.id.fast_reboot_card);
            recoveryCard = (CardView) findViewById(R.id.recovery_card);
            safeModeCard = (CardView) findViewById(R.id.safemode_card);
            powerOffCard = (CardView) findViewById(R.id.poweroff_card);
            powerButtonCard = (CardView) findViewById(R.id.screen_off_card);
            systemUiCard = (CardView) findViewById(R.id.restart_systemui_card);
            bootloaderCard = (CardView) findViewById(R.id.bootloader_card);
            // Simple reboot card is always available
            rebootCard.setOnClickListener(this);

            // Check if Fast Reboot is available
            if (!helper.isFastCardVisible()) {
                fastRebootCard.setVisibility(View.GONE);
            } else {
                fastRebootCard.setOnClickListener(this);
            }
            // Check if Recovery Reboot is available
            if (!helper.isRecoveryCardVisible()) {
                recoveryCard.setVisibility(View.GONE);
            } else {
                recoveryCard.setOnClickListener(this);
            }
            // Check if Safe Mode Reboot is available
            if (!helper.isSafeCardVisible()) {
                safeModeCard.setVisibility(View.GONE);
            } else {
                safeModeCard.setOnClickListener(this);
            }
            // Check if PowerOff Reboot is available
            if (!helper.isPowerOffCardVisible()) {
                powerOffCard.setVisibility(View.GONE);
            } else {
                powerOffCard.setOnClickListener(this);
            }
            // Check if Lock Screen simulation Reboot is available
            if (!helper.isLockCardVisible()) {
                powerButtonCard.setVisibility(View.GONE);
            } else {
                powerButtonCard.setOnClickListener(this);
            }

            if (!helper.isRestartSysuiVisible()) {
                systemUiCard.setVisibility(View.GONE);
            } else {
                systemUiCard.setOnClickListener(this);
            }
            ImageView blImg = (ImageView) findViewById(R.id.bl_card_img);
            TextView blTitleTv = (TextView) findViewById(R.id.bl_card_title);
            TextView blDescTv = (TextView) findViewById(R.id.bl_card_desc);
            // Check if Bootloader Reboot is available and apply appropriate settings and view layout
            if (!helper.isBlCardVisible()) {
                bootloaderCard.setVisibility(View.GONE);
            } else {
                // The bootloader card becomes a Download Mode card when the override preference is
                // on or getprop reports the brand "samsung"; setSamsungDevice stores this so
                // onClick can choose the matching action later.
                if (helper.prefs.getBoolean("pref_sec_override", false) ||
                        AppSettings.runCommand("getprop ro.product.brand").equals("samsung")) {
                    helper.setSamsungDevice(true);
                    blImg.setImageResource(R.drawable.ic_samsung_download);
                    blTitleTv.setText(String.format(getString(R.string.reboot_bl_card_title), getString(R.string.download_mode)));
                    blDescTv.setText(getString(R.string.reboot_download_card_desc));
                } else {
                    helper.setSamsungDevice(false);
                    // The non-Samsung path keeps the layout's image and description and only fills
                    // the title with the bootloader mode name.
                    blTitleTv.setText(String.format(getString(R.string.reboot_bl_card_title), getString(R.string.bootloader_mode)));
                }
                bootloaderCard.setOnClickListener(this);
            }

            // Check if App was already executed
            if (helper.getAppExecutions() <= 0) {
                boolean nougatOrNewer;
                // Check if running Android 7.0 or newer
                nougatOrNewer = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N);
                // Show alert to reboot on older Android versions running a custom ROM
                if (!nougatOrNewer && !AppSettings.runCommand("getprop ro.modversion").isEmpty()) {
                    new AlertDialog.Builder(helper.context)
                            .setCancelable(false)
                            .setTitle(R.string.reboot_needed_title)
                            .setMessage(R.string.reboot_needed_message)
                            .setNegativeButton(R.string.dismiss, new DismissClickListener(helper))
                            .setPositiveButton(R.string.reboot, new RebootClickListener(helper))
                            .show();
                }
            } else if (helper.getAppExecutions() == 2 || helper.getAppExecutions() == 4) {
                // Check if Promo dialog was already shown
                if (!helper.prefs.getBoolean("fr_promo_shown", false)) {
                    // Show promo dialog and pass the analytics tracker instance
                    PromoDialog promo = new PromoDialog();
                    // PromoDialog gets the activity, the promo URL and the analytics instance
                    // before its buttons are bound, because it handles both taps itself.
                    promo.context = QuickRebootProMain.this;
                    promo.url = getString(R.string.promo_url);
                    promo.analytics = analytics;
                    // Initialize the cancel-unfriendly promo dialog and show it
                    promo.dialog = new AlertDialog.Builder(QuickRebootProMain.this).create();
                    View dialogView = LayoutInflater.from(QuickRebootProMain.this).inflate(R.layout.promo_dialog, null);
                    promo.dialog.setView(dialogView);
                    promo.dialog.setCancelable(false);
                    promo.dialog.show();

                    if (promo.dialog != null && promo.dialog.isShowing()) {
                        // Initialize the buttons in the promo dialog
                        Button promoButton = (Button) dialogView.findViewById(R.id.promo_confirm_button);
                        Button cancelButton = (Button) dialogView.findViewById(R.id.promo_cancel_button);
                        promoButton.setOnClickListener(promo);
                        cancelButton.setOnClickListener(promo);
                    }
                    // Set "Promo shown" pref to true
                    helper.prefs.edit().putBoolean("fr_promo_shown", true).apply();
                }
            }
            // Counts only launches that got past the disclaimer, since this line sits in the
            // accepted branch.
            helper.incrementAppExecutions();
            // Check show Ad pref
            helper.prefs.getBoolean("pref_show_ad", true);
            // Ad loading is disabled
            if (false && helper.isNetworkAvailable()) {
                // Find the Ads banner view
                adView = (AdView) findViewById(R.id.adView);
                // Delay the loading of the Ad by 150ms
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        try {
                            // Create an ad request
                            AdRequest adRequest = new AdRequest.Builder().build();
                            // Load the banner
                            adView.loadAd(adRequest);
                            // Show it if it's hidden as set in XML
                            adView.setVisibility(View.VISIBLE);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, 150);
            }
            // Check if Referrer Intent got some data
            if (!helper.prefs.getBoolean("referrer", false) && !"null".equals(InstallReferrerTracker.ReferrerHolder.referrer)) {
                // Create the analytic tracking parameter
                Bundle params = new Bundle();
                // Set this very important parameter
                params.putString("referrer", InstallReferrerTracker.ReferrerHolder.referrer);
                // Log this very important event
                analytics.logEvent("install_referrer_event", params);
                // Mark Referrer data saved
                helper.prefs.edit().putBoolean("referrer", true).apply();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main_menu, menu);
        // Returning true makes the inflated menu visible.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.action_settings:
                // Settings returns true straight away, while the other items break and fall
                // through to the superclass call at the end.
                startActivity(new Intent(this, MainSettings.class));
                return true;
            case R.id.action_share:
                // The shared text is the share string with the share URL appended, offered through
                // a chooser.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain")
                        .putExtra(Intent.EXTRA_TEXT,
                                helper.context.getString(R.string.share_text) + helper.context.getString(R.string.share_url));
                helper.context.startActivity(Intent.createChooser(shareIntent, helper.context.getString(R.string.share_via)));
                break;
            case R.id.action_email:
                String[] recipients = {"developer@mail.example"};
                Intent sendEmailIntent = new Intent(Intent.ACTION_SEND);
                sendEmailIntent.setData(Uri.parse("mailto:"));
                sendEmailIntent.setType("text/plain");
                sendEmailIntent.putExtra(Intent.EXTRA_EMAIL, recipients);
                sendEmailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
                // The body collects diagnostics for the developer: the execution count, the last
                // saved action (or "unavail"), the output of "which busybox", whether su is
                // available, the recovery setting, the Android release and the device and model
                // names.
                String log = "Log data from " + getString(R.string.app_name);
                log += "\nApp version: 2.0";
                log += "\nExecution times: " + helper.getAppExecutions();
                log += "\nLast action: " + helper.prefs.getString("lastAction", "unavail");
                log += "\nBusybox available: " + AppSettings.runCommand("which busybox");
                log += "\nSuperuser available: " + Shell.SU.available();
                log += "\nSelected recovery type: " + helper.getRecoveryBehavior();
                log += "\nAndroid version: " + Build.VERSION.RELEASE;
                log += "\nDevice and model: " + Build.DEVICE + " - " + Build.MODEL;
                log += "\n\nHello Developer,\n" + "[WRITE-YOUR-MESSAGE-HERE]";
                sendEmailIntent.putExtra(Intent.EXTRA_TEXT, log);

                // If no app can take the send intent, ActivityNotFoundException is caught and a
                // toast appears instead of a crash.
                try {
                    startActivity(Intent.createChooser(sendEmailIntent, getString(R.string.email_send_via)));
                } catch (ActivityNotFoundException ex) {
                    Toast.makeText(QuickRebootProMain.this, getString(R.string.email_noclients), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.action_links:
                // The links dialog opens only with a network connection; otherwise a toast
                // explains why nothing opened.
                if (helper.isNetworkAvailable()) {
                    LinksDialog links = new LinksDialog();
                    Context dialogContext = helper.context;
                    // Pick the dialog layout matching the App theme
                    int layout = helper.getAppTheme().equals("appLight") ? R.layout.links_dialog_light : R.layout.links_dialog;
                    links.context = dialogContext;
                    AlertDialog linksDialog = new AlertDialog.Builder(dialogContext).create();
                    View linksView = LayoutInflater.from(dialogContext).inflate(layout, null);
                    linksDialog.setView(linksView);
                    linksDialog.show();
                    // The three link buttons are looked up only after the dialog shows, and all of
                    // them share the one LinksDialog listener.
                    if (linksDialog.isShowing()) {
                        ImageButton firstLinkButton = (ImageButton) linksView.findViewById(R.id.links_first_button);
                        ImageButton secondLinkButton = (ImageButton) linksView.findViewById(R.id.links_second_button);
                        ImageButton thirdLinkButton = (ImageButton) linksView.findViewById(R.id.links_third_button);
                        firstLinkButton.setOnClickListener(links);
                        secondLinkButton.setOnClickListener(links);
                        thirdLinkButton.setOnClickListener(links);
                    }
                } else {
                    Toast.makeText(helper.context, helper.context.getString(R.string.no_threads_links), Toast.LENGTH_SHORT).show();
                }
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        // action stays null and the message empty for an id that no case matches; the title
        // defaults to the generic reboot options text unless a case replaces it.
        String action = null;
        String confirmMessage = "";
        String confirmTitle = getString(R.string.reboot1_options);
        switch (v.getId()) {
            case R.id.reboot_card:
                // The isPmRebootEnabled setting chooses between "reboot" and "int_reboot"; for
                // example, with it on, the action is "reboot" and the message is the confirm
                // format filled with the lowercase reboot label.
                if (helper.isPmRebootEnabled()) action = "reboot";
                else action = "int_reboot";
                confirmMessage = String.format(getString(R.string.confirm_option_message), getString(R.string.reboot).toLowerCase());
                break;
            case R.id.fast_reboot_card:
                action = "fast";
                confirmMessage = String.format(getString(R.string.confirm_option_message), getString(R.string.reboot2_options).toLowerCase());
                break;
            case R.id.recovery_card:
                action = "recovery";
                confirmMessage = String.format(getString(R.string.confirm_single_option_message), getString(R.string.recovery_options).toLowerCase());
                break;
            case R.id.safemode_card:
                action = "safe_mode";
                confirmMessage = String.format(getString(R.string.confirm_single_option_message), getString(R.string.safe_mode_options).toLowerCase());
                break;
            case R.id.poweroff_card:
                // Power off follows the same pattern as reboot, choosing "pwroff" or "int_pwroff",
                // and it replaces both the message and the title.
                if (helper.isPmShutdownEnabled()) action = "pwroff";
                else action = "int_pwroff";
                confirmMessage = getString(R.string.confirm_powerOff_Option_message);
                confirmTitle = getString(R.string.confirm_powerOff_Options);
                break;
            case R.id.bootloader_card:
                // The action defaults to "bl" and becomes "dl" only when onCreate stored the
                // Samsung flag and the alternative download method is enabled; the message names
                // Download Mode or bootloader mode to match.
                action = "bl";
                if (helper.isSamsungDevice()) {
                    // Use the alternative method to reboot to Download Mode if enabled
                    if (helper.isAltDownloadEnabled()) action = "dl";
                    confirmMessage = String.format(getString(R.string.confirm_single_option_message), getString(R.string.download_mode).toLowerCase());
                } else {
                    confirmMessage = String.format(getString(R.string.confirm_single_option_message), getString(R.string.bootloader_mode).toLowerCase());
                }
                break;
            case R.id.screen_off_card:
                // Simulate a lock screen event
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        AppSettings.runDetached("su -c input keyevent KEYCODE_POWER");
                    }
                }).start();
                // Returning here skips setLastAction and the confirm dialog, so the screen-off
                // action needs no confirmation and is not saved as the last action.
                return;
            case R.id.restart_systemui_card:
                // "systemui" gets its own message and title, so its dialog differs from the reboot
                // dialogs.
                action = "systemui";
                confirmMessage = getString(R.string.confirm_sysui_message);
                confirmTitle = getString(R.string.sysui_dialog_title);
                break;
        }
        // Save last user action
        helper.setLastAction(action);
        // Show confirm dialog
        helper.confirmAndRun(1, action, confirmMessage, confirmTitle);
    }

    @Override
    public void onDestroy() {
        // adView stays null unless the ad branch in onCreate assigned it, so each of these
        // lifecycle calls is skipped in that case.
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        if (adView != null) {
            // The ad is paused before the superclass call, while the activity is still in its
            // resumed state.
            adView.pause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        // The superclass resumes first, and the ad resumes after it, in the reverse order of
        // onPause.
        super.onResume();
        // Resume Ads after it was paused when the app went into the background
        if (adView != null) adView.resume();
    }
}
