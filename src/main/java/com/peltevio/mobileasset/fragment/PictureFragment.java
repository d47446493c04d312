/*
 * Shows the pictures of an asset or maintenance record in a paging viewer, and lets the user add
 * pictures from the camera or gallery, delete them, and download missing ones from the server. The
 * model list assetPictureList and the adapter's PictureData list are kept index-aligned: every
 * add, remove or replace touches the same position in both. Camera and gallery requests travel as
 * bus events to the inner subscriber, which starts the activity. The result is decoded, scaled and
 * rotated on a worker thread, and addPicture then applies it on the UI thread. A download first
 * tests the connection token, logs in again if the token is invalid, and then fetches queued
 * positions one at a time, each response starting the next request.
 */
package com.peltevio.mobileasset.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.squareup.otto.Subscribe;
import com.peltevio.mobileasset.R;
import com.peltevio.mobileasset.adapter.ViewPagerAdapter;
import com.peltevio.mobileasset.codec.GetPictureCodec;
import com.peltevio.mobileasset.eventbus.AssetPictureUpdatedEvent;
import com.peltevio.mobileasset.eventbus.BusProvider;
import com.peltevio.mobileasset.eventbus.CameraGalleryInvokeEvent;
import com.peltevio.mobileasset.eventbus.DeleteImageEvent;
import com.peltevio.mobileasset.eventbus.DirtyEvent;
import com.peltevio.mobileasset.model.Asset;
import com.peltevio.mobileasset.model.AssetData;
import com.peltevio.mobileasset.model.AssetPicture;
import com.peltevio.mobileasset.model.Company;
import com.peltevio.mobileasset.model.DBHandler;
import com.peltevio.mobileasset.model.LoginDetails;
import com.peltevio.mobileasset.request.GetPictureRequest;
import com.peltevio.mobileasset.response.BaseResponse;
import com.peltevio.mobileasset.response.ErrorResponse;
import com.peltevio.mobileasset.response.GetPictureResponse;
import com.peltevio.mobileasset.response.TestTokenResponse;
import com.peltevio.mobileasset.util.AppPreferences;
import com.peltevio.mobileasset.util.Constants;
import com.peltevio.mobileasset.util.Logger;
import com.peltevio.mobileasset.util.UrlUtils;
import com.peltevio.mobileasset.util.Utils;
import com.peltevio.mobileasset.view.CirclePageIndicator;
import com.peltevio.mobileasset.view.NonSwipeableViewPager;
import com.peltevio.mobileasset.view.PinView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.UUID;

/**
 * Each page in the pager matches the AssetPicture at the same index in assetPictureList, so
 * position-based code here can use one index for both lists.
 */
public class PictureFragment extends AddAssetBaseFragment implements View.OnClickListener, ViewPagerAdapter.PictureDataListener
{
	private static final String TAG = "PictureFragment";

	private static final String DLG_DOWNLOAD_PICTURE = "download_picture_dialog";
	private static final String DLG_PICTURE_DELETE = "picture_delete_dialog";
	private static final String DLG_TAKE_PICTURE = "take_picture_dialog";

	/**
	 * Upper bound in pixels for the longer side of a gallery picture after setImageBitmap scales
	 * it.
	 */
	private static final int IMAGE_RESIZE_MAX = 1024;
	/**
	 * Subscriber object registered with the shared bus in onCreate and unregistered in onDestroy,
	 * so it outlives view recreation but not the fragment.
	 */
	private EventBus eventBus = new EventBus();

	/**
	 * Model pictures; replaced in onCreate by the updater's picture list when an updater exists,
	 * otherwise left as an empty list.
	 */
	private ArrayList<AssetPicture> assetPictureList = new ArrayList<>();
	private ViewPagerAdapter adapter;
	private ImageView prevButton;
	private ImageView nextButton;
	private NonSwipeableViewPager viewPager;
	private ImageView placeholderImageView;
	private CirclePageIndicator mIndicator;
	private View rootView;
	private Button takePictureButton;
	/**
	 * Pager position read at the start of every click and handed to the indicator when the view is
	 * built.
	 */
	private int currentItem = 0;
	private Button saveBtn;
	private String formType;

	/**
	 * Queue of adapter positions still to download; each request removes the head, and the chain
	 * stops when it is empty.
	 */
	private ArrayList<Integer> pictureDownloadPositions;
	/**
	 * Position of the download in flight, needed because the picture response is applied to this
	 * position when it arrives.
	 */
	private int currentDownloadPosition;
	/**
	 * True when the page shown at click time was a placeholder, so the dialog offered a "current
	 * picture" choice.
	 */
	private boolean currentPictureDownloadOptionExist;
	private ImageView pictureDownloadIcon;
	private TextView pictureDownloadCountText;
	/**
	 * Number of placeholder pages; lowered by one for each download that returns a non-empty
	 * image.
	 */
	private int pictureDownloadCount;

	private static final String
			TEST_TOKEN_REQUEST_IDENTIFIER = "test_connection_token",
			LOGIN_TO_DATABASE_REQUEST = "login_to_database";

	/**
	 * Last chosen take-picture option, used as the preselected entry the next time the dialog
	 * opens.
	 */
	private int optionPosition = 0;

	/**
	 * Choice indexes returned by the download dialog, in the order of its option array entries.
	 */
	private static final int
			INDEX_DOWNLOAD_ALL_PICTURES = 0,
			INDEX_DOWNLOAD_CURRENT_PICTURE = 1,
			INDEX_DOWNLOAD_CANCEL = 2;

