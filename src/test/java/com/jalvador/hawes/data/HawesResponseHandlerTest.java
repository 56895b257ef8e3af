/*
 * Feeds literal XML through XmlRequest.readResponse into a new HawesResponseHandler and checks the
 * models it builds. The reply comes from an in-memory stream, so the URL only serves to construct
 * the request. Items with known tags become models in reply order and an unknown tag yields
 * nothing. An error root fills the error getters, and some tags fill their own fields, such as
 * accountResponse or the playback event, instead of the item list.
 */
package com.jalvador.hawes.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.jalvador.hawes.R;
import com.jalvador.hawes.data.media.PlaybackEvent;
import com.jalvador.hawes.data.media.PlaylistEntry;
import com.jalvador.hawes.data.objects.Device;
import com.jalvador.hawes.data.objects.MeasurementRecord;
import com.jalvador.hawes.data.objects.SceneData;
import com.jalvador.net.XmlRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;

/**
 * Replies parsed the way XmlRequest parses them, into the handler that the screens read.
 */
@RunWith(RobolectricTestRunner.class)
public class HawesResponseHandlerTest {

    static HawesResponseHandler parse(String xml) throws Exception {
        XmlRequest request = new XmlRequest("http://127.0.0.1/api/x", new HawesResponseHandler());
        // The XML string is encoded as UTF-8 bytes before it is parsed.
        return (HawesResponseHandler) request.readResponse(new ByteArrayInputStream(xml.getBytes("UTF-8")));
    }

    @Test
    public void itemsBecomeTheirModels() throws Exception {
        HawesResponseHandler res = parse("<hawes_response>"
                + "<device><device_id>7</device_id><device_name>Lamp</device_name><type>6</type>"
                + "<device_inverted>1</device_inverted><device_requirepasscode>2</device_requirepasscode>"
                + "<childcount>x</childcount><device_image_path></device_image_path></device>"
                + "<scenedata><scene_id>3</scene_id><scene_name>Night</scene_name></scenedata>"
                + "<unknown><a>1</a></unknown></hawes_response>");

        assertFalse(res.hasError());
        // Two items, not three, because the unknown element yields no item.
        assertEquals(2, res.getResponse().items.size());
        Device device = (Device) res.getResponse().items.get(0);
        assertEquals(7, device.deviceId);
        assertEquals("Lamp", device.name);
        // The type element lands in sensorType.
        assertEquals(6, device.sensorType);
        assertTrue(device.inverted);
        assertFalse(device.requirePasscode); // flags are true only for "1"
        assertEquals(0, device.childCount); // a bad number gives 0
        // An empty element reads as null, not as an empty string.
        assertNull(device.imagePath);
        assertEquals("Night", ((SceneData) res.getResponse().items.get(1)).sceneName);
    }

    @Test
    public void wrongLoginIsAnError() throws Exception {
        HawesResponseHandler res = parse("<haweserror><errorcode>ERR_INVALID_LOGIN</errorcode>"
                + "<errormessage>ERR_INVALID_LOGIN</errormessage></haweserror>");

        assertTrue(res.hasError());
        // errorcode and errormessage fill separate getters, even when their texts are equal.
        assertEquals("ERR_INVALID_LOGIN", res.getErrorCode());
        assertEquals("ERR_INVALID_LOGIN", res.getErrorMessage());
        // The error code is mapped to a string resource id that a screen can show.
        assertEquals(R.string.invalidloginerror, res.getErrorResId());
    }

    @Test
    public void weatherFillsTheForecast() throws Exception {
        HawesResponseHandler res = parse("<hawes_response>"
                + "<accountresponse><name>Athens</name><country>GR</country></accountresponse>"
                + "<measurementrecord><date>2024-05-01</date><amount>21.6</amount><level>12</level>"
                + "<label>3</label><tag>Athens</tag></measurementrecord></hawes_response>");

        // accountresponse fills accountResponse.accountInfo, and the measurement records go to
        // accountResponse.items rather than to getResponse().items.
        assertEquals("Athens", res.accountResponse.accountInfo.name);
        assertEquals(1, res.accountResponse.items.size());
        MeasurementRecord day = res.accountResponse.items.get(0);
        // The amount 21.6 shows as "22", rounded to a whole number, while level, label and date
        // keep their text.
        assertEquals("22", day.amountText);
        assertEquals("12", day.levelText);
        assertEquals("3", day.label);
        assertEquals("2024-05-01", day.dateString);
    }

    @Test
    public void sonosStatusCarriesItsQueue() throws Exception {
        HawesResponseHandler res = parse("<hawes_response><playbackevent>"
                + "<transportstate>PLAYING</transportstate><queueposition>1</queueposition>"
                + "<volume>25</volume><loudness>1</loudness></playbackevent>"
                + "<playlistentry><title>One</title></playlistentry>"
                + "<playlistentry><title>Two</title></playlistentry></hawes_response>");

        PlaybackEvent event = res.getPlaybackEvent();
        assertEquals("PLAYING", event.state.transportState);
        // transportstate, queueposition and loudness land in event.state, while volume stays a
        // string on the event itself.
        assertEquals(1, event.state.queuePosition);
        assertEquals("25", event.volume);
        assertTrue(event.state.loudness);
        // The playlist entries that follow the playback event are collected into its queue, in
        // reply order.
        assertEquals(2, event.queue.size());
        assertEquals("Two", ((PlaylistEntry) event.queue.get(1)).title);
    }
}
