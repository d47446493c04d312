package com.peltevio.mobileasset.util;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Debug;
import android.os.Environment;
import android.os.IBinder;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentManager;

import com.dm.zbar.android.scanner.ZBarScannerActivity;
import com.dorvidex.database.DBHelper;
import com.dorvidex.database.model.query.SelectQuery;
import com.dorvidex.database.model.query.UpdateQuery;
import com.peltevio.mobileasset.R;
import com.peltevio.mobileasset.app.DatabaseMonitorService;
import com.peltevio.mobileasset.app.SplashActivity;
import com.peltevio.mobileasset.app.UploadActivity;
import com.peltevio.mobileasset.callback.DatabaseCancelListener;
import com.peltevio.mobileasset.callback.WebRequestCompleteListener;
import com.peltevio.mobileasset.codec.DownloadChunkCodec;
import com.peltevio.mobileasset.codec.GetMobileFilterCodec;
import com.peltevio.mobileasset.codec.GetUserDatabasesCodec;
import com.peltevio.mobileasset.codec.LoginToDatabaseCodec;
import com.peltevio.mobileasset.codec.RunCommandCodec;
import com.peltevio.mobileasset.codec.RunCommandCompletedCodec;
import com.peltevio.mobileasset.codec.TestTokenCodec;
import com.peltevio.mobileasset.codec.UploadCodec;
import com.peltevio.mobileasset.codec.UploadFileEndCodec;
import com.peltevio.mobileasset.eventbus.BusProvider;
import com.peltevio.mobileasset.eventbus.ScanEvent;
import com.peltevio.mobileasset.eventbus.SignatureEvent;
import com.peltevio.mobileasset.eventbus.UploadEvent;
import com.peltevio.mobileasset.fragment.AlertDialogFragment;
import com.peltevio.mobileasset.fragment.BaseFragment;
import com.peltevio.mobileasset.fragment.TaskFragment;
import com.peltevio.mobileasset.fragment.ValidatorCompliant;
import com.peltevio.mobileasset.model.Asset;
import com.peltevio.mobileasset.model.AssetData;
import com.peltevio.mobileasset.model.AssetEditHistory;
import com.peltevio.mobileasset.model.AssetPicture;
import com.peltevio.mobileasset.model.Company;
import com.peltevio.mobileasset.model.CustomField;
import com.peltevio.mobileasset.model.CustomFieldSetting;
import com.peltevio.mobileasset.model.Customer;
import com.peltevio.mobileasset.model.DBHandler;
import com.peltevio.mobileasset.model.DcfValue;
import com.peltevio.mobileasset.model.Department;
import com.peltevio.mobileasset.model.Duration;
import com.peltevio.mobileasset.model.Employee;
import com.peltevio.mobileasset.model.GrantAudit;
import com.peltevio.mobileasset.model.IPSyncOperation;
import com.peltevio.mobileasset.model.Item;
import com.peltevio.mobileasset.model.Label;
import com.peltevio.mobileasset.model.LanguageString;
import com.peltevio.mobileasset.model.Location;
import com.peltevio.mobileasset.model.LoginDetails;
import com.peltevio.mobileasset.model.MaintenanceType;
import com.peltevio.mobileasset.model.Manufacturer;
import com.peltevio.mobileasset.model.Model;
import com.peltevio.mobileasset.model.Note;
import com.peltevio.mobileasset.model.Signature;
import com.peltevio.mobileasset.model.Site;
import com.peltevio.mobileasset.model.Supplier;
import com.peltevio.mobileasset.model.Trans;
import com.peltevio.mobileasset.model.UploadData;
import com.peltevio.mobileasset.request.DownloadChunkRequest;
import com.peltevio.mobileasset.request.GetUserDatabasesRequest;
import com.peltevio.mobileasset.request.LoginToDatabaseRequest;
import com.peltevio.mobileasset.request.RunCommandRequest;
import com.peltevio.mobileasset.request.SingleArgRequest;
import com.peltevio.mobileasset.request.UploadFileEndRequest;
import com.peltevio.mobileasset.request.UploadRequest;
import com.peltevio.mobileasset.response.BaseResponse;
import com.peltevio.mobileasset.response.RunCommandResponse;
import com.peltevio.mobileasset.response.UploadCompleteResponse;
import com.peltevio.mobileasset.transport.DBDownloader;
import com.peltevio.mobileasset.transport.DBUpLoader;
import com.peltevio.mobileasset.view.DCFView;
import com.peltevio.mobileasset.view.PinView;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

public class Utils {

  private static final String TAG = Utils.class.getSimpleName();

  private static final String DEVICE_TABLET = "TABLET";
  private static final String DEVICE_SP = "SP";

  /**
   * Counter behind generateViewId. It starts at 1 and is only changed by compare-and-set, so
   * concurrent callers never get the same id and values stay in 1 to 0xFFFFFF.
   */
  private static final AtomicInteger nextGeneratedId = new AtomicInteger(1);

  /**
   * Shared helper used by checkRecordForUpload, assetHasChild and updateSyncStatus. The asset,
   * picture and signature lookups create their own DBHelper instead.
   */
  public static DBHelper dbHelper = new DBHelper();

  private Utils() {
    // Prevents instantiation
  }

  /**
   * Builds the dialog but does not show it, so the caller must call show() and later dismiss it.
   * With setCancelable(false) the back key cannot close it.
   */
  public static final ProgressDialog getNonCancellableProgressDialog(Context context,
      String message) {
    ProgressDialog progressDialog = new ProgressDialog(context);
    progressDialog.setMessage(message);
    progressDialog.setCancelable(false);
    return progressDialog;
  }

  /**
   * Also returns the dialog unshown. Because it is cancelable, the back key or a touch outside the
   * dialog cancels it and runs the given listener, which is how a caller learns that the user
   * stopped waiting.
   */
  public static final ProgressDialog getCancellableProgressDialog(Context context,
      DialogInterface.OnCancelListener listener, String message) {
    // The cancel listener allows the user to cancel the progress dialog.
    ProgressDialog progressDialog = new ProgressDialog(context);
    progressDialog.setMessage(message);
    progressDialog.setCancelable(true);
    progressDialog.setOnCancelListener(listener);
    return progressDialog;
  }

  /**
   * Returns false without doing anything when context is null. Otherwise it returns what the input
   * method manager reports for hiding the keyboard attached to the given window token.
   */
  public static boolean closeSoftKeyboard(Context context, IBinder token) {
    boolean wasOpen = false;
    if (context != null) {
      InputMethodManager manager = (InputMethodManager) context
          .getSystemService(Context.INPUT_METHOD_SERVICE);
      wasOpen = manager.hideSoftInputFromWindow(token, 0);
    }
    return wasOpen;
  }

  /**
   * Does nothing when context is null. The request is sent through toggleSoftInput with the
   * forced-show flag, so the window token argument plays no part in it.
   */
  public static void showSoftKeyboard(Context context, IBinder token) {
    if (context != null) {
      InputMethodManager manager = (InputMethodManager) context
          .getSystemService(Context.INPUT_METHOD_SERVICE);
      manager.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
    }
  }

  /**
   * Focus is not requested at once. A runnable is posted on the view's handler and runs on the UI
   * thread 500 ms later, by which time the view may have been laid out or replaced. The caller
   * gets no signal when focus actually moves.
   */
  public static void requestFocus(final View view) {
    view.postDelayed(new Runnable() {
                         @Override
                         public void run() {
                           view.requestFocus();
                         }
                       },
        500);
  }

  /**
   * The input is a whole number of minutes, and a day is 24 * 60 = 1440 minutes. For example 1500
   * gives days = 1500 / 1440 = 1 and remainder = 60, then hours = 60 / 60 = 1 and minutes = 60 -
   * 60 = 0. getDurationInMins turns the three parts back into 1500.
   */
  public static Duration getDurationInDays(int duration) {
    Logger.debug(TAG, "Duration=" + duration);
    Duration d = new Duration();
    d.days = (duration / (24 * 60));
    int remainder = duration % (24 * 60);
    d.hours = (remainder / 60);
    d.minutes = (remainder - d.hours * 60);
    return d;
  }

  public static void moveCursorToEnd(Context context) {
    // The context must be an Activity, or the cast throws ClassCastException.
    Activity activity = (Activity) context;
    View view = activity.getCurrentFocus();
    if (view instanceof EditText) {
      EditText editText = (EditText) view;
      String text = editText.getText().toString();
      // Clearing the field and appending the same text leaves the cursor after the last character,
      // which is the only aim of the round trip. Any view other than an EditText is left alone.
      editText.setText("");
      editText.append(text);
    }
  }

  public static void initializeSignature() {
    // The parameter must not be null, or toLowerCase throws. Only "no", in any letter case, marks
    // the session as already signed. Every other value, including an empty one, leaves it unsigned
    // until a signature is captured.
    String requireSignature = Model.getInstance().getParams().getRequireSignature();
    Logger.debug(TAG, "Require signature=" + requireSignature);
    if (requireSignature.toLowerCase().equals("no")) {
      Model.getInstance().setSigned(true);
    } else {
      Model.getInstance().setSigned(false);
    }
  }

  public static final void showAlertMessage(Context context, String message, String title) {
    // With a null listener the OK button only closes the dialog.
    showAlertMessage(context, message, title, null);
  }

  public static final void showAlertMessage(Context context, String message, String title,
      DialogInterface.OnClickListener listener) {
    // The dialog is not cancelable, so OK is the only way to close it. A null or empty title
    // leaves the title bar out, and the OK label comes from getString, so it can be a server
    // translation.
    AlertDialog.Builder builder = new AlertDialog.Builder(context);
    if ((title != null) && (!title.equals(""))) {
      builder.setTitle(title);
    }
    builder.setMessage(message);
    builder.setPositiveButton(getString(context, "OK_BUTTON"), listener);
    builder.setCancelable(false);
    builder.show();
  }

