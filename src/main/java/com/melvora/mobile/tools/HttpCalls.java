/*
 * Performs a GET through OkHttp's HttpURLConnection, sending a Referer header and a connect
 * timeout from Constant, and returns the body with its lines joined without separators. Failures
 * come back as a numeric string instead: the HTTP status when it is not 200, 101 for a refused
 * connection, 103 for a malformed URL, 104 for a protocol error and 102 for any other IOException.
 */
package com.melvora.mobile.tools;

import com.melvora.mobile.common.Constant;
import com.squareup.okhttp.OkHttpClient;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;

public class HttpCalls {
    public static String getGETResponseString(String uriString) {
        HttpURLConnection connection = null;
        BufferedReader reader = null;
        try {
            URL url = new URL(uriString);
            OkHttpClient client =new OkHttpClient();
            connection = client.open(url);
            connection.setRequestMethod("GET");
            connection.addRequestProperty("Referer","www.transitapp.example");
            connection.setConnectTimeout(Constant.CONNECTION_TIMEOUT);
            connection.connect();
            int statusCode = connection.getResponseCode();
    
            if (statusCode!=200)
            {
                // A 404 reply, for example, returns the string "404".
                return String.valueOf(connection.getResponseCode());
            }
            InputStream inputStream = connection.getInputStream();
            reader =
                    new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
            StringBuilder json = new StringBuilder();
            String data;
            while ((data = reader.readLine()) != null) {
                json.append(data);
            }
            return json.toString();
        } catch (ConnectException e){
        	return String.valueOf(101);
        } 
        catch (MalformedURLException e){
        	return String.valueOf(103);
        }
        catch (ProtocolException e){
        	return String.valueOf(104);
        }
        catch (IOException e) {
            return String.valueOf(102);
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                    connection.disconnect();
                }catch (IOException ioe){
                	ioe.printStackTrace();
                }
            }
        }
    }
}
