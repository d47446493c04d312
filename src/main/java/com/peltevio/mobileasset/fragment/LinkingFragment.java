/*
 * Lets the user choose a parent asset for the current asset and build its list of child assets,
 * checking each proposed link against the assets table so an asset is not linked to itself, listed
 * twice or placed in a cycle. The add-child image and the parent pin view each build a LookupEvent
 * keyed by their view id and pass it to handleLookup. Results return through handleLookupResult,
 * which routes them to addChildAsset or validateParentAsset. Both rely on validateChildAsset,
 * which walks descendants through getAllChildTags and assetHasChild. The parent id and
 * transact-as-whole flag are written back into the shared asset data by getFragmentData,
 * clearScreen and onDestroyView.
 */
package com.peltevio.mobileasset.fragment;

import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvidex.database.DBHelper;
import com.squareup.otto.Subscribe;
import com.peltevio.mobileasset.R;
import com.peltevio.mobileasset.eventbus.AssetTagChangeEvent;
import com.peltevio.mobileasset.eventbus.BusProvider;
import com.peltevio.mobileasset.eventbus.DirtyEvent;
import com.peltevio.mobileasset.eventbus.LookupEvent;
import com.peltevio.mobileasset.eventbus.LookupResultEvent;
import com.peltevio.mobileasset.model.Asset;
import com.peltevio.mobileasset.model.DBHandler;
import com.peltevio.mobileasset.model.Label;
import com.peltevio.mobileasset.model.Model;
import com.peltevio.mobileasset.util.Constants;
import com.peltevio.mobileasset.util.Logger;
import com.peltevio.mobileasset.util.Utils;
import com.peltevio.mobileasset.view.ChildAssetListView;
import com.peltevio.mobileasset.view.EditTextPinView;
import com.peltevio.mobileasset.view.PinView;
import com.peltevio.mobileasset.view.ViewStateManager;

import java.util.ArrayList;

/**
 * Acts as its own child-row click listener, which removes a child, and as the parent field's
 * lookup listener, which starts a parent search.
 */
