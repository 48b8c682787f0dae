/*
 * Sends a form-encoded POST and returns the response body, or an error state, wrapped in an
 * OperationService. doPost first checks ServiceNetwork for connectivity, then writes the encoded
 * parameters, reads the whole reply through readStream and stores it as the entity. Each exception
 * is logged and mapped to an ErrorCode state instead of being thrown.
 */
package be.valrania.mymove.utils;

import be.valrania.mymove.sdk.api.OperationService;
import be.valrania.mymove.sdk.service.ServiceNetwork;
import be.valrania.mymove.sdk.utils.ErrorCode;
import be.valrania.mymove.sdk.utils.LogUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;

/**
 * Helper for the POST request construction.
 */
public class PostHelper {

    private static final String ACCEPT_HEADER_PARAM_VALUE = "application/json";

    private static final String CONTENT_TYPE_HEADER_PARAM_VALUE = "application/x-www-form-urlencoded";

    /**
     * Timeouts are in milliseconds: 5 s to connect and 9 s to wait for data.
     */
    private static final int CONNECTION_TIMEOUT = 5 * 1000;
    private static final int READ_TIMEOUT = 9 * 1000;

    /**
     * Do a POST request on the wanted path with the wanted parameters.
     *
     * @param pathToCall The path where the request will be sent.
     * @param params     The list of parameters to add.
     * @return The OperationService with its state and its result.
     **/
    public static OperationService<String> doPost(String pathToCall, List<NameValuePair> params) {
        OperationService<String> opServerReturn = new OperationService<>();
        OutputStream os = null;
        HttpURLConnection connection = null;

        try {
            if (ServiceNetwork.isConnected()) {
                URL baseURL = new URL(pathToCall);
                connection = (HttpURLConnection) baseURL.openConnection();

                connection.addRequestProperty("Content-type", CONTENT_TYPE_HEADER_PARAM_VALUE);

                connection.addRequestProperty("Accept", ACCEPT_HEADER_PARAM_VALUE);

                connection.setConnectTimeout(CONNECTION_TIMEOUT);
                connection.setReadTimeout(READ_TIMEOUT);
                connection.setRequestMethod("POST");

                connection.setDoInput(true);
                connection.setDoOutput(true);

                UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params);
                // Getting the output stream already opens the connection, so the later connect()
                // call has no further effect.
                os = connection.getOutputStream();
                entity.writeTo(os);

                connection.connect();

                // getInputStream sends the request and throws an IOException for an HTTP error
                // status, which ends up as ERROR_NETWORK.
                opServerReturn.setEntity(readStream(connection.getInputStream()));
            } else {
                // Without a network, no connection is attempted and the entity stays unset.
                opServerReturn.setState(ErrorCode.ERROR_NO_NETWORK);
            }
        } catch (IllegalStateException e) {
            LogUtils.addException(e);
            opServerReturn.setState(ErrorCode.ERROR_NETWORK, e);
        } catch (SocketTimeoutException e) {
            LogUtils.addException(e);
            opServerReturn.setState(ErrorCode.ERROR_NETWORK_TIMEOUT, e);
        } catch (IOException e) {
            LogUtils.addException(e);
            opServerReturn.setState(ErrorCode.ERROR_NETWORK, e);
        } catch (Exception e) {
            LogUtils.addException(e);
            opServerReturn.setState(ErrorCode.ERROR_NETWORK, e);
        } finally {
            // Cleanup failures are swallowed so they cannot replace the state already set.
            if (connection != null) {
                try {
                    connection.disconnect();
                } catch (Exception e) {
                }
            }
            if (os != null) {
                try {
                    os.close();
                } catch (Exception e) {
                    //no nothing just safe
                }
            }
        }

        return opServerReturn;
    }

    /**
     * Convert an input stream to a String
     *
     * @param is The InputStream to convert
     * @return The String converted
     * @throws IOException Exception during the InputStream exploitation
     **/
    private static String readStream(InputStream is) throws IOException {
        String response = null;
        // A null stream yields a null entity.
        if (is != null) {
            // Decodes with the platform default charset.
            BufferedReader reader = new BufferedReader(new InputStreamReader(is));

            StringBuilder sb = new StringBuilder();
            String line;

            // readLine drops line terminators, so a two-line body made of { and } comes back
            // joined as {}.
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }

            response = sb.toString();
        }

        return response;
    }

}
