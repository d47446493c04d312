package com.peltevio.mobileasset.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.peltevio.mobileasset.R;
import com.peltevio.mobileasset.model.Asset;
import com.peltevio.mobileasset.model.DBHandler;
import com.peltevio.mobileasset.util.Utils;

import java.util.ArrayList;

/**
 * The item list and the selection map belong to adapterCompliant and are read on every call, so
 * counts and rows follow its current contents.
 */
public class SummaryListAdapter extends BaseAdapter {

	private Context context;
	private SummaryListAdapterCompliant adapterCompliant;
	/**
	 * Types 1, 4 and 5 let the user toggle rows; any other value shows every row checked and
	 * locked.
	 */
	private int summaryType = 0;
	private ItemCheckedChangeListener checkedChangeListener;
	public SummaryListAdapter(Context context, SummaryListAdapterCompliant adapterCompliant, int summaryType) {
		this.context = context;
		this.adapterCompliant = adapterCompliant;
		this.summaryType = summaryType;
	}

	public int getCount() {
		ArrayList itemList = adapterCompliant.getItemList();
		if (itemList == null) {
			return 0;
		}
		return itemList.size();
	}

	public Asset getItem(int position) {
		ArrayList itemList = adapterCompliant.getItemList();
		if (itemList != null) {
			// Entries must be Asset, and position must be below getCount().
			return (Asset) itemList.get(position);
		}
		return null;
	}

	public long getItemId(int position) {
		// Ids are positions, so they change whenever the list is reordered or shrinks.
		return position;
	}

