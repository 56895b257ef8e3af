/*
 * Runs one blocking HTTP request with HttpURLConnection and keeps its outcome in result and
 * success. Callers build it with the constructor, addEncodedParam or addParam and addHeader, then
 * call execute off the main thread. The encoded body becomes the query string for GET and the
 * request body for POST. execute calls readResponse on a 200 or 201 status; subclasses override
 * readResponse to parse the stream, set success themselves and throw to signal failure.
 */
package com.jalvador.net;

import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.Date;
import java.util.Hashtable;

public class BaseRequest{	
	public boolean useCache = false;
	public boolean allowRedirects = false;
	public static String METHOD_GET = "GET";
	public static String METHOD_POST = "POST";
	protected String method = METHOD_GET;
	/**
	 * Static, so useJsonPost on any one request switches the Content-Type of every later POST in
	 * the process.
	 */
	public static boolean jsonMode = false;
	public static boolean debugLog = false;
	protected boolean success = false;
	protected Hashtable<String,String> headers;
	public int connectTimeout = 1000 * 30; // 30 seconds
	public int readTimeout = 1000 * 30;
	protected String resolvedUrl;
	/**
	 * Set by callers that parse the body themselves (Kodi JSON, stock quotes): the body comes back
	 * as text, also from a parsing subclass.
	 */
	public boolean rawResponse = false;
	/**
	 * A polling request: it is left out of the debug log.
	 */
	public boolean silent = false;
	/**
	 * The server is on the local network: the connection goes direct, past any proxy.
	 */
	public boolean localNetwork = false;
	public BaseRequest(String url){
		this.url = url;
		body = "";
	}
	
	public BaseRequest(String url,String body){
		this.url = url;
		this.body = body;
	}
	
	protected String appendParam(String url,String p){
		if(url.contains("?")){
			url=url+"&";
		}else{
			url = url + "?";
		}
		return url+p;
	}
	
	/**
	 * Reads the whole body as UTF-8 text, dropping every newline character while carriage returns
	 * stay, and marks the request successful.
	 */
	public Object readResponse(InputStream is) throws IOException{
        InputStreamReader isr = new InputStreamReader(is, "UTF-8");
        StringBuilder sb = new StringBuilder();
        int c = 0;
        while ((c = isr.read()) != -1) {
            char current = (char) c;
            if (current == '\n') {
                continue;
            }
            sb.append(current);
        }
        String output = sb.toString();
        success = true;
        isr.close();
        return output.toString();
	}
	
	public void setBody(String body){
		try{
			this.body = body;
		}catch(Exception e){			
		}
	}
	
	public void addParam(String n,int v){
		this.addEncodedParam(n, Integer.valueOf(v).toString());
	}
	
	protected void applyHeaders(HttpURLConnection connection){
		if(headers!=null){
			for(String k : Collections.list(headers.keys())){
				connection.setRequestProperty(k, headers.get(k));
			}
		}
	}
	
