/*
 * Shows a list of PictureData as pager pages, each an image with a delete button, or a name label
 * for placeholders. Clicks on a page reach onClick, which records the selected position and passes
 * it to the PictureDataListener callback picked by view id and picture type. The list is shared
 * mutable state: add, insert, remove and clear change it and call notifyDataSetChanged.
 * getPictureDataList hands out that same list.
 */
package com.peltevio.mobileasset.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.peltevio.mobileasset.R;
import com.peltevio.mobileasset.fragment.PictureFragment.PictureData;
import com.peltevio.mobileasset.util.Constants.PictureType;
import com.peltevio.mobileasset.util.Logger;

import java.util.ArrayList;

public class ViewPagerAdapter extends PagerAdapter implements View.OnClickListener {
	private static final String TAG = ViewPagerAdapter.class.getSimpleName();
	private Context context;
	private ArrayList<PictureData> pictureDataList;
	private ViewHolder viewHolder;
	/**
	 * -1 means no selection; clearData and removing the selected item reset it to -1.
	 */
	private int selectedPosition = -1;
	private PictureDataListener pictureDataListener;

	public interface PictureDataListener {
		void onPlaceHolderImageClicked(int imagePosition);

		void onLocalCopyImageClicked(int imagePosition);

		void onDownloadedImageClicked(int imagePosition);

		void onDeleteImageClicked(int imagePosition);
	}

	public ViewPagerAdapter(Context context, ArrayList<PictureData> pictureDataList) {
		this.context = context;
		this.pictureDataList = pictureDataList;
	}

	public PictureData getItem(int position) {
		return pictureDataList.get(position);
	}

	/**
	 * Shifts the selection so it keeps pointing at the same picture: with item 3 selected,
	 * removing 1 makes it 2, and removing 3 clears it.
	 */
	public void removeItem(int position) {
		pictureDataList.remove(position);
		notifyDataSetChanged();
		if (selectedPosition == position) {
			selectedPosition = -1;
		} else if (selectedPosition > position) {
			selectedPosition--;
		}
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		Log.d(TAG, "instantiateItem");
		PictureData picture = getItem(position);

		LayoutInflater inflater = (LayoutInflater) container.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.pager_image, null);
		((ViewPager) container).addView(v, 0);

		// Holds only the most recently built page; each call replaces it, so it is not a per-page
		// cache.
		viewHolder = new ViewHolder();
		viewHolder.image = (ImageView) v.findViewById(R.id.picture_imageview);
		viewHolder.deleteImg = (ImageView) v.findViewById(R.id.delete_imageview);
		viewHolder.pictureNameText = (TextView) v.findViewById(R.id.picture_name_text);
		viewHolder.image.setImageBitmap(picture.bitmap);
		// onClick reads these tags back: the type picks the callback and the position becomes the
		// selection.
		viewHolder.image.setTag(R.id.view_type, picture.type);
		viewHolder.image.setTag(R.id.view_position, position);
		viewHolder.image.setOnClickListener(this);
		if (picture.type == PictureType.PLACE_HOLDER) {
			viewHolder.deleteImg.setVisibility(View.GONE);
		} else {
			viewHolder.deleteImg.setOnClickListener(this);
			viewHolder.deleteImg.setTag(R.id.view_position, position);
		}
		if (picture.type == PictureType.PLACE_HOLDER) {
			viewHolder.pictureNameText.setText(picture.pictureName);
		} else {
			viewHolder.pictureNameText.setVisibility(View.GONE);
		}
		return v;
	}

	public void addItem(PictureData pictureData) {
		if (pictureDataList == null) {
			pictureDataList = new ArrayList<PictureData>();
		}
		pictureDataList.add(pictureData);
		notifyDataSetChanged();
	}

	public void insertItem(PictureData pictureData, int insertPosition) {
		if (pictureDataList == null) {
			pictureDataList = new ArrayList<PictureData>();
		}
		// Only positions of existing items are accepted: with 3 items, 0 to 2 insert before that
		// item, while 3 is logged and ignored.
		if (insertPosition > pictureDataList.size() - 1) {
			Logger.w(TAG, "Invalid insertion");
			return;
		}
		pictureDataList.add(insertPosition, pictureData);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return pictureDataList == null ? 0 : pictureDataList.size();
	}

	@Override
	public int getItemPosition(Object object) {
		// Makes ViewPager destroy and rebuild every page on notifyDataSetChanged, so the position
		// tags on views stay in step after inserts and removals.
		return POSITION_NONE;
	}
	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewGroup)container).removeView((View) object);
	}

	@Override
	public void onClick(View v) {
		// The selection is recorded even when no listener is set.
		selectedPosition = (int)v.getTag(R.id.view_position);
		if (pictureDataListener == null) {
			Logger.w(TAG, "pictureDataListener is null");
			return;
		}
		// The delete button carries only a position tag, so it is recognised by id before the type
		// tag is read.
		if (v.getId() == R.id.delete_imageview) {
			pictureDataListener.onDeleteImageClicked(selectedPosition);
		} else {
			PictureType pictureType = (PictureType) (v.getTag(R.id.view_type));
			switch (pictureType) {
				case PLACE_HOLDER:
					pictureDataListener.onPlaceHolderImageClicked(selectedPosition);
					break;
				case LOCAL_COPY:
					pictureDataListener.onLocalCopyImageClicked(selectedPosition);
					break;
				case DOWNLOADED:
					pictureDataListener.onDownloadedImageClicked(selectedPosition);
					break;
			}
		}
	}

	public int getSelectedPosition() {
		return selectedPosition;
	}

	/**
	 * Returns null when nothing is selected, and otherwise the item at the recorded position.
	 */
	public PictureData getSelectedItem() {
		if (selectedPosition == -1) {
			Logger.w(TAG, "No item selected");
			return null;
		}
		return getItem(selectedPosition);
	}

	public void setPictureDataListener(PictureDataListener pictureDataListener) {
		this.pictureDataListener = pictureDataListener;
	}

	public void clearData() {
		if (pictureDataList != null) {
			pictureDataList.clear();
			selectedPosition = -1;
			notifyDataSetChanged();
		}
	}

	public ArrayList<PictureData> getPictureDataList() {
		return pictureDataList;
	}

	public static class ViewHolder {
		ImageView image;
		ImageView deleteImg;
		TextView pictureNameText;
	}
}
