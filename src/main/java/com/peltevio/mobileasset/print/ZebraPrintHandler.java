/*
 * Builds ZPL print jobs for asset labels and for check-in and check-out receipts, and hands them
 * to a PrintHelper for a Zebra printer. A public print call stores its items and a PrintType, then
 * showPrinter either opens a Bluetooth device picker (long tap), whose result comes back through
 * onActivityResult, or uses the IP address and port saved in preferences. print attaches a
 * listener that forwards every PrintHelper event to the optional outer printerListener and, once
 * the printer is ready, renders the texts with the language reported earlier. Receipt templates
 * are cut by ZPL comment markers into a header, a repeated asset block and a footer; these are
 * filled per item, joined, and their {y} slots are numbered. The stored type and lists are read
 * later inside asynchronous callbacks, so a new print call made before the printer is ready
 * changes what gets printed.
 */
package com.peltevio.mobileasset.print;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.text.TextUtils;

import com.squareup.otto.Subscribe;
import com.peltevio.mobileasset.app.DeviceListActivity;
import com.peltevio.mobileasset.eventbus.NetworkPrintInputEvent;
import com.peltevio.mobileasset.fragment.BaseFragment;
import com.peltevio.mobileasset.model.Asset;
import com.peltevio.mobileasset.model.DBHandler;
import com.peltevio.mobileasset.util.AppPreferences;
import com.peltevio.mobileasset.util.Logger;
import com.peltevio.mobileasset.util.PrintHelper;
import com.peltevio.mobileasset.util.Utils;
import com.zebra.sdk.printer.PrinterLanguage;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;

public class ZebraPrintHandler {

    private static final String TAG = "ZebraPrintHandler";
    /**
     * Fragment tag for the alert shown when no network printer address or port is saved.
     */
    private static final String DLG_INVALID_IP_PORT = "dlg_invalid_ip_and_port";

    /**
     * Only this request code is claimed by onActivityResult; every other code is reported back as
     * not handled.
     */
    private static final int REQCODE_PRINTER = 10001;

    /**
     * Placeholder tokens in the stored templates, replaced with plain String.replace, so every
     * occurrence of a token gets the same value.
     */
    public static final String D_ASSET_TAG = "#ASSETTAG#";
    public static final String D_DESC = "#DESC#";
    public static final String D_DATE_NOW = "#DATENOW#";
    public static final String D_CUSTOMER_NO = "#CUSTOMERNUMBER#";
    public static final String D_CUSTOMER_NAME = "#CUSTOMERNAME#";
    public static final String D_EMPLOYEE_NO = "#EMPLOYEENUMBER#";
    public static final String D_EMPLOYEE_NAME = "#EMPLOYEENAME#";
    public static final String D_SERIAL_NO = "#SERIALNUMBER#";
    public static final String D_ASSET_DESC = "#ASSETDESC#";
    public static final String D_DATE_DUE = "#DATEDUE#";

    /**
     * ZPL field-comment lines that act as section markers; they are found with indexOf, so the
     * template must contain them character for character.
     */
    public static final String T_CUSTOMER_START = "^FX *** IF CUSTOMER *** ^FS";
    public static final String T_CUSTOMER_END = "^FX *** END IF CUSTOMER *** ^FS";
    public static final String T_EMPLOYEE_START = "^FX *** IF EMPLOYEE *** ^FS";
    public static final String T_EMPLOYEE_END = "^FX *** END IF EMPLOYEE *** ^FS";
    public static final String T_ASSET_START = "^FX *** START EACH ASSET *** ^FS";
    public static final String T_ASSET_END = "^FX *** END EACH ASSET *** ^FS";
    public static final String T_HEADER_END = "^FX *** END HEADER *** ^FS";

    /**
     * Marker that takes the place of the employee block in the checkout asset block, later swapped
     * per item for the customer or the employee block.
     */
    public static final String P_CUST_EMP = "^FX CUST/EMP PLACEHOLDER ^FS";

    /**
     * Chooses which stored list getPrintTexts reads and which template it loads.
     */
    enum PrintType {
        LABEL,
        CHECKIN_RECEIPT,
        CHECKOUT_RECEIPT
    }

    /**
     * Set by the public print methods and read only when the printer reports ready; only the list
     * that matches printType is used.
     */
    private PrintType printType;
    private ArrayList<Asset> assets;
    private ArrayList<CheckinReceiptInfo> checkinReceiptInfoList;
    private ArrayList<CheckoutReceiptInfo> checkoutReceiptInfoList;

    private PrintHelper.PrinterListener printerListener;

