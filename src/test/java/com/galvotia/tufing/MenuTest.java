/*
 * Checks the menu screen's tab bar and pager, its title and options items, and the shortcuts on
 * the tab pages. Tab and pager must follow each other both ways: selecting tab 4 moves the pager,
 * and moving the pager to 7 selects that tab.
 */
package com.galvotia.tufing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.content.Intent;

import org.junit.Test;

public class MenuTest extends AppTest {
	@Test
	public void tabsPagerTitleAndOptionsMenu() throws Exception {
		MenuActivity menu = menu("Asha", "9000000001");
		ActionBar bar = menu.getActionBar();
		String names = "";
		for (int i = 0; i < bar.getNavigationItemCount(); i++) {
			names += bar.getTabAt(i).getText() + ",";
		}
		assertEquals("Hot,New,Claim Money,Share,Saved,My Points,My Tuff,Top Tuffers,How To,", names);
		bar.setSelectedNavigationItem(4);
		assertEquals(4, menu.mPager.getCurrentItem());
		menu.mPager.setCurrentItem(7);
		assertEquals(7, bar.getSelectedNavigationIndex());
		// The title opens a web page and the settings item starts Setting. Refresh finishes this
		// menu and starts a new one with howto set to "yes".
		menu.findViewById(R.id.title_h1).performClick();
		assertEquals("https://www.portal.example", shadowOf(menu).getNextStartedActivity().getDataString());
		shadowOf(menu).clickMenuItem(R.id.action_settings);
		assertEquals(Setting.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
		shadowOf(menu).clickMenuItem(R.id.action_refresh);
		Intent again = shadowOf(menu).getNextStartedActivity();
		assertTrue(menu.isFinishing());
		assertEquals(MenuActivity.class.getName(), again.getComponent().getClassName());
		assertEquals("yes", again.getStringExtra("howto"));
	}

	@Test
	public void eachPointsHeaderSelectsMyPointsAndAddLinkSelectsShare() throws Exception {
		MenuActivity menu = menu("Asha", "9000000001");
		// The points header on each of these tabs selects My Points, index 5, which is left out of
		// the loop because it is the target. The add-link controls on the claim tab and on My
		// Points both select Share, index 3.
		for (int tab : new int[] { 0, 1, 2, 3, 4, 6, 7, 8 }) {
			page(menu, tab).findViewById(R.id.total_points1).performClick();
			assertEquals(tab + "", 5, menu.getActionBar().getSelectedNavigationIndex());
		}
		page(menu, 2).findViewById(R.id.claim_add_link).performClick();
		assertEquals(3, menu.getActionBar().getSelectedNavigationIndex());
		page(menu, 5).findViewById(R.id.add_link).performClick();
		assertEquals(3, menu.getActionBar().getSelectedNavigationIndex());
	}
}
