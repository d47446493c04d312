/*
 * Lists Model's current asset list in reverse order and offers a signature screen and printing.
 * summaryType selects what is printed: labels for the checked items, check-in receipts, or
 * check-out receipts. A private subscriber on the shared bus rebuilds the list whenever
 * AssetSavedEvent arrives, so the view catches up after a signature is saved. Item check states
 * live in itemSelectionMap, which is shared with the adapter and kept across recreation. The print
 * button is enabled from the selection count for type 1, or from the list size for the other
 * types. It is also held disabled for five seconds after each print request.
 */
package com.peltevio.mobileasset.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.print.PrintDocumentAdapter;
import android.print.PrintManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.squareup.otto.Subscribe;
import com.peltevio.mobileasset.R;
import com.peltevio.mobileasset.adapter.SummaryListAdapter;
import com.peltevio.mobileasset.adapter.SummaryListAdapterCompliant;
import com.peltevio.mobileasset.app.SignatureActivity;
import com.peltevio.mobileasset.eventbus.AssetSavedEvent;
import com.peltevio.mobileasset.eventbus.BusProvider;
import com.peltevio.mobileasset.model.Asset;
import com.peltevio.mobileasset.model.Customer;
import com.peltevio.mobileasset.model.DBHandler;
import com.peltevio.mobileasset.model.Employee;
import com.peltevio.mobileasset.model.Model;
import com.peltevio.mobileasset.print.CheckinPDA;
import com.peltevio.mobileasset.print.CheckinReceiptInfo;
import com.peltevio.mobileasset.print.CheckoutPDA;
import com.peltevio.mobileasset.print.CheckoutReceiptInfo;
import com.peltevio.mobileasset.print.SimplePrinterListener;
import com.peltevio.mobileasset.print.ZebraPrintHandler;
import com.peltevio.mobileasset.util.Logger;
import com.peltevio.mobileasset.util.Utils;
import com.zebra.sdk.printer.PrinterLanguage;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;

/**
 * To display the summary of asset list
 */
public class SummaryFragment extends BaseFragment implements View.OnClickListener, SummaryListAdapterCompliant, SummaryListAdapter.ItemCheckedChangeListener {
	private static final String TAG = SummaryFragment.class.getSimpleName();
	private ListView summaryListView;
	private Button signatureBtn;
	private Button printBtn;
	private boolean signature;
	private ArrayList<Asset> summaryList;
	
	private static final String DLG_PRINT_OPTION = "dlg_print_option";
	private static final String STATE_ITEM_SELECTION_MAP = "itemSelectionMap";
	private static final int REQCODE_PRINTER = 1;

	private View rootView;
	/**
	 * Maps list position to checked state. The adapter reaches it through getItemSelectionMap, and
	 * it is stored in the saved instance state.
	 */
	HashMap<Integer, Boolean> itemSelectionMap;
	private int summaryType;
	ZebraPrintHandler zebraPrintHandler;

	private EventBus eventBus = new EventBus();
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		zebraPrintHandler = new ZebraPrintHandler(this);
		
		// Both registrations made here are matched by the unregister calls in onDestroy.
		BusProvider.getBusInstance().register(eventBus);
		BusProvider.getBusInstance().register(zebraPrintHandler);
		// A recreated fragment takes its selections and type from saved state. A new one starts
		// with no selections and reads the type from its arguments, which must then be present.
		if (savedInstanceState != null) {
			itemSelectionMap = (HashMap<Integer, Boolean>) savedInstanceState.get(STATE_ITEM_SELECTION_MAP);
			summaryType = savedInstanceState.getInt("summaryType");
		} else {
			itemSelectionMap = new HashMap<>();
			summaryType = getArguments().getInt("summaryType");
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_summary, null);