	/**
	 * Returns true only when the server answered 200 or 201 and readResponse returned. Any other
	 * status, I/O error or exception thrown by readResponse ends in false with success cleared.
	 */
	public boolean execute(){
		result = null;
		success = false;
		InputStream is = null;
		BufferedOutputStream wr = null;
		HttpURLConnection connection = null;
		try {   
			// resolvedUrl keeps the URL without the timestamp, so it stays stable across calls;
			// ImageRequest uses it as the cache key.
			resolvedUrl = this.getFullUrl();
			String reqUrl = this.addTimestamp(resolvedUrl);
		    if(BaseRequest.debugLog && !silent){
		    	Log.e("URL Conn", reqUrl);
		    }
		    URL url = new URL(reqUrl);
			connection = (HttpURLConnection)(localNetwork ? url.openConnection(Proxy.NO_PROXY) : url.openConnection());
			// set connection timeouts (in milli seconds)
			connection.setConnectTimeout(connectTimeout);
			connection.setReadTimeout(readTimeout);
			if(method.equals(METHOD_GET)){
				connection.setRequestMethod(METHOD_GET);
				this.applyHeaders(connection);
			}else{
				connection.setRequestMethod(METHOD_POST);
				connection.setDoOutput(true);
				connection.setRequestProperty("Accept-Charset", "UTF-8");
				connection.setRequestProperty("Accept-Language", "en-EN");
				if(jsonMode){
					connection.setRequestProperty("Content-Type", "application/json; charset=" + "UTF-8");
					connection.setRequestProperty("Accept", "application/json");
				}else{
					connection.setRequestProperty("Content-Type", "text/plain; charset=" + "UTF-8" );
				}
				// Content-Length counts UTF-8 bytes, not characters, so bodies with non-ASCII text
				// are sized by their encoded length.
				connection.setRequestProperty("Content-Length", "" + this.body.getBytes("UTF-8").length);
				// Custom headers are set after the defaults, so one added with the same name
				// replaces the default value.
				this.applyHeaders(connection);
				wr = new BufferedOutputStream(connection.getOutputStream());
				wr.write(this.body.getBytes("UTF-8"));
				wr.flush();
				wr.close();
				wr = null;
			}
			int resCode = connection.getResponseCode();
			if(resCode==200 || resCode==201){
				if (connection instanceof HttpURLConnection) {
					is = connection.getInputStream();
					result = this.readResponse(is);
					is.close();
					is = null;
				}
			}else{
				// Other statuses jump to the catch block, so the caller sees false and result
				// stays null.
				throw new Exception();
			}
			if(connection!=null){
				connection.disconnect();
			}
			return true;
		}catch(Exception ex){
			
		}finally{
			try{
				if(wr!=null){
					wr.close();
				}
			}catch(Exception ex){}
			if(is!=null){
				try{
					is.close();
				}catch(Exception ex){}
			}
			if(connection != null){
				try{
					connection.disconnect();
				}catch(Exception ex){}
			}
		}
		success = false;
		return false;
	}
	
	protected String url;
	protected String body;
	protected Object result;
	public Object getResult(){
		return result;
	}
	/**
	 * For GET, appends a t parameter holding the current epoch milliseconds so every call produces
	 * a new URL; POST URLs are returned unchanged.
	 */
	public String addTimestamp(String url){
		// add a timestamp to the URL to force it to refresh
		if(method.equals(METHOD_GET)){
			Date date = new Date();
			long durationMilliseconds = date.getTime();
			url = this.appendParam(url,("t="+(Long.toString(durationMilliseconds))));
		}
		return url;
	}
	
	public void addHeader(String n,String v){
		if(headers==null){
			headers = new Hashtable<String, String>(5);
		}
		headers.put(n, v);
	}
	
	/**
	 * Appends name=value with both parts form-encoded and joined by &, e.g. addParam("page", 2)
	 * then addEncodedParam("q", "a b") gives page=2&q=a+b. If body is null the exception is
	 * swallowed and the parameter is skipped.
	 */
	public void addEncodedParam(String n, String v){
		try{
			if(body.length()!=0){
				body += "&";
			}
			body += (URLEncoder.encode(n, "utf-8") + "=" + URLEncoder.encode(v, "utf-8"));
		}catch (Exception ex){
			// proceed			
		}
	}
	
	
	public boolean isSuccess(){
		return success;
	}

	public void useJsonPost() {
		method = METHOD_POST;
		BaseRequest.jsonMode = true;
	}

	/**
	 * For GET, a non-blank body is appended as the query; POST keeps the plain URL and sends the
	 * body instead.
	 */
	public String getFullUrl() {
		String url = this.url;
		if(method.equals(METHOD_GET) && body!=null){
			if(body.trim().length()!=0){
				url = this.appendParam(url,body);
			}
		}
		return url;
	}
}
