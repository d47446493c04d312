/*
 * Runs one SOAP request on a background AsyncTask and hands the decoded result, or an
 * ErrorResponse, to a WebRequestCompleteListener on the UI thread. doInBackground checks the
 * network, sends the encoded request, and separates the body from the status code and message with
 * splitResponse, which DBDownloader and DBUpLoader also call. A 200 status is decoded by the
 * codec, any other status including none becomes an ErrorResponse with that code, and no network
 * gives error code 100.
 */
package com.peltevio.mobileasset.transport;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import com.peltevio.mobileasset.callback.WebRequestCompleteListener;
import com.peltevio.mobileasset.codec.BaseCodec;
import com.peltevio.mobileasset.request.BaseRequest;
import com.peltevio.mobileasset.response.BaseResponse;
import com.peltevio.mobileasset.response.ErrorResponse;
import com.peltevio.mobileasset.util.Logger;
import com.peltevio.mobileasset.util.Utils;

import java.net.HttpURLConnection;

/**
 * @Description : RequestExecutor used to execute the web request
 */

public class RequestExecutor extends AsyncTask<Void, Void, BaseResponse> {
    private static final String TAG = RequestExecutor.class.getSimpleName();
    private Context context;
    /**
     * Must be set before execute, because onPreExecute reads it to decide whether to show the
     * dialog.
     */
    private boolean isBackground = false;
    private BaseCodec codec;

    private WebRequestCompleteListener webRequestCompleteListener;
    private BaseRequest request;
    private ProgressDialog pDialog;
    /**
     * Set by ProgressCancelListener; when true, onPostExecute drops the result without calling the
     * listener.
     */
    private boolean requestCancelled = false;

    public RequestExecutor(Context context, WebRequestCompleteListener webRequestCompleteListener,
                           BaseRequest request, BaseCodec codec) {
        this.context = context;
        this.webRequestCompleteListener = webRequestCompleteListener;
        this.request = request;
        this.codec = codec;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (!isBackground) {
            showProgressDialog();
        }
    }

    @Override
    protected BaseResponse doInBackground(Void... voids) {
        if (Utils.isNetworkAvailable(context)) {
            Logger.d(TAG, "RequestUrl: " + request.getUrl());
            WaspWebServiceClient waspWebServiceClient = new WaspWebServiceClient(
                    request.getUrl(), codec.encode(request), request.getSoapAction());
            String responseData = waspWebServiceClient.execute();
            String[] array = splitResponse(responseData);
            Logger.debug(TAG, "responseData: " + responseData);
            // Stays 0 when the response has no status part, which leads to an ErrorResponse with
            // response code 0.
            int responseCode = 0;
            String errorMessage = null;
            if (array.length > 1 && array[1] != null && !array[1].equals("")) {
                responseCode = Integer.parseInt(array[1]);
            }
            // The optional third part becomes the error message on a non-200 response.
            if (array.length > 2 && array[2] != null && !array[1].equals("")) {
                errorMessage = array[2];
            }
            BaseResponse response;
            if (responseCode == HttpURLConnection.HTTP_OK) {
                response = codec.decode(array[0]);
            } else {
                response = new ErrorResponse();
                response.setIdentifier(request.getIdentifier());
                ((ErrorResponse) response).setResponseCode(responseCode);
                ((ErrorResponse) response).setErrorMessage(errorMessage);
            }
            return response;
        } else {
            BaseResponse response = new ErrorResponse();
            response.setIdentifier(request.getIdentifier());
            ((ErrorResponse) response).setErrorCode(100);
            return response;
        }
    }

    @Override
    protected void onPostExecute(BaseResponse baseResponse) {
        super.onPostExecute(baseResponse);
        if (!requestCancelled) {
            if (!isBackground) {
                dismissProgressDialog();
            }
            if (webRequestCompleteListener != null) {
                webRequestCompleteListener.onWebRequestComplete(baseResponse);
            }
        }
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }

    @Override
    protected void onProgressUpdate(Void... values) {
        super.onProgressUpdate(values);
    }

    public boolean isBackground() {
        return isBackground;
    }

    public void setBackground(boolean background) {
        isBackground = background;
    }

    private void showProgressDialog() {
    }

    private void dismissProgressDialog() {
    }

    /**
     * Splits on the last two '~' characters only, so the body may itself contain '~'; for example
     * "a~b~200~OK" gives "a~b", "200" and "OK", "abc~200" gives "abc" and "200", and text without
     * '~' is returned whole.
     */
    public static String[] splitResponse(String data) {
        int last = data.lastIndexOf('~');
        if (last < 0) {
            return new String[]{data};
        }
        // When the only '~' is the first character, the search starts at -1 and finds nothing, so
        // "~200" gives "" and "200".
        int middle = data.lastIndexOf('~', last - 1);
        if (middle < 0) {
            return new String[]{data.substring(0, last), data.substring(last + 1)};
        }
        return new String[]{data.substring(0, middle), data.substring(middle + 1, last),
                data.substring(last + 1)};
    }

    private class ProgressCancelListener implements
            android.content.DialogInterface.OnCancelListener {
        @Override
        public void onCancel(DialogInterface dialog) {
            // Only marks the request as cancelled; the background work continues, and its result
            // is discarded in onPostExecute.
            requestCancelled = true;
        }
    }
}
