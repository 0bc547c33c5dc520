/*
 * Shows a CustomWebView over a built GameActivity and checks its contents and buttons. setUp
 * flattens the dialog's view tree depth-first into views, and find keeps that order, so the two
 * ImageButtons are taken by position: index 0 acts as back and index 1 as close.
 */
package net.ixrilia.angryheroes.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The web dialog that the game shows over GameActivity. */
@RunWith(RobolectricTestRunner.class)
public class CustomWebViewTest {
	private final WebViewClient client = new WebViewClient();
	private CustomWebView dialog;
	private final List<View> views = new ArrayList<>();

	@Before
	public void setUp() {
		GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
		// The client passed in must be the one installed on the WebView, checked with assertSame.
		dialog = new CustomWebView(game, "http://127.0.0.1/login", client);
		dialog.show();
		collect(dialog.getWindow().getDecorView());
	}

	private void collect(View view) {
		views.add(view);
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i));
		}
	}

	private <T extends View> List<T> find(Class<T> type) {
		List<T> found = new ArrayList<>();
		for (View v : views) if (type.isInstance(v)) found.add(type.cast(v));
		return found;
	}

	private static void tap(View button) {
		long now = SystemClock.uptimeMillis();
		// A down and an up at the same point and time make one tap on the button.
		button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
		button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
	}

	@Test
	public void showsTheTitleBarAndLoadsTheUrl() {
		assertTrue(dialog.isShowing());
		WebView web = find(WebView.class).get(0);
		assertEquals("http://127.0.0.1/login", shadowOf(web).getLastLoadedUrl());
		assertSame(client, shadowOf(web).getWebViewClient());
		boolean titled = false;
		// Some TextView in the dialog must read Login.
		for (TextView t : find(TextView.class)) titled |= "Login".contentEquals(t.getText());
		assertTrue(titled);
		assertEquals(2, find(ImageButton.class).size());
	}

	@Test
	public void backGoesBackInTheHistoryThenCloses() {
		WebView web = find(WebView.class).get(0);
		// Two history entries let the first back tap call goBack and keep the dialog; with one
		// entry left, the second tap closes it.
		shadowOf(web).pushEntryToHistory("http://127.0.0.1/login");
		shadowOf(web).pushEntryToHistory("http://127.0.0.1/page2");
		ImageButton back = find(ImageButton.class).get(0);
		tap(back);
		assertEquals(1, shadowOf(web).getGoBackInvocations());
		assertTrue(dialog.isShowing());
		tap(back);
		assertFalse(dialog.isShowing());
	}

	@Test
	public void closeCloses() {
		tap(find(ImageButton.class).get(1));
		assertFalse(dialog.isShowing());
	}
}
