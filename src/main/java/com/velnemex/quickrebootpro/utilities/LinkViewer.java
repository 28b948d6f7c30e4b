/*
 * Shows one of three pages in a WebView, chosen by the "pageType" extra, which defaults to 0. Page
 * 0 is remote and loads only when a network is available; otherwise a toast appears and the
 * activity closes. Pages 1 and 2 are bundled raw HTML files. Any other value leaves the WebView
 * empty.
 */
package com.velnemex.quickrebootpro.utilities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;
import android.widget.Toast;

import com.velnemex.quickrebootpro.R;

public class LinkViewer extends AppCompatActivity
{
	/**
	 * The array index equals the pageType value.
	 */
	private static final String[] pageUrls;

	static
	{
		pageUrls = new String[] { "https://www.app-developer.example/privacy.html", "file:///android_res/raw/license.html", "file:///android_res/raw/contributors.html" };
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		int pageId = getIntent().getIntExtra("pageType", 0);

		try
		{
			setContentView(R.layout.link_viewer);

			WebView webView = (WebView)findViewById(R.id.link_view);

			switch(pageId)
			{
				case 0:
					// Only the remote page needs a network check, since the other pages load from
					// packaged resources.
					if(new AppSettings(this).isNetworkAvailable())
					{
						setTitle(getString(R.string.pp));
						webView.loadUrl(pageUrls[0]);
					}
					else
					{
						Toast.makeText(this, getString(R.string.no_network), Toast.LENGTH_SHORT).show();

						finish();
					}

					break;

				case 1:
					setTitle(getString(R.string.license));
					webView.loadUrl(pageUrls[1]);

					break;

				case 2:
					setTitle(getString(R.string.developers));
					webView.loadUrl(pageUrls[2]);
			}
		}
		catch(Exception e)
		{
			// Setup failures are only logged, and the activity stays open.
			e.printStackTrace();
		}
	}
}
