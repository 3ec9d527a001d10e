package com.galvotia.tufing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class TabsTest extends AppTest {
	@Test
	public void claimMoneyShowsTheWorthAndOpensTheProfile() throws Exception {
		MenuActivity menu = menu("Asha", "9000000001");
		View page = page(menu, 2);
		// Asha's points are 120 + 80 + 50 = 250, which the server turns into 250*125/250 = 125 Rs
		// and 250*2/250 = 2 $.
		assertTrue(texts(page), texts(page).startsWith("Your Total Points : 250\n125  Rs / \n2  $ \n"));
		page.findViewById(R.id.claim_as_mobile).performClick();
		// Asha is seeded with uid 1, so the profile link carries /profile/1/.
		assertEquals("https://www.profile-site.example/profile/1/?type=mobile", shadowOf(menu).getNextStartedActivity().getDataString());
		page.findViewById(R.id.claim_as_money).performClick();
		assertEquals("https://www.profile-site.example/profile/1/?type=money", shadowOf(menu).getNextStartedActivity().getDataString());
	}

	@Test
	public void aSharedLinkShowsInMyTuffAndMyPoints() throws Exception {
		MenuActivity menu = menu("Meena", "9000000003");
		View page = page(menu, 3);
		int toasts = ShadowToast.shownToastCount();
		page.findViewById(R.id.share_button).performClick();
		assertEquals("Enter the link to share", alert());
		// With the link field still empty, the click may only raise the alert. After a second, the
		// toast count must be unchanged.
		runFor(1000);
		assertEquals(toasts, ShadowToast.shownToastCount());
		EditText link = (EditText) page.findViewById(R.id.share_link);
		link.setText("https://www.blog.example/my-post");
		page.findViewById(R.id.share_button).performClick();
		// The share goes over the network, so wait until a new toast appears before reading it.
		until(() -> ShadowToast.shownToastCount() > toasts);
		assertEquals("success", ShadowToast.getTextOfLatestToast());
		assertEquals("", link.getText().toString());
		View mine = page(menu, 6);
		// Meena has uid 3, and only the newly shared tuf is added by 3, so her list ends with
		// exactly one row.
		until(() -> ((LinearLayout) mine.findViewById(R.id.hot_tuff)).getChildCount() == 1);
		assertTrue(texts(mine), texts(mine).matches("(?s).*blog.example\n+https://www.blog.example/my-post\n.*by Meena.*"));
		ListView points = (ListView) page(menu, 5).findViewById(R.id.listViewpoints);
		// Meena starts with one points entry (40). The share adds a second one, which sits at
		// index 1.
		until(() -> points.getAdapter() != null && points.getAdapter().getCount() == 2);
		assertEquals("https://www.blog.example/my-post", ((points_list) points.getAdapter().getItem(1)).getUrll());
	}

	@Test
	public void savedTufsShowAndDelete() throws Exception {
		MenuActivity menu = menu("Asha", "9000000001");
		TextView none = (TextView) page(menu, 4).findViewById(R.id.err_msg);
		assertEquals("No Tuff saved yet....", none.getText().toString());
		assertEquals(View.VISIBLE, none.getVisibility());
		View fresh = page(menu, 1);
		LinearLayout hot = (LinearLayout) fresh.findViewById(R.id.hot_tuff);
		until(() -> hot.getChildCount() > 0);
		showing(((LinearLayout) fresh.findViewById(R.id.hot_tuff_more)).getChildAt(1), R.drawable.tuff_download).performClick();
		showing(hot.getChildAt(0), R.drawable.tuff_download).performClick();
		// Relaunching with the same intent rebuilds the saved tab, so the rows must come from what
		// was stored, not from views still in memory.
		MenuActivity again = launch(menu.getIntent());
		until(() -> again.mPager != null);
		LinearLayout saved = (LinearLayout) page(again, 4).findViewById(R.id.saved_tuff);
		assertEquals(2, saved.getChildCount());
		assertTrue(texts(saved), texts(saved).startsWith("Tuf number 4\nnews.example\n"));
		// Tuf 4's full text is expected with its link on a line of its own and with the photo URL
		// absent from the text.
		assertTrue(texts(saved), texts(saved).contains("\nhttps://www.news.example/more/4\n, and the photo \n, taken in May, 2026.\n"));
		File image = new File("/data/data/com.galvotia.tufing/files/saveimages_tuf20.png");
		// Tuf 20 is the saved row with an image, and its file is written in the background, so
		// wait for it before deleting.
		until(image::exists);
		showing(saved.getChildAt(1), R.drawable.tuff_delete).performClick();
		assertEquals("Tuff Deleted Sucessfully..", ShadowToast.getTextOfLatestToast());
		assertEquals("4", db("SELECT tuff_id FROM saved_tuff"));
		assertEquals(1, saved.getChildCount());
		assertFalse(image.exists());
	}

	@Test
	public void tabsLeftBeforeTheirRepliesArriveCloseQuietly() throws Exception {
		Intent intent = signIn("Asha", "9000000001");
		for (String base : new String[] { server.url, server.url + "/gone" }) {
			System.setProperty("tufing.server", base);
			ActivityController<MenuActivity> menu = Robolectric.buildActivity(MenuActivity.class, intent).setup();
			until(() -> menu.get().mPager != null);
			synchronized (server) {
				page(menu.get(), 7);
				menu.pause().stop().destroy();
			}
			runFor(1000);
		}
	}

	@Test
	public void myPointsListsEachLinkAndOpensIt() throws Exception {
		MenuActivity menu = menu("Asha", "9000000001");
		View page = page(menu, 5);
		ListView list = (ListView) page.findViewById(R.id.listViewpoints);
		until(() -> list.getAdapter() != null);
		assertEquals("250", ((TextView) page.findViewById(R.id.total_points)).getText().toString());
		assertEquals("250", ((TextView) page.findViewById(R.id.site_points)).getText().toString());
		assertEquals("3", ((TextView) page.findViewById(R.id.total_tuff)).getText().toString());
		points_list row = (points_list) list.getAdapter().getItem(2);
		// Asha's three entries get dates ending 20, 21 and 22, so entry 2 is the 50-point one
		// dated 2026-11-22.
		assertEquals("https://blog.example/c|Points : 50|Date : 2026-11-22", row.getUrll() + "|" + row.getPoint() + "|" + row.getDatee());
		shadowOf(list).performItemClick(1);
		assertEquals("https://www.news.example/b", shadowOf(menu).getNextStartedActivity().getDataString());
	}

	@Test
	public void myPointsWithoutEntriesHidesTheList() throws Exception {
		View page = page(menu("Dev", "9000000004"), 5);
		TextView count = (TextView) page.findViewById(R.id.total_tuff);
		// Dev has no entries, so the count settles at 0 and the list is hidden.
		until(() -> count.getText().toString().equals("0"));
		assertEquals(View.GONE, page.findViewById(R.id.listViewpoints).getVisibility());
	}

	@Test
	public void topTuffersAndHowTo() throws Exception {
		MenuActivity menu = menu("Asha", "9000000001");
		TableLayout table = (TableLayout) page(menu, 7).findViewById(R.id.table_tuffers);
		until(() -> table.getChildCount() > 0);
		// The ranking is sorted by total points in descending order, giving Asha 250, Ravi 150,
		// Meena 40 and Dev 0.
		assertEquals(" Name \n Points \nAsha\n250\nRavi\n150\nMeena\n40\nDev\n0\n", texts(table));
		String howTo = texts(page(menu, 8));
		assertTrue(howTo, howTo.startsWith("Your Total Points : 250\nHow to use Tufing:"));
	}
}