public class LinkingFragment extends AddAssetBaseFragment implements
		ChildAssetListView.ChildItemClickListener, PinView.PinLookupClickListener {

	/**
	 * Subscriber object kept separate from the fragment and registered with the bus from onCreate
	 * to onDestroy; each asset tag change event is copied into the header text view.
	 */
	private class EventBus {
		@Subscribe
		public void onAssetTagChangeEvent(AssetTagChangeEvent event) {
			Logger.debug(TAG, "Custom fragment AssetTagChangeEvent ");
			setAssetTag(event.assetTag);

		}
	}

	/**
	 * Starts a child lookup from the add-child image; the lookup id is the view id, so
	 * handleLookupResult can match the result to the add-child case.
	 */
	private class LookupImageClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			final int viewId = v.getId();
			final LookupEvent lookupEvent = new LookupEvent();
			lookupEvent.lookupId = viewId;
			switch (viewId) {
			case R.id.linking_add_child_imageview:
				lookupEvent.lookupFieldIds = new int[] { addChildAssetImage
						.getId() };
				lookupEvent.nextFieldId = -1;
				break;

			// Clicks from any other view are logged and dropped without starting a lookup.
			default:
				Logger.w(TAG, "Inavlid lookup id");
				return;
			}

			handleLookup(lookupEvent);
		}
	}

	private static final String TAG = "LinkingFragment";
	/**
	 * Status codes returned by validateChildAsset; each caller switches on them to pick an alert
	 * or accept the link.
	 */
	private static final int LINK_TO_SELF = 1;
	private static final int ALREADY_IN_LIST = 2;
	/**
	 * DLG_PARENT_ASSET_TAG and DLG_CHANGE_PARENT are reported by getDialogIds and answered in
	 * handlePositiveAction.
	 */
	private static final String DLG_PARENT_ASSET_TAG = "DialogParentAssetTag";
	private static final String DLG_INVALID_PARENT_OF = "invalid_parent_of";
	private static final String DLG_INVALID_CHILD_OF = "invalid_child_of";
	private static final int ASSET_NOT_ACCESSIBLE = 6;
	private static final String DLG_CHANGE_PARENT = "change_parent_dialog";
	private static final int CIRCULAR_LINK = 3;
	private static final int CHANGE_PARENT = 4;
	private static final int ADD_CHILD = 5;
	private View rootView;
	private EditTextPinView parentAssetPinView;
	private CheckBox transactAsWholeCB;
	private String parentId;
	private TextView assetTagTextView;
	private ArrayList<Asset> childAssetList;
	private ImageView addChildAssetImage;
	private ChildAssetListView childListView;
	private LinearLayout buttonsLayout;
	/**
	 * onCreateView reads these to prefill the header and parent field; clearScreen resets them to
	 * null.
	 */
	private String assetTagValue;
	private String parentTagValue;
	/**
	 * Child waiting for the user's answer to the change-parent dialog; handlePositiveAction adds
	 * it to the list and then nulls it.
	 */
	private Asset childAsset;
	/**
	 * Keeps validateScreen from stacking several invalid-parent dialogs; it is reset when that
	 * dialog's positive button is pressed.
	 */
	private boolean parentDialogShowing;
	private DBHelper dbHelper = new DBHelper();
	private EventBus eventBus = new EventBus();

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered in onCreate rather than onCreateView, so tag changes are still received while
		// the view is being recreated.
		BusProvider.getBusInstance().register(eventBus);
	}

	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {
		Logger.debug(TAG, "onCreateView called");
		rootView = inflater.inflate(R.layout.fragment_add_asset_linking, null);
		final int orientation = getActivity().getResources()
				.getConfiguration().orientation;
		setButtonVisibility(orientation);
		// Without an updater an empty local list is used, so the list operations below still work.
		if (assetUpdaterCompliant != null) {
			childAssetList = assetUpdaterCompliant.getAssetData()
					.getChildAssets();
		} else {
			childAssetList = new ArrayList<Asset>();
		}
		buttonsLayout = (LinearLayout) rootView
				.findViewById(R.id.summary_save_layout);
		assetTagTextView = (TextView) rootView
				.findViewById(R.id.linking_assettag_textview);
		transactAsWholeCB = (CheckBox) rootView
				.findViewById(R.id.linking_transact_as_whole_cb);
		addChildAssetImage = (ImageView) rootView
				.findViewById(R.id.linking_add_child_imageview);
		childListView = (ChildAssetListView) rootView
				.findViewById(R.id.linking_child_asset_listview);
		parentAssetPinView = (EditTextPinView) rootView
				.findViewById(R.id.parent_asset_pin_view);
		childListView.setChildItemClickListener(this);
		parentAssetPinView.setPinLookupClickListener(this);
		parentAssetPinView
				.setEditTextFocusChangeListener(new EditTextPinView.EditTextFocusChangeListener() {
					@Override
					public void onEditTextFocusChange(
							EditTextPinView editTextPinView, boolean hasFocus) {
						Log.d(TAG, "onEditTextFocusChange" + hasFocus);
					}

				});
		// The db_value tag carries the parent asset id next to the displayed parent tag; later
		// code reads the id from there.
		if (!(parentTagValue == null || parentTagValue.equals(""))) {
			parentAssetPinView.setValue(parentTagValue);
			parentAssetPinView.setTag(R.id.db_value, parentId);
		}
		// Falls back to the asset tag held by Model when no local tag value is set.
		if (!(assetTagValue == null || assetTagValue.equals(""))) {
			Log.d(TAG, "asset tag value=" + assetTagValue);
			assetTagTextView.setText(assetTagValue);

		} else {
			if (Model.getInstance().getAssetTag() != null) {

				Log.d(TAG, "modelvalue=" + Model.getInstance().getAssetTag());
				assetTagTextView.setText(Model.getInstance().getAssetTag());
			}
		}
		final LookupImageClickListener lookupImageClickListener = new LookupImageClickListener();
		addChildAssetImage.setOnClickListener(lookupImageClickListener);
		childListView.updateListView(childAssetList);
		buttonsLayout.setBackgroundColor(Color.WHITE);
		rootView.setBackgroundColor(Color.WHITE);
		return rootView;
	}

	@Override
	public PinView[] getPinnableFields() {
		return new PinView[] { parentAssetPinView };
	}

	@Override
	public Object getFragmentData(final Object dataKey) {
		// Resolves the parent id in this order: an empty field gives 0; otherwise the trimmed tag
		// is looked up and, when found, its id replaces the db_value tag. When not found, any
		// earlier db_value (from fillData or a lookup) is still parsed. The method writes into the
		// asset and returns null for every dataKey.
		final Asset asset = assetUpdaterCompliant.getAssetData().getAsset();
		Logger.debug(TAG, "ParentId: "
				+ parentAssetPinView.getTag(R.id.db_value));
		if (parentAssetPinView.getValue() == null
				|| parentAssetPinView.getValue().equals("")) {
			asset.setParentId(0);
		} else {
			final Asset gotParentAsset = DBHandler.getInstance().getAsset(
					parentAssetPinView.getValue().trim());
			if (gotParentAsset != null) {
				parentAssetPinView.setTag(R.id.db_value,
						gotParentAsset.getAssetId());
			}
			if (parentAssetPinView.getTag(R.id.db_value) != null
					&& !(parentAssetPinView.getTag(R.id.db_value).toString()
							.equals(""))) {
				Logger.debug(TAG, "ParentId: "
						+ parentAssetPinView.getTag(R.id.db_value).toString());
				asset.setParentId(Integer.parseInt(parentAssetPinView.getTag(
						R.id.db_value).toString()));
			} else {
				asset.setParentId(0);
			}
		}
		// The flag is stored as the string "T" or "F"; fillData reads the same two values back.
		if (transactAsWholeCB.isChecked()) {
			asset.setTransactAsWhole("T");
		} else {
			asset.setTransactAsWhole("F");
		}
		return null;
	}

	@Override
	public View getRootView() {
		return rootView;
	}

	@Override
	public String getFragmentId() {
		return TAG;
	}

	@Override
	protected void handleLookupResult(final LookupResultEvent event) {
		super.handleLookupResult(event);
		final int lookupId = event.lookupId;
		switch (lookupId) {
		case R.id.linking_add_child_imageview:
			// The result map may hold the tag under a plain or a table-qualified column name, so
			// both keys are tried.
			String assetTag = (String) event.lookupResult.get("asset_tag");
			if (assetTag == null) {
				assetTag = (String) event.lookupResult.get("assets.asset_tag");
			}
			addChildAsset(DBHandler.getInstance().getAsset(assetTag));
			break;

		case R.id.parent_asset_pin_view:
			// A valid parent falls through to the default break; an invalid one returns early
			// after validateParentAsset has queued its alert.
			if (!validateParentAsset(parentAssetPinView.getValue().trim())) {
				return;
			}
		default:
			break;
		}

	}

	/**
	 * Runs validateChildAsset with no asset to add, so only checks between the current asset and
	 * the parent apply. Only ADD_CHILD counts as valid; every other status shows an alert and
	 * returns false.
	 */
	private boolean validateParentAsset(final String parentAssetTag) {
		boolean toReturn = true;
		int status = validateChildAsset(
				assetTagTextView.getText().toString(), parentAssetTag, null);
		Logger.debug(TAG, "status: " + status);
		switch (status) {
		case LINK_TO_SELF:
			toReturn = false;
			// Alerts are queued through showDelayedDialog instead of being shown directly from the
			// lookup callback.
			showDelayedDialog(new Runnable() {

				@Override
				public void run() {
					Utils.showAlertDialog(getFragmentManager(), "",
							getString("MOBILEASSET_PPC_CIRCULAR_LINK_TITLE"),
							getString("MOBILEASSET_PPC_CANNOT_LINK_TO_SELF"),
							2);
				}
			});
			break;
		case CIRCULAR_LINK:
			toReturn = false;
			showDelayedDialog(new Runnable() {

				@Override
				public void run() {
					Utils.showAlertDialog(getFragmentManager(), "",
							getString("MOBILEASSET_PPC_CIRCULAR_LINK_TITLE"),
							getString("MOBILEASSET_PPC_CIRCULAR_LINK"), 2);
				}
			});
			break;
		case ADD_CHILD:

			break;
		default:
			toReturn = false;
			showDelayedDialog(new Runnable() {

				@Override
				public void run() {
					Utils.showAlertDialog(getFragmentManager(), "",
							getString("MOBILEASSET_PPC_CIRCULAR_LINK_TITLE"),
							getString("MOBILEASSET_PPC_CIRCULAR_LINK"), 2);
				}
			});
			break;
		}
		return toReturn;
	}

	/**
	 * Marks the screen dirty before validating, so the event is posted even when the child is
	 * rejected.
	 */
	public void addChildAsset(final Asset assetToAdd) {
		Logger.debug(TAG, "assetTag: " + assetToAdd.getAssetTag());
		BusProvider.getBusInstance().post(new DirtyEvent());
		final int status = validateChildAsset(assetTagTextView.getText()
				.toString(), parentAssetPinView.getValue(), assetToAdd);
		switch (status) {
		case LINK_TO_SELF:
			showDelayedDialog(new Runnable() {

				@Override
				public void run() {
					Utils.showAlertDialog(getFragmentManager(), "",
							getString("MOBILEASSET_PPC_CIRCULAR_LINK_TITLE"),
							getString("MOBILEASSET_PPC_CANNOT_LINK_TO_SELF"),
							2);
				}
			});
			return;
		case ALREADY_IN_LIST:
			showDelayedDialog(new Runnable() {

				@Override
				public void run() {
					Utils.showAlertDialog(
							getFragmentManager(),
							"",
							getString("MOBILEASSET_PPC_CIRCULAR_LINK_TITLE"),
							getString("MOBILEASSET_PPC_ALREADY_IN_LIST"), 2);
				}
			});
			return;
		case CIRCULAR_LINK:
			showDelayedDialog(new Runnable() {

				@Override
				public void run() {
					Utils.showAlertDialog(getFragmentManager(), "",
							getString("MOBILEASSET_PPC_CIRCULAR_LINK_TITLE"),
							getString("MOBILEASSET_PPC_CIRCULAR_LINK"), 2);
				}
			});
			return;
		// The child already has a parent, so it is held in childAsset and the user is asked to
		// confirm; the actual add happens in handlePositiveAction.
		case CHANGE_PARENT:
			childAsset = assetToAdd;

			showDelayedDialog(new Runnable() {

				@Override
				public void run() {
					Utils.showYesNoAlertDialog(getActivity(),
							getFragmentManager(), DLG_CHANGE_PARENT, null,
							getString("ASSET_EDIT_CHANGE_PARENT"), 3);
				}
			});
			return;
		case ADD_CHILD:
			// Only this branch changes the list; every rejecting branch above returns before the
			// refresh.
			childAssetList.add(assetToAdd);
			break;
		default:
			break;
		}
		childListView.updateListView(childAssetList);
	}

	@Override
	public void onChildItemClick(String assetTag) {
		Logger.debug(TAG, "assetTag: " + assetTag);
		for (int i = 0; i < childAssetList.size(); i++) {
			if (childAssetList.get(i).getAssetTag().equals(assetTag)) {
				childAssetList.remove(i);
				break;
			}
		}
		BusProvider.getBusInstance().post(new DirtyEvent());
		childListView.updateListView(childAssetList);
	}

	@Override
	public void onPinLookupClick(PinView pinView) {
		final int viewId = ((EditTextPinView) pinView).getId();
		final LookupEvent lookupEvent = new LookupEvent();
		lookupEvent.lookupId = viewId;
		switch (viewId) {
		case R.id.parent_asset_pin_view:
			lookupEvent.lookupFieldIds = new int[] { parentAssetPinView
					.getId() };
			lookupEvent.nextFieldId = -1;
			// The text already typed in the parent field is sent as the search term.
			lookupEvent.searchTerm = parentAssetPinView.getValue();
			break;
		default:
			Logger.w(TAG, "Inavlid lookup id");
			return;
		}
		handleLookup(lookupEvent);

	}

	/**
	 * Checks run in a fixed order and the first match wins. Example with header tag A, parent P
	 * and child C: P equal to A gives LINK_TO_SELF, P equal to C gives CIRCULAR_LINK, C equal to A
	 * gives LINK_TO_SELF, and C already listed gives ALREADY_IN_LIST. The remaining checks use the
	 * stored asset tree.
	 */
	private int validateChildAsset(final String currentAsset,
			final String parentAssetTag, final Asset assetToAdd) {

		// With no asset to add the tag stays empty, so the tag comparisons fall through and the
		// descendant queries run for an empty tag.
		String assetTag = "";
		if (assetToAdd != null) {
			assetTag = assetToAdd.getAssetTag();
		}

		if (parentAssetTag != null && !parentAssetTag.equals("")) {
			Logger.debug(TAG, "parentAssetTag: " + parentAssetTag);
			Logger.debug(TAG, "currentAssetTag: " + currentAsset);
			if (parentAssetTag.equals(currentAsset)) {
				return LINK_TO_SELF;
			}
			if (parentAssetTag.equals(assetTag)) {
				return CIRCULAR_LINK;
			}
		}
		if (currentAsset != null && !currentAsset.equals("")) {
			if (currentAsset.equals(assetTag)) {
				return LINK_TO_SELF;
			}
		}
		if (assetToAdd != null) {
			for (Asset asset : childAssetList) {
				if (asset.getAssetTag().equals(assetToAdd.getAssetTag())) {
					return ALREADY_IN_LIST;
				}
			}
		}
		ArrayList<String> childTags = new ArrayList<String>();
		// Fills childTags with the direct children of the asset being added, read from the
		// database.
		boolean hasChild = assetHasChild(assetTag, childTags);
		if (hasChild) {
			if (childTags.contains(assetTag) || isChildAlreadyAdded(assetTag)) {
				return ALREADY_IN_LIST;
			}
		}

		// A parent that is already a direct child of the new child would close a loop.
		if (childTags.contains(parentAssetTag)) {
			return CIRCULAR_LINK;
		}
		for (Asset asset : childAssetList) {
			if (asset.getAssetTag().equals(parentAssetTag)) {
				return CIRCULAR_LINK;
			}
		}
		// Collects every stored descendant of the new child, of the parent and of each listed
		// child into one set. Example: stored tree P to X to C, with P as the chosen parent;
		// adding C finds C among P's descendants and returns CIRCULAR_LINK.
		ArrayList<String> allChildSet = new ArrayList<String>();
		getAllChildTags(assetTag, allChildSet);
		getAllChildTags(parentAssetTag, allChildSet);
		for (Asset asset : childAssetList) {
			getAllChildTags(asset.getAssetTag(), allChildSet);
		}
		Logger.debug(TAG, "AllChildSize: " + allChildSet.size());
		if (allChildSet.contains(assetTag)) {
			return CIRCULAR_LINK;
		}
		if (allChildSet.contains(parentAssetTag)) {
			return CIRCULAR_LINK;
		}
		if (assetToAdd != null) {
			Logger.debug(TAG, "ParentId: " + assetToAdd.getParentId());
			// A child that already has a parent id above 0 needs confirmation before it is moved
			// under this asset.
			if (!currentAsset.equals(assetToAdd.getAssetTag())
					&& assetToAdd.getParentId() > 0) {
				return CHANGE_PARENT;
			}
		}

		return ADD_CHILD;
	}

	/**
	 * Breadth-first walk using assetsToCheck as a queue. A tag is queued and recorded only the
	 * first time it is seen, so a loop in the stored data still ends. The start tag is recorded
	 * only if it is reached as a descendant. Because allChildSet is shared across calls, a later
	 * walk does not re-expand tags that an earlier walk already found.
	 */
	private void getAllChildTags(String assetTag, ArrayList<String> allChildSet) {
		ArrayList<String> assetsToCheck = new ArrayList<String>();
		assetsToCheck.add(assetTag);
		while (assetsToCheck.size() > 0) {
			String parentAsset = assetsToCheck.get(0);
			assetsToCheck.remove(0);
			ArrayList<String> childTagsOfAsset = new ArrayList<String>();
			boolean hasChild = assetHasChild(parentAsset, childTagsOfAsset);
			if (hasChild) {
				for (int i = 0; i < childTagsOfAsset.size(); i++) {
					if (!allChildSet.contains(childTagsOfAsset.get(i))) {
						assetsToCheck.add(childTagsOfAsset.get(i));
						allChildSet.add(childTagsOfAsset.get(i));
					}
				}
			}
		}
	}

	/**
	 * Plain tag match against the children currently in the list.
	 */
	private boolean isChildAlreadyAdded(String assetTag) {
		for (int i = 0; i < childAssetList.size(); i++) {
			if (childAssetList.get(i).getAssetTag().equals(assetTag)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Self-join on the assets table: rows whose parent_id equals the asset_id of the row with the
	 * given tag. The tag shown in the header is left out of the list, so walks never pass through
	 * the current asset. The method returns true whenever the query had rows, even if that
	 * filtering leaves the list empty.
	 */
	private boolean assetHasChild(final String parentAssetTag,
			ArrayList<String> childAssetsTag) {
		// The list is cleared first, so callers can reuse one list for each query.
		childAssetsTag.clear();
		final String query = "Select child.asset_tag from assets root,assets child where root.asset_id = child.parent_id and root.asset_tag=?";

		String params[] = { parentAssetTag };
		Cursor cursor = dbHelper.executeRawQuery(query, params);
		if (cursor.getCount() > 0) {
			while (cursor.moveToNext()) {
				final String assetTag = cursor.getString(cursor
						.getColumnIndex("asset_tag"));
				if (!assetTag.equals(assetTagTextView.getText().toString())) {
					childAssetsTag.add(assetTag);
				}
			}
			// The cursor is closed on both return paths.
			cursor.close();
			return true;
		}
		cursor.close();
		return false;
	}

	@Override
	public void clearScreen() {
		updateSummaryBadgeCount();
		// A pinned parent is copied into the asset data before the fields are cleared, so it
		// carries over to the next asset entered.
		if (parentAssetPinView.isPinned()) {
			assetUpdaterCompliant.getAssetData().getAsset()
					.setParentAssetTag(parentAssetPinView.getValue());
			if (parentAssetPinView.getTag(R.id.db_value) != null
					&& !(TextUtils.isEmpty(parentAssetPinView.getTag(R.id.db_value)
					.toString()))) {
				assetUpdaterCompliant.getAssetData().getAsset()
						.setParentId(
								Integer.parseInt(parentAssetPinView.getTag(
										R.id.db_value).toString()));
			}
		}
		Log.d(TAG, "clear linking screen");
		parentTagValue = null;
		assetTagValue = null;
		parentId = null;
		parentAssetPinView.clearField();
		// The old list is cleared before the field is rebound to the asset data's child list
		// below.
		childAssetList.clear();
		// Transact-as-whole goes back to checked for each new entry.
		transactAsWholeCB.setChecked(true);
		childListView.removeAllViews();
		assetTagTextView.setText("");

		childAssetList = assetUpdaterCompliant.getAssetData().getChildAssets();
		Log.d(TAG, "cleared");
		// Clears Model's tag so onCreateView cannot fall back to the previous asset's tag.
		Model.getInstance().setAssetTag(null);
	}

	private void setAssetTag(String assetTag) {
		Log.d(TAG, "setAssetTag" + assetTag);
		assetTagTextView.setText(assetTag);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the register call in onCreate.
		BusProvider.getBusInstance().unregister(eventBus);
	}

	@Override
	public ViewStateManager[] getViewStateManagers() {
		Logger.debug(TAG, "getViewStateManagers called");
		return new ViewStateManager[] { parentAssetPinView };
	}

	@Override
	public void onDestroyView() {
		// Saves the parent tag, parent id and transact flag into the asset before the view is torn
		// down. The parent id is only overwritten when db_value holds a value.
		if (assetUpdaterCompliant != null) {
			final Asset asset = assetUpdaterCompliant.getAssetData().getAsset();
			asset.setParentAssetTag(parentAssetPinView.getValue());
			if (!(parentAssetPinView.getTag(R.id.db_value) == null)
					&& !parentAssetPinView.getTag(R.id.db_value).equals("")) {
				Logger.debug(TAG,
						"ParentId: " + parentAssetPinView.getTag(R.id.db_value));
				asset.setParentId(Integer.parseInt(parentAssetPinView.getTag(
						R.id.db_value).toString()));
			}
			if (transactAsWholeCB.isChecked()) {
				asset.setTransactAsWhole("T");
			} else {
				asset.setTransactAsWhole("F");
			}
		}
		super.onDestroyView();
	}

	@Override
	public String[] getDialogIds() {
		// Combines this fragment's dialog ids with any returned by the superclass.
		String[] mDialogIds = { DLG_PARENT_ASSET_TAG, DLG_CHANGE_PARENT };
		String[] superDialogIds = super.getDialogIds();
		if (superDialogIds != null) {
			mDialogIds = Utils.append(superDialogIds, mDialogIds);
		}
		return mDialogIds;
	}

	@Override
	public ValidatorCompliant[] getValidatorCompliants() {
		// The label's required flag ("T") decides whether the validator below demands at least one
		// child; when it is not required, validation always passes.
		final String labelId = "asset_contains_10202";
		Label label = (Label) Model.getInstance().getLabelMap().get(labelId);
		boolean required = false;
		if (label != null) {
			required = "T".equals(((Label) label).getRequired());
		}
		ValidatorCompliant validatorCompliant = new BaseValidatorCompliant(
				getString(labelId), null, -1, required);
		((BaseValidatorCompliant) validatorCompliant)
				.setValidator(new Validator() {
					@Override
					public boolean validate(ValidatorCompliant compliant) {
						if (!compliant.isRequired()) {
							return true;
						}
						return !childAssetList.isEmpty();
					}
				});
		// The parent pin view is validated together with the child-list rule.
		ValidatorCompliant[] mValidatorCompliants = { parentAssetPinView,
				validatorCompliant };
		ValidatorCompliant[] superValidatorCompliants = super
				.getValidatorCompliants();
		if (superValidatorCompliants != null) {
			mValidatorCompliants = Utils.append(superValidatorCompliants, mValidatorCompliants);
		}
		return mValidatorCompliants;
	}

	@Override
	public void handlePositiveAction(String action, DialogInterface dialog) {
		boolean handled = false;
		if (action.equals(DLG_PARENT_ASSET_TAG)) {
			parentDialogShowing = false;
			handled = true;
		} else if (DLG_CHANGE_PARENT.equals(action)) {
			childAssetList.add(childAsset);
			childListView.updateListView(childAssetList);
			childAsset = null;
			handled = true;
		}

		if (!handled) {
			super.handlePositiveAction(action, dialog);
		}
	}

	@Override
	public boolean validateScreen(final int callerId) {
		boolean toReturn = true;
		switch (callerId) {
		case 2:
			String parentTag = parentAssetPinView.getValue().trim();
			// Existence and the checks below all use the trimmed value.
			if (parentTag == null || parentTag.equals("")
					|| DBHandler.getInstance().doesExist("assets", "asset_tag",
							parentTag)) {
				parentTag = parentAssetPinView.getValue().trim();
				if (parentTag == null || parentTag.equals("")) {
					toReturn = true;
				} else {
					if (!validateParentAsset(parentTag)) {
						return false;
					}
					final String assetTag = assetTagTextView.getText()
							.toString();
					String parentAssetTagFromDB = null;
					final int status = validateChildAsset(assetTag, parentTag,
							null);
					Logger.debug(TAG, "status: " + status);
					// Any status other than ADD_CHILD fails here, all with the cannot-link-to-self
					// message.
					if (status != ADD_CHILD) {
						toReturn = false;
						Utils.showAlertDialog(getFragmentManager(), "",
								getString("MOBILEASSET_PPC_CIRCULAR_LINK_TITLE"),
								getString("MOBILEASSET_PPC_CANNOT_LINK_TO_SELF"),
								2);
					} else {
						// Unless getAssetOperation() returns 1, the parent stored for the current
						// asset is read from the database. If the field still names that same
						// parent, it is accepted without the access check.
						if (assetUpdaterCompliant.getAssetOperation() != 1) {
							DBHandler dbHandler = DBHandler.getInstance();
							Asset currentAsset = dbHandler
									.getAsset(assetUpdaterCompliant
											.getAssetData().getAsset()
											.getAssetId());
							Asset parentAsset = dbHandler
									.getAsset(currentAsset.getParentId());
							if (parentAsset != null) {
								parentAssetTagFromDB = parentAsset
										.getAssetTag();
							}
							if (parentAssetTagFromDB != null) {
								if (parentAssetTagFromDB.equals(parentTag)) {
									toReturn = true;
								} else {
									toReturn = checkIfParentAssetAccessible(parentTag);
								}
							} else {
								toReturn = checkIfParentAssetAccessible(parentTag);
							}
						} else {
							toReturn = checkIfParentAssetAccessible(parentTag);
						}

					}
				}
			} else {
				Logger.debug(TAG, "parentDialogShowing: " + parentDialogShowing);
				if (!parentDialogShowing) {
					parentDialogShowing = true;
					showDelayedDialog(new Runnable() {

						@Override
						public void run() {
							Utils.showOkAlertDialog(
									getFragmentManager(),
									DLG_PARENT_ASSET_TAG,
									getString("MOBILEASSET_PPC_INVALID_PARENT"));
						}
					});
					// Focus returns to the parent field, with 2000 passed as the delay argument.
					this.requestFocus(parentAssetPinView, 2000);

				}
				toReturn = false;
			}
		default:
			break;

		}

		return toReturn;
	}

	private boolean checkIfParentAssetAccessible(final String parentAssetTag) {
		// Only a result of 2 from isAssetAccessible passes; any other value shows an alert and
		// returns false.
		if (DBHandler.getInstance().isAssetAccessible(parentAssetTag) != 2) {
			// Title and message are read now and captured by the delayed runnable.
			final String title = getString("MOBILEASSET_PPC_INVALID_PARENT_TITLE");
			final String msg = getString("MOBILEASSET_PPC_INVALID_PARENT");
			showDelayedDialog(new Runnable() {

				@Override
				public void run() {
					Utils.showOkAlertDialog(getFragmentManager(),
							DLG_INVALID_PARENT_OF, msg, title);
				}
			});
			return false;
		}
		return true;
	}

	@Override
	public View[] getAccessRequiredFields() {
		return new View[] { assetTagTextView, parentAssetPinView };
	}

	@Override
	public Constants.FieldAccess[] getFieldAccesses() {
		// Returns null without an updater or an asset; otherwise one access per field, in the
		// order asset_tag then parent_id, each requested with FieldAccess.WRITE.
		if (assetUpdaterCompliant == null) {
			return null;
		}
		Asset asset = assetUpdaterCompliant.getAssetData().getAsset();
		if (asset == null) {
			Logger.w(TAG, "asset is null. No field access could be retrieved");
			return null;
		}
		String[] fields = { "asset_tag", "parent_id" };
		ArrayList<Constants.FieldAccess> fieldAccessList = new ArrayList<Constants.FieldAccess>();
		for (int i = 0; i < fields.length; i++) {
			fieldAccessList.add(asset.getFieldAccess(fields[i],
					Constants.FieldAccess.WRITE));
		}
		Constants.FieldAccess[] fieldAccesses = {};
		// Using an empty array as the template makes toArray allocate an array of the list's size.
		fieldAccesses = fieldAccessList.toArray(fieldAccesses);
		return fieldAccesses;
	}

	@Override
	public void fillData() {
		// The header and parent field are cleared first, so values left from a previous asset are
		// not kept when the new asset lacks them.
		assetTagTextView.setText("");
		parentAssetPinView.clearField();
		final Asset asset = assetUpdaterCompliant.getAssetData().getAsset();
		if (asset.getAssetTag() != null && !asset.getAssetTag().equals("")) {
			assetTagTextView.setText(asset.getAssetTag());
		}
		String transactAsWhole = asset.getTransactAsWhole();
		if (transactAsWhole != null
				&& !TextUtils.isEmpty((CharSequence) transactAsWhole)) {
			// Any value other than "T" or "F" leaves the checkbox as it was.
			if (transactAsWhole.equals("T")) {
				transactAsWholeCB.setChecked(true);
			} else if (transactAsWhole.equals("F")) {
				transactAsWholeCB.setChecked(false);
			}
		}
		if (asset.getParentAssetTag() != null
				&& !asset.getParentAssetTag().equals("")) {
			parentAssetPinView.setValue(asset.getParentAssetTag());
			// Stores the parent id in db_value; getFragmentData and onDestroyView read it back
			// with toString and parseInt.
			parentAssetPinView.setTag(R.id.db_value, asset.getParentId());
		}
		parentAssetPinView
				.setPinTextChangeListener(new EditTextPinView.PinTextChangeListener() {

					@Override
					public void onPinViewTextChanged(
							EditTextPinView editTextPinView, String text) {
						// While tabChanged is set, one text change is swallowed and the flag is
						// reset instead of marking the screen dirty.
						if (!tabChanged) {
							BusProvider.getBusInstance()
									.post(new DirtyEvent());
						} else {
							tabChanged = false;
						}
					}
				});
		transactAsWholeCB
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Every checkbox toggle marks the screen dirty.
						BusProvider.getBusInstance().post(new DirtyEvent());
					}
				});
	}
}
