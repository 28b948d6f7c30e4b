/*
 * Opens one of three fixed web addresses, chosen by which links button was clicked, with an
 * ACTION_VIEW intent started on the stored context. The second button first targets the Instagram
 * app package and falls back to any viewer when that app is not installed.
 */
package com.velnemex.quickrebootpro.dialogs;

import android.app.DialogFragment;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.velnemex.quickrebootpro.R;

public final class LinksDialog extends DialogFragment implements View.OnClickListener {

    /**
     * onClick reads these by position: 0 for links_first_button, 1 for links_second_button, 2 for
     * links_third_button.
     */
    private static final String[] links = new String[] {"https://social.example/page", "https://photos.example/profile", "https://forum.example/thread"};

    /**
     * Must be set before any click, since every branch starts its activity through it.
     */
    public Context context;

    @Override
    public final void onClick(View view) {
        String url;
        Intent intent = new Intent(Intent.ACTION_VIEW);
        switch (view.getId()) {
            case R.id.links_first_button:
                url = links[0];
                intent.setData(Uri.parse(url));
                this.context.startActivity(intent);
                return;
            case R.id.links_second_button:
                // Prefer the Instagram app, fall back to a plain view intent
                try {
                    // With setPackage, startActivity throws ActivityNotFoundException when that
                    // package cannot handle the intent, and the catch below then retries without a
                    // package.
                    Intent instagramIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(links[1]));
                    instagramIntent.setPackage("com.instagram.android");
                    this.context.startActivity(instagramIntent);
                    return;
                } catch (ActivityNotFoundException e) {
                    url = links[1];
                    intent.setData(Uri.parse(url));
                    this.context.startActivity(intent);
                    return;
                }
            case R.id.links_third_button:
                url = links[2];
                intent.setData(Uri.parse(url));
                this.context.startActivity(intent);
                return;
            default:
                // An unknown view id starts the ACTION_VIEW intent with no data set.
                this.context.startActivity(intent);
                return;
        }
    }
}
