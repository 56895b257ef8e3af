/*
 * Downloads an image and hands the response stream to the shared ImageLoader, which decodes it and
 * caches it under the request's resolved URL.
 */
package com.jalvador.net;

import com.jalvador.imagecache.ImageLoader;

import java.io.IOException;
import java.io.InputStream;

public class ImageRequest extends BaseRequest {
	public ImageRequest(String url){
		super(url,"");
	}
	
	@Override
	public Object readResponse(InputStream is) throws IOException {
		try {
			result = ImageLoader.getInstance().decodeAndCache(resolvedUrl, is);
			if(result!=null){
				success = true;
			}
			return result;
		} catch (Exception e) {
			success = false;
		}
		throw new IOException("Error Parsing Data");
	}
}
