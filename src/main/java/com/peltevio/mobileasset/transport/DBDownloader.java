/*
 * Downloads a database file from a SOAP service in 200 KB chunks on a background AsyncTask, writes
 * the chunks into a file under the app's "databases" directory, and then checks the file's MD5
 * against the one the sync operation states. onPreExecute shows a progress dialog and recreates an
 * empty target file. doInBackground requests each offset in turn, decodes each Base64 chunk and
 * appends it through one shared output stream. onPostExecute turns the outcome into a single
 * response for the WebRequestCompleteListener, while a cancel from the dialog sets a flag that the
 * loop checks between chunks. Per-request progress flows from the web client's updateProgress
 * callback through publishProgress to onProgressUpdate.
 */
package com.peltevio.mobileasset.transport;

import android.content.Context;
import android.os.AsyncTask;

import com.peltevio.mobileasset.callback.DatabaseCancelListener;
import com.peltevio.mobileasset.callback.WebRequestCompleteListener;
import com.peltevio.mobileasset.codec.BaseCodec;
import com.peltevio.mobileasset.model.IPSyncOperation;
import com.peltevio.mobileasset.request.BaseRequest;
import com.peltevio.mobileasset.request.DownloadChunkRequest;
import com.peltevio.mobileasset.response.BaseResponse;
import com.peltevio.mobileasset.response.DBDownloadCompletedResponse;
import com.peltevio.mobileasset.response.DownloadChunkResponse;
import com.peltevio.mobileasset.response.ErrorResponse;
import com.peltevio.mobileasset.util.Base64;
import com.peltevio.mobileasset.util.Logger;
import com.peltevio.mobileasset.util.Utils;
import com.peltevio.mobileasset.view.DBDownloadProgressDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.security.MessageDigest;

/**
 * @Description : DBDownloader used for downloading files
 */

