/*
 * Shows a web page in a dialog, with a blue title bar above it holding back and close image
 * buttons. The constructor only stores the URL and the caller's WebViewClient. onCreate builds the
 * title bar, then the WebView, which starts loading at once, stacks them vertically and sizes the
 * whole to a fraction of the display. Back steps through the WebView history and dismisses once
 * there is none. Close and Back both end in dismiss, which sets a flag the first time it runs.
 */
package net.ixrilia.angryheroes.plugin;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public final class CustomWebView extends Dialog {

	private ProgressDialog spinner;
	private WebView webView;
	private TextView title;
	private final String url;
	/**
	 * Installed as the WebView's client in setUpWebView, so page and navigation callbacks go to
	 * the caller's object.
	 */
	private final WebViewClient listener;

	/**
	 * Both dimensions FILL_PARENT and shared by every instance; given to the WebView so it takes
	 * the space left under the title bar.
	 */
	private static final FrameLayout.LayoutParams FILL = new FrameLayout.LayoutParams(
			ViewGroup.LayoutParams.FILL_PARENT,
			ViewGroup.LayoutParams.FILL_PARENT);

	/**
	 * Pixel values for the title text: left padding MARGIN + PADDING = 6, the other sides 4.
	 */
	private static final int MARGIN = 4;
	private static final int PADDING = 2;
	/**
	 * Starts false and is set to true only by dismiss.
	 */
	boolean sendCloseRequest = false;

	private ImageButton buttonBack;
	private ImageButton buttonClose;

	/**
	 * Nothing is built here; the views are created only when the dialog runs onCreate.
	 */
	public CustomWebView(final Context context, final String url,
			final WebViewClient listener) {
		super(context);
		this.url = url;
		this.listener = listener;
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		spinner = new ProgressDialog(getContext());
		spinner.requestWindowFeature(Window.FEATURE_NO_TITLE);
		spinner.setMessage("Loading...");

		LinearLayout layout = new LinearLayout(getContext());
		layout.setOrientation(LinearLayout.VERTICAL);

		// The title bar is added first, so the vertical layout puts it above the WebView.
		setUpTitle(layout);
		setUpWebView(layout);

		Display display = getWindow().getWindowManager().getDefaultDisplay();
		
		// Fractions of the screen size used for the dialog content
		float widthFraction = 0.96f;
		float heightFraction = 0.9f;
		// Worked example: a 1080 by 1920 display gives 1080 * 0.96 = 1036.8, truncated to 1036,
		// and 1920 * 0.9 = 1728.
		addContentView(layout, new FrameLayout.LayoutParams((int) (display.getWidth() * widthFraction),
				(int) (display.getHeight()*heightFraction)));
	}

	private void setUpTitle(LinearLayout layout) {
		// A window feature must be requested before content is added; this runs before
		// addContentView in onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		RelativeLayout Titlelayout = new RelativeLayout(getContext());
		Titlelayout.setBackgroundColor(0xFF207EC5);

		buttonBack = new ImageButton(getContext());
		buttonBack.setBackgroundColor(Color.TRANSPARENT);
		buttonBack.setImageDrawable(GetDrawableByName("w_back"));
		RelativeLayout.LayoutParams imageLayouBack = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		imageLayouBack.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
		buttonBack.setLayoutParams(imageLayouBack);
		Titlelayout.addView(buttonBack);

		// onTouch fires for every MotionEvent of a touch, so Back acts on the up alone: one tap goes
		// back or dismisses once. Returning false leaves the event to the button.
		buttonBack.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() != MotionEvent.ACTION_UP) return false;
				if (webView.canGoBack()) {
					webView.goBack();
				} else {
					dismiss();
				}
				return false;
			}
		});

		title = new TextView(getContext());
		title.setText("Login");
		title.setTextColor(Color.WHITE);
		title.setTypeface(Typeface.DEFAULT_BOLD);
		title.setPadding(MARGIN + PADDING, MARGIN, MARGIN, MARGIN);
		title.setCompoundDrawablePadding(MARGIN + PADDING);

		RelativeLayout.LayoutParams titleLayout = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		titleLayout
				.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

		title.setLayoutParams(titleLayout);
		Titlelayout.addView(title);

		buttonClose = new ImageButton(getContext());

		buttonClose.setBackgroundColor(Color.TRANSPARENT);
		buttonClose.setImageDrawable(GetDrawableByName("w_close"));
		RelativeLayout.LayoutParams imageLayouClose = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);

		imageLayouClose.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		buttonClose.setLayoutParams(imageLayouClose);
		Titlelayout.addView(buttonClose);

		layout.addView(Titlelayout);

		// Unlike Back, this acts on any touch event, so the dialog closes as soon as the finger
		// goes down.
		buttonClose.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				dismiss();
				return false;
			}
		});
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void setUpWebView(LinearLayout layout) {
		webView = new WebView(getContext());
		webView.setVerticalScrollBarEnabled(false);
		webView.setHorizontalScrollBarEnabled(false);
		webView.setWebViewClient(listener);
		webView.getSettings().setJavaScriptEnabled(true);
		// Loading starts here inside onCreate, so the listener receives callbacks from the first
		// page onward.
		webView.loadUrl(url);
		webView.setLayoutParams(FILL);
		layout.addView(webView);
	}

	private Drawable GetDrawableByName(String drawableName) {
		// getIdentifier resolves the name to a drawable id in the app's own package; it returns 0
		// when no such resource exists, and getDrawable then throws Resources.NotFoundException.
		return getContext().getResources().getDrawable(
				getContext().getResources().getIdentifier(drawableName,
						"drawable", getContext().getPackageName()));
	}

	@Override
	public void dismiss() {
		// The flag makes the log run once however many times dismiss is called, while
		// super.dismiss still runs on every call.
		if (!sendCloseRequest) {
			sendCloseRequest = true;
			Log.e("########## ", "Close !!!!!!!!!!!!!!!");
		}
		super.dismiss();
	}

}
