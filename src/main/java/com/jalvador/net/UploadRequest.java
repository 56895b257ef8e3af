/*
 * Posts one file as a multipart form part named file using the Apache HttpClient, then passes the
 * response body to readResponse whatever the status code. setFileUri must be called before
 * execute; without it the path lookup throws inside the try and execute returns false.
 */
package com.jalvador.net;

import android.net.Uri;

import java.io.File;
import java.io.InputStream;
import java.util.Collections;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;

public class UploadRequest extends BaseRequest {
	Uri fileUri = null;
	
	public UploadRequest(String url, String fileName){
		super(url, fileName);
	}
	
	public void setFileUri(Uri fileUri) {
		this.fileUri = fileUri;
	}
	
	protected void addPostHeaders(HttpPost postMethod){
		if(headers!=null){
			for(String k : Collections.list(headers.keys())){
				postMethod.setHeader(k, headers.get(k));
			}
		}
	}
	
	@Override
	public boolean execute() {
		try{
			result = null;
			success = false;
			HttpClient mHttpclient = new DefaultHttpClient();
			HttpPost mPost = new HttpPost(this.getFullUrl());
			// Headers added with addHeader are copied onto the post.
			this.addPostHeaders(mPost);
			
			HttpEntity entity;
			
            MultipartEntityBuilder builder = MultipartEntityBuilder.create();           
            builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
            
            File cacheFile = new File(this.fileUri.getPath());
            builder.addPart("file", new FileBody(cacheFile));
            
            entity = builder.build();        
            
            WrappedEntity we = new WrappedEntity(this, entity);
            
            mPost.setEntity(we);
    		
			HttpResponse resp = mHttpclient.execute(mPost);
			InputStream is = resp.getEntity().getContent();
			result = this.readResponse(is);
			
			return true;
		}catch(Exception e){
			
		}
		success = false;
		return false;
	}
}
