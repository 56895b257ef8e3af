/*
 * Parses a server reply with SAX into an ApiResponse, plus a shared AccountResponse, an optional
 * PlaybackEvent and an optional raw JSON string. startElement and endElement drive a small state
 * machine held in state: 0 before the root, 1 inside a hawes_response root, 2 inside a haweserror
 * root, 3 to 5 inside the fixed devicevalue, deviceaverage and actionitem records, 6 inside an
 * item built by createItem, and 7 inside a json element. Each start tag clears the text buffer
 * that characters fills, so the value stored at an end tag is the text since the latest start tag.
 * startDocument resets the results, so one handler can parse several replies in turn, and the
 * getters are read after parsing ends.
 */
package com.jalvador.hawes.data;

import com.jalvador.net.ValueParser;
import com.jalvador.hawes.R;
import com.jalvador.hawes.data.objects.AccountResponse;
import com.jalvador.hawes.data.objects.ApiResponse;
import com.jalvador.hawes.data.objects.AuthCredentials;
import com.jalvador.hawes.data.objects.ContactData;
import com.jalvador.hawes.data.objects.CountSummary;
import com.jalvador.hawes.data.objects.Device;
import com.jalvador.hawes.data.objects.DeviceReading;
import com.jalvador.hawes.data.objects.DeviceRef;
import com.jalvador.hawes.data.objects.IntValueData;
import com.jalvador.hawes.data.objects.IrCommand;
import com.jalvador.hawes.data.objects.IrDevice;
import com.jalvador.hawes.data.objects.MeasurementRecord;
import com.jalvador.hawes.data.objects.MediaDevice;
import com.jalvador.hawes.data.objects.MediaDeviceType;
import com.jalvador.hawes.data.objects.ModuleDimensions;
import com.jalvador.hawes.data.objects.ModuleDisplay;
import com.jalvador.hawes.data.objects.ModuleType;
import com.jalvador.hawes.data.objects.ModuleType2;
import com.jalvador.hawes.data.objects.NewsFeed;
import com.jalvador.hawes.data.objects.NotificationCategory;
import com.jalvador.hawes.data.objects.SceneData;
import com.jalvador.hawes.data.objects.SceneDeviceAction;
import com.jalvador.hawes.data.objects.SceneNotificationData;
import com.jalvador.hawes.data.objects.ScheduleData;
import com.jalvador.hawes.data.objects.ScheduleItemData;
import com.jalvador.hawes.data.objects.ServerInfo;
import com.jalvador.hawes.data.objects.SettingData;
import com.jalvador.hawes.data.objects.Snippet;
import com.jalvador.hawes.data.objects.TimedText;
import com.jalvador.hawes.data.objects.TitleDescription;
import com.jalvador.hawes.data.objects.UserData;
import com.jalvador.hawes.data.objects.UserProfileData;
import com.jalvador.hawes.data.objects.ViewInfo;
import com.jalvador.hawes.data.objects.ZoneData;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.jalvador.hawes.data.media.MediaObject;
import com.jalvador.hawes.data.media.PlaybackEvent;
import com.jalvador.hawes.data.media.Playlist;
import com.jalvador.hawes.data.media.PlaylistEntry;
import com.jalvador.hawes.data.models.CameraItem;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class HawesResponseHandler extends DefaultHandler {
    ApiResponse response;
    ValueParser currentEntity;
    /**
     * Parser state, 0 to 7; startElement shows which tag enters each value and endElement which
     * tag leaves it.
     */
    int state;
    String currentElement;
    /**
     * Text since the latest start tag; startElement makes a new builder every time.
     */
    StringBuilder text;
    /**
     * Weather replies: name and country of the place, and one MeasurementRecord item a day.
     */
    public AccountResponse accountResponse;
    /**
     * Raw text of the json element, kept as a string and parsed only when getJson is called.
     */
    String jsonText;
    PlaybackEvent playbackEvent;
    /**
     * Count of child start tags of the current state-6 item that are still open; 0 while only the
     * item's own tag is open.
     */
    int itemDepth;

    /**
     * True when no root element was parsed, e.g. an empty document or one with an unrecognized
     * root leaves response null, or when the response flags an error.
     */
    public boolean hasError() {
        return response == null || response.hasError;
    }

    public ApiResponse getResponse() {
        return response;
    }

    public String getErrorMessage() {
        if (response != null)
            return response.error.errorMessage;
        // Reached only when no root element was parsed.
        return "UNKNOWN PARSE ERROR";
    }

    /**
     * The server's error code, e.g. "ERR_INVALID_LOGIN"; "" when the reply carries none.
     */
    public String getErrorCode() {
        if (response != null && response.error != null && response.error.errorCode != null)
            return response.error.errorCode;
        return "";
    }

    /**
     * String resource for the error: a wrong login has its own text, anything else the general one.
     */
    public int getErrorResId() {
        // Compared without regard to case, so "err_invalid_login" also maps to the login text; an
        // absent code gives "" and so the general text.
        if (getErrorCode().equalsIgnoreCase("ERR_INVALID_LOGIN"))
            return R.string.invalidloginerror;
        return R.string.general_error;
    }

    /**
     * The Sonos status of the reply (playbackevent element); null when the reply has none.
     */
    public PlaybackEvent getPlaybackEvent() {
        return playbackEvent;
    }

    /**
     * The JSON document sent as the text of a json element under the root; null when there is none
     * or it does not parse.
     */
    public JsonNode getJson() {
        // A new ObjectMapper parses the stored text on every call, so each call builds a fresh
        // tree; any parse failure is caught and yields null.
        if (jsonText == null) return null;
        try {
            return new ObjectMapper().readTree(jsonText);
        } catch (Exception e) {
            return null;
        }
    }

    public void characters(char ac[], int i, int j) {
        String s = new String(ac, i, j);
        // SAX may split one run of text over several calls, so the pieces are appended rather than
        // assigned.
        text.append(s);
    }

    public void endElement(String s, String s1, String s2) {
        // Without namespace processing the parser leaves the local name empty; the element name
        // is then in the qualified name.
        if (s1 == null || s1.length() == 0) s1 = s2;
        currentElement = null;
        switch (state) {
            // Inside the root, only the root's own closing tag leaves the switch to reset state;
            // end tags of unrecognized children are ignored.
            case 1:
                if (s1.equalsIgnoreCase("hawes_response"))
                    break;
                return;
            case 2:
                // Children of the error root become fields of the response by tag name; closing
                // the root itself falls through to the reset below.
                if (s1.equalsIgnoreCase("haweserror"))
                    break;
                response.setValue(s1, text.toString());
                return;
            case 3:
                // For the three fixed records, the record's own closing tag hands it to the
                // response and returns to state 1; any other end tag is a field of the record.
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
            case 6:
                // Post-decrement: a positive depth means a child field just closed. Trace
                // <device><name>x</name></device>: the name start makes depth 1, its end sees 1,
                // sets name to x and leaves 0; the device end sees 0, leaves -1 and falls through
                // to close the item. The -1 is reset to 0 when the next item starts.
                if (itemDepth-- > 0) {
                    setItemValue(s1, text.toString());
                    return;
                }
                state = 1;
                // The accountresponse item is the handler's own accountResponse (see createItem),
                // already filled in place, so it is not added to the response list.
                if (currentEntity instanceof AccountResponse)
                    return;
                // A playback event is kept apart from the response list and is reached through
                // getPlaybackEvent.
                if (currentEntity instanceof PlaybackEvent) {
                    playbackEvent = (PlaybackEvent) currentEntity;
                    return;
                }
                response.addItem(currentEntity);
                // Measurement records go both into the response list and into accountResponse.
                if (currentEntity instanceof MeasurementRecord)
                    accountResponse.addItem((MeasurementRecord) currentEntity);
                // the queue follows the playbackevent element, in order
                if (currentEntity instanceof PlaylistEntry && playbackEvent != null)
                    playbackEvent.queue.add(currentEntity);
                return;
            case 7:
                // Whatever end tag arrives in state 7 ends the JSON capture and returns to state
                // 1.
                jsonText = text.toString();
                state = 1;
                return;
            default:
                return;
        }
        // closing root or error element: back to the initial state
        state = 0;
    }

    public void startDocument() {
        // Clears the results of any earlier reply so the handler can be reused.
        response = null;
        accountResponse = null;
        jsonText = null;
        playbackEvent = null;
        state = 0;
    }

    public void startElement(String s, String s1, String s2, Attributes attributes) {
        if (s1 == null || s1.length() == 0) s1 = s2;
        // Every start tag begins a fresh buffer, including the child tags of an item, so a field
        // value never holds text from an earlier sibling.
        text = new StringBuilder();
        switch (state) {
            case 0:
                // A root of any other name leaves state 0 and response null, so hasError then
                // reports true.
                if (s1.equalsIgnoreCase("hawes_response")) {
                    response = new ApiResponse();
                    // A fresh AccountResponse is made for each hawes_response root, so items
                    // inside the reply fill it.
                    accountResponse = new AccountResponse();
                    accountResponse.initAccount();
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
                } else if (s1.equalsIgnoreCase("json")) {
                    state = 7;
                } else {
                    // Any other tag is looked up by name; an unknown one gives null and state
                    // stays 1, so that tag is skipped while its own child tags are matched here
                    // again.
                    currentEntity = createItem(s1);
                    if (currentEntity != null) {
                        state = 6;
                        itemDepth = 0;
                    }
                }
                break;
            case 6:
                // A nested tag inside an item; endElement uses the depth to tell a field's end
                // from the item's own end.
                itemDepth++;
                currentElement = s1;
                break;
            default:
                currentElement = s1;
                break;
        }
    }

    /**
     * The item class for an item element: the model's simple name in lower case (FORMATS.md).
     * Unknown elements give null and are ignored.
     */
    ValueParser createItem(String name) {
        // Lower-casing makes the match case-insensitive, e.g. "Device" and "DEVICE" both give a
        // Device.
        String n = name.toLowerCase();
        // Returns the shared instance rather than a new one, so the element's fields land on the
        // handler's accountResponse.
        if (n.equals("accountresponse")) return accountResponse;
        if (n.equals("device")) return new Device();
        if (n.equals("scenedata")) return new SceneData();
        if (n.equals("zonedata")) return new ZoneData();
        if (n.equals("viewinfo")) return new ViewInfo();
        if (n.equals("scheduledata")) return new ScheduleData();
        if (n.equals("scheduleitemdata")) return new ScheduleItemData();
        if (n.equals("moduletype")) return new ModuleType();
        if (n.equals("moduledisplay")) return new ModuleDisplay();
        if (n.equals("moduletype2")) return new ModuleType2();
        if (n.equals("moduledimensions")) return new ModuleDimensions();
        if (n.equals("userdata")) return new UserData();
        if (n.equals("userprofiledata")) return new UserProfileData();
        if (n.equals("contactdata")) return new ContactData();
        if (n.equals("mediadevice")) return new MediaDevice();
        if (n.equals("mediadevicetype")) return new MediaDeviceType();
        if (n.equals("ircommand")) return new IrCommand();
        if (n.equals("irdevice")) return new IrDevice();
        if (n.equals("serverinfo")) return new ServerInfo();
        if (n.equals("settingdata")) return new SettingData();
        if (n.equals("authcredentials")) return new AuthCredentials();
        if (n.equals("intvaluedata")) return new IntValueData();
        if (n.equals("newsfeed")) return new NewsFeed();
        if (n.equals("notificationcategory")) return new NotificationCategory();
        if (n.equals("snippet")) return new Snippet();
        if (n.equals("timedtext")) return new TimedText();
        if (n.equals("titledescription")) return new TitleDescription();
        if (n.equals("countsummary")) return new CountSummary();
        if (n.equals("deviceref")) return new DeviceRef();
        if (n.equals("scenenotificationdata")) return new SceneNotificationData();
        if (n.equals("measurementrecord")) return new MeasurementRecord();
        if (n.equals("cameraitem")) return new CameraItem();
        if (n.equals("playlist")) return new Playlist();
        if (n.equals("mediaobject")) return new MediaObject();
        if (n.equals("playlistentry")) return new PlaylistEntry();
        if (n.equals("playbackevent")) return new PlaybackEvent();
        // null tells startElement to stay in state 1.
        return null;
    }

    /**
     * A key of the current item. MeasurementRecord is filled through its typed setters; the
     * accountresponse element fills the handler's accountResponse.
     */
    void setItemValue(String key, String value) {
        // MeasurementRecord keys go to typed setters; a key outside this list is dropped, since
        // the branch returns without calling setValue.
        if (currentEntity instanceof MeasurementRecord) {
            MeasurementRecord record = (MeasurementRecord) currentEntity;
            if (key.equalsIgnoreCase("date")) record.setDateString(value);
            else if (key.equalsIgnoreCase("amount")) record.setAmount(value);
            else if (key.equalsIgnoreCase("level")) record.setLevel(value);
            else if (key.equalsIgnoreCase("label")) record.setLabel(value);
            else if (key.equalsIgnoreCase("tag")) record.setTag(value);
            else if (key.equalsIgnoreCase("key")) record.setKey(value);
            else if (key.equalsIgnoreCase("code")) record.setCode(value);
            else if (key.equalsIgnoreCase("count")) record.setCount(value);
            return;
        }
        // Every other item takes the key and raw text through its generic setValue.
        currentEntity.setValue(key, value);
    }
}
