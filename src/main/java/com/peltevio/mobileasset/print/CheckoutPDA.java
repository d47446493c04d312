/*
 * Prints check-out receipts as plain text, five per page. Each page repeats a header with the
 * print title, the check-out title and today's date, then lists, for its slice of the receipt
 * list, asset tag, description, either customer or employee number, and due date. The text is
 * wrapped to the page width with a StaticLayout and drawn from the top of the canvas. When
 * printing ends, a toast reports completion unless the job is still in the created state or was
 * cancelled.
 */
package com.peltevio.mobileasset.print;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.pdf.PdfDocument;
import android.print.PrintAttributes;
import android.print.PrintJobInfo;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;

import com.peltevio.mobileasset.util.Logger;
import com.peltevio.mobileasset.util.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class CheckoutPDA extends BasePDA{

    private static final String TAG = CheckoutPDA.class.getSimpleName();
    /**
     * Fewer receipts per page than check-in because each entry spans more lines, e.g. 12 receipts
     * give 3 pages.
     */
    private static final int RECEIPTS_PER_PAGE = 5;

    ArrayList<CheckoutReceiptInfo> checkoutReceiptInfos;

    public CheckoutPDA(Context context,
                       ArrayList<CheckoutReceiptInfo> checkoutReceiptInfos) {
        super(context);
        this.checkoutReceiptInfos = checkoutReceiptInfos;
    }


    @Override
    public int getTotalPages() {
        // Float division before rounding up keeps the partial page: 12 / 5f = 2.4, giving 3; an
        // empty list gives 0 pages.
        return (int) Math.ceil(checkoutReceiptInfos.size()/(float) RECEIPTS_PER_PAGE);
    }

    @Override
    public int getPageWidth(PrintAttributes newAttributes) {
        // Scaling happens before the integer division, so fractions of an inch are kept, e.g.
        // 8500 mils becomes 612 points.
        return newAttributes.getMediaSize().getWidthMils() * 72 / 1000;
    }

    @Override
    public int getPageHeight(PrintAttributes newAttributes) {
        // Same mils-to-points conversion as the width, e.g. 11000 mils becomes 792 points.
        return newAttributes.getMediaSize().getHeightMils() * 72 / 1000;
    }


    @Override
    public void drawPage(PdfDocument.Page page, int pageNumber) {
        Canvas printCanvas = page.getCanvas();

        // units are in points (1/72 of an inch)
        String string =
                "\n" + Utils.getString(context, "title_print");
        string += "\n\n" +
                Utils.getString(context, "MOBILEASSET_PPC_RECEIPT_CHECK_OUT_TITLE");

        // The date is taken when the page is drawn, not when the receipts were created.
        SimpleDateFormat dateformatJava = new SimpleDateFormat("MM/dd/yyyy");

        java.sql.Date date = new java.sql.Date(System.currentTimeMillis());

        string += "\n\n" + Utils.getString(context, "MOBILEASSET_PPC_RECEIPT_DATE") + dateformatJava.format(date);
        string += "\n\n";

        String assetLabel = Utils.getString(context, "MOBILEASSET_PPC_RECEIPT_ASSET");
        String descriptionLabel =
                Utils.getString(context, "MOBILEASSET_PPC_RECEIPT_DESC");
        String customerNumberLabel =
                Utils.getString(context, "MOBILEASSET_PPC_RECEIPT_CUSTOMER");
        String employeeNumberLabel =
                Utils.getString(context, "MOBILEASSET_PPC_RECEIPT_EMPLOYEE");
        String dueDateLabel =
                Utils.getString(context, "MOBILEASSET_PPC_RECEIPT_DUE");

        int total = checkoutReceiptInfos.size();

        // One-based page number to a half-open slice: page 3 of 12 receipts gives start 10 and end
        // min(15, 12) = 12.
        int start = (pageNumber * RECEIPTS_PER_PAGE) - RECEIPTS_PER_PAGE;
        int end = (pageNumber * RECEIPTS_PER_PAGE <= total) ?
                (pageNumber * RECEIPTS_PER_PAGE) : total;

        for (int i = start; i < end; i++) {
            CheckoutReceiptInfo checkoutReceiptInfo = checkoutReceiptInfos.get(i);
            string += assetLabel + checkoutReceiptInfo.getAssetTag() + "\n";
            string += descriptionLabel +
                    checkoutReceiptInfo.getAssetDescription() +
                    "\n";
            // TextUtils.isEmpty is true for null or an empty string, so the employee number is
            // printed in either case.
            if (!TextUtils.isEmpty(checkoutReceiptInfo.getCustomerNumber())) {
                string += customerNumberLabel +
                        checkoutReceiptInfo.getCustomerNumber() +
                        "\n";
            } else {
                string += employeeNumberLabel +
                        checkoutReceiptInfo.getEmployeeNumber() +
                        "\n";
            }
            string += dueDateLabel + checkoutReceiptInfo.getDueDate();

            // The final entry ends with one blank line and earlier ones with two, so receipts stay
            // visually separated.
            if (i == end -1 ) {
                string += "\n\n";
            } else {
                string += "\n\n\n";
            }

        }

        TextPaint myTextPaint = new TextPaint();
        myTextPaint.setColor(Color.BLACK);


        // Width comes from the canvas so long descriptions wrap within the page; default line
        // spacing is kept.
        StaticLayout staticLayout =
                new StaticLayout(string, myTextPaint,
                        printCanvas.getWidth(), Layout.Alignment.ALIGN_NORMAL, 1, 0, false);

        staticLayout.draw(printCanvas);
    }

    @Override
    public void onFinish() {
        super.onFinish();
        Logger.debug(TAG, "onFinish called");
        Logger.debug(TAG, "PrintJobInfo: " + this.printJob.getInfo().getState());


        int printState = this.printJob.getInfo().getState();

        // Any state other than created or cancelled shows the completion toast.
        if (!(printState == PrintJobInfo.STATE_CREATED
                || printState == PrintJobInfo.STATE_CANCELED)) {
            Utils.displayToast(context,
                    Utils.getString(context, "toast_printing_complete"));
        }
    }




}
