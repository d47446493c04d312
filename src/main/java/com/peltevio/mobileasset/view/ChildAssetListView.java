package com.peltevio.mobileasset.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Vertical list of the child assets linked to a parent: the search list's rows, rebuilt on every
 * update. A tap on a row reports that child's tag.
 */
public class ChildAssetListView extends SearchAssetListView {

    public ChildAssetListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setChildItemClickListener(final ChildItemClickListener childItemClickListener) {
        setChildItemClickListener(new AssetClickListener() {
            @Override
            public void onAssetClick(String assetTag) {
                childItemClickListener.onChildItemClick(assetTag);
            }
        });
    }

    public interface ChildItemClickListener {
        void onChildItemClick(String assetTag);
    }

}