	/**
	 * CAMERA is also used as the request code when asking for the camera permission.
	 */
	private static final int GALLERY = 0, CAMERA = 1;

	/**
	 * Written by the worker thread in setImageBitmap and reset at the start of each run.
	 */
	private Bitmap bitmap = null;
	private String path = null, fileName = null;
	private ProgressDialog pDialog;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// A restored value takes precedence; a fresh fragment reads its arguments and defaults to
		// "asset" when none are given.
		if (savedInstanceState != null)
			formType = savedInstanceState.getString("formType");
		else
		{
			Bundle args = getArguments();
			if (args != null)
				formType = args.getString("formType", "asset");
			else
				formType = "asset";
			Logger.debug(TAG, "formType = " + formType);
		}
		// Maintenance forms fetch their updater from FragmentUtils and enable the options menu,
		// which onCreateOptionsMenu then empties.
		if (formType != null && formType.equals("maint"))
		{
			assetUpdaterCompliant = FragmentUtils.getInstance().getMaintPictureUpdaterCompliant();
			setHasOptionsMenu(true);
		}
		// Without an updater the list stays empty, so the pager starts with no pages.
		if (assetUpdaterCompliant != null)
			assetPictureList = assetUpdaterCompliant.getAssetData().getAssetPictures();
		// Paired with the unregister in onDestroy; registering twice on the same fragment is
		// avoided because onCreate runs once per instance.
		BusProvider.getBusInstance().register(eventBus);
	}

	@Override
	public String[] getRequestNames()
	{
		return new String[] { LOGIN_TO_DATABASE_REQUEST };
	}

	@Override
	public void fillData()
	{
	}

	@Override
	public View[] getAccessRequiredFields()
	{
		return null;
	}

	@Override
	public Constants.FieldAccess[] getFieldAccesses()
	{
		return null;
	}

	@Override
	public PinView[] getPinnableFields()
	{
		return null;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		rootView = inflater.inflate(R.layout.fragment_add_asset_picture, null);
		prevButton = (ImageView) rootView.findViewById(R.id.left_arrow_img);
		nextButton = (ImageView) rootView.findViewById(R.id.right_arrow_img);
		takePictureButton = (Button) rootView.findViewById(R.id.take_picture_button);
		takePictureButton.setOnClickListener(this);
		viewPager = (NonSwipeableViewPager) rootView.findViewById(R.id.image_view_pager);
		placeholderImageView = (ImageView) rootView.findViewById(R.id.picture_placeholder_imageview);
		prevButton.setOnClickListener(this);
		nextButton.setOnClickListener(this);
		Logger.debug(TAG, "assetPictureList.size: " + assetPictureList.size());
		mIndicator = (CirclePageIndicator) rootView.findViewById(R.id.indicator);
		// With no pictures the pager, indicator and placeholder keep their inflated visibility.
		if (assetPictureList.size() > 0)
		{
			viewPager.setVisibility(View.VISIBLE);
			placeholderImageView.setVisibility(View.GONE);
			mIndicator.setVisibility(View.VISIBLE);
		}

		// An adapter left over from an earlier view keeps its selected position, which is restored
		// on the new pager; -1 means there is nothing to restore.
		int currentIndex = -1;
		if (adapter != null)
		{
			currentIndex = adapter.getSelectedPosition();
		}
		// constructPictureDataList returns null for an empty list, so the adapter can be created
		// with a null list.
		ArrayList<PictureData> pictureDataList = constructPictureDataList();
		adapter = new ViewPagerAdapter(getActivity(), pictureDataList);
		adapter.setPictureDataListener(this);
		viewPager.setAdapter(adapter);

		if (currentIndex != -1)
		{
			viewPager.setCurrentItem(currentIndex);
		}
		mIndicator.setViewPager(viewPager);
		final float density = getResources().getDisplayMetrics().density;
		mIndicator.setRadius(5 * density);
		mIndicator.setPageColor(getResources().getColor(R.color.bg_grey));
		mIndicator.setFillColor(getResources().getColor(R.color.yellow));
		mIndicator.setCurrentItem(currentItem);

		pictureDownloadIcon = (ImageView) rootView.findViewById(R.id.picture_download_icon);
		pictureDownloadCountText = (TextView) rootView.findViewById(R.id.picture_download_count_text);

		pictureDownloadIcon.setOnClickListener(this);
		pictureDownloadCountText.setOnClickListener(this);

		// Counted from the adapter just built, so the badge shows how many pages still hold the
		// placeholder image; it is hidden when zero or on maintenance forms.
		pictureDownloadCount = getPictureDownloadCount();
		if (pictureDownloadCount == 0 || "maint".equals(formType))
		{
			pictureDownloadIcon.setVisibility(View.GONE);
			pictureDownloadCountText.setVisibility(View.GONE);
		}
		else
		{
			pictureDownloadCountText.setText(Integer.toString(pictureDownloadCount));
		}

		saveBtn = (Button) rootView.findViewById(R.id.save_btn);
		saveBtn.setText(getString("SAVE_BUTTON"));

		// Asset forms hide the save button and size the other buttons by orientation; other forms
		// show save and hide the summary/save layout.
		if ("asset".equals(formType))
		{
			saveBtn.setVisibility(View.GONE);
			setButtonVisibility(getActivity().getResources().getConfiguration().orientation);
			setHasOptionsMenu(false);
		}
		else
		{
			saveBtn.setOnClickListener(this);
			buttonsLayout = (LinearLayout) rootView.findViewById(R.id.summary_save_layout);
			buttonsLayout.setVisibility(View.GONE);
		}
		return rootView;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		Logger.v(TAG, "onCreateOptionsMenu");
		// Clears the items already in the menu before calling super.
		menu.clear();
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public void onViewCreated(View v, Bundle savedInstanceState)
	{
		// On tablets the root view is stretched to fill its parent in both directions.
		if (getResources().getBoolean(R.bool.isTablet))
		{
			ViewGroup.LayoutParams params = v.getLayoutParams();
			params.width = ViewGroup.LayoutParams.MATCH_PARENT;
			params.height = ViewGroup.LayoutParams.MATCH_PARENT;
		}
		super.onViewCreated(v, savedInstanceState);
	}

	@Override
	public void onClick(View v)
	{
		// Captured before the switch so every case works from the page currently shown.
		currentItem = viewPager.getCurrentItem();
		final int totalPictures = adapter.getCount();
		switch (v.getId())
		{
			case R.id.right_arrow_img:
				// With 3 pictures at position 2 the arrow does nothing; a single picture never
				// moves.
				if (currentItem != totalPictures - 1 && totalPictures > 1) {
					currentItem = currentItem + 1;
					viewPager.setCurrentItem(currentItem);
				}
				break;

			case R.id.left_arrow_img:
				if (currentItem > 0)
				{
					currentItem = currentItem - 1;
					viewPager.setCurrentItem(currentItem);
					mIndicator.setCurrentItem(currentItem);
				}
				break;

			case R.id.take_picture_button:
				// With a limit of 5 and 5 pictures, the limit message is shown with "{0}" replaced
				// by 5 instead of opening the picture dialog.
				final int maxPictures = DBHandler.getInstance().getMaxPictures();
				if (totalPictures < maxPictures)
				{
					String[] options = getResources().getStringArray(R.array.camera_options);
					Utils.showSingleChoiceAlert(getFragmentManager(), DLG_TAKE_PICTURE, getString("TAKE_PICTURE_BUTTON"), options, optionPosition);
				}
				else
				{
					String message = getString("MOBILEASSET_PPC_PICTURE_LIMIT_EXCEEDED").replace("{0}", "" + maxPictures);
					Utils.showOkAlertDialog(getFragmentManager(), "dlg_picture", message);
				}
				break;

			case R.id.picture_download_icon:
			case R.id.picture_download_count_text:
				String[] options;
				// A page that already holds an image gets only the "all pictures" option array; a
				// placeholder page also gets the "current picture" choice.
				if (adapter.getItem(viewPager.getCurrentItem()).type != Constants.PictureType.PLACE_HOLDER)
				{
					currentPictureDownloadOptionExist = false;
					options = getResources().getStringArray(R.array.all_picture_download_options);
				}
				else
				{
					currentPictureDownloadOptionExist = true;
					options = getResources().getStringArray(R.array.picture_download_options);
				}
				Utils.showSingleChoiceAlert(getFragmentManager(), DLG_DOWNLOAD_PICTURE, getString("picture_download_title"), options, INDEX_DOWNLOAD_ALL_PICTURES);
				break;

			case R.id.save_btn:
				// With a null argument only the form type is stamped on each picture; no asset id
				// is set.
				getFragmentData(null);

				// The update event is posted 200 ms later through the handler; on phones the
				// activity is finished right after scheduling it.
				getHandler().postDelayed(new Runnable()
				{
					public void run()
					{
						BusProvider.getBusInstance().post(new AssetPictureUpdatedEvent());
					}
				}, 200);

				if (!getResources().getBoolean(R.bool.isTablet))
				{
					getActivity().finish();
				}
				break;
			default:
				break;
		}
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		BusProvider.getBusInstance().unregister(eventBus);
	}

	@Override
	public void onDestroyView()
	{
		Logger.debug(TAG, "onDestroyView");
		Logger.debug(TAG, "bitmaps.size: " + adapter.getCount());
		// The progress dialog is dismissed so it does not stay on screen after the view is gone.
		if (pDialog != null && pDialog.isShowing())
		{
			pDialog.dismiss();
		}
		super.onDestroyView();
	}

	@Override
	public void onDeleteImageClicked(int position)
	{
		// The clicked position is not used; the confirmed delete later takes the pager's current
		// page in handlePositiveAction.
		Utils.showYesNoAlertDialog(getActivity(), getFragmentManager(), DLG_PICTURE_DELETE, getString("PICTURE_DELETE_TITLE"), getString("PICTURE_DELETE_MESSAGE"), 3);
	}

	@Override
	public void onDownloadedImageClicked(int position)
	{
	}

	@Override
	public void onLocalCopyImageClicked(int position)
	{
	}

	@Override
	public void onPlaceHolderImageClicked(int position)
	{
	}

	@Override
	public Object getFragmentData(Object fragmentData)
	{
		// Accepts an AssetData or null; with data present each picture also receives the asset's
		// id. Always returns null.
		Asset asset = null;
		AssetData data = (AssetData) fragmentData;
		if (data != null)
		{
			asset = data.getAsset();
		}
		if (assetPictureList != null)
		{
			for (int i = 0; i < assetPictureList.size(); i++)
			{
				AssetPicture picture = assetPictureList.get(i);
				if (asset != null)
					picture.setAssetId(asset.getAssetId());
				picture.setFormType(formType);
			}
		}
		return null;
	}

	@Override
	public boolean validateScreen(int position)
	{
		return true;
	}

	@Override
	public View getRootView()
	{
		return rootView;
	}

	@Override
	public String getFragmentId()
	{
		return TAG;
	}

	@Override
	public void clearScreen()
	{
		// Empties both the adapter and the model list, shows the placeholder, then reloads the
		// list reference from the updater.
		updateSummaryBadgeCount();
		adapter.clearData();
		assetPictureList.clear();
		if (assetPictureList.size() <= 0)
		{
			viewPager.setVisibility(View.GONE);
			placeholderImageView.setVisibility(View.VISIBLE);
			mIndicator.setVisibility(View.GONE);
		}
		assetPictureList = assetUpdaterCompliant.getAssetData().getAssetPictures();
	}

	private ArrayList<PictureData> constructPictureDataList()
	{
		// Returns null rather than an empty list when there are no pictures.
		if (assetPictureList == null || assetPictureList.size() == 0)
		{
			Logger.w(TAG, "assetPictureList is null or empty");
			return null;
		}
		Logger.debug(TAG, "picture size=" + assetPictureList.size());
		ArrayList<PictureData> pictureDataList = new ArrayList<>();
		PictureData pictureData;
		Bitmap bitmap, placeHolderBitmap;
		byte[] imageByteArray;
		Constants.PictureType type;
		final int size = assetPictureList.size();
		// Decoded once and shared by every placeholder page.
		placeHolderBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img_picture_download);
		for (int i = 0; i < size; i++)
		{
			AssetPicture picture = assetPictureList.get(i);
			imageByteArray = picture.getPicture();
			// For stored bytes [jpeg, none, jpeg] the pages become LOCAL_COPY, PLACE_HOLDER,
			// LOCAL_COPY.
			if (imageByteArray != null && imageByteArray.length != 0)
			{
				bitmap = BitmapFactory.decodeByteArray(imageByteArray, 0, imageByteArray.length);
				type = Constants.PictureType.LOCAL_COPY;
			}
			else
			{
				bitmap = placeHolderBitmap;
				type = Constants.PictureType.PLACE_HOLDER;
			}
			pictureData = new PictureData();
			pictureData.bitmap = bitmap;
			pictureData.type = type;
			pictureData.pictureName = picture.getFileName();
			pictureDataList.add(pictureData);
		}
		Logger.debug(TAG, "pictureDataList size = " + pictureDataList.size());
		return pictureDataList;
	}

	private void downloadPicture(int position)
	{
		// Remembered so onWebRequestComplete knows which page the returned image belongs to.
		currentDownloadPosition = position;
		GetPictureRequest request = new GetPictureRequest();
		AssetPicture picture = assetPictureList.get(position);
		// The request is built from the picture's asset id, form type and file name plus the
		// stored connection token; the response returns with identifier "get_picture_request".
		request.setAttachmentId(picture.getAssetId());
		request.setAttachmentType(picture.getFormType());
		AppPreferences appPreferences = AppPreferences.getInstance();
		String connectionToken = appPreferences.getStringSharedPreference("ConnectionToken");
		request.setConnectionToken(connectionToken);
		request.setFileName(picture.getFileName());
		request.setUrl(UrlUtils.getAssetTrackingServiceUrl());
		request.setSoapAction("http://tempuri.org/IMobileAssetService/GetPicture");
		request.setIdentifier("get_picture_request");
		GetPictureCodec codec = new GetPictureCodec();
		getTaskFragment().executeRequest(request, codec, true, true, getString("picture_download"));
	}

	@Override
	public void handlePositiveAction(String dialogId, DialogInterface dialog)
	{
		boolean handled = false;

		// A confirmed delete posts an event carrying the current page; the inner subscriber
		// removes it from both lists.
		if (DLG_PICTURE_DELETE.equals(dialogId))
		{
			handled = true;
			int position = viewPager.getCurrentItem();
			DeleteImageEvent event = new DeleteImageEvent();
			event.position = position;
			BusProvider.getBusInstance().post(event);
		}
		if (!handled)
		{
			super.handlePositiveAction(dialogId, dialog);
		}
	}

	@Override
	public String[] getDialogIds()
	{
		return new String[] { DLG_PICTURE_DELETE, DLG_DOWNLOAD_PICTURE, DLG_TAKE_PICTURE };
	}

	@Override
	public void handleChoice(final String dialogId, int selectedChoice, DialogInterface dialog)
	{
		Logger.v(TAG, "handleChoice(): selectedChoice = " + selectedChoice);
		boolean handled = false;
		// Download dialog: "all" queues every placeholder position, "current" queues only the
		// shown page when that choice was offered, and any other choice queues nothing.
		if (DLG_DOWNLOAD_PICTURE.equals(dialogId))
		{
			handled = true;
			dialog.dismiss();
			ArrayList<Integer> positions = null;
			switch (selectedChoice)
			{
				case INDEX_DOWNLOAD_ALL_PICTURES:
					positions = getPictureDownloadPositions();
					break;

				case INDEX_DOWNLOAD_CURRENT_PICTURE:
					if (currentPictureDownloadOptionExist)
					{
						positions = new ArrayList<>();
						positions.add(viewPager.getCurrentItem());
					}
					else
						dialog.dismiss();
					break;

				case INDEX_DOWNLOAD_CANCEL:
					dialog.dismiss();
					break;

				default:
					break;
			}
			// Positions are stored before the token test so startPictureDownload can take the head
			// once the token check or login succeeds.
			if (positions != null)
			{
				pictureDownloadPositions = positions;
				String connectionToken = AppPreferences.getInstance().getStringSharedPreference("ConnectionToken");
				Utils.startTestTokenConnection(getTaskFragment(), connectionToken);
			}
		}
		else if (DLG_TAKE_PICTURE.equals(dialogId))
		{
			handled = true;
			dialog.dismiss();
			optionPosition = selectedChoice;
			// Choice 0 is the gallery and 1 the camera, matching GALLERY and CAMERA; each proceeds
			// only once its permission check passes.
			if (optionPosition == 0)
			{
				if (Utils.checkReadStoragePermission(getActivity()))
					postGalleryInvokeEvent();
			}
			else if (optionPosition == 1)
			{
				// Without the camera permission a request is made with code CAMERA and no picture
				// is taken in this call; with it, storage permission is also needed because the
				// capture is written to external storage.
				if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
				{
					ActivityCompat.requestPermissions(getActivity(),
							new String[] { Manifest.permission.CAMERA }, CAMERA);
				}
				else if (Utils.checkStoragePermission(getActivity()))
					startCameraActivity();
			}
		}
		if (!handled)
		{
			super.handleChoice(dialogId, selectedChoice, dialog);
		}
	}

	public void postGalleryInvokeEvent()
	{
		CameraGalleryInvokeEvent cgiEvent = new CameraGalleryInvokeEvent();
		// Type 2 is read by onCameraInvoke as the gallery.
		cgiEvent.type = 2;
		BusProvider.getBusInstance().post(cgiEvent);
	}

	public void startCameraActivity()
	{
		CameraGalleryInvokeEvent event = new CameraGalleryInvokeEvent();
		// Type 1 is read by onCameraInvoke as the camera.
		event.type = 1;
		BusProvider.getBusInstance().post(event);
	}

	/**
	 * Bus subscriber whose methods run when the matching events are posted on the shared bus.
	 */
	class EventBus
	{
		@Subscribe
		public void onDeleteClicked(DeleteImageEvent event)
		{
			// Removes the same index from the model list and the adapter so they stay aligned, and
			// marks the form dirty; deleting the only picture empties both and shows the
			// placeholder.
			if(assetPictureList.size() > 0)
			{
				assetPictureList.remove(event.position);
				adapter.removeItem(event.position);
				BusProvider.getBusInstance().post(new DirtyEvent());
			}
			if(assetPictureList.size() <= 0)
			{
				viewPager.setVisibility(View.GONE);
				placeholderImageView.setVisibility(View.VISIBLE);
				mIndicator.setVisibility(View.GONE);
			}
		}

		@Subscribe
		public void onCameraInvoke(CameraGalleryInvokeEvent event)
		{
			// Only maintenance forms act on this event; asset forms ignore it here.
			if (!"maint".equals(formType))
				return;

			Intent intent;

			// Event type 1 opens the camera, type 2 the gallery
			if (event.type == 1)
			{
				intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// Request code 2 is read by setImageBitmap as a camera capture, and code 1 below
				// as a gallery pick.
				getActivity().startActivityForResult(intent, 2);
			}
			else if (event.type == 2)
			{
				intent = new Intent(Intent.ACTION_PICK);
				intent.setType("image/*");
				getActivity().startActivityForResult(intent, 1);
			}
		}
	}

	@Override
	public void onWebRequestComplete(BaseResponse result)
	{
		boolean handled = true;
		String identifier = result.getIdentifier();
		Logger.i(TAG, "Response received [" + identifier + "]");
		// On success with a non-empty image, the bitmap is stored at currentDownloadPosition as
		// DOWNLOADED, which setPicture also writes to the database, and the placeholder count
		// drops by one.
		if ("get_picture_request".equals(identifier))
		{
			if (!(result instanceof ErrorResponse))
			{
				GetPictureResponse response = (GetPictureResponse) result;
				String imageString = response.getPicture64();
				if (!TextUtils.isEmpty(imageString))
				{
					Bitmap bitmap = Utils.convertBase64StringToBitmap(imageString);
					setPicture(bitmap, currentDownloadPosition, Constants.PictureType.DOWNLOADED);
					pictureDownloadCount--;
				}
				// The badge shows the remaining count and is hidden once it reaches zero.
				if (pictureDownloadCount > 0)
				{
					pictureDownloadCountText.setText(Integer.toString(pictureDownloadCount));
				}
				else
				{
					pictureDownloadIcon.setVisibility(View.GONE);
					pictureDownloadCountText.setVisibility(View.GONE);
				}

			}
			// The next queued position is requested even after an error response, so one failed
			// picture does not stop the rest; with queue [1, 3], position 1 is fetched first, then
			// 3, then the chain ends.
			if (!pictureDownloadPositions.isEmpty())
			{
				downloadPicture(pictureDownloadPositions.remove(0));
			}
		}
		else if (TEST_TOKEN_REQUEST_IDENTIFIER.equals(identifier))
		{
			// An invalid token triggers a login whose response starts the downloads; a valid token
			// starts them directly. An error response to either request leaves the queue
			// untouched.
			if (!(result instanceof ErrorResponse))
			{
				TestTokenResponse testTokenResponse = (TestTokenResponse) result;
				boolean connectionTokenValid = testTokenResponse.isTestTokenConnectionResult();
				if (!connectionTokenValid)
					loginToDatabase();
				else
					startPictureDownload();
			}
		}
		else if (LOGIN_TO_DATABASE_REQUEST.equals(identifier))
		{
			if (!(result instanceof ErrorResponse))
			{
				startPictureDownload();
			}
		}
		else
		{
			handled = false;
		}
		// Identifiers not handled here are passed to the base class.
		if (!handled)
		{
			super.onWebRequestComplete(result);
		}
	}

	private void startPictureDownload()
	{
		Logger.v(TAG, "startPictureDownload()");
		// Takes the head of the queue filled in handleChoice; later positions are chained from
		// onWebRequestComplete.
		downloadPicture(pictureDownloadPositions.remove(0));
	}

	private void loginToDatabase()
	{
		// Credentials and company come from stored preferences; the request runs through the
		// parent fragment's task fragment, so the parent must be a BaseFragment.
		Company company = new Company();
		company.setCompanyName(AppPreferences.getInstance().getStringSharedPreference("SelectedCompany"));
		AppPreferences appPreferences = AppPreferences.getInstance();
		String connectionToken = AppPreferences.getInstance().getStringSharedPreference("ConnectionToken");
		LoginDetails loginDetails = new LoginDetails();
		loginDetails.setDeviceName(appPreferences.getStringSharedPreference("DeviceName"));
		loginDetails.setPassword(appPreferences.getStringSharedPreference("Password"));
		loginDetails.setUsername(appPreferences.getStringSharedPreference("Username"));
		Utils.startLoginToDatabase(((BaseFragment) getParentFragment()).getTaskFragment(), connectionToken, company, loginDetails);
	}

	private int getPictureDownloadCount()
	{
		// Counts placeholder pages; a null or empty adapter list gives 0.
		ArrayList<PictureData> pictures = adapter.getPictureDataList();
		int count = 0;
		if (pictures != null && !pictures.isEmpty())
		{
			for (int i = 0, size = pictures.size(); i < size; i++)
			{
				if (pictures.get(i).type == Constants.PictureType.PLACE_HOLDER)
				{
					count++;
				}
			}
		}
		return count;
	}

	private ArrayList<Integer> getPictureDownloadPositions()
	{
		ArrayList<Integer> positions = new ArrayList<>();
		// Uses the same placeholder test as getPictureDownloadCount, so the queue length matches
		// the badge count.
		ArrayList<PictureData> pictures = adapter.getPictureDataList();
		if (pictures != null && !pictures.isEmpty())
		{
			for (int i = 0, size = pictures.size(); i < size; i++)
			{
				if (pictures.get(i).type == Constants.PictureType.PLACE_HOLDER)
				{
					positions.add(i);
				}
			}
		}
		return positions;
	}

	/**
	 * Per-page data held by the adapter; pictureName is set only when pages are built from stored
	 * pictures.
	 */
	public static class PictureData
	{
		public Bitmap bitmap;
		public Constants.PictureType type;
		public String pictureName;
	}

	/**
	 * Maps an EXIF orientation to a matrix; NORMAL, UNDEFINED and unknown values return the input
	 * unchanged. A 640x480 bitmap tagged ROTATE_90 comes back as 480x640.
	 */
	public static Bitmap rotateBitmap(Bitmap bitmap, int orientation)
	{
		if (orientation == ExifInterface.ORIENTATION_NORMAL)
			return bitmap;

		Matrix matrix = new Matrix();
		switch (orientation)
		{
			case ExifInterface.ORIENTATION_ROTATE_90:
				matrix.setRotate(90);
				break;

			case ExifInterface.ORIENTATION_ROTATE_180:
				matrix.setRotate(180);
				break;

			case ExifInterface.ORIENTATION_ROTATE_270:
				matrix.setRotate(-90);
				break;

			case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
				matrix.setScale(-1, 1);
				break;

			case ExifInterface.ORIENTATION_FLIP_VERTICAL:
				// A 180-degree turn followed by a horizontal mirror gives a vertical flip.
				matrix.setRotate(180);
				matrix.postScale(-1, 1);
				break;

			case ExifInterface.ORIENTATION_TRANSPOSE:
				matrix.setRotate(90);
				matrix.postScale(-1, 1);
				break;

			case ExifInterface.ORIENTATION_TRANSVERSE:
				matrix.setRotate(-90);
				matrix.postScale(-1, 1);
				break;

			default:
				return bitmap;
		}

		try
		{
			// On success the input is recycled, so callers must use only the returned bitmap; if
			// memory runs out the original is returned untouched.
			Bitmap bmRotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
			bitmap.recycle();
			return bmRotated;
		}
		catch (OutOfMemoryError e)
		{
			e.printStackTrace();
			return bitmap;
		}
	}

	private void addPicture(final Bitmap bitmap, final String fileName)
	{
		// An existing picture with the same name has its image replaced in place instead of
		// gaining a new page; two camera shots taken within the same second get the same timestamp
		// name and take this path.
		final int index = getIndexOfAssetPictureWithFileName(fileName);
		if (index != -1)
		{
			Logger.i(TAG, "File Name [" + fileName + "] already exists for AssetPicture [" + index + "]");
			getActivity().runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					setPicture(bitmap, index, Constants.PictureType.LOCAL_COPY);
				}
			});
			return;
		}
		final PictureData pictureData = new PictureData();
		pictureData.type = Constants.PictureType.LOCAL_COPY;
		pictureData.bitmap = bitmap;
		final AssetPicture picture = new AssetPicture();
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		// New pictures are stored as JPEG at quality 70.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 70, stream);
		byte[] byteArray = stream.toByteArray();
		Log.d(TAG, "Filename=" + fileName);
		// New pictures get a temporary id below both the database minimum and any negative id
		// already in the list: if the database minimum is -3 the id is -4, and if the last listed
		// picture already holds -4 the next gets -5.
		int currentMinId = DBHandler.getInstance().getMinId("asset_picture", "picture_id") - 1;
		if (assetPictureList.size() > 0)
		{
			final AssetPicture lastPicture = assetPictureList.get(assetPictureList.size() - 1);
			if (lastPicture.getPictureId() < 0)
			{
				currentMinId = lastPicture.getPictureId() - 1;
			}
		}
		picture.setPictureId(currentMinId);
		picture.setPicture(byteArray);
		// Set to the adapter count before insertion, which is the index the new page takes.
		picture.setPicturePosition(adapter.getCount());
		picture.setRecordStatus(1);
		picture.setFileName(fileName);
		picture.setSyncStatus(1);
		picture.setGuid(UUID.randomUUID().toString());
		// Called from the worker thread, so list, adapter and pager changes are applied together
		// on the UI thread to keep both lists aligned.
		getActivity().runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				BusProvider.getBusInstance().post(new DirtyEvent());
				adapter.addItem(pictureData);
				assetPictureList.add(picture);
				viewPager.setCurrentItem(picture.getPicturePosition());
				if (viewPager.getVisibility() == View.GONE)
				{
					viewPager.setVisibility(View.VISIBLE);
					mIndicator.setVisibility(View.VISIBLE);
					placeholderImageView.setVisibility(View.GONE);
				}
			}
		});

		String temp = Environment.getExternalStorageDirectory().toString();
		File dir = new File(temp + "/MobileAsset");
		// File.delete removes a directory only when it is empty.
		dir.delete();
	}

	private void setPicture(final Bitmap bitmap, final int position, final Constants.PictureType type)
	{
		// Replaces both the page and the model bytes at the same position; here the JPEG is stored
		// at quality 100.
		PictureData pictureData = adapter.getItem(position);
		pictureData.bitmap = bitmap;
		pictureData.type = type;
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
		byte[] byteArray = stream.toByteArray();
		AssetPicture picture = assetPictureList.get(position);
		picture.setPicture(byteArray);
		// Only downloaded images are written to the database here, keyed by picture id.
		if (type == Constants.PictureType.DOWNLOADED)
		{
			boolean success = DBHandler.getInstance().updateAssetPicture(picture.getPictureId(), byteArray);
			Logger.i(TAG, "Picture update success = " + success);
		}
		adapter.notifyDataSetChanged();
	}

	private int getIndexOfAssetPictureWithFileName(String fileName)
	{
		String pictureFileName;
		// Returns the first match; pictures with an empty name never match, and -1 means none.
		for (int i = 0, size = assetPictureList.size(); i < size; i++)
		{
			pictureFileName = assetPictureList.get(i).getFileName();
			if (!TextUtils.isEmpty(pictureFileName) && pictureFileName.equals(fileName))
			{
				return i;
			}
		}
		return -1;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		// Reapplies the orientation-dependent button layout.
		setButtonVisibility(newConfig.orientation);
	}

    @Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		Log.d(TAG, "On Activity Result");
		Log.d(TAG, "data=" + data);
		// A cancelled pick or capture does nothing, and no progress dialog is shown.
		if (resultCode == Activity.RESULT_CANCELED)
			return;

		// The dialog is shown on the UI thread; decoding and file writing then run on a new
		// thread, and each exit path of setImageBitmap dismisses it.
		showProgress();

		Thread thread = new Thread()
		{
			@Override
			public void run()
			{
				setImageBitmap(requestCode, resultCode, data);
			}
		};
		thread.start();
	}

	private void setImageBitmap(int requestCode, int resultCode, Intent data)
	{
		// 0 equals ORIENTATION_UNDEFINED, which rotateBitmap leaves unchanged when the EXIF read
		// fails.
		int orientation = 0;

		bitmap = null;
		path = null;
		fileName = null;

		// Request code 1 is a gallery pick, 2 a camera capture
		if (requestCode == 1 && data != null && resultCode == Activity.RESULT_OK)
		{
			// The DATA column gives a file path; without one, or with a network URL, a toast is
			// shown and the pick is dropped.
			Uri selectedImage = data.getData();
			String[] filePathColumn = { MediaStore.Images.Media.DATA };
			Cursor c = getActivity().getContentResolver().query(selectedImage, filePathColumn, null, null, null);
			c.moveToFirst();
			path = c.getString(c.getColumnIndex(filePathColumn[0]));
			if (path == null || URLUtil.isNetworkUrl(path))
			{
				getActivity().runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						Toast.makeText(getActivity(), getString("message_invalid_path"), Toast.LENGTH_SHORT).show();
					}
				});
				c.close();
				dismissProgress();
				return;
			}
			// The last path segment becomes the file name used to spot duplicates in addPicture.
			fileName = path.substring(path.lastIndexOf('/') + 1);
			c.close();
			try
			{
				Uri uri = selectedImage;
				ContentResolver resolver = getActivity().getContentResolver();
				InputStream imageStream = resolver.openInputStream(uri);

				BitmapFactory.Options dbo = new BitmapFactory.Options();
				// Get dimension of the image without loading its contents
				dbo.inJustDecodeBounds = true;
				BitmapFactory.decodeStream(imageStream, null, dbo);
				if (imageStream != null) imageStream.close();
				float imageWidth = dbo.outWidth;
				float imageHeight = dbo.outHeight;
				Logger.debug(TAG,"imageWidth: " + imageWidth);
				Logger.debug(TAG,"imageHeight: " + imageHeight);

				// Calculate scale factor so that the maximum width and height dimensions are less than 1024
				int scale = 1;
				// Doubles the sample size until both sides fit: 4000x3000 gives 2000x1500 at scale
				// 2, then 1000x750 at scale 4, so the loop stops at 4.
				while (imageHeight/scale > IMAGE_RESIZE_MAX || imageWidth/scale > IMAGE_RESIZE_MAX)
				{
					Logger.debug(TAG,"scaleHeight: " + imageHeight/scale);
					Logger.debug(TAG,"scaleWidth: " + imageWidth/scale);
					scale = 2 * scale;
					Logger.debug(TAG, "scale factor=" + scale);
				}

				// Calculate a final scale factor that will load bitmap at lower resolution.
				// This will speed up the process of loading the bitmap
				if(scale != 1)
				{
					// One step back, 4 becomes 2, so the decode comes out near 2000x1500, larger
					// than the bound, and the exact resize below works from more detail.
					scale = scale / 2;
				}
				Logger.debug(TAG,"final scale factor: " + scale);

				// Reopened because the bounds-only decode consumed the first stream.
				imageStream = resolver.openInputStream(uri);
				dbo.inSampleSize = scale;
				dbo.inJustDecodeBounds = false;
				bitmap = BitmapFactory.decodeStream(imageStream, null, dbo);
				if (imageStream != null) imageStream.close();

				// Now adjust width/height to be less than 1024, keeping the aspect ratio
				float targetWidth, targetHeight, ratio;
				if (imageWidth > IMAGE_RESIZE_MAX || imageHeight > IMAGE_RESIZE_MAX)
				{
					// For 4000x3000 the ratio is 1.333, giving 1024x768; a square 2048x2048 takes
					// the else branch and gives 1024x1024.
					ratio = imageWidth/imageHeight;
					Logger.debug(TAG,"ratio: " + ratio);

					if(ratio > 1)
					{
						targetWidth = IMAGE_RESIZE_MAX;
						targetHeight = targetWidth/ratio;
					}
					else
					{
						targetHeight = IMAGE_RESIZE_MAX;
						targetWidth = targetHeight * ratio;
					}
				}
				else
				{
					targetWidth = imageWidth;
					targetHeight = imageHeight;
				}
				Logger.debug(TAG,"targetWidth: " + targetWidth);
				Logger.debug(TAG,"targetHeight: " + targetHeight);

				// Compared with the original size, so an 800x600 picture loaded at scale 1 is kept
				// as decoded.
				if (imageWidth != targetWidth || imageHeight != targetHeight)
				{
					bitmap = Bitmap.createScaledBitmap(bitmap, (int)targetWidth, (int)targetHeight, true);
				}
			}
			catch (FileNotFoundException e)
			{
				e.printStackTrace();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
			// Null when decoding failed or an I/O error was caught above.
			if (bitmap == null)
			{
				getActivity().runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						Toast.makeText(getActivity(), getString("message_invalid_path"), Toast.LENGTH_SHORT).show();
					}
				});
				dismissProgress();
				return;
			}
		}
		else if (requestCode == 2 && data != null && resultCode == Activity.RESULT_OK)
		{
			// A capture started without an output location returns its image in the "data" extra.
			bitmap = (Bitmap) data.getExtras().get("data");
			fileName = DateFormat.format("MM-dd-yy HH-mm-ss", new Date().getTime()).toString() + ".jpg";

			// The capture is written to a file so that ExifInterface below has a path to read
			// orientation from; a file with the same name is deleted first.
			String dir = Environment.getExternalStorageDirectory().toString();
			File dest = new File(dir + "/MobileAsset");
			dest.mkdirs();
			File destFile = new File(dest, fileName);
			path = destFile.getAbsolutePath();
			Log.d(TAG, "Path=" + path);
			if (destFile.exists())
			{
				destFile.delete();
			}
			try
			{
				FileOutputStream out = new FileOutputStream(destFile);
				try
				{
					bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
					out.flush();
				}
				finally
				{
					out.close();
				}

			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}

		File file = new File(path);
		Log.d(TAG, "Path=" + path);
		try
		{
			// A failed EXIF read leaves orientation at 0.
			ExifInterface exif = new ExifInterface(path);
			orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
			Log.d(TAG, "Exif : " + orientation);
		}
		catch (IOException e1)
		{
			e1.printStackTrace();
		}
		Log.e("", "orientation : " + orientation);

		// rotateBitmap may recycle the decoded bitmap, so the field is reassigned to whatever it
		// returns.
		bitmap = rotateBitmap(bitmap, orientation);

		if (bitmap != null)
		{
			addPicture(bitmap, fileName);
		}

		dismissProgress();
	}

	private void showProgress()
	{
		// Not cancelable, so the user cannot dismiss it while the image is processed; each call
		// creates a new dialog and the field tracks the latest.
		pDialog = new ProgressDialog(getActivity());
		pDialog.setMessage(getString("image_progress"));
		pDialog.setCancelable(false);
		pDialog.show();
	}

	private void dismissProgress()
	{
		if (pDialog != null && pDialog.isShowing())
		{
			pDialog.dismiss();
		}
	}

}
