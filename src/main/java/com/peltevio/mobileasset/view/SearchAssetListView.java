/*
 * Shows a vertical list of assets by inflating one row per Asset directly into this LinearLayout,
 * without an adapter. updateListView clears and rebuilds every row and keeps the list it was
 * given. Each row's view id is set to its list index. One shared click handler uses that id to
 * look up the Asset and passes its tag to the registered AssetClickListener.
 */
package com.peltevio.mobileasset.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.peltevio.mobileasset.R;
import com.peltevio.mobileasset.model.Asset;
import com.peltevio.mobileasset.util.Logger;

import java.util.ArrayList;

public class SearchAssetListView extends LinearLayout {

    private Context ctx;
    private LayoutInflater inflater;
    private ArrayList<Asset> assetList;
    /**
     * A single listener instance serves every row; rows are told apart only by their view id.
     */
    private OnClickListenerImpl onClickListener = new OnClickListenerImpl();

    private AssetClickListener childItemClickListener;

    private static final String TAG = "SearchAssetListView";

    public SearchAssetListView(final Context context, AttributeSet attrs) {
        super(context, attrs);
        ctx = context;
        inflater = LayoutInflater.from(context);
        setOrientation(LinearLayout.VERTICAL);
    }

    public void setChildItemClickListener(AssetClickListener childItemClickListener) {
        this.childItemClickListener = childItemClickListener;
    }

    public void updateListView(ArrayList<Asset> assetList) {
        // Old rows are removed first, so each call replaces the list; a null list leaves the view
        // empty and the stored list null.
        removeAllViews();
        Logger.debug(TAG, "assetList: " + assetList);
        // Kept so the click handler can index into the same list that built the rows.
        this.assetList = assetList;
        
        if (assetList == null) {
            return;
        }

        View convertView;
        ViewHolder holder;
        Asset asset;
        int count = assetList.size();

        for (int i = 0; i < count; i++) {

            // Inflated with no parent, so each row is attached only by the addView call below.
            convertView = inflater.inflate(R.layout.row_asset_list, null);

            // Set up view holder pattern
            holder = new ViewHolder();
            holder.assetTag = (TextView) convertView.findViewById(R.id.search_asset_tag);
            holder.assetTagLabel = (TextView) convertView.findViewById(R.id.asset_tag_label);
            holder.assetDescription = (TextView) convertView.findViewById(R.id.search_asset_desc);
            convertView.setTag(holder);

            asset = assetList.get(i);

            holder.assetTag.setText(asset.getAssetTag());
            holder.assetDescription.setText(asset.getAssetDescription());


            // The row id is its index, for example the third row gets id 2 and a click on it
            // resolves assetList.get(2).
            convertView.setId(i);
            convertView.setOnClickListener(onClickListener);

            addView(convertView);
        }
    }

    private class OnClickListenerImpl implements OnClickListener {
        @Override
        public void onClick(View v) {
            // Depends on the view id set in updateListView being a valid index into the stored
            // list.
            Asset asset = assetList.get(v.getId());
            if (childItemClickListener != null) {
                childItemClickListener.onAssetClick(asset.getAssetTag());
            }
        }
    }

    /**
     * Stored as each row's tag; rows are rebuilt on every update rather than reused.
     */
    private class ViewHolder {
        TextView assetTag;
        TextView assetTagLabel;
        TextView assetDescription;
    }

    public interface AssetClickListener {
        void onAssetClick(String assetTag);
    }

}
