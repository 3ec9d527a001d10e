/*
 * Loads the URL passed in the "vurll" intent extra into a JavaScript-enabled WebView and supports
 * fullscreen video. It swaps the WebView out for a container that holds the view the chrome client
 * supplies. mCustomView holding a value is the sole marker of fullscreen: the back key and onStop
 * leave it first. The view client shows the progress dialog when a page starts loading and hides
 * it when loading ends.
 */
package com.galvotia.tufing;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

public class ViedeoviewActivity extends Activity {

	private FrameLayout customViewContainer;
	private WebView webView1;
	private View mCustomView;
	private myWebChromeClient mWebChromeClient;
	private myWebViewClient mWebViewClient;
	ProgressDialog prgDialog;
	private WebChromeClient.CustomViewCallback customViewCallback;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The dialog only needs a Context, so it can be built before super.onCreate.
		prgDialog = new ProgressDialog(this);
		prgDialog.setCancelable(false);
		prgDialog.setMessage("Loading..");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video_view);
		// Null if the extra was not supplied; it is passed straight to loadUrl.
		String video_url = getIntent().getStringExtra("vurll");
		Log.e("video_url", "video_url" + video_url);

		customViewContainer = (FrameLayout) findViewById(R.id.customViewContainer);
		webView1 = (WebView) findViewById(R.id.webView);

		// Making the container clickable lets it consume touches while it covers the screen.
		customViewContainer.setClickable(true);
		mWebViewClient = new myWebViewClient();
		webView1.setWebViewClient(mWebViewClient);

		mWebChromeClient = new myWebChromeClient();
		webView1.setWebChromeClient(mWebChromeClient);
		webView1.getSettings().setJavaScriptEnabled(true);
		webView1.getSettings().setAppCacheEnabled(true);
		webView1.getSettings().setBuiltInZoomControls(true);
		webView1.getSettings().setSaveFormData(true);
		webView1.setClickable(true);
		
		webView1.loadUrl(video_url);

	}

	/**
	 * Fullscreen state is tracked only by whether a custom view is currently held.
	 */
	public boolean inCustomView() {
		return (mCustomView != null);
	}

	public void hideCustomView() {
		// Goes through the chrome client so the same cleanup and callback notification run as when
		// the page ends fullscreen itself.
		mWebChromeClient.onHideCustomView();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Forwards the lifecycle so the WebView pauses along with the activity and resumes in
		// onResume.
		webView1.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		webView1.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Leaving fullscreen on stop removes the custom view and notifies the page through the
		// stored callback.
		if (inCustomView())
			hideCustomView();
	}

	@Override
	protected void onDestroy() {
		// dismiss, not hide, so the dialog window is released together with the activity.
		prgDialog.dismiss();
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first leaves fullscreen, then steps back in the page history, and only then
		// finishes; after finish the event still goes to super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (inCustomView()) {
				hideCustomView();
				return true;
			}
			if ((mCustomView == null) && webView1.canGoBack()) {
				webView1.goBack();
				return true;
			}
			finish();
		}

		return super.onKeyDown(keyCode, event);
	}

	class myWebChromeClient extends WebChromeClient {
		private View mVideoProgressView;

		@Override
		public void onShowCustomView(View view, int requestedOrientation,
				CustomViewCallback callback) {
			// The overload that carries an orientation ignores it and delegates to the
			// two-argument form.
			onShowCustomView(view, callback);
		}

		@Override
		public void onShowCustomView(View view, CustomViewCallback callback) {
			// A second request while one view is showing is refused by telling the caller at once
			// that it is hidden.
			if (mCustomView != null) {
				callback.onCustomViewHidden();
				return;
			}

			mCustomView = view;
			webView1.setVisibility(View.GONE);
			customViewContainer.setVisibility(View.VISIBLE);
			customViewContainer.addView(view);
			// Stored so onHideCustomView can tell the page that fullscreen ended.
			customViewCallback = callback;
		}

		@Override
		public View getVideoLoadingProgressView() {

			// Inflated on first request and reused after that.
			if (mVideoProgressView == null) {
				LayoutInflater inflater = LayoutInflater
						.from(ViedeoviewActivity.this);
				mVideoProgressView = inflater.inflate(
						R.layout.video_progress, null);
			}
			return mVideoProgressView;
		}

		@Override
		public void onHideCustomView() {
			super.onHideCustomView();
			// Guards against a second hide, for example back followed by onStop, after the view is
			// already gone.
			if (mCustomView == null)
				return;

			webView1.setVisibility(View.VISIBLE);
			customViewContainer.setVisibility(View.GONE);

			// Hide the custom view.
			mCustomView.setVisibility(View.GONE);

			// Remove the custom view from its container.
			customViewContainer.removeView(mCustomView);
			customViewCallback.onCustomViewHidden();

			// Clearing this makes inCustomView false again, so back goes to page history next.
			mCustomView = null;
		}
	}

	class myWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// If you would like to overide the video stuff when user tries to
			// navigate to a link within the Web View
			return super.shouldOverrideUrlLoading(view, url);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// Show a progress dialog while the page is being loaded.
			prgDialog.show();
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			// hide rather than dismiss, because the next onPageStarted shows the same dialog
			// again.
			prgDialog.hide();
		}
	}

}
