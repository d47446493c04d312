/*
 * Prints check-in receipts as plain text, ten per page. Each page repeats a header with the print
 * title, the check-in title and today's date, then lists asset tag and description for its slice
 * of the receipt list. The text is wrapped to the page width with a StaticLayout and drawn from
 * the top of the canvas. When printing ends, a toast reports completion unless the job is still in
 * the created state or was cancelled.
 */
package com.peltevio.mobileasset.print;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.pdf.PdfDocument;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintJobInfo;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import com.peltevio.mobileasset.util.Logger;
import com.peltevio.mobileasset.util.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class CheckinPDA extends BasePDA {

    private static final String TAG = CheckinPDA.class.getSimpleName();
    /**
     * Page count and the slice shown on each page both derive from this, e.g. 23 receipts give 3
     * pages.
     */
    private static final int RECEIPTS_PER_PAGE = 10;

    private ArrayList<CheckinReceiptInfo> checkinReceiptInfos;

    public CheckinPDA(Context context, ArrayList<CheckinReceiptInfo> checkinReceiptInfos) {
        super(context);
        this.checkinReceiptInfos = checkinReceiptInfos;
    }

    private boolean pageInRange(PageRange[] pageRanges, int page) {
        for (int i = 0; i < pageRanges.length; i++) {
            if ((page >= pageRanges[i].getStart())
                    && (page <= pageRanges[i].getEnd())){
                return true;
            }
        }
        return false;
    }

    @Override
    public int getTotalPages() {
        // Float division keeps the partial last page before rounding up: 23 / 10f = 2.3, giving 3;
        // an empty list gives 0 pages.
        return (int) Math.ceil(checkinReceiptInfos.size()/(float) RECEIPTS_PER_PAGE);
    }

    @Override
    public int getPageWidth(PrintAttributes newAttributes) {
        // Scaling happens before the integer division, so fractions of an inch are kept, e.g.
        // 8500 mils becomes 612 points.
        return newAttributes.getMediaSize().getWidthMils() * 72 / 1000;
    }

    @Override
    public int getPageHeight(PrintAttributes newAttributes) {
        // Same conversion as the width, e.g. 11000 mils becomes 792 points.
        return newAttributes.getMediaSize().getHeightMils() * 72 / 1000;
    }


    @Override
    public void drawPage(PdfDocument.Page page, int pageNumber) {
        Canvas printCanvas = page.getCanvas();

        // units are in points (1/72 of an inch)
        String string =
                "\n" + Utils.getString(context, "title_print");
        string += "\n\n" +
                Utils.getString(context, "MOBILEASSET_PPC_RECEIPT_CHECK_IN_TITLE");

        // The date is taken at draw time, so each page shows the moment it was rendered.
        SimpleDateFormat dateformatJava = new SimpleDateFormat("MM/dd/yyyy");

        java.sql.Date date = new java.sql.Date(System.currentTimeMillis());

        string += "\n\n" + Utils.getString(context, "MOBILEASSET_PPC_RECEIPT_DATE") + dateformatJava.format(date);
        string += "\n\n";

        String assetLabel = Utils.getString(context, "MOBILEASSET_PPC_RECEIPT_ASSET");
        String descriptionLabel =
                Utils.getString(context, "MOBILEASSET_PPC_RECEIPT_DESC");

        int total = checkinReceiptInfos.size();

        // One-based page number to a half-open slice: page 3 of 23 receipts gives start 20 and end
        // min(30, 23) = 23.
        int start = (pageNumber * RECEIPTS_PER_PAGE) - RECEIPTS_PER_PAGE;
        int end = (pageNumber * RECEIPTS_PER_PAGE <= total) ?
                (pageNumber * RECEIPTS_PER_PAGE) : total;

        for (int i = start; i < end; i++) {
            CheckinReceiptInfo checkinReceiptInfo = checkinReceiptInfos.get(i);
            string += assetLabel + checkinReceiptInfo.getAssetTag() + "\n";
            string += descriptionLabel +
                    checkinReceiptInfo.getAssetDescription();

            // The last entry ends with one blank line; others get two, separating receipts.
            if (i == end -1 ) {
                string += "\n\n";
            } else {
                string += "\n\n\n";
            }

        }

        TextPaint myTextPaint = new TextPaint();
        myTextPaint.setColor(Color.BLACK);


        // Width comes from the canvas, so lines wrap to the page; spacing multiplier 1 and extra 0
        // keep default line height.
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

        int printState = printJob.getInfo().getState();

        // Any state other than created or cancelled shows the completion toast.
        if (!(printState == PrintJobInfo.STATE_CREATED
                || printState == PrintJobInfo.STATE_CANCELED)) {
            Utils.displayToast(context,
                    Utils.getString(context, "toast_printing_complete"));
        }
    }


}
