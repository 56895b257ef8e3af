package com.jalvador.hawes.data;

import com.jalvador.net.ValueParser;
import com.jalvador.hawes.data.objects.ApiResponse;
import com.jalvador.hawes.data.objects.DeviceReading;
import com.jalvador.hawes.data.objects.SceneDeviceAction;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class HawesResponseHandler extends DefaultHandler {
    ApiResponse response;
    ValueParser currentEntity;
    int state;
    String currentElement;
    StringBuilder text;

    public boolean isError() {
        return response == null || response.hasError;
    }

    public ApiResponse getResponse() {
        return response;
    }

    public String getErrorMessage() {
        if (response != null)
            return response.error.message;
        return "UNKNOWN PARSE ERROR";
    }

    public void characters(char ac[], int i, int j) {
        String s = new String(ac, i, j);
        text.append(s);
    }

    public void endElement(String s, String s1, String s2) {
        currentElement = null;
        switch (state) {
            case 1:
                if (s1.equalsIgnoreCase("hawes_response"))
                    break;
                return;
            case 2:
                if (s1.equalsIgnoreCase("haweserror"))
                    break;
                response.setErrorField(s1, text.toString());
                return;
            case 3:
                if (s1.equalsIgnoreCase("devicevalue")) {
                    state = 1;
                    response.addItem(currentEntity);
                } else {
                    currentEntity.setValue(s1, text.toString());
                }
                return;
            case 4:
                if (s1.equalsIgnoreCase("deviceaverage")) {
                    state = 1;
                    response.addItem(currentEntity);
                } else {
                    currentEntity.setValue(s1, text.toString());
                }
                return;
            case 5:
                if (s1.equalsIgnoreCase("actionitem")) {
                    state = 1;
                    response.addItem(currentEntity);
                } else {
                    currentEntity.setValue(s1, text.toString());
                }
                return;
            default:
                return;
        }
        // closing root or error element: back to the initial state
        state = 0;
    }

    public void startDocument() {
        response = null;
        state = 0;
    }

    public void startElement(String s, String s1, String s2, Attributes attributes) {
        text = new StringBuilder();
        switch (state) {
            case 0:
                if (s1.equalsIgnoreCase("hawes_response")) {
                    response = new ApiResponse();
                    state = 1;
                    currentElement = s1;
                } else if (s1.equalsIgnoreCase("haweserror")) {
                    response = new ApiResponse();
                    response.initError();
                    state = 2;
                    currentElement = s1;
                }
                break;
            case 1:
                if (s1.equalsIgnoreCase("devicevalue")) {
                    state = 3;
                    currentEntity = new DeviceReading();
                } else if (s1.equalsIgnoreCase("deviceaverage")) {
                    state = 4;
                    currentEntity = new DeviceReading();
                } else if (s1.equalsIgnoreCase("actionitem")) {
                    state = 5;
                    currentEntity = new SceneDeviceAction();
                }
                break;
            default:
                currentElement = s1;
                break;
        }
    }
}
