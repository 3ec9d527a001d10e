/*
 * Tests the Hot and New tab pages, which list cards from the server, and the actions on a card:
 * voting, saving, sharing, playing a video and viewing an image. cards waits until the page's
 * hot_tuff layout has children, because the cards arrive in a reply after the page is made. Both
 * tabs checked here use that id. A card's action is found with showing, by the drawable its
 * ImageView displays.
 */
package com.galvotia.tufing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class HotTest extends AppTest {
	private static LinearLayout cards(View page) throws InterruptedException {
		LinearLayout cards = (LinearLayout) page.findViewById(R.id.hot_tuff);
		until(() -> cards.getChildCount() > 0);
		return cards;
	}

	@Test
	public void newTabShowsFifteenCardsThenViewMoreAndKeepsThemForTheNextOpen() throws Exception {
		MenuActivity menu = menu("Asha", "9000000001");
		View page = page(menu, 1);
		assertEquals(15, cards(page).getChildCount());
		LinearLayout more = (LinearLayout) page.findViewById(R.id.hot_tuff_more);
		assertEquals(5, more.getChildCount());
		assertTrue(texts(cards(page)).startsWith("Tuf number 20\n"));
		String fourth = texts(more.getChildAt(1));
		assertTrue(fourth, fourth.contains("\nhttps://www.news.example/more/4\n, and the photo \n, taken in May, 2026.\n"));
		Button viewMore = (Button) page.findViewById(R.id.view_more);
		viewMore.performClick();
		assertEquals(View.VISIBLE, more.getVisibility());
		viewMore.performClick();
		assertEquals("https://newsapp.example/new/", shadowOf(menu).getNextStartedActivity().getDataString());
		// The newest id seen on this tab, 20, is stored in the sharing row for get_new.
		assertEquals("20", db("SELECT last_tuff_id FROM sharing WHERE options='get_new'"));
		// With the server stopped, the second open can show its 15 cards only from what the first
		// open kept.
		server.stop();
		MenuActivity again = launch(new Intent(menu, MenuActivity.class));
		until(() -> again.mPager != null);
		assertEquals(15, cards(page(again, 1)).getChildCount());
	}

	@Test
	public void myTuffOfAUserWhoSharedNothingSaysNoTufs() throws Exception {
		View page = page(menu("Dev", "9000000004"), 6);
		TextView message = (TextView) page.findViewById(R.id.herr_msg);
		until(() -> message.getVisibility() == View.VISIBLE);
		assertEquals("No Tufs found", message.getText().toString());
	}

	@Test
	public void votesChangeTheCountAndAPullThenReloadsWithoutVotingAgain() throws Exception {
		View page = page(menu("Asha", "9000000001"), 0);
		View card = cards(page).getChildAt(0);
		String before = texts(card);
		assertTrue(before, before.contains("[ 1 ]"));
		showing(card, R.drawable.tuff_up_vote).performClick();
		until(() -> texts(card).contains("[ 2 ]"));
		assertEquals("Vote Updated", ShadowToast.getTextOfLatestToast());
		PullToRefreshScrollView scroll = (PullToRefreshScrollView) page.findViewById(R.id.hot_scroll);
		pull(scroll);
		assertTrue(scroll.isRefreshing());
		until(() -> !scroll.isRefreshing());
		View reloaded = cards(page).getChildAt(0);
		assertTrue(texts(reloaded), texts(reloaded).contains("[ 2 ]"));
		showing(reloaded, R.drawable.tuff_down_vote).performClick();
		until(() -> texts(reloaded).contains("[ 1 ]"));
	}

	@Test
	public void saveKeepsOneCopyOfEachAndAtMostTwenty() throws Exception {
		LinearLayout cards = cards(page(menu("Asha", "9000000001"), 0));
		showing(cards.getChildAt(0), R.drawable.tuff_download).performClick();
		assertEquals("Tuff saved Sucessfully..", ShadowToast.getTextOfLatestToast());
		assertEquals("Tuf number 18|18|get_hot", db("SELECT title,tuff_id,options FROM saved_tuff"));
		showing(cards.getChildAt(0), R.drawable.tuff_download).performClick();
		assertEquals("Tuff already saved..", ShadowToast.getTextOfLatestToast());
		for (int i = 100; i < 119; i++) {
			db("INSERT INTO saved_tuff(title,tuff_id) VALUES ('t','" + i + "')");
		}
		showing(cards.getChildAt(1), R.drawable.tuff_download).performClick();
		assertEquals("Tuff Saving Limit is 20 .so kindly remove  from saved tuff.", alert());
		assertEquals("20", db("SELECT count(*) FROM saved_tuff"));
	}

	@Test
	public void shareVideoAndImageOpenTheirScreens() throws Exception {
		MenuActivity menu = menu("Asha", "9000000001");
		LinearLayout cards = cards(page(menu, 0));
		showing(cards.getChildAt(0), R.drawable.tuff_share).performClick();
		Intent chooser = shadowOf(menu).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("Tuf number 18\n\n copyright@: https://www.newsapp.example", share.getStringExtra(Intent.EXTRA_TEXT));
		showing(cards.getChildAt(1), R.drawable.tuff_share).performClick();
		Intent picture = shadowOf(menu).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("file:///data/data/com.galvotia.tufing/files/tuf15.png", picture.getParcelableExtra(Intent.EXTRA_STREAM).toString());
		showing(cards.getChildAt(5), R.drawable.youtube).performClick();
		Intent video = shadowOf(menu).getNextStartedActivity();
		assertEquals(ViedeoviewActivity.class.getName(), video.getComponent().getClassName());
		assertEquals("https://www.youtube.com/embed/v3", video.getStringExtra("vurll"));
		// The card's picture is told apart from its small action icons by a layout width of
		// MATCH_PARENT. Its click listener is set only later, so the test waits for it before
		// clicking.
		View image = first(cards.getChildAt(1), v -> v instanceof ImageView && v.getLayoutParams().width == LayoutParams.MATCH_PARENT);
		until(image::hasOnClickListeners);
		image.performClick();
		Intent view = shadowOf(menu).getNextStartedActivity();
		assertEquals("image/*", view.getType());
		assertTrue(view.getDataString(), view.getDataString().endsWith("/files/tuf15.png"));
	}

	@Test
	public void theFirstStartAsksAboutHowToUse() throws Exception {
		MenuActivity menu = menu("Asha", "9000000001");
		until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("How To Use", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		until(() -> menu.getActionBar().getSelectedNavigationIndex() == 8);
	}
}
