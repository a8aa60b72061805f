package com.zenlanex.iblastmoki;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

/**
 * Shows the level editor's help page, shipped as an asset.
 */
public class EdHelpActivity extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		WebView webView = new WebView(this);
		setContentView(webView);
		webView.loadUrl("file:///android_asset/edhelp.html");
	}
}