public class DBDownloader extends AsyncTask<Void, Integer, Void> implements
        DatabaseCancelListener, WaspWebServiceClient.DownloadProgressListener {
    private static final String TAG = DBDownloader.class.getSimpleName();
    /**
     * 204,800 bytes are requested per call, and both the chunk count and the offsets sent to the
     * server are derived from this value.
     */
    private static final int CHUNK_SIZE = 200 * 1024;
    private Context context;
    private WebRequestCompleteListener webRequestCompleteListener;
    private BaseRequest request;
    private BaseCodec codec;
    /**
     * Set only by doInBackground after the whole file has been written, so it stays false on a
     * cancelled or failed run.
     */
    private boolean md5SignatureMatches = false;
    /**
     * Written on the UI thread by onDatabaseCancel and read by the background loop, hence
     * volatile.
     */
    private volatile boolean cancelDownload = false;
    private boolean networkAvailable = false;
    private boolean errorOccured = false;
    /**
     * Not reset between chunks, so it keeps the last status parsed; onPostExecute copies it into
     * the ErrorResponse.
     */
    private int httpResponseCode = -1; // this is to capture server error response
    /**
     * Absolute path of the target file, set by initFile; the MD5 check, deleteFile and the
     * completed response all read it.
     */
    private String databasePath;
    /**
     * Opened by appendToFile on the first chunk, kept open for all later chunks, and closed once
     * after the loop.
     */
    private OutputStream dbOutputStream;
    private DBDownloadProgressDialog pDialog;
    /**
     * Can be replaced through setDatabaseName, but only before execute, because onPreExecute
     * creates the file from it.
     */
    private String databaseName = "WaspMobileAsset.db";
    private DatabaseCancelListener databaseCancelListener;
    
    /**
     * Incremented before each request, so it is 1-based while a chunk is in flight; updateProgress
     * depends on this when it subtracts 1.
     */
    private int currentChunk;
    private int totalChunks;
    private int progressIncrement;

    public DBDownloader(Context context,
                        WebRequestCompleteListener webRequestCompleteListener,
                        BaseRequest request, BaseCodec codec,
                        DatabaseCancelListener databaseCancelListener) {
        // Delegates to the four-argument constructor, then stores the listener that
        // onDatabaseCancel forwards to.
        this(context, webRequestCompleteListener, request, codec);
        this.databaseCancelListener = databaseCancelListener;
    }

    public DBDownloader(Context context,
                        WebRequestCompleteListener webRequestCompleteListener,
                        BaseRequest request, BaseCodec codec) {
        this.context = context;
        this.webRequestCompleteListener = webRequestCompleteListener;
        this.request = request;
        this.codec = codec;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        showProgressDialog();
        // create a new file, check if file already exists - if exists then delete it
        initFile();
        errorOccured = false;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        // Network is checked only once, before any request; if it is down the loop never runs and
        // onPostExecute reports error code 100.
        networkAvailable = Utils.isNetworkAvailable(context);
        if (networkAvailable) {
            // One client is reused for every chunk; its SOAP body is replaced before each execute.
            WaspWebServiceClient waspWebServiceClient = new WaspWebServiceClient(request.getUrl(),
                    codec.encode(request), request.getSoapAction());
            // Registers this task so that the client reports the progress of each request through
            // updateProgress.
            waspWebServiceClient.setDownloadProgressListener(this);
            // The cast requires a DownloadChunkRequest; its operation supplies the expected file
            // size and MD5.
            DownloadChunkRequest chunkRequest = (DownloadChunkRequest) request;
            IPSyncOperation operation = chunkRequest.getOperation();
            long length = Integer.parseInt(operation.getServiceFileSize());
            // calculate number of times a loop is to be executed for complete file download based on
            // file size and chunk size
            totalChunks = (int) (length / CHUNK_SIZE);
            // For example, 500,000 bytes gives 500,000 / 204,800 = 2 whole chunks with 90,400
            // bytes left over, so totalChunks becomes 3 and the offsets are 0, 204,800 and
            // 409,600.
            if (length % CHUNK_SIZE > 0) {
                totalChunks = totalChunks + 1;
            }
            // Integer division, for example 100 / 3 = 33; the percentage shown in the dialog is
            // computed in updateProgress instead.
            progressIncrement = 100 / totalChunks;
            for (int i = 0; i < totalChunks; i++) {
                currentChunk++;
                long offset = CHUNK_SIZE * i;
                Logger.d(TAG, "offset: " + offset);
                // The offset must be set before re-encoding, so that the new SOAP body asks for
                // this chunk.
                chunkRequest.setOffset(offset);
                waspWebServiceClient.setSoapRequest(codec.encode(request));
                String responseData = waspWebServiceClient.execute();
                // If no status part is present, httpResponseCode keeps its value from the previous
                // chunk, which is -1 before any status has been parsed.
                String[] array = RequestExecutor.splitResponse(responseData);
                if (array.length > 1 && array[1] != null && !array[1].equals("")) {
                    httpResponseCode = Integer.parseInt(array[1]);
                }
                Logger.d(TAG, "http response code: " + httpResponseCode);
                boolean isOK = httpResponseCode == HttpURLConnection.HTTP_OK;
                // Any status other than 200 stops the loop, and that status is later reported in
                // the ErrorResponse.
                if (!isOK) {
                    errorOccured = true;
                    break;
                } else {
                    BaseResponse response = codec.decode(array[0]);
                    // A null decode result raises no error, and the loop moves on to the next
                    // offset.
                    if (response != null) {
                        if (response instanceof ErrorResponse) {
                            Logger.e(TAG, "Error Response");
                            errorOccured = true;
                            break;
                        } else {
                            // Any response that is not an ErrorResponse is assumed to be a
                            // DownloadChunkResponse.
                            DownloadChunkResponse chunkResponse = (DownloadChunkResponse) response;
                            String chunkData = chunkResponse.getChunkResult();
                            // A null chunk result writes nothing for this offset but does not stop
                            // the loop.
                            if (chunkData != null) {
                                try {
                                    // need to write chunk data to a file with append mode (2nd
                                    // parameter: true)
                                    appendToFile(Base64.decode(chunkData.getBytes()));
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    errorOccured = true;
                                    break;
                                }
                            }
                        }
                    }
                }
                // A cancel is only seen after the current chunk has finished, so one request can
                // still complete after the button is pressed.
                if (cancelDownload || errorOccured) {
                    break;
                }
            }
            // The stream is closed before the MD5 pass re-reads the file from disk.
            if (dbOutputStream != null) {
                try {
                    dbOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // The hash is checked only for a finished, error-free download; otherwise
            // md5SignatureMatches stays false.
            if (!cancelDownload && !errorOccured) {
                File outfile;
                try {
                    outfile = new File(databasePath);
                    String outmd5String = fileToMD5(new FileInputStream(outfile));
                    Logger.d(TAG, "outmd5String: " + outmd5String);
                    Logger.d(TAG, "Operation.md5: " + operation.getServiceFileMD5());
                    // The comparison is exact and case-sensitive against the lowercase hex from
                    // convertHashToString; a mismatch still ends in a DBDownloadCompletedResponse,
                    // only with the flag false.
                    if (outmd5String.equals(operation.getServiceFileMD5())) {
                        // both md5 hash matches
                        md5SignatureMatches = true;
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * Writes one decoded chunk. The stream is opened once in append mode on the file initFile
     * created, so chunks land in the order they were requested.
     */
    private void appendToFile(byte[] data) {
        try {
            Logger.d(TAG, "chunk.size: " + data.length);
            if (dbOutputStream == null) {
                File databasePath = context.getDir("databases", 0);
                File file = new File(databasePath.getAbsolutePath(), databaseName);
                if (file.exists()) {
                    dbOutputStream = new FileOutputStream(file, true);
                    Logger.debug(TAG, "File Exists");
                }
            }
            dbOutputStream.write(data, 0, data.length);
        } catch (IOException e) {
            e.printStackTrace();
            // Sets the shared flag; the loop in doInBackground sees it at its cancel-or-error
            // check and stops.
            errorOccured = true;
        }
    }

    @Override
    protected void onPostExecute(Void o) {
        super.onPostExecute(o);
        // Runs on the UI thread after doInBackground; a cancelled run sends no response to the
        // listener.
        if (!cancelDownload) {
            dismissProgressDialog();
            BaseResponse response;
            // Code 100 is reported only when the network was unavailable when the run started.
            if (!networkAvailable) {
                response = new ErrorResponse();
                response.setIdentifier(request.getIdentifier());
                ((ErrorResponse) response).setErrorCode(100);
            } else if (errorOccured) {
                response = new ErrorResponse();
                response.setIdentifier(request.getIdentifier());
                ((ErrorResponse) response).setResponseCode(httpResponseCode);
            } else {
                // Success is reported even when the MD5 differs; the flag carries the result of
                // the check.
                response = new DBDownloadCompletedResponse();
                response.setIdentifier(request.getIdentifier());
                DBDownloadCompletedResponse downloadCompletedResponse = (DBDownloadCompletedResponse) response;
                downloadCompletedResponse.setDatabasePath(databasePath);
                downloadCompletedResponse.setMd5SignatureMatches(md5SignatureMatches);
            }
            if (webRequestCompleteListener != null) {
                webRequestCompleteListener.onWebRequestComplete(response);
            }
        } else {
            // cancelDownload clicked, delete the file
            deleteFile();
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        // The value is already a 0–100 percentage computed by updateProgress.
        int progressPercent = values[0];
        Logger.debug(TAG, "currentChunk = " + currentChunk + ", progressPercent = "
                + progressPercent);
        pDialog.setProgress(progressPercent);
        String message = Utils.getString(context,
                "IPSYNC_PROGRESS_TRANSFERRING")
                + " " + progressPercent + "%";
        pDialog.setLoadingMessage(message);
    }

    private void showProgressDialog() {
        if (pDialog == null) {
            pDialog = new DBDownloadProgressDialog(context, this, 1);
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
     * Create a new database download file
     */
    private void initFile() {
        // Deleting and recreating the file makes every download start from an empty file, since
        // chunks are only ever appended.
        File dbDir = context.getDir("databases", 0);
        if (!dbDir.exists()) {
            dbDir.mkdirs();
        }
        File file = new File(dbDir.getAbsolutePath(), databaseName);
        try {
            if (file.exists()) {
                file.delete();
            }
            file.createNewFile();
            databasePath = file.getAbsolutePath();
        } catch (IOException e) {
            // If creation fails before the path is assigned, databasePath stays null.
            e.printStackTrace();
        }
    }

    private void deleteFile() {
        // Called only from onPostExecute for a cancelled run, after the background loop has closed
        // the stream.
        File file = new File(databasePath);
        boolean deleted = file.delete();
        Logger.debug(TAG, "deleted: " + deleted);
    }

    /**
     * Reads the stream in 1 KB blocks into an MD5 digest and closes it on every path; any
     * exception returns null instead of a hash.
     */
    private String fileToMD5(InputStream inputStream) {
        InputStream in = null;
        try {
            in = inputStream;
            byte[] buffer = new byte[1024];
            MessageDigest digest = MessageDigest.getInstance("MD5");
            int numRead = 0;
            while (numRead != -1) {
                numRead = in.read(buffer);
                // read returns -1 at end of stream, which ends the loop; reads that return no
                // bytes add nothing to the digest.
                if (numRead > 0)
                    digest.update(buffer, 0, numRead);
            }
            byte[] md5Bytes = digest.digest();
            return convertHashToString(md5Bytes);
        } catch (Exception e) {
            return null;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (Exception e) {
            }
        }
    }

    private String convertHashToString(byte[] md5Bytes) {
        String returnVal = "";
        for (byte md5Byte : md5Bytes) {
            // Adding 0x100 forces three hex digits and substring(1) drops the leading 1, giving a
            // zero-padded pair; for example byte 0x0a becomes "10a" and then "0a", so 16 bytes
            // give 32 characters.
            returnVal += Integer.toString((md5Byte & 0xff) + 0x100, 16).substring(1);
        }
        return returnVal;
    }

    /**
     * Invoked when user hits cancel button on Progress dialog
     */
    @Override
    public void onDatabaseCancel() {
        // cancel download
        cancelDownload = true;
        // Dismisses the dialog at once; the loop stops at its next check, and onPostExecute then
        // deletes the partial file.
        dismissProgressDialog();
        if (databaseCancelListener != null) {
            databaseCancelListener.onDatabaseCancel();
        }
    }

    @Override
    public void updateProgress(int downloadProgress) {
        Logger.v(TAG, "updateProgress(): " + downloadProgress);
        // totalChunks : number of chunks downloaded + one partial chunk
        Logger.debug(TAG, "totalChunks : " + totalChunks);
        Logger.debug(TAG, "currentChunk: " + currentChunk);
        // each chunk can update progress so much percentage
        float progressForChunk = (100f / totalChunks);
        Logger.debug(TAG, "progressForChunk: " + progressForChunk);
        // total progress = total completed chunks + current chunk progress
        int currentProgress = (int) ((currentChunk - 1) * progressForChunk + ((downloadProgress / 100f) * progressForChunk));
        Logger.debug(TAG, "currentProgress: " + currentProgress);
        publishProgress(currentProgress);
    }

    // allows to set a name for the database file
    public void setDatabaseName(String dbName) {
        // Must be called before execute, because onPreExecute creates the file from this name.
        this.databaseName = dbName;
    }
}
