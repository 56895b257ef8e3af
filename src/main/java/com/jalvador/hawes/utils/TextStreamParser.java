/*
 * Reads a response stream as UTF-8 text into a single String, one char at a time, dropping every
 * line feed. Carriage returns are kept, so "a\r\nb\n" becomes "a\rb".
 */
package com.jalvador.hawes.utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.xml.sax.helpers.DefaultHandler;

import com.jalvador.net.BaseRequest;

public class TextStreamParser extends BaseRequest {

        DefaultHandler handler = null;

        public TextStreamParser(String url) {
            super(url);
        }

        @Override

        public Object readResponse(InputStream responseStream) throws IOException {

            InputStreamReader inputStreamReader = new InputStreamReader(responseStream, "UTF-8");


            StringBuilder responseBuilder = new StringBuilder();

            String result = null;

            try {

                int b;
                while ((b = inputStreamReader.read()) != -1) {

                    // line feeds are dropped from the response text
                    if (b == '\n') {
                        continue;
                    }

                    responseBuilder.append((char)b);

                }

                result = responseBuilder.toString();

                // success, inherited from BaseRequest, marks whether the whole stream was read.
                // After an exception or an out-of-memory error it is false and null is returned.
                success = true;

            }
            catch (Exception e) {
                success = false;

            } catch (OutOfMemoryError e) {
                success = false;
            }

            // Closing the reader also closes the underlying response stream.
            inputStreamReader.close();

            return result;
        }
}
