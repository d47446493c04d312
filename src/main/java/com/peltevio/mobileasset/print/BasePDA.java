/*
 * Adapts a list of pages to the Android print framework by rendering them into a PDF. onLayout
 * builds a PrintedPdfDocument for the chosen attributes, asks the subclass for page size and page
 * count, and reports that count. onWrite then reuses that document, width, height and count to
 * draw each requested page through drawPage, and writes the result to the destination descriptor.
 * onLayout must therefore run before onWrite. onStart separately looks up a newly created print
 * job and keeps it in printJob for subclasses to inspect.
 */
package com.peltevio.mobileasset.print;

import android.content.Context;
import android.graphics.pdf.PdfDocument;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.print.PrintJob;
import android.print.PrintJobInfo;
import android.print.PrintManager;
import android.print.pdf.PrintedPdfDocument;

import com.peltevio.mobileasset.util.Logger;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

public abstract class BasePDA extends PrintDocumentAdapter {

    private static final String TAG = BasePDA.class.getSimpleName();

    /**
     * Replaced on each onLayout; closed and set to null when onWrite is cancelled, fails or
     * finishes.
     */
    public PdfDocument myPdfDocument;

    /**
     * Set by onStart to the first job found in the created state; left unchanged if none is found.
     */
    protected PrintJob printJob;

    /**
     * Recomputed on every layout; it bounds the page loop in onWrite.
     */
    public int totalpages;

    Context context;

    /**
     * Page size in points, taken from the subclass during onLayout and used for every page in
     * onWrite.
     */
    private int pageHeight;
    private int pageWidth;

    public abstract int getTotalPages();

    public abstract int getPageWidth(PrintAttributes newAttributes);

    public abstract int getPageHeight(PrintAttributes newAttributes);

    /**
     * Receives a one-based page number, not the zero-based index used for page ranges.
     */
    public abstract void drawPage(PdfDocument.Page pages, int i);

    public BasePDA(Context context) {
        this.context = context;
    }

    @Override
    public void onLayout(PrintAttributes oldAttributes,
                         PrintAttributes newAttributes,
                         CancellationSignal cancellationSignal,
                         LayoutResultCallback callback,
                         Bundle metadata) {

        Logger.debug(TAG, "onLayout called");
        // A fresh document per layout lets a changed media size take effect; any earlier document
        // is dropped.
        myPdfDocument = new PrintedPdfDocument(context, newAttributes);

        pageHeight = getPageHeight(newAttributes);
        pageWidth = getPageWidth(newAttributes);

        totalpages = getTotalPages();

        Logger.debug(TAG, "Total Pages: " + totalpages);

        if (cancellationSignal.isCanceled()) {
            callback.onLayoutCancelled();
            return;
        }

        // If there are pages to write, call onLayoutFinished...
        if (totalpages > 0) {
            PrintDocumentInfo info = new PrintDocumentInfo
                    .Builder("print_output.pdf")
                    .setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT)
                    .setPageCount(totalpages).build();
            // Passing true tells the framework the layout changed, so it requests a new write.
            callback
                    .onLayoutFinished(info, true);
        } else {
            // Reached with an empty source list, for which getTotalPages yields 0.
            callback.onLayoutFailed("Page count is zero.");
        }
    }


    @Override
    public void onWrite(final PageRange[] pageRanges,
                        final ParcelFileDescriptor destination,
                        final CancellationSignal cancellationSignal,
                        final WriteResultCallback callback) {

        Logger.debug(TAG, "onWrite called");
        // Zero-based indices match the framework's PageRange numbering, e.g. a range of 0 to 1
        // selects the first two pages.
        for (int i = 0; i < totalpages; i++) {
            if (pageInRange(pageRanges, i)) {
                PdfDocument.PageInfo newPage = new PdfDocument.PageInfo.Builder(pageWidth,
                        pageHeight, i).create();

                PdfDocument.Page page =
                        myPdfDocument.startPage(newPage);

                // Checked after startPage so the open document can be closed before returning.
                if (cancellationSignal.isCanceled()) {
                    Logger.debug(TAG, "PRINTING CANCELLED");
                    callback.onWriteCancelled();
                    myPdfDocument.close();
                    myPdfDocument = null;
                    return;
                }
                // Subclasses slice their data by one-based page number, so index 0 is drawn as
                // page 1.
                drawPage(page, i + 1);
                myPdfDocument.finishPage(page);

            }
        }

        try {
            myPdfDocument.writeTo(new FileOutputStream(
                    destination.getFileDescriptor()));
        } catch (IOException e) {
            callback.onWriteFailed(e.toString());
            return;

        } finally {
            myPdfDocument.close();
            myPdfDocument = null;
        }

        // Reports exactly the requested ranges as written, since only pages in them were drawn.
        callback.onWriteFinished(pageRanges);

    }

    /**
     * Both ends of each range are inclusive; an empty range array matches nothing, so no page is
     * drawn.
     */
    private boolean pageInRange(PageRange[] pageRanges, int page) {
        for (int i = 0; i < pageRanges.length; i++) {
            if ((page >= pageRanges[i].getStart())
                    && (page <= pageRanges[i].getEnd())){
                return true;
            }
        }
        return false;
    }

    public Context getContext() {
        return context;
    }

    @Override
    public void onStart() {
        super.onStart();
        Logger.debug(TAG, "onStart called");

        getPrintJobInfo();
    }

    /**
     * Scans every print job known to the manager and stops at the first in the created state.
     */
    private void getPrintJobInfo() {
        PrintManager printManager = (PrintManager) getContext()
                .getSystemService(Context.PRINT_SERVICE);

        List<PrintJob> printJobs = printManager.getPrintJobs();

        for (PrintJob printJob : printJobs) {
            Logger.debug(TAG, "printJob state: " + printJob.getInfo().getState());
            if (printJob.getInfo().getState() == PrintJobInfo.STATE_CREATED) {
                this.printJob = printJob;
                break;
            }
        }

    }


}