	public void setItemCheckedChangeListener(SummaryListAdapter.ItemCheckedChangeListener itemCheckedChangeListener) {
		this.checkedChangeListener = itemCheckedChangeListener;
	}
	/**
	 * Get a view that displays the data at the specified position in the data
	 * set. You can either create a View manually or inflate it from an XML
	 * layout file. When the View is inflated, the parent View (GridView,
	 * ListView...) will apply layout parameters defined in the layout file. You
	 * can also query the Adapter for the type of view you need to display via
	 * Adapter getViewTypeCount() and getItemViewType(int), so that it can be
	 * properly reused.
	 * 
	 * @param position
	 *            The position of the item within the adapter's data set of the
	 *            item whose view we want.
	 * @param convertView
	 *            The old view to reuse, if possible. Note: You should check
	 *            that this view is non-null and of an appropriate type before
	 *            using. If it is not possible to convert this view to display
	 *            the correct data, this method can create a new view.
	 * @param parent
	 *            The parent that this view will eventually be attached to
	 * @return Returns a View corresponding to the data at the specified
	 *         position.
	 * @see android.widget.Adapter#getCount()
	 * @see android.widget.Adapter#getItem(int)
	 * @see android.widget.Adapter#getItemId(int)
	 * @see android.widget.Adapter#hasStableIds()
	 * @see android.widget.Adapter#getItemViewType(int)
	 * @see android.widget.Adapter#getViewTypeCount()
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView != null) {
			// Holder set on the view when it was first inflated.
			holder = (ViewHolder) convertView.getTag();
		} else {

			convertView = LayoutInflater.from(adapterCompliant.getContext()).inflate(R.layout.row_summary, parent,
					false);
			holder = new ViewHolder();
			holder.assetTagTextView = (TextView) convertView.findViewById(R.id.summary_tag_textView);
			holder.serialNumberTextView = (TextView) convertView.findViewById(R.id.summary_serial_TextView);
			holder.siteLocationTextView = (TextView) convertView.findViewById(R.id.summary_site_textView);
			holder.assetTypeTextView = (TextView) convertView.findViewById(R.id.summary_asset_type_textView);
			holder.selectedRowCheckBox = (CheckBox) convertView.findViewById(R.id.summary_checkBox);
			holder.assetDescriptionTextView = (TextView) convertView.findViewById(R.id.summary_description_textView);
			holder.summaryTypeLabel = (TextView) convertView.findViewById(R.id.summary_type_label);
			holder.summarySiteLabel = (TextView) convertView.findViewById(R.id.summary_site_label);
			holder.summarySerialLabel = (TextView) convertView.findViewById(R.id.summary_serial_label);
			// The listener is attached once per inflated row, so it reads the row's current
			// position from the checkbox tag rather than capturing it.
			if (summaryType == 1 || summaryType == 4 || summaryType == 5) {
				// rows can be selected and deselected by the user
				holder.selectedRowCheckBox.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						CheckBox clickedCheckBox = (CheckBox)v;
						int position = (int) clickedCheckBox.getTag();
						// Selections are keyed by position, not by asset, so changing the list
						// order moves selections onto other assets.
						adapterCompliant.getItemSelectionMap().put(position, clickedCheckBox.isChecked());
						if (checkedChangeListener != null) {
							checkedChangeListener.onItemCheckedItemChanged(position, clickedCheckBox.isChecked());
						}
					}
				});
			} else {
				// every row is shown as selected and cannot be changed
				holder.selectedRowCheckBox.setChecked(true);
				holder.selectedRowCheckBox.setFocusable(false);
				holder.selectedRowCheckBox.setClickable(false);
			}
			convertView.setTag(holder);
		}
		Asset asset = getItem(position);

		// Two localized headers joined with a slash, e.g. "Site" and "Loc" give "Site/Loc" before
		// cleanLabel.
		String siteSearchHeader = Utils.getString(context, "MOBILEASSET_PPC_SEARCH_COLUMNHEADER_SITE");
		String locSearchHeader = Utils.getString(context, "MOBILEASSET_PPC_SEARCH_COLUMNHEADER_LOC");
		String labelSiteLoc = siteSearchHeader+"/"+locSearchHeader;
		holder.summarySiteLabel.setText(Utils.cleanLabel(labelSiteLoc));

		holder.assetTagTextView.setText(asset.getAssetTag());
		String serialNumber = asset.getSerialNumber().toString();
		holder.serialNumberTextView.setText(serialNumber);

		String siteName = DBHandler.getInstance().getSiteNameByLocation(asset.getLocationId());
		String locationCode = DBHandler.getInstance().getLocationCode(asset.getLocationId());
		holder.siteLocationTextView.setText(siteName + ", " + locationCode);
		holder.assetDescriptionTextView.setText(asset.getAssetDescription());
		String itemNumber = "" + asset.getItemNumber();
		holder.assetTypeTextView.setText(itemNumber);
		// Only type 1 hides the serial value and label when the serial is empty.
		if (summaryType == 1) {
			holder.selectedRowCheckBox.setChecked(isItemSelected(position));
			if (serialNumber == null || serialNumber.equals("")) {
				holder.serialNumberTextView.setVisibility(View.GONE);
				holder.summarySerialLabel.setVisibility(View.GONE);
			}
		} else if (summaryType == 4 || summaryType == 5) {
			// was this row selected?
			holder.selectedRowCheckBox.setChecked(isItemSelected(position));
		}
		// Set on every bind so a recycled checkbox reports the position it now shows.
		holder.selectedRowCheckBox.setTag(position);

		// In hidden mode only the asset tag, description and checkbox stay visible.
		if (adapterCompliant.isAssetHidden()) {
			holder.serialNumberTextView.setVisibility(View.GONE);
			holder.siteLocationTextView.setVisibility(View.GONE);
			holder.assetTypeTextView.setVisibility(View.GONE);
			holder.summaryTypeLabel.setVisibility(View.GONE);
			holder.summarySiteLabel.setVisibility(View.GONE);
			holder.summarySerialLabel.setVisibility(View.GONE);
		}
		return convertView;
	}

	
	/**
	 * Only positions below getCount() are checked; selection entries beyond the list are ignored.
	 */
	public ArrayList<Integer> getSelectedItemPositions() {
		ArrayList<Integer> positionList = new ArrayList<Integer>();
		int count = getCount();
		for (int i = 0; i < count; i++) {
			if (isItemSelected(i)) {
				positionList.add(i);
			}
		}
		return positionList;
	}

	public ArrayList<Asset> getSelectedItems() {
		ArrayList<Asset> assetList = new ArrayList<Asset>();
		int count = getCount();
		for (int i = 0; i < count; i++) {
			if (isItemSelected(i)) {
				assetList.add(getItem(i));
			}
		}
		return assetList;
	}
	/**
	 * A position with no entry in the map counts as unselected.
	 */
	public boolean isItemSelected(int position) {
		Boolean isItemSelected = (Boolean) (adapterCompliant.getItemSelectionMap().get(position));
		return (isItemSelected == null ? false : isItemSelected);
	}

	private class ViewHolder {
		TextView assetTagTextView, serialNumberTextView, siteLocationTextView, assetTypeTextView,
				assetDescriptionTextView, summaryTypeLabel, summarySiteLabel, summarySerialLabel;
		CheckBox selectedRowCheckBox;
	}

	/**
	 * Called after the selection map has been updated.
	 */
	public interface ItemCheckedChangeListener {
		void onItemCheckedItemChanged(int position, boolean checked);
	}
}
