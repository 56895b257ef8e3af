/*
 * Uploads a file the same way as UploadRequest and parses the response with SAX into the handler,
 * which is returned as the result. Unlike XmlRequest, it has no raw text mode.
 */
package com.jalvador.net;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class XmlUploadRequest extends UploadRequest{
	
	DefaultHandler handler = null;
	
	public XmlUploadRequest(String url, DefaultHandler parser){
		// An empty body means nothing is appended to the upload URL.
		super(url,"");
		handler = parser;
	}
	
	@Override
	public Object readResponse(InputStream is) throws IOException {
		try {
			SAXParserFactory spf = SAXParserFactory.newInstance();
			SAXParser sp = spf.newSAXParser();
			XMLReader xr = sp.getXMLReader();
			// do not resolve external entities
			xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
			xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	       
			/* Apply the ContentHandler to the XML-Reader*/
			xr.setContentHandler(handler);            
	       
			/* Parse the xml-data from the response. */
			xr.parse(new InputSource(is));
			/* Parsing has finished. */
			success = true;
			return handler;
		} catch (Exception e) {
			success = false;
		}
		// Parse failures become IOException, caught by UploadRequest.execute, which then returns
		// false.
		throw new IOException("Error Parsing Data");
	}
}