  // Generates a unique positive view id.
  public static int generateViewId() {
    // Compare-and-set retry loop. If another thread changes the counter between get and
    // compareAndSet, the set fails and the loop reads again. Each caller gets the old value while
    // the counter moves on, so a counter at 0xFFFFFF returns 0xFFFFFF and stores 1.
    for (; ; ) {
      final int result = nextGeneratedId.get();
      // aapt-generated IDs have the high byte nonzero; clamp to the range under that.
      int newValue = result + 1;
      if (newValue > 0xFFFFFF) {
        newValue = 1; // Roll over to 1, not 0.
      }
      if (nextGeneratedId.compareAndSet(result, newValue)) {
        return result;
      }
    }
  }

  public static long getDeviceFileSize(Context context) {
    // The XML file sits in the app's internal files directory. File.length() gives 0 when the file
    // does not exist, so a missing file reads as an empty one.
    String path = context.getFilesDir().getAbsolutePath() + "/wasp.xml";
    File file = new File(path);
    return file.length();
  }

  public static String getDeviceFileMD5Signature(Context context) {
    // The result has three outcomes. It is "" when the file cannot be opened, null when reading or
    // hashing fails inside fileToMD5, and otherwise a 32-character lowercase hex MD5, one
    // two-digit pair for each of the 16 digest bytes.
    String path = context.getFilesDir().getAbsolutePath() + "/wasp.xml";
    File file = new File(path);
    InputStream inputStream = null;
    try {
      inputStream = new FileInputStream(file);
    } catch (FileNotFoundException e) {
      e.printStackTrace();
    }

    if (inputStream != null) {
      return fileToMD5(inputStream);
    } else {
      return "";
    }
  }

  /**
   * Posts on the shared event bus, so every subscriber registered for SignatureEvent receives it.
   */
  public static void postSignatureEvent(SignatureEvent event) {
    BusProvider.getBusInstance().post(event);
  }

  /**
   * Posts on the same shared bus, for subscribers registered for UploadEvent.
   */
  public static void postUploadEvent(UploadEvent event) {
    BusProvider.getBusInstance().post(event);
  }

  /**
   * Reads the stream in 1 KiB blocks until read() returns -1 and feeds only the bytes actually
   * read into the digest, so a short last block is hashed correctly. Any exception gives null. The
   * finally block closes the stream in every case, so the caller must not use it afterwards.
   */
  private static String fileToMD5(InputStream inputStream) {
    int numRead = 0;
    MessageDigest complete = null;
    try {
      byte[] buffer = new byte[1024];
      complete = MessageDigest.getInstance("MD5");
      {
        while (numRead != -1) {
          numRead = inputStream.read(buffer);
          if (numRead > 0) {
            complete.update(buffer, 0, numRead);
          }
        }
      }

      return convertHashToString(complete.digest());

    } catch (Exception e) {
      return null;
    } finally {
      if (inputStream != null) {
        try {
          inputStream.close();
        } catch (Exception e) {

        }
      }
    }
  }

  private static String convertHashToString(byte[] md5Bytes) {
    String returnVal = "";
    for (int i = 0; i < md5Bytes.length; i++) {
      // Adding 0x100 makes every byte three hex digits, and substring(1) drops the leading 1,
      // which keeps a zero on small values. Byte 0x0A gives 10 + 256 = 266, which is "10a", and
      // that becomes "0a". Byte 0xFF gives 255 + 256 = 511, which is "1ff", and that becomes "ff".
      returnVal += Integer.toString((md5Bytes[i] & 0xff) + 0x100, 16).substring(1);
      // Have to get first portion of each byte in hex
    }
    return returnVal;
  }

  public static final AlertDialogFragment showOkAlertDialog(FragmentManager fragmentManager,
      String message, String title) {
    // Alert type 2 with no subtitle. The argument order passed on is message, subtitle, title.
    return showAlertDialog(fragmentManager, message, null, title, 2);
  }

  public static final AlertDialogFragment showOkAlertDialog(FragmentManager fragmentManager,
      String message, String title, String subTitle) {
    // Same alert type 2, but the subtitle is passed on in the subtitle slot.
    return showAlertDialog(fragmentManager, message, subTitle, title, 2);
  }

  public static final AlertDialogFragment showAlertDialog(FragmentManager fragmentManager,
      String message, String title, int alertType) {
    return showAlertDialog(fragmentManager, message, null, title, alertType);
  }

  public static final AlertDialogFragment showAlertDialog(FragmentManager fragmentManager,
      String message, String subTitle, String title, int alertType) {
    // Returns null instead of throwing when there is no fragment manager, so callers that keep the
    // returned fragment must allow for null.
    if (fragmentManager == null) {
      Logger.w(TAG, "Skip showing alert. fragmentManager is null");
      return null;
    }
    AlertDialogFragment newFragment = AlertDialogFragment
        .newInstance(message, subTitle, title, alertType);
    // The dialog is not cancelable, so only its buttons close it. The message doubles as the
    // fragment tag, so two alerts with the same message share a tag in the fragment manager.
    newFragment.setCancelable(false);
    newFragment.show(fragmentManager, message);

    return newFragment;
  }

  public static final AlertDialogFragment showSingleChoiceAlert(FragmentManager fragmentManager,
      String selected, String title, String[] choices, int alertType) {
    if (fragmentManager == null) {
      Logger.w(TAG, "Skip showing alert. fragmentManager is null");
      return null;
    }
    // Unlike the other alerts this one is cancelable, so the back key can close it without a
    // choice. The currently selected value is passed in and also used as the fragment tag.
    AlertDialogFragment newFragment = AlertDialogFragment
        .newInstance(selected, title, choices, alertType);
    newFragment.show(fragmentManager, selected);
    newFragment.setCancelable(true);

    return newFragment;
  }

  public static final AlertDialogFragment showAlertDialog(FragmentManager fragmentManager,
      String message, String subTitle, String title, int alertType, String positiveText,
      String negativeButtonText) {
    // Same as the five-argument showAlertDialog, but custom positive and negative labels are set
    // on the fragment after it is shown.
    AlertDialogFragment newFragment = AlertDialogFragment
        .newInstance(message, subTitle, title, alertType);
    newFragment.setCancelable(false);
    newFragment.show(fragmentManager, message);
    newFragment.setPositiveButtonText(positiveText);
    newFragment.setNegativeButtonText(negativeButtonText);

    return newFragment;
  }

  public static final AlertDialogFragment showYesNoAlertDialog(Context context,
      FragmentManager fragmentManager,
      String message, String subTitle, String title, int alertType) {
    // The fragment is created and made non-cancelable in every case, but it is only labelled
    // Yes/No and shown when context is not null, since the labels need getString. With a null
    // context the caller gets back a fragment that was never shown.
    AlertDialogFragment newFragment = AlertDialogFragment.newInstance(message, subTitle, title,
        alertType);
    newFragment.setCancelable(false);
    if (context != null) {
      newFragment.setPositiveButtonText(getString(context, "YES"));
      newFragment.setNegativeButtonText(getString(context, "NO"));
      newFragment.show(fragmentManager, message);
    }

    return newFragment;
  }

  public static final AlertDialogFragment showOKCancelNeutralAlertDialog(
      FragmentManager fragmentManager,
      String message, String subTitle, String title, int alertType, String positiveText,
      String negativeText, String neutralText) {
    // Three-button form: positive, negative and neutral labels are set after show(), and the
    // message is again the fragment tag.
    AlertDialogFragment newFragment = AlertDialogFragment.newInstance(message, subTitle, title,
        alertType);
    newFragment.setCancelable(false);
    newFragment.show(fragmentManager, message);
    newFragment.setPositiveButtonText(positiveText);
    newFragment.setNegativeButtonText(negativeText);
    newFragment.setNeutralButtonText(neutralText);

    return newFragment;
  }

  /**
   * Compares the device_type string resource, which Android resolves for the current
   * configuration, with "TABLET". A null context gives false.
   */
  public static final boolean isTabletDevice(Context context) {
    boolean result = false;

    if (context != null) {
      result = context.getString(R.string.device_type).equals("TABLET");
    }

    return result;
  }

