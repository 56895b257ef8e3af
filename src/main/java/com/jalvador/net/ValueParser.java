/*
 * Static helpers that turn text into values without throwing: a null or unparsable date gives the
 * current time, and a bad integer gives 0. Subclasses receive name/value pairs through setValue.
 */
package com.jalvador.net;

import java.text.SimpleDateFormat;
import java.util.Date;

public abstract class ValueParser {
	/**
	 * Null gives the default; otherwise the default is appended, e.g. ("5", "px") gives 5px.
	 */
	static public String concatOrDefault(String source,String defaultIfNull){
		if(source==null){
			return defaultIfNull;
		}
		return source+defaultIfNull;
	}
	
	static public Date parseDate(String text,String format){
		String dateFormat = format;		
		try{
			SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
			return sdf.parse(text.trim());
		}catch(Exception e){		
		}
		return new Date();
	}
	
	static public int parseInt(String text){
		try{
			return Integer.parseInt(text.trim());
		}catch(Exception ex){
			return 0;
		}
	}
	
	public abstract void setValue(String name,String value);
	
}
