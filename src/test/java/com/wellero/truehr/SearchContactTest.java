package com.wellero.truehr;

import static com.wellero.truehr.AppDriver.app;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.wellero.truehr.adapter.AddContactGroupAdapter;
import com.wellero.truehr.adapter.SearchResultAdapter;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;
import java.util.Vector;

import stubs.HrStub;
import stubs.StubServer;

/** Searching employees from the menu and adding the ticked ones to the bookmarks. */
public class SearchContactTest extends ContactsTesting {

	/**
	 * There is no search button; the keyboard's search action starts the query.
	 */
	private void search(EditText box, String keyword) {
		box.setText(keyword);
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
	}

	/** The text of the message dialog shown, which is then closed. */
	private String message() {
		// Each call reads and then closes one dialog, so two messages need two calls.
		String text = ((TextView) app.dialog().findViewById(R.id.alert_dialog_txt_message)).getText().toString();
		app.dialog().findViewById(R.id.alert_dialog_btn_ok).performClick();
		return text;
	}

	/** Opens the search from the side menu. */
	private SearchContactActivity open() throws Exception {
		app.shown(R.id.btn_menu).performClick();
		app.run(1000, () -> false);
		app.shown(R.id.menu_txt_search).performClick();
		assertTrue(app.run(5000, () -> app.current instanceof SearchContactActivity));
		return (SearchContactActivity) app.current;
	}

	@Test
	public void theTickedResultsBecomeBookmarks() throws Exception {
		HomeTesting.bookmark("somchai", "somchai-pass", "00010003");
		home("somchai", "somchai-pass");
		SearchContactActivity screen = open();
		EditText box = (EditText) app.shown(R.id.add_contact_edt_search);
		ListView results = (ListView) app.shown(R.id.add_contact_lst_contact);

		// an empty keyword asks nothing and shows the hints
		search(box, "");
		// An empty keyword shows the hint lines and no result count.
		assertNotNull(app.shown(R.id.txt_line_1));
		assertNull(app.shown(R.id.txt_noresult));
		// no one found: the server's message and the count
		search(box, "nobody");
		assertTrue(app.run(10000, () -> app.shown(R.id.txt_noresult) != null));
		assertEquals("Showing 0 Result For \"nobody\"", ((TextView) app.shown(R.id.txt_noresult)).getText().toString());
		assertEquals("No result", message());
		// Done with nothing ticked asks to pick someone
		screen.doDone(null);
		app.run(500, () -> false);
		assertEquals(app.current.getString(R.string.dialog_please_select), message());

		search(box, "a");
		// The footer is not part of the 5 results.
		assertTrue(app.run(10000, () -> results.getAdapter().getCount() - results.getFooterViewsCount() == 5));
		app.run(500, () -> false);
		assertNull(app.shown(R.id.txt_noresult));
		// The signed-in user's own row has no add box. An employee who is already bookmarked gets
		// a disabled box.
		assertEquals(View.GONE, row(results, "Somchai").findViewById(R.id.list_item_btn_add).getVisibility());
		assertFalse(row(results, "Anan").findViewById(R.id.list_item_btn_add).isEnabled());
		for (String name : new String[] { "Malee", "Pranee" }) {
			View row = row(results, name);
			// indexOfChild is used as the position, which only holds while the list starts at row
			// 0.
			results.performItemClick(row, results.indexOfChild(row), 0);
			assertTrue(((CheckBox) row.findViewById(R.id.list_item_btn_add)).isChecked());
		}
		// rows recycled while scrolling: added Anan's for Malee can be ticked; ticked Malee's for one's own keeps her
		SearchResultAdapter found = ReflectionHelpers.getField(screen, "adapter");
		View anan = row(results, "Anan"), malee = row(results, "Malee");
		int ananAt = results.getPositionForView(anan), maleeAt = results.getPositionForView(malee), meAt = results.getPositionForView(row(results, "Somchai"));
		// Reusing Anan's disabled row as convertView for Malee must enable the box again.
		// Otherwise a recycled row would keep the last row's state.
		assertTrue(found.getView(maleeAt, anan, results).findViewById(R.id.list_item_btn_add).isEnabled());
		// No assertion here: building one's own row from a ticked view must not throw.
		found.getView(meAt, malee, results);
		// the same for the group search's rows: one's own picture in Anan's row opens no profile
		AddContactGroupAdapter group = new AddContactGroupAdapter(screen);
		group.setSelectedContact(new Vector<String>());
		group.setSearchContacts(found.getAllContacts());
		group.getView(meAt, group.getView(ananAt, null, results), results).findViewById(R.id.list_item_imv_profile).performClick();
		// No activity is started, so the picture's click listener was cleared for one's own row.
		assertNull(shadowOf(app()).getNextStartedActivity());
		// the server refuses them: its message, and none is added
		Map<String, StubServer.Handler> routes = ReflectionHelpers.getStaticField(StubServer.class, "routes");
		// The HTTP status is 200 but the body carries status_code 500. The app must go by the
		// body.
		StubServer.route("hr.example/home/api/adddelemployee", e -> StubServer.send(e, 200, "application/json",
				"{\"response\":{\"status_code\":\"500\",\"status_txt\":\"Not saved\"},\"data\":{}}"));
		screen.doDone(null);
		assertTrue(app.run(10000, () -> app.dialog() != null && app.dialog().findViewById(R.id.alert_dialog_txt_message) != null));
		assertEquals("Not saved", message());
		assertSame(screen, app.current);
		// The general handler is put back for this path. The ticks are kept, so the second Done
		// succeeds.
		StubServer.route("hr.example/home/api/adddelemployee", routes.get("hr.example/home/api/"));
		screen.doDone(null);
		assertTrue(app.run(10000, () -> app.current instanceof HomeActivity));
		app.run(500, () -> false);
		ListView bookmarks = (ListView) app.shown(R.id.list);
		// The one bookmark made before sign-in plus the two ticked employees makes 3.
		assertEquals(3, bookmarks.getCount());
		assertNotNull(row(bookmarks, "Malee"));
		assertNotNull(row(bookmarks, "Pranee"));
	}