  /**
   * The asset must exist for strAssetTag, and its location id must parse as an int; otherwise this
   * throws. A null or empty item id (an asset with no asset type) skips the item lookup below and
   * gives item id 0, so no type-specific custom fields.
   */
  public static final AssetData getAssetData(Context context, String strAssetTag) {
    // A DBHelper created for this call is passed to every helper lookup below. The location, site,
    // manufacturer, supplier and item records come through DBHandler instead.
    DBHelper db = new DBHelper();
    AssetData assetData = new AssetData();
    Asset assetEntity = DBHandler.getInstance().getAsset(strAssetTag);
    int locationId = Integer.parseInt(assetEntity.getLocationId());
    Location location = DBHandler.getInstance().getLocation(locationId);
    // The location and site must both exist. A missing location or site makes the next lines throw
    // NullPointerException.
    Site site = (DBHandler.getInstance()).getSite(location.getSiteId());

    assetEntity.setLocationCode(location.getLocationCode());
    // The site id is stored on the asset as a string, built by concatenating it onto "".
    assetEntity.setSiteId("" + site.getSiteId());
    assetEntity.setSiteName(site.getSiteName());
    // getParentAssetTag returns "" when no asset has the parent id, so an asset without a parent
    // gets an empty parent tag.
    assetEntity.setParentAssetTag(Utils.getParentAssetTag(assetEntity.getParentId(), db));
    // Only a positive condition id is looked up. For 0 or below the asset's conditional
    // description stays as it was.
    if (assetEntity.getConditionId() > 0) {
      assetEntity.setConditionalDesc(getConditionDescription(assetEntity.getConditionId(), db));
    }
    Manufacturer manufacturer = DBHandler.getInstance()
        .getManufacturer(assetEntity.getManufacturerId());
    // A missing manufacturer or supplier is allowed. The matching name field is then left unset.
    if (manufacturer != null) {
      assetEntity.setManufacturerName(manufacturer.getManufacturerName());
    }
    Supplier supplier = DBHandler.getInstance().getSupplier(assetEntity.getSupplierId());
    if (supplier != null) {
      assetEntity.setSupplierName(supplier.getSupplierNumber());
    }

    // The item must exist when the id is not empty, or item.getItemClass() throws. A non-numeric
    // id makes parseInt throw.
    if (assetEntity.getItemId() != null && !assetEntity.getItemId().equals("")) {
      Item item = DBHandler.getInstance()
          .getItem(Integer.parseInt(assetEntity.getItemId()));
      assetEntity.setDeprClass(item.getItemClass());
      assetEntity.setCategory(item.getCategory());
    }
    assetData.setAsset(assetEntity);
    assetData.setChildAssets(getChildAssets(assetEntity.getAssetId(), db));
    // getItem always returns an Item, even for a null id. That id becomes the string "null" in the
    // query, matches nothing, and yields an empty Item.
    assetData.setItem(getItem(assetEntity.getItemId(), db));
    assetData.setAssetPictures(getPictureList(assetEntity.getAssetId(), db));

    // The item id is stored on the shared Model before the two construct calls, and the field
    // lists read next come from that Model. Model therefore holds this asset's fields until
    // another call rebuilds them.
    Model.getInstance().setItemId(TextUtils.isEmpty(assetEntity.getItemId()) ? 0 : Integer.parseInt(assetEntity.getItemId()));
    Model.getInstance().constructSpecificDynamicCustomFields();
    Model.getInstance().constructStaticCustomFields();
    ArrayList<CustomField> staticCustomFields = Model.getInstance().getStaticCustomFields();
    // Static fields copy the asset column whose name equals the field name. Columns with
    // "usrdefdate" in the name are reformatted for display, and a null column value leaves the
    // field's existing value alone.
    for (CustomField item : staticCustomFields) {
      CustomFieldSetting entity = item.getCustomFieldSetting();
      Logger.debug(TAG, "FieldName: " + entity.getFieldName());

      if (assetEntity.getValue(entity.getFieldName()) != null) {
        if (entity.getFieldName().contains("usrdefdate")) {
          item.setValue(formatDate(context, assetEntity.getValue(entity.getFieldName()).toString()));
        } else {
          item.setValue(assetEntity.getValue(entity.getFieldName()).toString());
        }
      }
    }

    ArrayList<CustomField> specificDynamicCustomFields = Model.getInstance()
        .getSpecificDynamicCustomFields();
    for (CustomField item : specificDynamicCustomFields) {
      CustomFieldSetting entity = item.getCustomFieldSetting();

      // getDcfValue returns an empty DcfValue when the asset has no stored value for this field,
      // so no null check is needed here.
      DcfValue dcfValue = Utils.getDcfValue(assetEntity.getAssetId(), entity.getDcfId(), db);

      // data types: 3 = date, 2 = number, 1 = text
      if (entity.getDataType() == 3) {
        item.setValue(formatDate(context, dcfValue.getDcfDateValue()));
      } else if (entity.getDataType() == 2) {
        item.setValue(dcfValue.getDcfNumberValue());
      } else if (entity.getDataType() == 1) {
        item.setValue(dcfValue.getDcfTextValue());
      }
    }

    assetData.setStaticCustomFields(staticCustomFields);
    assetData.setDynamicCustomFields(specificDynamicCustomFields);

    return assetData;
  }

  /**
   * Looks the parent up by asset_id in the assets table. No match gives "", so asset ids with no
   * row, such as a parent id of 0 when no asset has id 0, show as an empty tag.
   */
  public static String getParentAssetTag(int assetId, DBHelper db) {
    String assetTag = "";
    SelectQuery selectQuery = new SelectQuery();
    selectQuery.setTableName("assets");
    selectQuery.setSelection("asset_id=?");
    selectQuery.setSelectionArgs(new String[]{"" + assetId});

    ArrayList<HashMap<String, Object>> results = db.selectRecords(selectQuery);
    if (results.size() > 0) {
      assetTag = (String) results.get(0).get("asset_tag");
    }

    return assetTag;
  }

  /**
   * Description of a condition id, or "" when the condition table has no such row.
   */
  private static String getConditionDescription(int conditionId, DBHelper db) {
    String description = "";
    SelectQuery selectQuery = new SelectQuery();
    selectQuery.setTableName("condition");
    selectQuery.setSelection("condition_id=?");
    selectQuery.setSelectionArgs(new String[]{"" + conditionId});

    ArrayList<HashMap<String, Object>> results = db.selectRecords(selectQuery);
    if (results.size() > 0) {
      description = (String) results.get(0).get("description");
    }

    return description;
  }

  /**
   * The returned Item is never null. With no matching row it keeps its defaults, and the
   * manufacturer and supplier lookups then run with whatever ids those defaults hold, giving ""
   * when nothing matches.
   */
  private static Item getItem(String itemId, DBHelper db) {
    Item item = null;
    SelectQuery selectQuery = new SelectQuery();
    selectQuery.setTableName("items");
    selectQuery.setSelection("item_id=?");
    selectQuery.setSelectionArgs(new String[]{"" + itemId});

    ArrayList<HashMap<String, Object>> results = db.selectRecords(selectQuery);
    item = new Item();
    if (results.size() > 0) {
      HashMap<String, Object> itemMap = results.get(0);
      item.setDictionary(itemMap);
    }
    item.setManufacturerName(Utils.getManufacturerName(item.getManufacturerId(), db));
    item.setSupplierNumber(Utils.getSupplierNumber(item.getSupplierId(), db));

    return item;
  }

  /**
   * Manufacturer name for an id, or "" when there is no such row.
   */
  private static String getManufacturerName(int manufacturerId, DBHelper db) {
    String manufacturerName = "";
    SelectQuery selectQuery = new SelectQuery();
    selectQuery.setTableName("manufacturers");
    selectQuery.setSelection("manufacturer_id=?");
    selectQuery.setSelectionArgs(new String[]{"" + manufacturerId});

    ArrayList<HashMap<String, Object>> results = db.selectRecords(selectQuery);
    if (results.size() > 0) {
      manufacturerName = (String) results.get(0).get("manufacturer_name");
    }

    return manufacturerName;
  }

  /**
   * Supplier number for an id, or "" when there is no such row.
   */
  private static String getSupplierNumber(int supplierId, DBHelper db) {
    String supplierNumber = "";
    SelectQuery selectQuery = new SelectQuery();
    selectQuery.setTableName("suppliers");
    selectQuery.setSelection("supplier_id=?");
    selectQuery.setSelectionArgs(new String[]{"" + supplierId});

    ArrayList<HashMap<String, Object>> results = db.selectRecords(selectQuery);
    if (results.size() > 0) {
      supplierNumber = (String) results.get(0).get("supplier_number");
    }

    return supplierNumber;
  }

  /**
   * Each row becomes an AssetPicture through setDictionary, in the order the query returns them.
   * No match gives an empty list, never null.
   */
  private static ArrayList<AssetPicture> getPictureList(int assetId, DBHelper db) {
    SelectQuery selectQuery = new SelectQuery();
    selectQuery.setTableName("asset_picture");
    selectQuery.setSelection("asset_id=? and record_status!=?");
    // skip pictures whose record status is 2 (deleted)
    selectQuery.setSelectionArgs(new String[]{"" + assetId, "2"});

    ArrayList<HashMap<String, Object>> results = db.selectRecords(selectQuery);
    ArrayList<AssetPicture> pictureList = new ArrayList<AssetPicture>();
    for (HashMap<String, Object> result : results) {
      AssetPicture entity = new AssetPicture();
      entity.setDictionary(result);
      pictureList.add(entity);
    }

    return pictureList;
  }

  /**
   * Finds the custom-field value for one asset and one field id. When there is no row the returned
   * DcfValue is empty but not null, so callers can read its date, number and text getters
   * directly.
   */
  public static DcfValue getDcfValue(int assetId, int dcfId, DBHelper db) {
    SelectQuery selectQuery = new SelectQuery();
    selectQuery.setTableName("DCF_value");
    selectQuery.setSelection("asset_id=? and DCF_id=?");
    selectQuery.setSelectionArgs(new String[]{"" + assetId, "" + dcfId});

    ArrayList<HashMap<String, Object>> results = db.selectRecords(selectQuery);
    DcfValue entity = new DcfValue();
    if (results.size() > 0) {
      entity.setDictionary(results.get(0));
    }

    return entity;
  }

  /**
   * Direct children only, meaning assets whose parent_id equals this asset id. getAllChildTags
   * walks the whole subtree instead.
   */
  private static ArrayList<Asset> getChildAssets(int assetId, DBHelper db) {
    SelectQuery selectQuery = new SelectQuery();
    selectQuery.setTableName("assets");
    selectQuery.setSelection("parent_id=?");
    selectQuery.setSelectionArgs(new String[]{"" + assetId});

    ArrayList<HashMap<String, Object>> results = db.selectRecords(selectQuery);
    ArrayList<Asset> childResults = new ArrayList<Asset>();
    for (HashMap<String, Object> item : results) {
      Asset entity = new Asset();
      entity.setDictionary(item);
      childResults.add(entity);
    }

    return childResults;
  }

