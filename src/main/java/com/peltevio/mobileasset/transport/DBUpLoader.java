/*
 * Uploads the app's wasp.xml file to a SOAP service in 30 KB chunks on a background AsyncTask, one
 * request per chunk, behind a progress dialog whose cancel button leads to onDatabaseCancel.
 * doInBackground computes the chunk count from the file length and reads each slice with
 * getUploadData. It then puts the slice's Base64 text into the shared UploadRequest and re-encodes
 * the request before sending it. A chunk counts as accepted only with HTTP 200, a body that is not
 * an ErrorResponse, and a positive upload result; anything else stops the loop. onPostExecute then
 * reports one outcome to the WebRequestCompleteListener, unless the upload was cancelled.
 */
package com.peltevio.mobileasset.transport;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.peltevio.mobileasset.callback.DatabaseCancelListener;
import com.peltevio.mobileasset.callback.WebRequestCompleteListener;
import com.peltevio.mobileasset.codec.BaseCodec;
import com.peltevio.mobileasset.request.BaseRequest;
import com.peltevio.mobileasset.request.UploadRequest;
import com.peltevio.mobileasset.response.BaseResponse;
import com.peltevio.mobileasset.response.ErrorResponse;
import com.peltevio.mobileasset.response.UploadCompleteResponse;
import com.peltevio.mobileasset.response.UploadResponse;
import com.peltevio.mobileasset.util.Base64;
import com.peltevio.mobileasset.util.Logger;
import com.peltevio.mobileasset.util.Utils;
import com.peltevio.mobileasset.view.DBDownloadProgressDialog;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;

/**
 * @Description : DBUpLoader used for uploading files
 *
 */