    private BaseFragment fragment;
    public ZebraPrintHandler(BaseFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Starts a label job with one printed text per asset; longTap picks Bluetooth selection
     * instead of the saved network printer.
     */
    public void printLabels(ArrayList<Asset> assets, boolean longTap) {
        this.assets = assets;
        printType = PrintType.LABEL;
        showPrinter(longTap);
    }

    public void printCheckinRecipts(ArrayList<CheckinReceiptInfo> infoList, boolean longTap) {
        this.checkinReceiptInfoList = infoList;
        printType = PrintType.CHECKIN_RECEIPT;
        showPrinter(longTap);
    }

    public void printCheckoutRecipts(ArrayList<CheckoutReceiptInfo> infoList, boolean longTap) {
        this.checkoutReceiptInfoList = infoList;
        printType = PrintType.CHECKOUT_RECEIPT;
        showPrinter(longTap);
    }

    private void showPrinter(boolean longTap) {
        if (longTap) {
            Intent intent = new Intent(fragment.getActivity(), DeviceListActivity.class);
            intent.putExtra("framentId", 10);
            intent.putExtra("title",
                    fragment.getString("SELECT_A_LABEL_PRINTER"));
            // The picker's result is delivered to the fragment, which must pass it to
            // onActivityResult here for printing to go on.
            fragment.startActivityForResult(intent, REQCODE_PRINTER);
        } else {
            String ipAddress = AppPreferences.getInstance().getStringSharedPreference(
                    "ip_address");
            String portNumber = AppPreferences.getInstance().getStringSharedPreference(
                    "port_number");
            // The error dialog shows when either value is empty. Printing is attempted only
            // when both are set.
            if (TextUtils.isEmpty(ipAddress) || TextUtils.isEmpty(portNumber)) {
                fragment.showDelayedDialog(new Runnable() {

                    @Override
                    public void run() {
                        Utils.showOkAlertDialog(fragment.getChildFragmentManager(),
                                DLG_INVALID_IP_PORT, fragment
                                        .getString("MOBILEASSET_ANDROID_NO_PRINTER_CONFIGURED_ERROR"),
                                fragment.getString("MOBILEASSET_PPC_MAIN_TITLE"));
                    }
                });
            } else {
                // Network path: the saved address and port go straight to a new PrintHelper, with
                // no picker step.
                print(new PrintHelper(ipAddress, portNumber));
            }
        }
    }

    /**
     * Returns true only for REQCODE_PRINTER. With RESULT_OK the chosen Bluetooth device's address
     * builds the PrintHelper; any other result is passed on to the outer listener as a cancel.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        boolean reqHandled = true;
        switch (requestCode) {
            case REQCODE_PRINTER: {
                if (resultCode == Activity.RESULT_OK) {
                    BluetoothDevice selectedDevice = data
                            .getParcelableExtra("selectedDevice");
                    PrintHelper printHelper = new PrintHelper(selectedDevice.getAddress());
                    print(printHelper);
                } else if (printerListener != null) {
                    printerListener.onCancelled();
                }
                break;
            }
            default: {
                reqHandled = false;
            }
        }
        return reqHandled;
    }

    private void print(final PrintHelper printHelper) {
        printHelper.setPrinterListener(new PrintHelper.PrinterListener() {
            // Holds the language from onPrinterLanguageDetermined; onPrinterReady relies on that
            // call coming first, otherwise getPrintTexts gets null and nothing is printed.
            PrinterLanguage pl;
            @Override
            public void onConnect() {
                if (printerListener != null) {
                    printerListener.onConnect();
                }
            }

            @Override
            public void onPrintingCompleted() {
                if (fragment != null && fragment.getActivity() != null) {
                    Utils.displayToast(fragment.getActivity(), fragment
                            .getString("toast_printing_complete"));
                }
                if (printerListener != null) {
                    printerListener.onPrintingCompleted();
                }
            }

            @Override
            public void onPrinterLanguageDetermined(final PrinterLanguage pl) {
                this.pl = pl;
                if (printerListener != null) {
                    printerListener.onPrinterLanguageDetermined(pl);
                }
            }

            @Override
            public void onError(int errorType) {
                if (printerListener != null) {
                    printerListener.onError(errorType);
                }
            }

            @Override
            public void onDisconnected() {
                if (printerListener != null) {
                    printerListener.onDisconnected();
                }
            }

            @Override
            public void onDisconnect() {
                if (printerListener != null) {
                    printerListener.onDisconnect();
                }
            }

            @Override
            public void onConnected() {
                if (printerListener != null) {
                    printerListener.onConnected();
                }
            }

            @Override
            public void onPrinterReady() {
                // When no texts can be built, nothing is sent, but the outer listener is still
                // told the printer is ready.
                String[] texts = getPrintTexts(pl);
                if (texts != null) {
                    printHelper.startPrinting(texts);
                }
                if (printerListener != null) {
                    printerListener.onPrinterReady();
                }
            }

            @Override
            public void onCancelled() {
                if (printerListener != null) {
                    printerListener.onCancelled();
                }
            }
        });
        // Starts the connection; everything after this is driven by the listener callbacks above.
        printHelper.makePrinterReady();
    }

    /**
     * Returns null when the language is missing or is not ZPL, or when a receipt template is
     * empty, and the caller then skips printing.
     */
    private String[] getPrintTexts(PrinterLanguage printerLanguage) {
        String[] printTexts = null;
        if (printerLanguage == null) {
            Logger.w(TAG, "printerLanguage is null");
            return null;
        }
        if (!PrinterLanguage.ZPL.equals(printerLanguage)) {
            Logger.w(TAG, "printerLanguage is not ZPL");
            return null;
        }
        switch (printType) {
            case LABEL:
                // Labels yield one text per asset. D_DESC is replaced before D_ASSET_TAG, so a
                // description that contains the tag token also gets the tag filled in.
                printTexts = new String[assets.size()];
                Asset asset;
                String template;
                for (int i = 0; i < printTexts.length; i++) {
                    asset = assets.get(i);
                    template = DBHandler.getInstance().getPrintTemplateString(
                            "Asset Tag");

                    printTexts[i] = template.replace(D_DESC, asset.getAssetDescription()).replace(D_ASSET_TAG, asset.getAssetTag());
                }
                break;
            case CHECKIN_RECEIPT:
                printTexts = new String[1];
                String checkinTemplate = DBHandler.getInstance().getPrintTemplateString(
                        "Mobile Check In Receipt");
                if (TextUtils.isEmpty(checkinTemplate)) {
                    return null;
                } else {
                    Logger.debug(TAG, "Checkin Template: " + checkinTemplate);
                }

                // The header is everything before the header-end marker, with today's date already
                // filled in.
                String header = getHeader(checkinTemplate);
                String assetTemplate = getAssetTemplate(checkinTemplate);
                String mergedTemplate = "";

                // Each check-in item adds a filled copy of the asset block; an empty list yields
                // only the header and footer.
                for (CheckinReceiptInfo info : checkinReceiptInfoList) {
                    mergedTemplate += assetTemplate.replace(D_ASSET_TAG, info.getAssetTag())
                            .replace(D_ASSET_DESC, info.getAssetDescription());
                }

                // Merge header, asset and footer. Then update Y position
                mergedTemplate = insertHeight(header + mergedTemplate + getFooterTemplate(checkinTemplate));

                printTexts[0] = mergedTemplate;
                break;
            case CHECKOUT_RECEIPT:
                printTexts = new String[1];
                String checkoutTemplate = DBHandler.getInstance().getPrintTemplateString(
                        "Mobile Check Out Receipt");
                if (TextUtils.isEmpty(checkoutTemplate)) {
                    return null;
                } else {
                    Logger.debug(TAG, "Checkout Template: " + checkoutTemplate);
                }

                String checkoutHeader = getHeader(checkoutTemplate);

                String checkoutAssetTemplate = getAssetTemplate(checkoutTemplate);

                // The customer block starts at its start marker and ends before its end marker, so
                // removing the block plus T_CUSTOMER_END takes out the whole customer section.
                String customerTemplate = getCustomerTemplate(checkoutAssetTemplate);
                // remove customer tag template. this makes one asset template shared between
                // customer and employee, so the if statements can be removed from the asset template.
                checkoutAssetTemplate = checkoutAssetTemplate.replace(
                        customerTemplate + T_CUSTOMER_END, "");

                // Read after the customer block is removed. The employee block with its end marker
                // is then replaced by P_CUST_EMP, leaving one asset block shared by both kinds of
                // item.
                String employeeTemplate = getEmployeeTemplate(checkoutAssetTemplate);
                // replace employee tag template with the customer/employee placeholder
                checkoutAssetTemplate = checkoutAssetTemplate.replace(
                        employeeTemplate + T_EMPLOYEE_END, P_CUST_EMP);
                Logger.debug(TAG, "Checkout Asset Template: " + checkoutAssetTemplate);

                String checkoutMergedTemplate = "";
                // For each item the shared fields are filled first, then the placeholder is
                // swapped for the customer or the employee block, and that block's tokens are
                // filled.
                for (CheckoutReceiptInfo info : checkoutReceiptInfoList) {
                    String tempTemplate = checkoutAssetTemplate
                            .replace(D_ASSET_TAG, info.getAssetTag())
                            .replace(D_ASSET_DESC, info.getAssetDescription())
                            .replace(D_SERIAL_NO, info.getSerialNo())
                            .replace(D_DATE_DUE, info.getDueDate());
                    // A non-empty customer number makes the line a customer line; otherwise the
                    // employee number and name are used, even when they are empty.
                    if (!TextUtils.isEmpty(info.getCustomerNumber())) {
                        tempTemplate = tempTemplate.replace(P_CUST_EMP, customerTemplate).replace(
                                D_CUSTOMER_NO, info.getCustomerNumber())
                                .replace(D_CUSTOMER_NAME, info.getCustomerName());
                    } else {
                        tempTemplate = tempTemplate.replace(P_CUST_EMP, employeeTemplate).replace(
                                D_EMPLOYEE_NO, info.getEmployeeNumber()).replace(
                                D_EMPLOYEE_NAME, info.getEmployeeName());
                    }
                    checkoutMergedTemplate += tempTemplate;
                }
                // Merge header, asset and footer. Then update Y position
                checkoutMergedTemplate = insertHeight(checkoutHeader + checkoutMergedTemplate
                        + getFooterTemplate(checkoutTemplate));

                printTexts[0] = checkoutMergedTemplate;

                break;
        }

        Logger.debug(TAG, "printTexts = " + Arrays.toString(printTexts));

        return printTexts;
    }

    public void setPrinterListener(PrintHelper.PrinterListener printerListener) {
        this.printerListener = printerListener;
    }

    /**
     * Otto event from the network printer input; events carrying another fragment's id are
     * ignored. A cancelled event is passed on as a cancel; otherwise a network print starts with
     * the given address and port.
     */
    @Subscribe
    public void onNetworkPrintInputEvent(NetworkPrintInputEvent event) {
        if(!event.id.equals(fragment.getFragmentId())) {
            return;
        }
        if (event.cancelled) {
            if (printerListener != null) {
                printerListener.onCancelled();
            }
        }
        else {
            print(new PrintHelper(event.ipAddress, event.port));
        }
    }

    /**
     * Cuts the text from the start up to the header-end marker and fills D_DATE_NOW in MM/dd/yyyy
     * form. If the marker is missing, indexOf returns -1 and substring throws.
     */
    private String getHeader(String template) {
        String header = template.substring(0, template.indexOf(T_HEADER_END));
        SimpleDateFormat formatter = new SimpleDateFormat("MM/dd/yyyy");
        String currentTime = formatter.format(new Date(System.currentTimeMillis()));
        header = header.replace(D_DATE_NOW, currentTime);
        Logger.debug(TAG, "Header Template: " + header);

        return header;
    }

    /**
     * The result keeps T_ASSET_START at its front but stops before T_ASSET_END, so each repeated
     * copy carries the start marker, which is only a ZPL comment.
     */
    private String getAssetTemplate(String template) {
        String assetTemplate = template.substring(template.indexOf(T_ASSET_START),
                template.indexOf(T_ASSET_END));
        Logger.debug(TAG, "Asset Template: " + assetTemplate);

        return assetTemplate;
    }

    private String getCustomerTemplate(String assetTemplate) {
        String customerTemplate = assetTemplate.substring(assetTemplate
                .indexOf(T_CUSTOMER_START), assetTemplate
                .indexOf(T_CUSTOMER_END));
        Logger.debug(TAG, "Customer Template: " + customerTemplate);
        return customerTemplate;
    }

    private String getEmployeeTemplate(String assetTemplate) {
        String employeeTemplate = assetTemplate.substring(assetTemplate
                .indexOf(T_EMPLOYEE_START), assetTemplate
                .indexOf(T_EMPLOYEE_END));
        Logger.debug(TAG, "Employee Template: " + employeeTemplate);
        return employeeTemplate;
    }

    /**
     * Everything after the asset-end marker, to the end of the template.
     */
    private String getFooterTemplate(String template) {
        String footer = template.substring(template.indexOf(T_ASSET_END) + T_ASSET_END.length(), template.length());
        Logger.debug(TAG, "Footer Template: " + footer);
        return footer;
    }

    /**
     * Replaces {y} slots one at a time from left to right with 0, 20, 40 and so on: a template
     * with three slots gets 0, 20 and 40. Because the asset block is repeated per item, each
     * item's rows get fresh, growing positions.
     */
    private String insertHeight(String template) {
        int y = 0;
        int margin = 20;
        while (template.indexOf("{y}") > 0) {
            template = template.replaceFirst("\\{y\\}", Integer.toString(y));
            y += margin;
        }

        return template;
    }
}
