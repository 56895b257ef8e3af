/*
 * Fetches a document and parses it with SAX into the handler given at construction. The handler
 * itself is returned as the result, so parsed values are read from its state. With rawResponse
 * set, the body comes back as text instead.
 */
package com.jalvador.net;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class XmlRequest extends BaseRequest {
	
	DefaultHandler handler = null;
	
	public XmlRequest(String url, DefaultHandler parser){
		super(url,"");
		handler = parser;
	}
	
	@Override
	public Object readResponse(InputStream is) throws IOException {
		if(rawResponse){
			return super.readResponse(is);
		}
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
		// A parse failure surfaces as IOException, which execute turns into a false return.
		throw new IOException("Error Parsing Data");
	}
}