public class DBUpLoader extends AsyncTask<Void, Integer, Void> implements
        DatabaseCancelListener {
    private static final String TAG = DBUpLoader.class.getSimpleName();
    /**
     * 30,720 bytes are sent per request; the chunk count, the offsets and the size of the last
     * chunk all derive from this value.
     */
    private static final int CHUNK_SIZE = 30 * 1024;
    private Context context;
    private WebRequestCompleteListener webRequestCompleteListener;
    private BaseRequest request;
    private BaseCodec codec;
    private DatabaseCancelListener databaseCancelListener;
    /**
     * Set on the UI thread by onDatabaseCancel and checked by the loop after each accepted chunk.
     */
    private boolean cancelUpload = false;
    private boolean errorOccured = false;
    private int httpResponseCode = -1; // this is to capture server error response
    private DBDownloadProgressDialog pDialog;
    /**
     * A float, so that multiplying by the number of accepted chunks reaches 100 on the last one.
     */
    private float progressIncrement;

    public DBUpLoader(Context context,
                      WebRequestCompleteListener webRequestCompleteListener,
                      BaseRequest request, BaseCodec codec) {
        this.context = context;
        this.webRequestCompleteListener = webRequestCompleteListener;
        this.request = request;
        this.codec = codec;
    }

    public DBUpLoader(Context context,
                      WebRequestCompleteListener webRequestCompleteListener,
                      BaseRequest request, BaseCodec codec, DatabaseCancelListener databaseCancelListener) {
        this(context, webRequestCompleteListener, request, codec);
        this.databaseCancelListener = databaseCancelListener;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        showProgressDialog();
    }

    @Override
    protected Void doInBackground(Void... voids) {
        // Built with an initial encoding; each iteration replaces the SOAP body before sending it.
        WaspWebServiceClient waspWebServiceClient = new WaspWebServiceClient(
                request.getUrl(), codec.encode(request), request.getSoapAction());
        String path = context.getFilesDir().getAbsolutePath() + "/" + "wasp.xml";
        File file = new File(path);
        // An empty or absent file gives a length of 0, so count is 0, the loop never runs, and
        // onPostExecute reports a completed upload when the network is up.
        long fileSize = file.length();
        Logger.d(TAG, "fileSize: " + fileSize);
        // number of chunks, including one partial chunk
        int count = (int) (fileSize / CHUNK_SIZE);
        if (fileSize % CHUNK_SIZE > 0) {
            count++;
        }
        // For example, 70,000 bytes gives count 3 with offsets 0, 30,720 and 61,440, and
        // progressIncrement 33.33.
        progressIncrement = 100f / count;
        // The cast requires an UploadRequest; this same object is changed and re-encoded for every
        // chunk.
        UploadRequest uploadRequest = (UploadRequest) request;
        Logger.d(TAG, "count: " + count);
        for (int i = 0; i < count; i++) {
            int offset = i * CHUNK_SIZE;
            Logger.d(TAG, "offset: " + offset);
            int chunkSize = 0;
            // A file smaller than one chunk has count 1 and goes in a single request of its exact
            // size.
            if (fileSize < CHUNK_SIZE) {
                chunkSize = (int) fileSize;
            } else if (i == count - 1) {
                // The last chunk sends only what is left, for example 70,000 - 61,440 = 8,560
                // bytes, or a whole chunk when the size is a multiple of CHUNK_SIZE.
                long remainingLength = fileSize - offset;
                chunkSize = (int) remainingLength;
            } else {
                chunkSize = CHUNK_SIZE;
            }
            // The chunk data must be set before encoding, so that this request carries this slice.
            uploadRequest.setByteArray(getUploadData(chunkSize, offset));
            waspWebServiceClient.setSoapRequest(codec.encode(uploadRequest));
            String responseData = waspWebServiceClient.execute();
            String[] array = RequestExecutor.splitResponse(responseData);
            // Reset for each chunk, so a response without a status counts as an error instead of
            // reusing the previous chunk's 200.
            httpResponseCode = -1;
            if (array.length > 1 && array[1] != null && !array[1].equals("")) {
                httpResponseCode = Integer.parseInt(array[1]);
            }
            boolean isOK = httpResponseCode == HttpURLConnection.HTTP_OK;
            if (!isOK) {
                errorOccured = true;
                break;
            } else {
                Logger.debug(TAG, "responseData: " + responseData);
                BaseResponse response = codec.decode(array[0]);
                if (response instanceof ErrorResponse) {
                    errorOccured = true;
                    break;
                } else {
                    // The server's upload result must be positive for the chunk to count as
                    // accepted.
                    if (((UploadResponse) response).getIpSyncUploadFileResult() <= 0) {
                        errorOccured = true;
                        break;
                    }
                }
            }
            // A cancel is seen only after a chunk has been accepted, and no progress is published
            // for that chunk.
            if (cancelUpload) {
                break;
            }
            // Publishes the number of accepted chunks; onProgressUpdate converts it to a
            // percentage.
            publishProgress(i + 1);
            Utils.logHeap();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        dismissProgressDialog();
        if (!cancelUpload) {
            dismissProgressDialog();
            BaseResponse response;
            // The network is checked at completion, after the loop has ended, and this check takes
            // precedence over errorOccured.
            if (!Utils.isNetworkAvailable(context)) {
                response = new ErrorResponse();
                response.setIdentifier(request.getIdentifier());
                ((ErrorResponse) response).setErrorCode(100);
            } else if (errorOccured) {
                response = new ErrorResponse();
                response.setIdentifier(request.getIdentifier());
                ((ErrorResponse) response).setResponseCode(httpResponseCode);
            } else {
                response = new UploadCompleteResponse();
                response.setIdentifier(request.getIdentifier());
                ((UploadCompleteResponse) response).setUploadCompleted(true);
            }
            if (webRequestCompleteListener != null) {
                webRequestCompleteListener.onWebRequestComplete(response);
            }
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        // For example, with 3 chunks, values 1, 2 and 3 give 33, 66 and 100 after the cast.
        float progress = values[0] * progressIncrement;
        Logger.debug(TAG, "progress: " + progress);
        pDialog.setProgress((int) progress);
        String message = Utils.getString(context,
                "IPSYNC_PROGRESS_TRANSFERRING") + " " + (int) progress + "%";
        pDialog.setLoadingMessage(message);
    }

    private void showProgressDialog() {
        if (pDialog == null) {
            pDialog = new DBDownloadProgressDialog(context, this, 2);
        }
        if (!pDialog.isShowing()) {
            pDialog.show();
        }
    }

    private void dismissProgressDialog() {
        if (pDialog != null && pDialog.isShowing()) {
            pDialog.dismiss();
        }
    }

    /**
     * Invoked when user hits cancel button on Progress dialog
     */
    @Override
    public void onDatabaseCancel() {
        // cancel the upload
        cancelUpload = true;
        dismissProgressDialog();
        if (databaseCancelListener != null) {
            databaseCancelListener.onDatabaseCancel();
        }
    }

    /**
     * Reads one chunk of the upload file at the given offset
     *
     * @return the chunk Base64 encoded, or an empty String on read error
     */
    private String getUploadData(int bufferSize, int byteOffset) {
        // The file is opened read-only on every call and positioned with seek, and the buffer is
        // sized exactly to the requested chunk.
        RandomAccessFile raf = null;
        try {
            Log.e(TAG, "bufferSize: " + bufferSize);
            Log.e(TAG, "byteOffset: " + byteOffset);
            raf = new RandomAccessFile(context.getFilesDir().getAbsolutePath()
                    + "/" + "wasp.xml", "r");
            byte[] bytes = new byte[bufferSize];
            raf.seek(byteOffset);
            raf.read(bytes);
            return Base64.encodeBytes(bytes);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (raf != null) {
                    raf.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return "";
    }
}
