package com.peltevio.mobileasset.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.peltevio.mobileasset.R;
import com.peltevio.mobileasset.model.Asset;

import java.util.ArrayList;

/**
 * Vertical list of the child assets linked to a parent, one row per child, rebuilt on every
 * update. A tap on a row reports that child's tag.
 */
public class ChildAssetListView extends LinearLayout {

    private LayoutInflater inflater;
    private ArrayList<Asset> assetList;
    private OnClickListenerImpl onClickListener = new OnClickListenerImpl();

    private ChildItemClickListener childItemClickListener;

    public ChildAssetListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflater = LayoutInflater.from(context);
        setOrientation(LinearLayout.VERTICAL);
    }

    public void setChildItemClickListener(ChildItemClickListener childItemClickListener) {
        this.childItemClickListener = childItemClickListener;
    }

    /**
     * Clears the old rows first. A null list leaves the view empty.
     */
    public void updateListView(ArrayList<Asset> assetList) {
        removeAllViews();
        this.assetList = assetList;

        if (assetList == null) {
            return;
        }

        for (int i = 0; i < assetList.size(); i++) {
            View rowView = inflater.inflate(R.layout.row_asset_list, null);
            TextView assetTag = (TextView) rowView.findViewById(R.id.search_asset_tag);
            TextView assetDescription = (TextView) rowView.findViewById(R.id.search_asset_desc);

            Asset asset = assetList.get(i);
            assetTag.setText(asset.getAssetTag());
            assetDescription.setText(asset.getAssetDescription());

            // The row's id is its index in assetList, read back by the click listener.
            rowView.setId(i);
            rowView.setOnClickListener(onClickListener);

            addView(rowView);
        }
    }

    private class OnClickListenerImpl implements OnClickListener {
        @Override
        public void onClick(View v) {
            Asset asset = assetList.get(v.getId());
            if (childItemClickListener != null) {
                childItemClickListener.onChildItemClick(asset.getAssetTag());
            }
        }
    }

    public interface ChildItemClickListener {
        void onChildItemClick(String assetTag);
    }

}