		summaryListView = rootView.findViewById(R.id.summary_listview);
		signatureBtn  = rootView.findViewById(R.id.sign_button);
		signatureBtn.setOnClickListener(this);
		printBtn = rootView.findViewById(R.id.print_button);
		printBtn.setText(getString("PRINT_BUTTON"));
		printBtn.setOnClickListener(this);		
		if(getArguments() != null) {
			// The "Signature" argument controls whether the sign button is shown and is also what
			// isAssetHidden reports.
			signature = getArguments().getBoolean("Signature");
			if(signature) {
				signatureBtn.setVisibility(View.VISIBLE);
			} else {
				signatureBtn.setVisibility(View.GONE);
			}
		}
		
		return rootView;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The list is rebuilt on every resume, so it reflects any change Model received while the
		// fragment was in the background.
		init();
	}

	@Override
	public int getLayoutResId() {
		return 0;
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putSerializable(STATE_ITEM_SELECTION_MAP, itemSelectionMap);
		outState.putInt("summaryType", summaryType);
		super.onSaveInstanceState(outState);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		if (getResources().getBoolean(R.bool.isTablet)) {
			// On tablets the root view is set to fill its parent.
			view.setLayoutParams(new LinearLayout.LayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT)));
		}
	}

	@Override
	public String getFragmentId() {
		return TAG;
	}

	@Override
	public void clearScreen() {
	}

	@Override
	public Object getFragmentData(Object args) {
		return null;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		BusProvider.getBusInstance().unregister(eventBus);
		BusProvider.getBusInstance().unregister(zebraPrintHandler);
	}
	
	private class EventBus {
		@Subscribe
		public void onAssetSaved(AssetSavedEvent event) {
			init();
		}
	}
	
	/**
	 * Copies Model's asset list and reverses the copy, so A, B, C are shown as C, B, A while
	 * Model's own order stays unchanged. A new adapter is created on each call, with this fragment
	 * acting as its SummaryListAdapterCompliant source.
	 */
	private void init() {
		summaryList = new ArrayList<Asset>();
		summaryList.addAll(Model.getInstance().getAssetList());
		Logger.debug(TAG, "summarList.size: "+summaryList.size());
		Collections.reverse(summaryList);
		SummaryListAdapter adapter = new SummaryListAdapter(getActivity(), this, summaryType);
		adapter.setItemCheckedChangeListener(this);
		summaryListView.setAdapter(adapter);
		// An empty list disables both buttons. A non-empty list enables printing, and enables
		// signing only when the sign button is in use.
		if(summaryList.size() > 0) {
			if (signature) {
				signatureBtn.setEnabled(true);
			}
			printBtn.setEnabled(true);
		} else {
			printBtn.setEnabled(false);
			signatureBtn.setEnabled(false);
		}
		
		// This runs after the adapter is set and overrides the enabling above, so for type 1
		// printing needs at least one checked item.
		updatePrintButtonStatus();
	}

	@Override
	public String[] getDialogIds() {
		return new String[] { DLG_PRINT_OPTION };
	}
	
	@Override
	public void handleChoice(String dialogId, int which, DialogInterface dialog) {
		// Choosing the first option (which 0) prints with overwriteVar true; any other option
		// passes false.
		if(DLG_PRINT_OPTION.equals(dialogId)) {
			dialog.dismiss();
			printLabels(which == 0);
		}
		super.handleChoice(dialogId, which, dialog);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.sign_button:
			// Opens the signature screen with the extra "framentId" set to 3. When a save succeeds
			// there, AssetSavedEvent brings this list up to date.
			Intent i = new Intent(getActivity(), SignatureActivity.class);
			i.putExtra("framentId", 3);
			startActivity(i);
			break;
		case R.id.print_button:
			// The chosen option comes back through handleChoice under DLG_PRINT_OPTION.
			Utils.showSingleChoiceAlert(getFragmentManager(), DLG_PRINT_OPTION,
					getString("title_print_option"),
					getResources().getStringArray(R.array.print_options), 0);
			break;
		default:
			break;
		}
	}

	private void displayPrintingNotSupportedToast() {
		Utils.displayToast(getActivity(), getString("toast_printing_not_supported"));
	}
	
	private void printCheckinReceipts() {
		ArrayList<CheckinReceiptInfo> list = getCheckinReceiptInfoList();
		CheckinPDA bpp = new CheckinPDA(getActivity(),list);
		print("Checkin Receipt", bpp);
	}
	
	private ArrayList<CheckinReceiptInfo> getCheckinReceiptInfoList() {
		ArrayList<CheckinReceiptInfo> list = new ArrayList<CheckinReceiptInfo>();
		for (int i = 0; i < summaryList.size(); i++) {
			Asset asset = summaryList.get(i);
			CheckinReceiptInfo receiptInfo = new CheckinReceiptInfo();
			receiptInfo.setAssetTag(asset.getAssetTag());
			receiptInfo.setAssetDescription(asset.getAssetDescription());
			list.add(receiptInfo);
		}
		return list;
	}
	
	private void printCheckoutRecipts() {
		ArrayList<CheckoutReceiptInfo> list = getCheckoutReceiptInfoList();
		CheckoutPDA bpp = new CheckoutPDA(getActivity(),list);
		print("Checkout Receipt", bpp);
	}
	
	private ArrayList<CheckoutReceiptInfo> getCheckoutReceiptInfoList() {
		ArrayList<CheckoutReceiptInfo> list = new ArrayList<CheckoutReceiptInfo>();
		SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
		DBHandler handler = DBHandler.getInstance();
		for (int i = 0; i < summaryList.size(); i++) {
			Asset asset = summaryList.get(i);
			CheckoutReceiptInfo receiptInfo = new CheckoutReceiptInfo();
			receiptInfo.setAssetTag(asset.getAssetTag());
			receiptInfo.setSerialNo(asset.getSerialNumber());
			receiptInfo.setAssetDescription(asset.getAssetDescription());
			String customerNumber = null, customerName = null, employeeNumber = null, employeeName = null ;
			int customerId = asset.getCustomerId();
			int employeeId = asset.getEmployeeId();
			// A non-zero customer id fills the customer fields; otherwise the employee fields are
			// filled, so each receipt carries only one of the two pairs.
			if (customerId != 0) {
				Customer customer = handler.getCustomer(customerId);
				customerNumber = customer.getCustomerNumber();
				customerName = customer.getCustomerName();
			} else {
				Employee employee = handler.getEmployee(employeeId);
				employeeNumber = employee.getEmployeeNumber();
				String firstName = employee.getFirstName();
				String lastName = employee.getLastName();
				
				// Null name parts become empty. For example, "Ann" and "Lee" give "Ann Lee", null
				// and "Lee" give " Lee", and "Ann" and null give "Ann".
				employeeName = (firstName == null ? "" : firstName) + (lastName == null ? "" : " "+lastName);
			}
			
			receiptInfo.setCustomerNumber(customerNumber);
			receiptInfo.setCustomerName(customerName);
			receiptInfo.setEmployeeNumber(employeeNumber);
			receiptInfo.setEmployeeName(employeeName);
			
			// The asset's checkout type value is used as the due date.
			String dueDate = asset.getCheckoutTypeValue();
			
			receiptInfo.setDueDate(dueDate);
			list.add(receiptInfo);
		}
		return list;
	}
	
	private void print(String jobName, PrintDocumentAdapter bpp) {
		PrintManager printManager = (PrintManager) getActivity().getSystemService(Context.PRINT_SERVICE);
		// Passing null attributes leaves page setup to the system print dialog.
		printManager.print(jobName, bpp, null);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// The Zebra handler gets the result first; when it reports the result as handled, the
		// superclass is not called.
		if(zebraPrintHandler != null?zebraPrintHandler.onActivityResult(requestCode, resultCode, data):false) {
			return;
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Builds one ZPL string per checked item from the "Asset Tag" print template, with the
	 * description and the tag as the format arguments. Returns null when the printer language is
	 * missing or is not ZPL.
	 */
	private String[] getPrintTexts(PrinterLanguage printerLanguage) {

		if (printerLanguage == null) {

			Logger.w(TAG, "printerLanguage is null");

			return null;
		}

		if (printerLanguage != PrinterLanguage.ZPL) {

			Logger.w(TAG, "printerLanguage is not ZPL");

			return null;
		}
		
		SummaryListAdapter adapter = (SummaryListAdapter) summaryListView.getAdapter();
		ArrayList<Asset> selectedItems = adapter.getSelectedItems();
		
		String[]printTexts = new String[selectedItems.size()];
		
		for(int i = 0 ; i < printTexts.length ; i ++) {
			
			Asset a = selectedItems.get(i);
			printTexts[i] = String.format(DBHandler.getInstance().getPrintTemplateString("Asset Tag"), a.getAssetDescription(), a.getAssetTag());

		}
		
		Logger.debug(TAG, "printTexts = " + Arrays.toString(printTexts));
		return printTexts;
	}
	
	@Override
	public HashMap<Integer, Boolean> getItemSelectionMap() {
		return itemSelectionMap;
	}
	
	@Override
	public Context getContext() {
		return getActivity();
	}
	
	@Override
	public ArrayList<Asset> getItemList() {
		return Model.getInstance().getAssetList();
	}
	
	@Override
	public boolean isAssetHidden() {
		return signature;
	}
	
	@Override
	public void onItemCheckedItemChanged(int position, boolean isChecked) {
		updatePrintButtonStatus();
	}

	/**
	 * Re-enables printing once the delay posted by printLabels has elapsed.
	 */
	private Runnable printEnablingTask = new Runnable() {
		@Override
		public void run() {
			printBtn.setEnabled(true);
		}
	};
	private void printLabels(boolean overwriteVar) {
		printBtn.setEnabled(false);
		// Any pending re-enable is removed first, so repeated prints restart the five-second wait
		// instead of stacking tasks.
		getHandler().removeCallbacks(printEnablingTask);
		getHandler().postDelayed(printEnablingTask, 5000);
		zebraPrintHandler.setPrinterListener(new SimplePrinterListener() {
			
			@Override
			public void onPrintingCompleted() {
			}
			
			@Override
			public void onError(int statusCode) {
				// Errors and cancellations are routed to the same completion callback.
				onPrintingCompleted();
			}
			
			@Override
			public void onCancelled() {
				onPrintingCompleted();
			}
		});
		// 1: asset info, 2: check-in, 3: check-out
		switch (summaryType) {
		// Type 1 prints labels for the checked items only, while types 2 and 3 build receipts for
		// every asset in the list.
		case 1:
			SummaryListAdapter adapter = (SummaryListAdapter) summaryListView.getAdapter();
			ArrayList<Asset> selectedItems = adapter.getSelectedItems();
			zebraPrintHandler.printLabels(selectedItems, overwriteVar);
			break;
		case 2:
			ArrayList<CheckinReceiptInfo> checkinReceiptInfoList = getCheckinReceiptInfoList();
			zebraPrintHandler.printCheckinRecipts(checkinReceiptInfoList, overwriteVar);
			break;
		case 3:
			ArrayList<CheckoutReceiptInfo> checkoutReceiptInfoList = getCheckoutReceiptInfoList();
			zebraPrintHandler.printCheckoutRecipts(checkoutReceiptInfoList, overwriteVar);
			break;
		default:
			break;
		}
	}

	private void updatePrintButtonStatus() {
		
		// For example, with type 1 and two checked rows the size is 2, which enables the button;
		// with any other type, a list of five assets gives 5.
		int size = summaryType == 1 ? ((SummaryListAdapter)summaryListView.getAdapter()).getSelectedItemPositions().size() : summaryList.size();
		if(size > 0) {
			printBtn.setEnabled(true);
		} else {
			printBtn.setEnabled(false);
		}

	}
}
