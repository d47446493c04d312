/*
 * Binds a list of Asset rows (tag, serial number, description and checkbox) and turns checkbox
 * taps into changes of each Asset's selected flag. A tap on an asset with a nonzero parent id is
 * checked against that parent, which is loaded through DBHandler. If the parent is marked to
 * transact as a whole, the tap is refused or redirected. In grant mode the owning
 * FindAssetFragment shows a validation dialog; otherwise an alert is shown and the box is
 * unchecked. setAssetList swaps the list that getView and getCount read.
 */
package com.peltevio.mobileasset.fragment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.peltevio.mobileasset.R;
import com.peltevio.mobileasset.app.BaseFragmentActivity;
import com.peltevio.mobileasset.model.Asset;
import com.peltevio.mobileasset.model.DBHandler;
import com.peltevio.mobileasset.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class FindAssetListViewAdapter extends ArrayAdapter<Asset> {
	private Context context;
	private ArrayList<Asset> assetlist;
	private boolean isFromGrant;
	private BaseFragment fragment;

	private static final String DIALOG_PARENT_TRANSACT_AS_WHOLE = "Dialog_Transact_As_Whole";

	public FindAssetListViewAdapter(Context context, int resource, List<Asset> objects, boolean isFromGrant,
			BaseFragment fragment) {
		super(context, resource, objects);
		// The cast needs the caller to pass an ArrayList.
		this.assetlist = (ArrayList<Asset>) objects;
		this.context = context;
		this.isFromGrant = isFromGrant;
		this.fragment = fragment;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A recycled row keeps its holder and click listener, so the listener is attached only
		// once, when the row is inflated.
		if (convertView == null) {
			LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = mInflater.inflate(R.layout.findassetlist_viewrow, null);
			holder = new ViewHolder();
			holder.assettag = (TextView) convertView.findViewById(R.id.asset_tag);
			holder.serialnumber = (TextView) convertView.findViewById(R.id.serialnumber_tag);
			holder.description = (TextView) convertView.findViewById(R.id.asset_description);
			holder.checkbox = (CheckBox) convertView.findViewById(R.id.checkbox);
			convertView.setTag(holder);

			holder.checkbox.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					CheckBox cb = (CheckBox) v;
					// The asset comes from the checkbox tag, which getView resets on every bind,
					// so a recycled row acts on the asset it currently shows.
					Asset asset = (Asset) cb.getTag();

					if (asset.getParentId() != 0) {
						if (validateParentTransaction(asset.getParentId())) {
							asset.setSelected(cb.isChecked());
						} else {
							if (isFromGrant) {
								// isSelected still holds the state before this tap, so an already
								// selected child is only deselected, while selecting one defers to
								// the fragment's dialog.
								if (asset.isSelected()) {
									asset.setSelected(false);
								} else {
									((FindAssetFragment) fragment).showParentValidationDialog(asset);
								}
							} else {
								Utils.showOkAlertDialog(((FragmentActivity) context).getSupportFragmentManager(),
										DIALOG_PARENT_TRANSACT_AS_WHOLE,
										((BaseFragmentActivity) context).getString("AUDIT_INVALID_TRANSACT_AS_WHOLE"));
								// The tap has already toggled the box, so it is cleared to match
								// the refused selection.
								cb.setChecked(false);
							}
						}
					} else {
						asset.setSelected(cb.isChecked());
					}
				}
			});
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Asset asset = (Asset) assetlist.get(position);
		holder.assettag.setText(asset.getAssetTag());
		holder.serialnumber.setText(asset.getSerialNumber());
		holder.description.setText(asset.getAssetDescription());
		holder.checkbox.setChecked(asset.isSelected());
		holder.checkbox.setTag(asset);
		return convertView;
	}

	private class ViewHolder {
		TextView assettag;

		TextView serialnumber;

		TextView description;

		CheckBox checkbox;
	}

	private boolean validateParentTransaction(int parentId) {
		if (parentId != 0) {
			Asset parentAsset = DBHandler.getInstance().getAsset(parentId);
			if (parentAsset != null) {
				// Returns false only when the parent exists and its transact-as-whole flag equals
				// "T". A parent that is not found counts as valid.
				if (parentAsset.getTransactAsWhole().equals("T")) {
					return false;
				}
			} else {
				return true;
			}
		}
		return true;
	}

	/**
	 * Replaces only the list read by getView and getCount, then redraws the rows.
	 */
	public void setAssetList(ArrayList<Asset> list) {
		this.assetlist = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return assetlist.size();
	}
}
