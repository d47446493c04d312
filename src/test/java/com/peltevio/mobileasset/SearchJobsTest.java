package com.peltevio.mobileasset;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.view.Menu;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.SearchView;
import android.widget.TextView;

import com.peltevio.mobileasset.app.AssetDetailActivity;
import com.peltevio.mobileasset.app.HomeActivity;
import com.peltevio.mobileasset.app.MenuActivity;
import com.peltevio.mobileasset.app.SearchActivity;
import com.peltevio.mobileasset.fragment.MoveFragment;
import com.peltevio.mobileasset.model.DetailItem;
import com.peltevio.mobileasset.model.LookupListData;
import com.peltevio.mobileasset.view.EditTextPinView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Search assets, see an asset's detail, and act on it. */
@RunWith(RobolectricTestRunner.class)
public class SearchJobsTest extends AppTestSupport {

	/** The search box of the action bar, as a tap on its item expands it. */
	static SearchView searchBox(Activity activity) {
		activity.getWindow().getDecorView().findViewById(R.id.actionbar_search).performClick();
		idle();
		return find(activity.getWindow().getDecorView(), SearchView.class);
	}

	/** Opens search from Home's action bar and types into its search box. */
	static SearchActivity search(HomeActivity home, String text) {
		shadowOf(home).clickMenuItem(R.id.action_search);
		SearchActivity search = next(SearchActivity.class);
		searchBox(search).setQuery(text, false);
		return search;
	}

	/** The tags listed (the last row is the more / no-result row). */
	static List<String> tags(ListView list) {
		List<String> tags = new ArrayList<>();
		for (int i = 0; i < list.getCount() - 1; i++) {
			tags.add(((LookupListData) list.getItemAtPosition(i)).getField1());
		}
		return tags;
	}

	static ListView results(SearchActivity search, int rows) {
		final ListView list = search.findViewById(R.id.search_asset_listview);
		waitFor(() -> list.getAdapter() != null && list.getCount() == rows + 1);
		return list;
	}

	static AssetDetailActivity openDetail(SearchActivity search, String tag) {
		ListView list = results(search, 1);
		assertEquals(tag, tags(list).get(0));
		clickItem(list, 0);
		return next(AssetDetailActivity.class);
	}

	@Test
	public void searchListsMatchesOfTheUsersSites20AtATime() {
		HomeActivity home = login("clerk", "clerk123");
		for (int i = 1; i <= 22; i++) {
			exec("INSERT INTO assets (asset_id, asset_tag, serial_number, location_id, asset_description) VALUES (?, ?, ?, 1, 'Pallet')",
					100 + i, String.format("PAL-%02d", i), "S" + i);
		}
		exec("INSERT INTO assets (asset_id, asset_tag, serial_number, location_id, asset_description) VALUES (200, 'PAL-99', 'S99', 3, 'Pallet')");
		SearchActivity search = search(home, "pal");
		ListView list = results(search, 20);
		// the last row asks for the next page as it comes into view
		list.getAdapter().getView(20, null, list);
		list = results(search, 22);
		assertEquals("PAL-22", tags(list).get(21));
		// PAL-99 is at Harbor Yard, not one of clerk's sites
		assertTrue(!tags(list).contains("PAL-99"));

		find(search.getWindow().getDecorView(), SearchView.class).setQuery("SN-DRL", false);
		assertEquals(List.of("HL-0002", "HL-0006"), tags(results(search, 2)));

		find(search.getWindow().getDecorView(), SearchView.class).setQuery("nothing like it", false);
		list = results(search, 0);
		TextView noResult = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.list_item_no_result);
		assertEquals(View.VISIBLE, noResult.getVisibility());
		assertEquals("No results.", noResult.getText().toString());
	}

	@Test
	public void tapShowsTheAssetsDetailWithItsCustomFields() {
		HomeActivity home = login("admin", "admin123", "Harbor Logistics", null);
		AssetDetailActivity detail = openDetail(search(home, "HL-0001"), "HL-0001");
		ListAdapter rows = ((ListView) detail.findViewById(R.id.assetDeatilList)).getAdapter();
		Map<String, String> shown = new HashMap<>();
		for (int i = 0; i < rows.getCount(); i++) {
			DetailItem item = (DetailItem) rows.getItem(i);
			shown.put(item.getDetailField(), item.getDetailValue());
		}
		assertEquals("Asset Tag: HL-0001", detail.getTitle().toString());
		assertEquals("Laptop for the warehouse office", shown.get("Description"));
		assertEquals("Main Warehouse", shown.get("Site"));
		assertEquals("WH-A1", shown.get("Location"));
		assertEquals("Good", shown.get("Condition"));
		assertEquals("Computers", shown.get("Class"));
		assertEquals("Keystone Electronics", shown.get("Manufacturer"));
		assertEquals("V100", shown.get("Vendor No."));
		assertEquals("Section_Header", shown.get("Custom Fields"));
		assertEquals("Blue", shown.get("Colour"));
		assertEquals(android.text.format.DateFormat.getDateFormat(RuntimeEnvironment.getApplication())
				.format(new GregorianCalendar(2026, 11, 31).getTime()), shown.get("Warranty ends"));
		assertEquals("CC-200", shown.get("Cost centre"));
		assertEquals("16", shown.get("RAM (GB)"));
	}

	@Test
	public void detailsActionMenuOpensTheChosenModuleWithTheAsset() {
		HomeActivity home = login("clerk", "clerk123");
		SearchActivity search = search(home, "HL-0002");
		AssetDetailActivity detail = openDetail(search, "HL-0002");
		detail.getWindow().getDecorView().findViewById(R.id.action_add).performClick();
		PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
		Menu menu = popup.getMenu();
		List<String> modules = new ArrayList<>();
		for (int i = 0; i < menu.size(); i++) {
			modules.add(menu.getItem(i).getTitle().toString());
		}
		// clerk's modules, audit aside
		assertEquals(List.of("Move", "Check Out", "Check In"), modules);
		shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(menu.getItem(0));
		idle();
		assertTrue(search.isFinishing());
		// the detail screen's result goes, forwarded past search, to the screen that opened search
		shadowOf(home).receiveResult(search.getIntent(), shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
		MenuActivity module = next(MenuActivity.class);
		EditTextPinView tag = pin(module, R.id.asset_tag_pin_view);
		waitFor(() -> "HL-0002".equals(tag.getValue()));
		assertTrue(module.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof MoveFragment);
	}

	@Test
	public void scanIconFillsTheSearchBox() {
		HomeActivity home = login("admin", "admin123", "Harbor Logistics", null);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		SearchActivity search = search(home, "");
		results(search, 6);
		SearchView box = find(search.getWindow().getDecorView(), SearchView.class);
		// Robolectric reports the focused view (here the search box) only when told
		shadowOf(search).setCurrentFocus(search.getWindow().getDecorView().findFocus());
		search.findViewById(R.id.barcode_imageView).performClick();
		scan(search, "HL-0003");
		assertEquals("HL-0003", box.getQuery().toString());
		assertEquals(List.of("HL-0003"), tags(results(search, 1)));
	}
}