	@Test
	public void theNextPageLoadsWhenTheLastRowShows() throws Exception {
		// 25 interns: a page of 20, then one of 5
		Map<String, JSONObject> staff = ReflectionHelpers.getStaticField(HrStub.class, "employees");
		// This adds ids 00020010 to 00020034. Each fullName contains "Intern", so all 25 match the
		// keyword.
		for (int i = 10; i < 35; i++)
			staff.put("000200" + i, new JSONObject().put("empId", "000200" + i).put("fullName", "Intern " + i).put("position", "Intern"));
		home("somchai", "somchai-pass");
		open();
		ListView results = (ListView) app.shown(R.id.add_contact_lst_contact);
		search((EditText) app.shown(R.id.add_contact_edt_search), "intern");
		assertTrue(app.run(10000, () -> results.getAdapter().getCount() - results.getFooterViewsCount() == 20));
		// The loading footer stays while a page comes back full.
		assertEquals(1, results.getFooterViewsCount());

		// the user scrolls down until the last row shows, above the footer; the loading footer does nothing
		results.performItemClick(ReflectionHelpers.getField(app.current, "footer"), 20, 0);
		AbsListView.OnScrollListener scroll = ReflectionHelpers.getField(results, "mOnScrollListener");
		// first 12 + visible 8 = 20, so the last visible index is 19, the last row. The total of
		// 21 counts the footer. This asks for the next page.
		scroll.onScroll(results, 12, 8, 21);
		assertTrue(app.run(10000, () -> results.getAdapter().getCount() - results.getFooterViewsCount() == 25));
		// 17 + 8 = 25 with a total of 26. The second page held only 5, fewer than 20, so the
		// footer is removed.
		scroll.onScroll(results, 17, 8, 26);
		assertEquals(0, results.getFooterViewsCount());
	}
}
