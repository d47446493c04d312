/*
 * Sends one SOAP envelope as an HTTP POST and returns the reply body and status packed into one
 * string joined by SEPARATOR. The constructor stores the endpoint, the envelope and the
 * SOAPAction. execute gets a connection from openConnection, writes the envelope as UTF-8 and, on
 * status 200, reads the body through convertStreamToString. The response content length is kept in
 * totalSize so the reader can size its buffer and report progress to an optional listener.
 * setSoapRequest swaps the envelope before the next execute call.
 */
package com.peltevio.mobileasset.transport;

import com.peltevio.mobileasset.util.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Locale;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.X509TrustManager;

public class WaspWebServiceClient {

    private static final String TAG = "WaspWebServiceClient";
    private static final String CONTENT_TYPE = "text/xml; charset=utf-8";
    private static final String POST_METHOD = "POST";
    private static final int HTTP_SUCCESS = 200;

    private static final int CONNECTION_TIMEOUT = 30000;
    private static final int SOCKET_TIMEOUT = 30000;
    private String wsdlUrl;
    private String soapRequest;
    private String soapAction;

    public WaspWebServiceClient(String url, String soapReq, String soapAction) {
        wsdlUrl = url;
        soapRequest = soapReq;
        this.soapAction = soapAction;
    }