  public static final Bitmap convertBase64StringToBitmap(String base64String) {
    // Decode the string into bytes[]
    byte[] decodedBytes;
    try {
      // Base64 here is decoded by a class from this package, and its IOException is turned into a
      // logged warning and a null result. A null input string throws NullPointerException.
      decodedBytes = Base64.decode(base64String.getBytes());
    } catch (IOException e) {
      Logger.w(TAG, "Invalid base64 string [" + base64String + "]");
      return null;
    }

    // Decode the bytes into a bitmap
    return BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);
  }

  /***********************************
   * IP Sync API Start
   **********************************/
  public static void startTestTokenConnection(TaskFragment fragment, String accessToken) {
    // Starts the first step of the sync handshake. The token is sent as the request's single
    // argument to the asset tracking service URL, and the fragment runs the request with
    // TestTokenCodec and a progress message.
    Activity activity = fragment.getActivity();

    SingleArgRequest request = new SingleArgRequest();
    request.setArgument(accessToken);
    request.setIdentifier("test_connection_token");
    request.setSoapAction("http://tempuri.org/IWaspIPSyncService/TestTokenConnection");
    request.setUrl(UrlUtils.getAssetTrackingServiceUrl());

    fragment.executeRequest(request, new TestTokenCodec(), true, false, Utils
        .getString(activity, "loading_message_test_token_connection"));
  }

  public static void startLoginToDatabase(TaskFragment fragment, String accessToken,
      Company company, LoginDetails loginDetails) {
    // The device identity sent at login is the build manufacturer, the fixed type "Android", the
    // user-chosen device name and the DeviceId saved in AppPreferences. The password travels in
    // the request together with the user name and company name.
    Activity activity = (Activity) fragment.getActivity();

    LoginToDatabaseRequest request = new LoginToDatabaseRequest();
    request.setIdentifier("login_to_database");
    request.setSoapAction("http://tempuri.org/IWaspIPSyncService/LoginToDatabase");
    request.setCompanyName(company.getCompanyName());
    request.setConnectionToken(accessToken);
    request.setDeviceManufacturer(android.os.Build.MANUFACTURER);
    request.setDeviceName(loginDetails.getDeviceName());
    request.setDeviceType("Android");
    request.setDeviceUUID(AppPreferences.getInstance()
        .getStringSharedPreference("DeviceId"));
    request.setUserName(loginDetails.getUsername());
    request.setPassword(loginDetails.getPassword());
    request.setUrl(UrlUtils.getIPSyncServiceUrl());

    fragment.executeRequest(request, new LoginToDatabaseCodec(), true, false, Utils.getString(
        activity, "LOGGING_IN"));
  }

  /**
   * Opens a download operation: command 1001 with direction Download and device file name
   * WaspDB.db. The service-side fields start empty, and a fresh random UUID identifies this
   * operation.
   */
  public static void startRunCommandForDownload(TaskFragment fragment, String inCommandBytes) {
    Activity activity = (Activity) fragment.getActivity();

    RunCommandRequest request = new RunCommandRequest();
    request.setUrl(UrlUtils.getIPSyncServiceUrl());
    request.setIdentifier("run_command_download");
    request.setSoapAction("http://tempuri.org/IWaspIPSyncService/RunCommand");
    request.setConnectionToken(AppPreferences.getInstance()
        .getStringSharedPreference("ConnectionToken"));
    request.setLoadingMessage(Utils.getString(activity, "loading_message_run_command"));

    IPSyncOperation operation = new IPSyncOperation();
    operation.setCommand(Integer.toString(1001));
    operation.setDataTransferDirection("Download");
    operation.setDeviceFileName("WaspDB.db");
    operation.setDeviceFileSize("");
    operation.setInCommandBytes(inCommandBytes);
    operation.setOperationId(UUID.randomUUID().toString());
    operation.setOperationName("Getting Mobile Asset data");
    operation.setOperationStatus("");
    operation.setOutCommandBytes("");
    operation.setProgressPercent("");
    operation.setServiceFileMD5("");
    operation.setServiceFileName("");
    operation.setServiceFileSize("");

    // The filter bytes are saved as SelectedFilter before the request is sent, so the stored value
    // changes even if the request then fails.
    AppPreferences.getInstance().setStringSharedPreference("SelectedFilter", inCommandBytes);
    request.setOperation(operation);

    fragment.executeRequest(request, new RunCommandCodec(), true, false, Utils.getString(activity,
        "loading_message_run_command"));
  }

  /**
   * Downloads are not run through TaskFragment. A DBDownloader is built from the request, codec,
   * completion listener and cancel listener and executed directly. The operation must already
   * carry the service file name, size and MD5 returned by the run-command step, which are logged
   * here.
   */
  public static void startDownloadDatabase(Context context, IPSyncOperation operation,
      WebRequestCompleteListener listener, String databaseName, DatabaseCancelListener cancelListener) {
    DownloadChunkRequest request = new DownloadChunkRequest();
    request.setUrl(UrlUtils.getIPSyncServiceUrl());
    request.setSoapAction("http://tempuri.org/IWaspIPSyncService/IPSyncDownloadChunk");
    request.setOperation(operation);
    Logger.debug(TAG, "FileName: " + operation.getServiceFileName());
    Logger.debug(TAG, "FileSize: " + operation.getServiceFileSize());
    Logger.debug(TAG, "MD5: " + operation.getServiceFileMD5());
    request.setIdentifier("download_database");
    // The download starts at offset 0 and asks for chunks of 204800 bytes, which is 200 × 1024, or
    // 200 KiB per request.
    request.setOffset(0L);
    request.setBufferSize(204800L);
    request.setConnectionToken(AppPreferences.getInstance()
        .getStringSharedPreference("ConnectionToken"));

    DownloadChunkCodec codec = new DownloadChunkCodec();
    DBDownloader downloadWebService = new DBDownloader(context, listener, request, codec, cancelListener);
    // A null or empty database name leaves DBDownloader's own default name in place.
    if ((databaseName != null) && (!databaseName.equals(""))) {
      downloadWebService.setDatabaseName(databaseName);
    }
    downloadWebService.execute();
  }

  public static void startRunCommandCompletedService(TaskFragment fragment,
      IPSyncOperation operation) {
    Activity activity = (Activity) fragment.getActivity();

    RunCommandRequest request = new RunCommandRequest();
    request.setUrl(UrlUtils.getIPSyncServiceUrl());
    request.setIdentifier("run_command_download_completed");
    request.setSoapAction("http://tempuri.org/IWaspIPSyncService/RunCommandCompleted");
    request.setConnectionToken(AppPreferences.getInstance()
        .getStringSharedPreference("ConnectionToken"));
    request.setLoadingMessage(Utils.getString(activity, "loading_message_run_command_completed"));

    // The caller's operation object is changed in place: its progress is set to "100" before it is
    // sent back.
    operation.setProgressPercent(Integer.toString(100));
    request.setOperation(operation);

    fragment.executeRequest(request, new RunCommandCompletedCodec(), true, false, Utils
        .getString(activity, "loading_message_run_command_completed"));
  }

  /***********************************
   * IP Sync API End
   **********************************/

  public static byte[] getPicture(int pictureId) {
    // Loads one picture's raw bytes by id with a fresh DBHelper. It returns null when no row
    // matches, and if several rows match, the last one wins because the loop keeps overwriting.
    SelectQuery query = new SelectQuery();
    query.setTableName("asset_picture");
    query.setSelection("picture_id=?");
    query.setSelectionArgs(new String[]{pictureId + ""});

    byte[] pictureBytes = null;
    DBHelper db = new DBHelper();
    ArrayList<HashMap<String, Object>> results = db.selectRecords(query);
    for (HashMap<String, Object> map : results) {
      pictureBytes = (byte[]) map.get("picture");
    }

    return pictureBytes;
  }

  public static byte[] getSignature(int signatureId) {
    // Same pattern for a signature image: null when there is no row, otherwise the signature
    // column's bytes.
    SelectQuery query = new SelectQuery();
    query.setTableName("signature");
    query.setSelection("signature_id=?");
    query.setSelectionArgs(new String[]{signatureId + ""});

    byte[] pictureBytes = null;

    DBHelper db = new DBHelper();
    ArrayList<HashMap<String, Object>> results = db.selectRecords(query);
    for (HashMap<String, Object> map : results) {
      pictureBytes = (byte[]) map.get("signature");
    }

    return pictureBytes;
  }

  public static String constuctFieldBlankTitle(Context context, String fieldName) {
    return getString(context, "MOBILEASSET_PPC_ERROR_TITLE");
  }

  public static String constuctFieldBlankMessage(Context context, String fieldName) {
    // Every "{0}" in the translated message is replaced with the field name, so a message such as
    // "{0} is required" with field "Serial" becomes "Serial is required". A missing translation
    // makes getString return null and this call throw.
    return getString(context, "MOBILEASSET_PPC_ASSET_REQUIRED_FIELD_NEED_FILLED").replace("{0}",
        fieldName);
  }

  public static String constuctNotExistTitle(Context context, String fieldName) {
    return getString(context, "MOBILEASSET_PPC_ERROR_TITLE");
  }

  /**
   * A field counts as required only when the server label for the key exists and its required flag
   * is exactly "T". An empty key or a missing label map gives false.
   */
  public static boolean checkRequired(String key) {
    boolean required = false;
    if (!TextUtils.isEmpty(key)) {
      HashMap<String, Label> labelMap = Model.getInstance().getLabelMap();

      if (labelMap != null && labelMap.containsKey(key)) {
        Label label = labelMap.get(key);
        String flag = label.getRequired();

        required = "T".equals(flag);
      }
    }

    return required;
  }

  /**
   * Lookup order: server labels in Model, then server messages in Model, then a local string
   * resource whose name equals the key. Only the last step needs a context, so a null context can
   * still resolve server text. The result is null for an empty key or a key found nowhere.
   */
  public static String getString(Context context, String key) {
    if (TextUtils.isEmpty(key)) {
      Logger.w(TAG, "Key is empty");
      return null;
    }

    // check server translation
    HashMap<String, Label> labelMap = Model.getInstance().getLabelMap();
    if ((labelMap != null) && labelMap.containsKey(key)) {
      return labelMap.get(key).getLabel();
    }
    HashMap<String, LanguageString> msgMap = Model.getInstance().getMessageMap();
    if ((msgMap != null) && msgMap.containsKey(key)) {
      return msgMap.get(key).getMsgText();
    }

    if (context == null) {
      return null;
    }

    // check local resource file
    int id = context.getResources().getIdentifier(key, "string", context.getPackageName());

    if (id != 0) {
      return context.getString(id);
    } else {
      Logger.w(TAG, "Local resource not found for [" + key + "]");
    }

    return null;
  }

  /**
   * Adds a trailing colon unless the trimmed label already ends with one. "Name" becomes "Name:",
   * while "Name: " is returned unchanged with its space. Null is returned as null.
   */
  public static String cleanLabel(String label) {
    if (label != null && !label.trim().endsWith(":")) {
      label += ":";
    }

    return label;
  }

  public static void logHeap() {
    // 1048576 is 1024 × 1024, so these divisions turn byte counts into megabytes, printed with
    // exactly two decimals.
    Double allocated = new Double(Debug.getNativeHeapAllocatedSize()) / new Double((1048576));
    Double available = new Double(Debug.getNativeHeapSize()) / 1048576.0;
    Double free = new Double(Debug.getNativeHeapFreeSize()) / 1048576.0;
    DecimalFormat df = new DecimalFormat();
    df.setMaximumFractionDigits(2);
    df.setMinimumFractionDigits(2);
    Logger.debug(TAG, "debug. =================================");
    Logger.debug(TAG, "debug.heap native: allocated " + df.format(allocated) + "MB of "
        + df.format(available) + "MB (" + df.format(free) + "MB free)");
    // Process-wide Java heap figures from Runtime, logged next to the native heap figures above.
    Logger.debug(
        TAG,
        "debug.memory: allocated: "
            + df.format(new Double(Runtime.getRuntime().totalMemory() / 1048576))
            + "MB of "
            + df.format(new Double(Runtime.getRuntime().maxMemory() / 1048576))
            + "MB ("
            + df.format(new Double(Runtime.getRuntime().freeMemory() / 1048576))
            + "MB free)");
  }

  /**
   * True when at least one row of the table matches the selection. The whole matching result set
   * is fetched just to test its size, using the shared dbHelper.
   */
  public static boolean checkRecordForUpload(String tableName, String where,
                                             String[] whereArgs) {

    SelectQuery selectQuery = new SelectQuery();
    selectQuery.setTableName(tableName);
    selectQuery.setSelection(where);
    selectQuery.setSelectionArgs(whereArgs);
    ArrayList<HashMap<String, Object>> results = dbHelper.selectRecords(selectQuery);
    if (results.size() > 0) {
      return true;
    }
    return false;
  }

  public static boolean checkAssetEditHistoryForUpload(String where,
                                                       String[] whereArgs) {
    return checkRecordForUpload(AssetEditHistory.TABLE_NAME, where, whereArgs);
  }

  public static boolean checkAssetPictureForUpload(String where,
                                                   String[] whereArgs) {
    return checkRecordForUpload("asset_picture", where, whereArgs);
  }

  public static boolean checkTransactionForUpload(String where,
                                                  String[] whereArgs) {
    return checkRecordForUpload("trans", where, whereArgs);
  }

  public static boolean checkDepartmentForUpload(String where,
                                                 String[] whereArgs) {
    return checkRecordForUpload("departments", where, whereArgs);
  }

  public static boolean checkItemForUpload(String where, String[] whereArgs) {
    return checkRecordForUpload("items", where, whereArgs);
  }

  public static boolean checkLocationForUpload(String where,
                                               String[] whereArgs) {
    return checkRecordForUpload("locations", where, whereArgs);
  }

  public static boolean checkSupplierForUpload(String where,
                                               String[] whereArgs) {
    return checkRecordForUpload("suppliers", where, whereArgs);
  }

  public static boolean checkManufacturerForUpload(String where,
                                                   String[] whereArgs) {
    return checkRecordForUpload("manufacturers", where, whereArgs);
  }

  public static boolean checkDcfValueForUpload(String where, String[] whereArgs) {
    return checkRecordForUpload("DCF_value", where, whereArgs);
  }

  public static boolean checkCustomersForUpload(String where, String[] whereArgs) {
    return checkRecordForUpload("customers", where, whereArgs);
  }

  public static boolean checkEmployeesForUpload(String where, String[] whereArgs) {
    return checkRecordForUpload("employees", where, whereArgs);
  }

  public static boolean checkSignatureForUpload(String where, String[] whereArgs) {
    return checkRecordForUpload("signature", where, whereArgs);
  }

  public static boolean checkNotesForUpload(String where, String[] whereArgs) {
    return checkRecordForUpload("notes", where, whereArgs);
  }

  public static boolean checkGrantAuditForUpload(String where, String[] whereArgs) {
    return checkRecordForUpload("grant_audit", where, whereArgs);
  }

  public static boolean checkMaintenanceTypeForUpload(String where, String[] whereArgs) {
    return checkRecordForUpload("maintenance_types", where, whereArgs);
  }

  /**
   * Quick test for pending upload work. Without a saved database path it is false. Otherwise it
   * checks the tables one by one for a row with sync status 1 and returns true at the first hit,
   * so the order of the checks only changes how many queries run. Because every table uses the
   * same where clause, the edit history's SYNC_STATUS column name is assumed to be the sync_status
   * column of all the other tables too.
   */
  public static boolean checkDataForUpload() {
    boolean result = true;
    String dbPath = AppPreferences.getInstance().getStringSharedPreference(
        "DatabasePath");
    if (TextUtils.isEmpty(dbPath)) {
      return false;
    }

    String where = AssetEditHistory.SYNC_STATUS + "=?";
    String[] whereArgs = new String[]{Integer.toString(1)};

    if (checkAssetEditHistoryForUpload(where, whereArgs)) {
      return result;
    }
    if (checkAssetPictureForUpload(where, whereArgs)) {
      return result;
    }
    if (checkDcfValueForUpload(where, whereArgs)) {
      return result;
    }
    if (checkDepartmentForUpload(where, whereArgs)) {
      return result;
    }
    if (checkItemForUpload(where, whereArgs)) {
      return result;
    }
    if (checkLocationForUpload(where, whereArgs)) {
      return result;
    }
    if (checkManufacturerForUpload(where, whereArgs)) {
      return result;
    }
    if (checkSupplierForUpload(where, whereArgs)) {
      return result;
    }
    if (checkTransactionForUpload(where, whereArgs)) {
      return result;
    }
    if (checkCustomersForUpload(where, whereArgs)) {
      return result;
    }
    if (checkEmployeesForUpload(where, whereArgs)) {
      return result;
    }
    if (checkSignatureForUpload(where, whereArgs)) {
      return result;
    }
    if (checkNotesForUpload(where, whereArgs)) {
      return result;
    }
    if (checkGrantAuditForUpload(where, whereArgs)) {
      return result;
    }
    if (checkMaintenanceTypeForUpload(where, whereArgs)) {
      return result;
    }

    return false;
  }

  public static String formatDate(Context activity, String fieldValue) {
    Logger.debug(TAG, "fieldValue: " + fieldValue);
    Logger.debug(TAG, "activity: " + activity);
    // Null or empty values are returned unchanged, with no context needed. A non-empty value needs
    // a non-null context, or reading the settings throws.
    if (fieldValue != null && !fieldValue.equals("")) {
      SimpleDateFormat sdf = null;
      // A dash means the stored form is year-month-day. Anything else is parsed as month/day/year.
      if (fieldValue.contains("-")) {
        sdf = new SimpleDateFormat("yyyy-MM-dd");
      } else {
        sdf = new SimpleDateFormat("MM/dd/yyyy");
      }

      // The device's explicit date-format setting wins, with its dashes turned into slashes, so
      // "dd-MM-yyyy" formats as "dd/MM/yyyy". With no setting the locale's default date format is
      // used.
      String datePattern = Settings.System.getString(activity.getContentResolver(), Settings.System.DATE_FORMAT);
      java.text.DateFormat format = android.text.format.DateFormat.getDateFormat(activity);
      try {
        Date d1 = sdf.parse(fieldValue);
        if (datePattern != null && !datePattern.isEmpty()) {
          SimpleDateFormat sdf1 = new SimpleDateFormat(datePattern.replace("-", "/"));
          fieldValue = sdf1.format(d1);
        } else {
          fieldValue = format.format(d1);
        }
      } catch (ParseException e) {
        e.printStackTrace();
      }
      Logger.debug(TAG, "Result FieldValue: " + fieldValue);
    }

    return fieldValue;
  }

  /**
   * Three-level fallback: the device date-format setting with dashes replaced by slashes, then the
   * pattern of the locale's default SimpleDateFormat, then "dd-MMM-yy" if that pattern is empty.
   * The cast assumes the locale format is a SimpleDateFormat.
   */
  public static String getDeviceDatePattern(Context context) {
    String datePattern = Settings.System.getString(context.getContentResolver(),
        Settings.System.DATE_FORMAT);
    Logger.w(TAG, "datePattern: " + datePattern);

    if (datePattern != null && !datePattern.isEmpty()) {
      datePattern = datePattern.replace("-", "/");
    } else {

      java.text.SimpleDateFormat simpleDateFormat = (java.text.SimpleDateFormat)
              android.text.format.DateFormat.getDateFormat(context);
      datePattern = simpleDateFormat.toPattern();
      Logger.w(TAG, "2nd - datePattern: " + datePattern);
      if (datePattern == null || datePattern.isEmpty()) {
        datePattern = "dd-MMM-yy";
        Logger.w(TAG, "3rd - datePattern: " + datePattern);
      }
    }
    Logger.w(TAG, "returned datePattern: " + datePattern);
    return datePattern;
  }

  // yyyy-MM-dd HH:mm:ss
  public static String parseDateTimeToDBFormat(String dateToParse, String fromPattern) {
    // Returns null when the input does not match fromPattern. The input is parsed in the default
    // locale, while the output always uses US digits and the fixed pattern named in the comment
    // above.
    String t = null;
    SimpleDateFormat fromPatternSDF = new SimpleDateFormat(fromPattern);
    SimpleDateFormat toPatternSDF = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
    try {
      Date d = fromPatternSDF.parse(dateToParse);
      t = toPatternSDF.format(d);
    } catch (ParseException e) {
      e.printStackTrace();
    }
    return t;
  }

  // yyyy-MM-dd HH:mm:ss
  public static long parseDateToTime(String dateToParse) {
    // Epoch milliseconds in the default time zone. A string that does not parse is printed and
    // gives 0.
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
    try {
      Date d = dateFormat.parse(dateToParse);
      return d.getTime();
    } catch (ParseException e) {
      e.printStackTrace();
    }

    return 0;
  }

  // yyyy-MM-dd HH:mm:ss
  public static String parseTimeToDate(long timeToParse) {
    // Formats epoch milliseconds in the default time zone. parseDateToTime reverses it, apart from
    // the milliseconds the pattern cannot hold.
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
    Date d = new Date();
    d.setTime(timeToParse);

    return dateFormat.format(d);
  }

  /**
   * Breadth-first walk over the asset tree. parentList is the queue, and tagList is both the
   * output and the visited set. A child already in tagList is neither added nor queued again, so
   * repeated or cyclic links still end. The starting tag itself is not added, so with an empty
   * tagList a tree A with child B, and B with child C, gives [B, C]. Tags the caller put in
   * tagList beforehand are kept and their subtrees skipped.
   */
  public static ArrayList<String> getAllChildTags(String assetTag, ArrayList<String> tagList) {
    ArrayList<String> parentList = new ArrayList<String>();
    parentList.add(assetTag);

    while (parentList.size() > 0) {
      String parent = parentList.get(0);
      parentList.remove(0);

      ArrayList<String> children = new ArrayList<String>();
      if (assetHasChild(parent, children)) {
        for (int i = 0; i < children.size(); i++) {
          if (!tagList.contains(children.get(i))) {
            parentList.add(children.get(i));
            tagList.add(children.get(i));
          }
        }
      }
    }

    return tagList;
  }

  private static boolean assetHasChild(String parent, ArrayList<String> children) {
    // The list is cleared first because the caller can reuse it. The self-join matches children by
    // parent_id against the asset with this tag, and the cursor is closed on both paths. True
    // means at least one child was found.
    children.clear();
    String s_sql = "Select child.asset_tag from assets root,assets child where root.asset_id = child.parent_id and root.asset_tag=?";
    String[] s_args = new String[]{parent};
    Cursor cursor = dbHelper.executeRawQuery(s_sql, s_args);
    if (cursor.getCount() > 0) {
      while (cursor.moveToNext()) {
        String tag = cursor.getString(cursor.getColumnIndex("asset_tag"));
        children.add(tag);
      }
      cursor.close();
      return true;
    } else {
      cursor.close();
      return false;
    }

  }

  public static void handleRunCommandRespone(BaseResponse response, WebRequestCompleteListener listener, Context context, DatabaseCancelListener cancelListener) {
    // The response must be a RunCommandResponse, or the cast throws. The operation the server
    // returned is uploaded as is, and DBUpLoader runs it outside TaskFragment with UploadCodec and
    // the given listeners.
    RunCommandResponse downloadRunCommandResponse = (RunCommandResponse) response;

    UploadRequest uploadRequest = new UploadRequest();
    uploadRequest.setIdentifier("Upload");
    uploadRequest.setOperation(downloadRunCommandResponse.getOperation());
    uploadRequest.setUrl(UrlUtils.getIPSyncServiceUrl());
    uploadRequest.setSoapAction("http://tempuri.org/IWaspIPSyncService/IPSyncUploadFile");
    uploadRequest.setConnectionToken(AppPreferences.getInstance().getStringSharedPreference("ConnectionToken"));
    DBUpLoader restService = new DBUpLoader(context, listener, uploadRequest, new UploadCodec(), cancelListener);
    restService.execute();
    Utils.logHeap();
  }

  public static void handleUploadFileResponse(BaseResponse response,
                                              TaskFragment fragment, IPSyncOperation operation) {
    // The end-of-upload request is only sent when the server reports the upload completed.
    // Otherwise nothing happens and the caller gets no signal from here.
    UploadCompleteResponse uploadFileResponse = (UploadCompleteResponse) response;
    if (uploadFileResponse.isUploadCompleted() == true) {
      UploadFileEndRequest uploadFileEndRequest = new UploadFileEndRequest();
      uploadFileEndRequest.setIdentifier("UploadFileEnd");
      uploadFileEndRequest.setUrl(UrlUtils.getIPSyncServiceUrl());
      uploadFileEndRequest.setSoapAction("http://tempuri.org/IWaspIPSyncService/IPSyncUploadFileEnded");
      uploadFileEndRequest.setOperation(operation);
      uploadFileEndRequest.setConnectionToken(AppPreferences.getInstance().getStringSharedPreference("ConnectionToken"));
      fragment.executeRequest(uploadFileEndRequest, new UploadFileEndCodec(), true, false);
    }
  }


  /**
   * Upload counterpart of startRunCommandCompletedService. The operation is sent exactly as
   * passed, and its progress is not set to 100 here.
   */
  public static void startUploadRunCommandCompletedService(TaskFragment fragment, Context context, IPSyncOperation operation) {
    RunCommandRequest request = new RunCommandRequest();
    request.setUrl(UrlUtils.getIPSyncServiceUrl());
    request.setIdentifier("UploadRunCommandCompleted");
    request.setSoapAction("http://tempuri.org/IWaspIPSyncService/RunCommandCompleted");
    request.setConnectionToken(AppPreferences.getInstance().getStringSharedPreference("ConnectionToken"));
    request.setLoadingMessage(Utils.getString(context, "loading_message_run_command_completed"));
    request.setOperation(operation);

    fragment.executeRequest(request, new RunCommandCompletedCodec(), true, false, Utils.getString(context, "loading_message_run_command_completed"));
  }

  public static void startLoginToDatabase(TaskFragment fragment) {
    // Rebuilds the login from values saved in AppPreferences: token, selected company, device
    // name, user name and password. Any of them that was never saved is passed on as whatever the
    // preference store returns for a missing key.
    String accessToken = AppPreferences.getInstance().getStringSharedPreference("ConnectionToken");

    Company company = new Company();
    company.setCompanyName(AppPreferences.getInstance().getStringSharedPreference("SelectedCompany"));

    LoginDetails loginDetails = new LoginDetails();
    loginDetails.setDeviceName(AppPreferences.getInstance().getStringSharedPreference("DeviceName"));
    loginDetails.setUsername(AppPreferences.getInstance().getStringSharedPreference("Username"));
    loginDetails.setPassword(AppPreferences.getInstance().getStringSharedPreference("Password"));

    Utils.startLoginToDatabase(fragment, accessToken, company, loginDetails);
  }

  /**
   * Opens an upload operation: command 1002 with direction Upload. It names the device XML file
   * and carries its size in bytes, as from getDeviceFileSize, as a decimal string, with a new
   * random UUID and empty service-side fields.
   */
  public static void startRunCommandForUpload(long deviceFileSize, TaskFragment fragment, Context context) {
    RunCommandRequest request = new RunCommandRequest();
    request.setUrl(UrlUtils.getIPSyncServiceUrl());
    request.setIdentifier("UploadRunCommand");
    request.setSoapAction("http://tempuri.org/IWaspIPSyncService/RunCommand");
    request.setConnectionToken(AppPreferences.getInstance().getStringSharedPreference("ConnectionToken"));
    request.setLoadingMessage(Utils.getString(context, "loading_message_run_command"));

    IPSyncOperation operation = new IPSyncOperation();
    operation.setCommand(Integer.toString(1002));
    operation.setDataTransferDirection("Upload");
    operation.setDeviceFileName("wasp.xml");
    operation.setDeviceFileSize(deviceFileSize + "");
    operation.setOperationId(UUID.randomUUID().toString());
    operation.setOperationName("Sending Mobile Asset data");
    operation.setOperationStatus("");
    operation.setOutCommandBytes("");
    operation.setProgressPercent("");
    operation.setServiceFileMD5("");
    operation.setServiceFileName("");
    operation.setServiceFileSize("");
    operation.setInCommandBytes("");

    request.setOperation(operation);
    fragment.executeRequest(request, new RunCommandCodec(), true, false,
            Utils.getString(context, "loading_message_run_command"));
  }

  public static void startGetUserDatabaseService(TaskFragment fragment, Context context, String userName, String password,
                                                 WebRequestCompleteListener listener, String identifier) {
    // Sends the user name and password to the asset tracking service to list the databases the
    // user can open. The identifier comes from the caller, so the caller chooses how the fragment
    // tags the request.
    GetUserDatabasesRequest getUserDatabasesRequest = new GetUserDatabasesRequest();
    getUserDatabasesRequest.setUsername(userName);
    getUserDatabasesRequest.setPassword(password);
    getUserDatabasesRequest.setIdentifier(identifier);
    getUserDatabasesRequest.setSoapAction("http://tempuri.org/IMobileAssetService/GetUserDatabases");
    getUserDatabasesRequest.setLoadingMessage(Utils.getString(context, "loading_message_get_user_databases"));
    getUserDatabasesRequest.setUrl(UrlUtils.getAssetTrackingServiceUrl());
    fragment.executeRequest(getUserDatabasesRequest, new GetUserDatabasesCodec(), true, false, Utils.getString(context, "loading_message_get_user_databases"));
  }

  public static void startGetMobileFilters(TaskFragment fragment, Context context, WebRequestCompleteListener listener, String identifier) {
    // The connection token is the request's only argument, and the identifier comes from the
    // caller, as in startGetUserDatabaseService.
    SingleArgRequest request = new SingleArgRequest();
    request.setIdentifier(identifier);
    request.setSoapAction("http://tempuri.org/IMobileAssetService/GetMobileFilterNames");
    String mToken = AppPreferences.getInstance().getStringSharedPreference("ConnectionToken");
    request.setArgument(mToken);
    request.setLoadingMessage(Utils.getString(context, "loading_message_mobile_filter"));
    request.setUrl(UrlUtils.getAssetTrackingServiceUrl());

    fragment.executeRequest(request, new GetMobileFilterCodec(), true, false, Utils.getString(context, "loading_message_mobile_filter"));
  }

  public static void displayToast(Context context, String msg) {
    // Short-duration toast. It is shown through Toast.show(), so it has to be called from a thread
    // with a Looper, normally the UI thread.
    Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
  }

  /**
   * whereArgs must hold at least two entries. Entry 0 is the sync status to match and is kept for
   * all tables, while entry 1 is overwritten with each record's key, so the caller's array is
   * changed. Every listed record is updated with the same value map. Tables are matched by their
   * own id column, except trans by guid and grant_audit by audit_date. Null lists are skipped.
   */
  public static void updateUploadedData(UploadData uploadobj, HashMap<String, Object> value, String[] whereArgs) {

    if (uploadobj.getAssetEditHistoryList() != null) {
      String where = "sync_status=? and " + AssetEditHistory.TRANSACRTION_ID + "=?";
      for (AssetEditHistory assetEditHistory : uploadobj.getAssetEditHistoryList()) {
        whereArgs[1] = assetEditHistory.getTransactionId() + "";
        updateSyncStatus(AssetEditHistory.TABLE_NAME, where, whereArgs, value);
      }
    }
    if (uploadobj.getTransactionList() != null) {
      for (Trans trans : uploadobj.getTransactionList()) {
        whereArgs[1] = trans.getGuid();
        updateSyncStatus("trans", "sync_status=? and guid=?", whereArgs, value);
      }
    }
    if (uploadobj.getPictureList() != null) {
      for (AssetPicture assetPicture : uploadobj.getPictureList()) {
        whereArgs[1] = assetPicture.getPictureId() + "";
        updateSyncStatus("asset_picture", "sync_status=? and picture_id=?", whereArgs, value);
      }
    }
    if (uploadobj.getDepartmentList() != null) {
      for (Department department : uploadobj.getDepartmentList()) {
        whereArgs[1] = department.getDeptId() + "";
        updateSyncStatus("departments", "sync_status=? and department_id=?", whereArgs, value);
      }
    }

    if (uploadobj.getItemList() != null) {
      for (Item itemEntity : uploadobj.getItemList()) {
        whereArgs[1] = itemEntity.getItemId() + "";
        updateSyncStatus("items", "sync_status=? and item_id=?", whereArgs, value);
      }
    }

    if (uploadobj.getLocationList() != null) {
      for (Location locationEntity : uploadobj.getLocationList()) {
        whereArgs[1] = locationEntity.getLocationId() + "";
        updateSyncStatus("locations", "sync_status=? and location_id=?", whereArgs, value);
      }
    }

    if (uploadobj.getSupplierList() != null) {
      for (Supplier supplierEntity : uploadobj.getSupplierList()) {
        whereArgs[1] = supplierEntity.getSupplierId() + "";
        updateSyncStatus("suppliers", "sync_status=? and supplier_id=?", whereArgs, value);
      }
    }

    if (uploadobj.getManufacturerList() != null) {
      for (Manufacturer manufacturerEntity : uploadobj.getManufacturerList()) {
        whereArgs[1] = manufacturerEntity.getManufacturerId() + "";
        updateSyncStatus("manufacturers", "sync_status=? and manufacturer_id=?", whereArgs, value);
      }
    }

    if (uploadobj.getDcfValueList() != null) {
      for (DcfValue dcfValue : uploadobj.getDcfValueList()) {
        whereArgs[1] = dcfValue.getDcfValueId() + "";
        updateSyncStatus("DCF_value", "sync_status=? and DCF_value_id=?", whereArgs, value);
      }
    }

    if (uploadobj.getEmployeeList() != null) {
      for (Employee employee : uploadobj.getEmployeeList()) {
        whereArgs[1] = employee.getEmployeeId() + "";
        updateSyncStatus("employees", "sync_status=? and employee_id=?", whereArgs, value);
      }
    }

    if (uploadobj.getCustomerList() != null) {
      for (Customer customer : uploadobj.getCustomerList()) {
        whereArgs[1] = customer.getCustomerId() + "";
        updateSyncStatus("customers", "sync_status=? and customer_id=?", whereArgs, value);
      }
    }

    if (uploadobj.getSignatureList() != null) {
      for (Signature signature : uploadobj.getSignatureList()) {
        whereArgs[1] = signature.getSignatureId() + "";
        updateSyncStatus("signature", "sync_status=? and signature_id=?", whereArgs, value);
      }
    }

    if (uploadobj.getNoteList() != null) {
      for (Note note : uploadobj.getNoteList()) {
        whereArgs[1] = note.getNoteId() + "";
        updateSyncStatus("notes", "sync_status=? and note_id=?", whereArgs, value);
      }
    }

    if (uploadobj.getGrantAuditList() != null) {
      for (GrantAudit grantAudit : uploadobj.getGrantAuditList()) {
        whereArgs[1] = grantAudit.getAuditDate();
        updateSyncStatus("grant_audit", "sync_status=? and audit_date=?", whereArgs, value);
      }
    }

    if (uploadobj.getMaintenanceTypeList() != null) {
      for (MaintenanceType maintenanceType : uploadobj.getMaintenanceTypeList()) {
        whereArgs[1] = maintenanceType.getMaintenanceId() + "";
        updateSyncStatus("maintenance_types", "sync_status=? and maintenance_id=?", whereArgs, value);
      }
    }

    // Nothing left to upload: record the upload as done (a failed automatic upload keeps 3)
    if (!checkDataForUpload()) {
      AppPreferences.getInstance().setIntSharedPreferences("AUTO_UPLOAD_RESULT", 2);
    }
  }

  /**
   * Runs one update with the shared dbHelper. It reads whereArgs[1], so the array needs two
   * entries. A failed or empty update is only logged, and the caller is not told.
   */
  private static void updateSyncStatus(String tableName, String where,
                                       String[] whereArgs, HashMap<String, Object> value) {
    UpdateQuery updateQuery = new UpdateQuery();
    updateQuery.setTableName(tableName);
    updateQuery.setWhereArgs(whereArgs);
    updateQuery.setWhereClause(where);
    updateQuery.setValuesHash(value);
    Logger.debug(TAG, "whereCondition: " + where);
    Logger.debug(TAG, "whereArgs0: " + whereArgs[0]);
    Logger.debug(TAG, "whereArgs1: " + whereArgs[1]);
    Logger.debug(TAG, "value: " + value);
    boolean updated = dbHelper.updateRecords(updateQuery);
    Logger.debug(TAG, "updated: " + updated);
    if (!updated) {
      Logger.debug(TAG, "Update failed in " + tableName);
    }
  }

  /**
   * Returns the value of the 12/24-hour system setting, or 12 when the setting has never been set
   * and the lookup throws SettingNotFoundException.
   */
  public static int getDeviceTimeFormat(Context context) {
    int timerFormat = 12;
    try {
      timerFormat = Settings.System.getInt(context.getContentResolver(), Settings.System.TIME_12_24);
      Logger.debug(TAG, "timerFormat: " + timerFormat);
    } catch (Settings.SettingNotFoundException e) {
      e.printStackTrace();
    }

    return timerFormat;
  }

  /**
   * Appends a 24-hour time part such as " HH:mm" by default, and " h:mm a" when the device reports
   * 12-hour time. With a date pattern "dd/MM/yyyy" on a 12-hour device the result is "dd/MM/yyyy
   * h:mm a".
   */
  public static String getDateTimeFormat(Context context) {
    String fullDateTimeFormat = getDeviceDatePattern(context) + " HH:mm";
    if (Utils.getDeviceTimeFormat(context) == 12) {
      fullDateTimeFormat = getDeviceDatePattern(context) + " h:mm a";
    }

    return fullDateTimeFormat;
  }

  /**
   * A null first array gives null. The result holds second's elements first, then first's, so
   * first {a, b} and second {c} give {c, a, b}. A null second throws.
   */
  public static String[] append(String[] first, String[] second) {
    if (first == null) {
      return null;
    }
    int length = second.length;
    String[] result = Arrays.copyOf(second, first.length + length);
    for (int i = 0, j = length; j < result.length; i++, j++) {
      result[j] = first[i];
    }
    return result;
  }

  /**
   * Same joining rule for validators: null when first is null, second's entries then first's.
   */
  public static ValidatorCompliant[] append(ValidatorCompliant[] first,
                                            ValidatorCompliant[] second) {
    if (first == null) {
      return null;
    }
    int length = second.length;
    ValidatorCompliant[] result = Arrays.copyOf(second, first.length + length);
    for (int i = 0, j = length; j < result.length; i++, j++) {
      result[j] = first[i];
    }
    return result;
  }

  /**
   * Starts the monitor service by explicit intent. Starting it again while it runs does not create
   * a second instance.
   */
  public static void startDatabaseMonitorService(Activity activity) {
    Intent service = new Intent(activity, DatabaseMonitorService.class);
    activity.startService(service);
  }

  public static boolean stopDatabaseMonitorService(Activity activity) {
    // The uploadPrompt flag is cleared before the stop request and stays cleared even if the
    // service was not running. The return value is stopService's answer.
    AppPreferences.getInstance().setBooleanSharedPreference("uploadPrompt", false);
    Intent service = new Intent(activity, DatabaseMonitorService.class);
    return activity.stopService(service);
  }

  public static void CopyDatabaseToSD() {
    Log.e(TAG, "Problem with database attempting to copy");
    String databasePath = AppPreferences.getInstance().getStringSharedPreference("DatabasePath");
    try {
      File sd = Environment.getExternalStorageDirectory();
      Environment.getDataDirectory();

      if (sd.canWrite()) {

        // The backup goes to the external storage root under a name stamped with the current time
        // to the second, in 12-hour form with no AM or PM marker.
        String backupDBPath = "MobileAssetDatabase"
            + android.text.format.DateFormat.format("yyyy-MM-dd-hh-mm-ss", new Date()).toString() + ".db";
        File currentDB = new File(databasePath);

        File backupDB = new File(sd, backupDBPath);

        if (currentDB.exists()) {
          FileInputStream fis = new FileInputStream(currentDB);
          FileOutputStream fos = null;
          try {
            FileChannel src = fis.getChannel();
            fos = new FileOutputStream(backupDB);
            FileChannel dst = fos.getChannel();
            // Copies the whole file in one channel transfer. Both streams are closed in finally,
            // and any failure from opening to copying is caught below and only logged.
            dst.transferFrom(src, 0, src.size());
            src.close();
            dst.close();
            Log.e(TAG, "Coppied problem database to: " + backupDB.getAbsolutePath());
          } finally {
            fis.close();
            if (fos != null) {
              fos.close();
            }
          }
        } else {
          Log.e(TAG, "Could not copy database because " + currentDB.getAbsolutePath()
              + " does not exist");
        }
      } else {
        Log.e(TAG, "Could not copy database because could not write to SD card");
      }
    } catch (Exception e) {
      Log.d(TAG, "Could not copy database \n Exexption below \n" + e.toString());
    }
  }

  public static void startUploadActivity(Activity activity, int uploadCode) {
    // The upload code is passed both as the uploadAction extra and as the request code, so
    // onActivityResult sees the same number it started with.
    Intent uploadPro = new Intent(activity, UploadActivity.class);
    uploadPro.putExtra("uploadAction", uploadCode);
    activity.startActivityForResult(uploadPro, uploadCode);
  }

  public static void restartApplication(Context context) {
    Intent mStartActivity = new Intent(context, SplashActivity.class);
    // NEW_TASK with CLEAR_TASK removes every activity in the task before the splash screen starts,
    // which is also what allows a non-Activity context here.
    mStartActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
    context.startActivity(mStartActivity);
  }

  /**
   * True as soon as any network reported by getAllNetworkInfo is in the CONNECTED state. A missing
   * service, a null array or any exception gives false.
   */
  @SuppressWarnings("deprecation")
  public static boolean isNetworkAvailable(Context context) {
    try {
      ConnectivityManager manager = (ConnectivityManager) context
          .getSystemService(Context.CONNECTIVITY_SERVICE);
      if (manager != null) {
        NetworkInfo[] network = manager.getAllNetworkInfo();
        if (network != null) {
          for (int i = 0; i < network.length; i++) {
            if (network[i].getState() == NetworkInfo.State.CONNECTED) {
              return true;
            }
          }
        }
      }
    } catch (Exception exception) {
      Log.e(TAG, "Error getting connectivity status");
    }
    return false;
  }

  /**
   * Path of a file in the app's internal files directory. No check is made that the file exists.
   */
  public static final String getLogFilePath(Context context, String logFileName) {
    return context.getFilesDir().getAbsolutePath() + File.separator + logFileName;
  }

  /**
   * Closes a stream or file that may be null; a failure to close is only printed.
   */
  public static void closeQuietly(Closeable closeable) {
    if (closeable != null) {
      try {
        closeable.close();
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * The source channel is opened before the try, so a missing source throws FileNotFoundException
   * straight to the caller. The whole file is copied with one transferTo call, replacing any
   * existing target.
   */
  private static void copyFile(File from, File to) throws IOException {
    FileChannel src = new FileInputStream(from).getChannel();
    FileChannel dest = null;
    try {
      dest = new FileOutputStream(to).getChannel();
      src.transferTo(0, src.size(), dest);
    } finally {
      if (src != null) {
        src.close();
      }

      if (dest != null) {
        dest.close();
      }
    }
  }

  /**
   * Copies a file from the internal files directory to the same name at the external storage root.
   * Any IOException is logged and reported as false.
   */
  private static boolean copyFileToExternalStorage(Context context, String fileName) {
    String newFilePath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + fileName;
    boolean move = true;
    try {
      copyFile(new File(getLogFilePath(context, fileName)), new File(newFilePath));
    } catch (IOException e) {
      move = false;
      Log.w(TAG, "File copying failed", e);
    }
    return move;
  }

  /**
   * Files that fail to copy are skipped, so the list can be shorter than fileList, and the caller
   * cannot tell which names were dropped. Each copied file is exposed through the app's
   * FileProvider authority, giving content URIs other apps can read.
   */
  public static ArrayList<Uri> getUriList(Context context, ArrayList<String> fileList) {
    ArrayList<Uri> uriList = new ArrayList<Uri>();
    for (int i = 0; i < fileList.size(); i++) {
      String fileName = fileList.get(i);
      // moving file to external storage
      if (Utils.copyFileToExternalStorage(context, fileName)) {
        String newFilePath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + fileName;
        Uri contentUri = FileProvider.getUriForFile(context, "com.peltevio.mobileasset.provider", new File(newFilePath));
        uriList.add(contentUri);
      }
    }
    return uriList;
  }

  /**
   * Entries are logged one per line and numbered from 1, for example "arg1: ...". Only Log.ERROR
   * goes to the error log, and every other level is logged as debug.
   */
  public static void logStringArray(String tag, String[] value, int logType) {
    for (int i = 0; i < value.length; i++) {
      if (logType == Log.ERROR) {
        Logger.e(tag, "arg" + (i + 1) + ": " + value[i]);
      } else {
        Logger.d(tag, "arg" + (i + 1) + ": " + value[i]);
      }
    }
  }

  public static void postScanEvent(Activity context, View view, BaseFragment fragment) {
    ScanEvent event = new ScanEvent();
    // Does nothing when the view or fragment is null. When the tapped view sits inside a PinView
    // or DCFView, the compound view's id is recorded as the target field instead of the child's.
    if ((view != null) && (fragment != null)) {
      ViewGroup gridLayoutId = (ViewGroup) view.getParent();
      if ((gridLayoutId != null) && ((gridLayoutId instanceof PinView) || (gridLayoutId instanceof DCFView))) {
        int parentId = gridLayoutId.getId();
        Logger.debug(TAG, "parentId: " + parentId);
        event.fieldId = parentId;
      } else {
        event.fieldId = view.getId();
      }
      event.nextFieldId = view.getNextFocusDownId();
      event.scanInitiator = fragment.getFragmentId();
      // The event is stored on the shared Model before the scanner starts. Only the request code
      // identifies the scanner result.
      Model.getInstance().setScanEvent(event);
      Intent scanIntent = new Intent(context, ZBarScannerActivity.class);
      context.startActivityForResult(scanIntent, Constants.REQCODE_ZBAR_SCANNER);
    }
  }

  /**
   * On API 16 and above, a missing read permission starts the system prompt with request code 254
   * and returns false at once. The user's answer arrives later in the activity's permission
   * callback, so a false result means the caller has to retry after it.
   */
  public static boolean checkReadStoragePermission(Activity activity) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
      if (ContextCompat.checkSelfPermission(activity,
          Manifest.permission.READ_EXTERNAL_STORAGE)
          != PackageManager.PERMISSION_GRANTED) {

        ActivityCompat.requestPermissions(activity,
                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                254);
        return false;
      }
    }
    return true;
  }

  /**
   * Write-permission check with the same flow, using request code 255 and no API-level guard.
   */
  public static boolean checkStoragePermission(Activity activity) {

    if (ContextCompat.checkSelfPermission(activity,
        Manifest.permission.WRITE_EXTERNAL_STORAGE)
        != PackageManager.PERMISSION_GRANTED) {

      ActivityCompat.requestPermissions(activity,
              new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
              255);
      return false;
    }

    return true;
  }

  /**
   * Inverse of getDurationInDays: 1 day, 1 hour and 0 minutes give 1440 + 60 + 0 = 1500. Plain int
   * arithmetic, so very large inputs overflow silently.
   */
  public static int getDurationInMins(int days, int hours, int minutes) {
    return days * 24 * 60 + hours * 60 + minutes;
  }

  /**
   * 1 hour, 2 minutes and 3 seconds give 3600 + 120 + 3 = 3723 seconds.
   */
  public static int getDurationInSeconds(int hours, int minutes, int seconds) {
    return hours * 60 * 60 + minutes * 60 + seconds;
  }

}
