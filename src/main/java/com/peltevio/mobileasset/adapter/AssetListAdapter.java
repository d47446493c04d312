/*
 * Binds assets into the shared lookup row layout. When a row is inflated, the captions and third
 * field are hidden, and so is the check box unless asked for; each bind then fills the tag and
 * description fields. A check box shows the asset's stored selection, and a click writes the new
 * state back to the asset in the box's tag. The selection therefore lives on the Asset objects,
 * not in the list view.
 */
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

import java.util.ArrayList;

/**
 * Lookup rows of assets, showing each asset's tag and description. Positions index the given
 * list. With showCheckBox, each row has a check box that sets the asset's selection.
 */
public class AssetListAdapter extends BaseAdapter {

	private ArrayList<Asset> assetList;
	private LayoutInflater inflater;
	private boolean showCheckBox;

	public AssetListAdapter(Context context, ArrayList<Asset> assetList, boolean showCheckBox) {
		this.assetList = assetList;
		this.inflater = LayoutInflater.from(context);
		this.showCheckBox = showCheckBox;
	}

	@Override
	public int getCount() {
		return assetList.size();
	}

	@Override
	public Object getItem(int position) {
		return assetList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// The hidden parts are set only when a row is first inflated, and recycled rows keep
			// them; this holds because showCheckBox is fixed at construction.
			convertView = inflater.inflate(R.layout.lookup_list_item, parent, false);
			convertView.findViewById(R.id.lookup_list_item_caption1).setVisibility(View.GONE);
			convertView.findViewById(R.id.lookup_list_item_caption2).setVisibility(View.GONE);
			convertView.findViewById(R.id.lookup_list_item_caption3).setVisibility(View.GONE);
			convertView.findViewById(R.id.lookup_list_item_field3).setVisibility(View.GONE);
			CheckBox checkBox = convertView.findViewById(R.id.checkbox);
			if (showCheckBox) {
				checkBox.setVisibility(View.VISIBLE);
				// The tag holds the asset the row currently shows, reset on every bind.
				checkBox.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						((Asset) v.getTag()).setSelected(((CheckBox) v).isChecked());
					}
				});
			} else {
				checkBox.setVisibility(View.GONE);
			}
		}
		Asset asset = assetList.get(position);
		((TextView) convertView.findViewById(R.id.lookup_list_item_field1)).setText(asset.getAssetTag());
		((TextView) convertView.findViewById(R.id.lookup_list_item_field2)).setText(asset.getAssetDescription());
		if (showCheckBox) {
			CheckBox checkBox = convertView.findViewById(R.id.checkbox);
			// setChecked does not fire the click listener, so showing the stored state never
			// writes it back. The tag must be reset on every bind, because a recycled box would
			// otherwise still point at the asset of its previous row.
			checkBox.setChecked(asset.isSelected());
			checkBox.setTag(asset);
		}
		return convertView;
	}
}