    /**
     * Returns body, code and message joined by SEPARATOR, for example "<reply>~200~OK". If no
     * connection opens it returns "" with no separator, and after an I/O error with no message
     * read it returns only body and code, such as "~-1".
     */
    public String execute() {
        HttpURLConnection urlConnection = null;
        // Stays -1 in the result whenever no status line was read.
        int respCode = -1;
        String respMessage = null;
        String responseString = "";

        try {
            urlConnection = openConnection();

            // openConnection gives null when the URL is malformed or cannot be opened.
            if (urlConnection == null) {
                return responseString;
            }

            Logger.d(TAG, "soapRequest: " + soapRequest);
            Logger.d(TAG, "soapAction: " + soapAction);

            urlConnection.setRequestMethod(POST_METHOD);
            urlConnection.setRequestProperty("Connection", "keep-alive");
            urlConnection.setRequestProperty("Content-Type", CONTENT_TYPE);
            urlConnection.setRequestProperty("SOAPAction", soapAction);
            boolean followRedirects = false;
            HttpURLConnection.setFollowRedirects(followRedirects);
            urlConnection.setDoOutput(true);
            urlConnection.setDoInput(true);
            urlConnection.setUseCaches(true);
            // The length header counts encoded bytes rather than characters, so a two-byte UTF-8
            // character adds 2.
            byte[] requestBytes = soapRequest.getBytes("UTF-8");
            urlConnection.setRequestProperty("Content-length", requestBytes.length + "");

            urlConnection.setReadTimeout(SOCKET_TIMEOUT);
            urlConnection.setConnectTimeout(CONNECTION_TIMEOUT);

            urlConnection.connect();
            OutputStream os;
            if ((os = urlConnection.getOutputStream()) != null) {
                os.write(requestBytes);
                os.flush();
            }

            if (urlConnection != null) {
                respCode = urlConnection.getResponseCode();
                respMessage = urlConnection.getResponseMessage();
            }
            Logger.d(TAG, "Response Code: " + respCode);

            // Must be set before convertStreamToString runs, because that method sizes its buffer
            // and computes progress from this field; it is -1 when the server sends no length.
            totalSize = urlConnection.getContentLength();

            if (respCode == HTTP_SUCCESS) {

                try {
                    responseString = convertStreamToString(urlConnection.getInputStream());
                    Logger.d(TAG, "responseString: " + responseString);
                } catch (Exception e) {
                    e.printStackTrace();
                    // A body read failure, including the RuntimeException from
                    // convertStreamToString, turns the result into "~-1" because responseString
                    // was never assigned.
                    respCode = -1;
                    respMessage = null;
                }

            }


        } catch (SocketTimeoutException cte) {
            // Keeps whatever code was already read, so a timeout before any status gives "~-1~The
            // request timed out.".
            return responseString + SEPARATOR + respCode + SEPARATOR + "The request timed out.";
        } catch (IOException e) {
            e.printStackTrace();
            Logger.e(TAG, "IOException in execute()" + e.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e(TAG, "Exception in execute()" + e.getMessage());
        } finally {
            // The connection is released on every path out of the try, including the timeout
            // return.
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }

        if (respMessage != null)
            return responseString + SEPARATOR + respCode + SEPARATOR + respMessage;
        else
            return responseString + SEPARATOR + respCode;

    }

    /**
     * Returns null instead of throwing when the URL cannot be parsed or opened, so execute has to
     * check for it.
     */
    private HttpURLConnection openConnection() {
        HttpURLConnection urlConnection = null;
        try {
            URL url = new URL(wsdlUrl);

            if (url.getProtocol().toLowerCase(Locale.getDefault()).equals("https")) {
                trustEveryone();
                urlConnection = (HttpsURLConnection) url.openConnection();
            } else {
                urlConnection = (HttpURLConnection) url.openConnection();
            }
        } catch (IOException e) {
            e.printStackTrace();
            Logger.e(TAG, "Exception in WebService Client:" + e.getMessage());
        }
        return urlConnection;
    }

    private void trustEveryone() {
        try {
            HttpsURLConnection.setDefaultHostnameVerifier(DO_NOT_VERIFY);
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(null, new X509TrustManager[]{new X509TrustManager() {
                public void checkClientTrusted(X509Certificate[] chain,
                                               String authType) throws CertificateException {
                }

                public void checkServerTrusted(X509Certificate[] chain,
                                               String authType) throws CertificateException {
                }

                public X509Certificate[] getAcceptedIssuers() {
                    return new X509Certificate[0];
                }
            }}, new SecureRandom());
            HttpsURLConnection
                    .setDefaultSSLSocketFactory(context.getSocketFactory());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private int totalSize;

    /**
     * Reads the stream in chunks of at most 1024 chars and stops once totalSize chars are read or
     * the stream ends. It converts an IOException into a RuntimeException for the caller to
     * handle.
     */
    private String convertStreamToString(InputStream is) {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        int numChars = 0;
        char[] charArray = new char[1024];
        try {
            try {
                int offset = 0;
                int charToReadInLoop = 1024;

                // With a known length under 1024, for example 300, the first buffer holds exactly
                // 300 chars.
                if (totalSize >= 0 && totalSize < 1024) {
                    charArray = new char[totalSize];
                }
                for (; (numChars = reader.read(charArray)) != -1; ) {

                    offset += numChars;
                    sb.append(new String(charArray, 0, numChars));

                    if (progressListener != null) {
                        // With totalSize 2500 and 1024 chars read, this gives ceil(40.96) = 41.
                        int percentage = (int) Math.ceil((float) offset / totalSize * 100);
                        progressListener.updateProgress(percentage);
                    }

                    // Stops at the declared length without waiting for end of stream.
                    if (totalSize - offset == 0)
                        break;

                    // Trace for 2500: offset reaches 1024, leaving 1476, so the buffer stays at
                    // 1024. Then offset reaches 2048, leaving 452, so the buffer shrinks to 452
                    // and the next read finishes the loop.
                    if (totalSize >= 0 && totalSize - offset < charToReadInLoop) {
                        charToReadInLoop = totalSize - offset;
                        charArray = new char[charToReadInLoop];
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
                throw new RuntimeException(e);
            }
        } finally {
            try {
                // Closes the stream even after a read failure; a close error is only printed.
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }

    public void setSoapRequest(String request) {
        soapRequest = request;
    }

    /**
     * Delimiter that callers split on to separate body, code and message; a "~" inside the body
     * would also split.
     */
    public static final String SEPARATOR = "~";
    private static final HostnameVerifier DO_NOT_VERIFY = new HostnameVerifier() {
        public boolean verify(String hostname, SSLSession session) {
            return true;
        }

    };

    /**
     * When null, no progress is reported; it has to be set before execute to receive updates.
     */
    DownloadProgressListener progressListener;

    public void setDownloadProgressListener(DownloadProgressListener listener) {
        progressListener = listener;
    }

    public interface DownloadProgressListener {
        void updateProgress(int percentage);
    }
}
