/*
 * Builds every network call the app makes: each public method picks a target, fills in parameters
 * and returns a configured request without sending it. Server calls pass through a fixed chain:
 * server, serverResult, control or upload choose the address and reply handler, params appends the
 * caller's name/value pairs, and signed appends the stored credentials last. The server, control
 * and local addresses are cached in static fields shared by all callers and reloaded from
 * HawesSettings only when found empty or stale. Media engine calls are built instead as Jackson
 * JSON trees by rpc, list, filter and with, and posted as text by engine.
 */
package com.jalvador.hawes.data;

import android.content.Context;
import android.net.Uri;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.jalvador.hawes.data.media.MediaCollections;
import com.jalvador.hawes.data.media.MediaObject;
import com.jalvador.hawes.data.objects.MediaDevice;
import com.jalvador.hawes.data.objects.ModuleDisplay;
import com.jalvador.hawes.data.objects.NewsFeed;
import com.jalvador.hawes.data.objects.ScheduleItemData;
import com.jalvador.hawes.data.objects.ServerInfo;
import com.jalvador.net.BaseRequest;
import com.jalvador.net.XmlRequest;
import com.jalvador.net.XmlUploadRequest;

import java.util.ArrayList;

/**
 * Builds every request the app sends; each caller hands the request to a RequestTask.
 * <p>
 * One URL scheme for all of them:
 * <ul>
 * <li>discovery: {@code http://<typed ip>/api/discoverSystem} (port 80);</li>
 * <li>server: {@code <baseURI>/api/<action>?<arguments>&username=..&password=..}, where the action
 * is the builder's name without its "Request" suffix and the arguments are named by the keys the
 * replies use (device_id, scene_id, ...); device and scene commands go to
 * {@code <controlURI>/api/<action>} the same way. baseURI and controlURI come from the discovery
 * reply (refreshUrls);</li>
 * <li>local network (offline mode): {@code http://<offline server ip>/api/command?query=..};</li>
 * <li>media engine of type 1: JSON-RPC posted to {@code http://<me_ipaddress>:<me_port>/jsonrpc},
 * the library lists to the default video or music engine (HawesSettings media/music address);
 * a type 2 engine is reached through the server by its name.</li>
 * </ul>
 * Server replies are XML read by a HawesResponseHandler (an ApiResult where the screen casts to
 * one); engine replies and stock quotes come back as text.
 */
public class ApiRequests {

    /**
     * The server's addresses from the discovery reply, loaded by refreshUrls.
     */
    public static String baseUrl = null;
    /**
     * May stay empty when no separate control address is stored; control() then uses the base
     * address instead. Both fields are static, so every screen and every request share one pair,
     * and refreshUrls always replaces both together.
     */
    public static String controlUrl = null;
    /**
     * The offline default server (its uid, loaded by refreshNotificationUrls) and its local
     * address, looked up in the server table by the next local-network request.
     */
    public static String localUid = null;
    /**
     * Null means the lookup has not run for localUid or found no matching row;
     * offlineValuesRequest reuses it only while localUid equals the uid it is given.
     */
    public static String localUrl = null;

    /**
     * One mapper for the whole class, used only to create the empty object and array nodes of the
     * JSON-RPC bodies; nothing here parses with it.
     */
    static final ObjectMapper mapper = new ObjectMapper();

    // ---------------------------------------------------------------- addresses and helpers

    public static void refreshUrls() {
        // Reads both addresses from settings on every call and keeps no copy of its own; base()
        // and control() call it lazily, and a direct call makes the next request use whatever the
        // settings now hold.
        baseUrl = HawesSettings.getBaseIp();
        controlUrl = HawesSettings.getControlIp();
    }

    public static void refreshNotificationUrls() {
        // Only the uid is loaded; clearing localUrl forces the next local() call to search the
        // server table again, even when the uid has not changed.
        localUid = HawesSettings.getOfflineDefaultSysValue();
        localUrl = null;
    }

    static String base() {
        // An empty string counts as missing, so a blank cached value triggers a settings read;
        // once a non-empty value is cached, later calls return it with no settings access until
        // refreshUrls runs again.
        if (baseUrl == null || baseUrl.isEmpty())
            refreshUrls();
        return baseUrl;
    }

    static String control() {
        if (controlUrl == null || controlUrl.isEmpty())
            refreshUrls();
        // Refreshes when empty, then falls back to base(), so commands still reach the main server
        // when no separate control address is stored; base() may itself refresh, reading both
        // settings again.
        return (controlUrl == null || controlUrl.isEmpty()) ? base() : controlUrl;
    }

    /**
     * The offline default server's own address, from its row in the server table; the control
     * address while it is not known.
     */
    static String local(Context context) {
        // The uid is read fresh on every call instead of trusting localUid, so switching the
        // offline default server takes effect on the very next request.
        String uid = HawesSettings.getOfflineDefaultSysValue();
        // A lookup runs when nothing is cached, when no uid is configured, or when the configured
        // uid differs from the cached one. With a null uid no row can match, so the search repeats
        // on every call and the control address is used.
        if (localUrl == null || uid == null || !uid.equals(localUid)) {
            localUid = uid;
            localUrl = null;
            try {
                for (ServerInfo server : HawesDatabase.getInstance(context).getAllServers()) {
                    if (server.value != null && server.value.equals(uid) && server.ip != null && !server.ip.isEmpty())
                        localUrl = "http://" + server.ip;
                }
            } catch (Exception e) {
                // A failed database read is swallowed and leaves no local address, so the request
                // falls back to the control address below.
                localUrl = null;
            }
        }
        // The fallback is not stored in localUrl, so every later call searches the table again
        // until a matching row appears.
        return localUrl != null ? localUrl : control();
    }

    static String text(Object value) {
        // null becomes an empty value rather than the text null, and booleans become 1 or 0 (true
        // gives "1"). Anything else uses toString, so an int 42 is sent as "42".
        if (value == null)
            return "";
        if (value instanceof Boolean)
            return ((Boolean) value) ? "1" : "0";
        return value.toString();
    }

    /**
     * Adds name/value pairs as parameters.
     */
    static <T extends BaseRequest> T params(T request, Object... pairs) {
        // Walks the varargs two at a time, keys at even positions and values at odd ones; a
        // trailing key without a value is dropped. For ("zone_id", 3, "zone_name", "Hall") it adds
        // zone_id=3 then zone_name=Hall, keeping the call order. It returns the same request so
        // calls can be chained.
        for (int i = 0; i + 1 < pairs.length; i += 2)
            request.addEncodedParam(text(pairs[i]), text(pairs[i + 1]));
        return request;
    }

    /**
     * Adds the signed-in user, which the server checks on every call.
     */
    static <T extends BaseRequest> T signed(T request) {
        // Appended after the action's own pairs and read from settings when the request is built,
        // so a request created before the stored user changes still carries the old credentials.
        return params(request, "username", HawesSettings.getUsername(), "password", HawesSettings.getPassword());
    }

    static XmlRequest server(String action, Object... pairs) {
        // Fixed order: the URL from the base address and action, then the caller's pairs, then the
        // credentials. Any pair a caller adds afterwards therefore follows the credentials, as in
        // hashesRequest and the builders that repeat keys per item.
        return signed(params(new XmlRequest(base() + "/api/" + action, new HawesResponseHandler()), pairs));
    }

    static XmlRequest serverResult(String action, Object... pairs) {
        // Identical to server except that the reply goes to an ApiResult; the choice between the
        // two decides what type the receiving screen finds in the result.
        return signed(params(new XmlRequest(base() + "/api/" + action, new ApiResult()), pairs));
    }

    static XmlRequest control(String action, Object... pairs) {
        // Same chain as server, but built on control(), so device and scene actions go to the
        // control address when one is stored.
        return signed(params(new XmlRequest(control() + "/api/" + action, new HawesResponseHandler()), pairs));
    }

    /**
     * A save that may carry a picture: a multipart upload (part "file") when there is one, a plain
     * call otherwise; the other values travel in the URL either way.
     */
    static BaseRequest upload(String action, Uri image, Object... pairs) {
        // A null image turns the save into an ordinary server call with the same parameters, so
        // each save needs only one builder whether or not it has a picture.
        if (image == null)
            return server(action, pairs);
        // Built on the base address with a HawesResponseHandler, like server; the file is set
        // before the pairs and credentials are added.
        XmlUploadRequest request = new XmlUploadRequest(base() + "/api/" + action, new HawesResponseHandler());
        request.setFileUri(image);
        return signed(params(request, pairs));
    }

    static ObjectNode rpc(String method) {
        ObjectNode call = mapper.createObjectNode();
        // Version and method fill the JSON-RPC 2.0 envelope. Every call starts with id 1, and the
        // batch builders overwrite the id afterwards so each reply in a batch can be told apart.
        call.put("jsonrpc", "2.0");
        call.put("method", method);
        call.put("id", 1);
        return call;
    }

    static ObjectNode rpc(String method, String name, int value) {
        ObjectNode call = rpc(method);
        // Creates params holding one integer, e.g. rpc("Player.Stop", "playerid", 1) gives params
        // {"playerid": 1}; the batch and seek builders later add more keys to this same object.
        call.putObject("params").put(name, value);
        return call;
    }

    static ObjectNode time(int hours, int minutes, int seconds) {
        ObjectNode time = mapper.createObjectNode();
        time.put("hours", hours);
        time.put("minutes", minutes);
        time.put("seconds", seconds);
        // Milliseconds are always 0, so every time given to an engine is whole seconds.
        time.put("milliseconds", 0);
        return time;
    }

    /**
     * A JSON-RPC call (or batch) posted to a type 1 engine; the reply is the raw JSON text.
     */
    static BaseRequest engine(String url, JsonNode body) {
        // /jsonrpc is appended here, so callers pass only scheme, host and port, as the host/port
        // overload and the library calls do.
        BaseRequest request = new BaseRequest(url + "/jsonrpc");
        request.useJsonPost();
        request.setBody(body.toString());
        // Marked raw, so the reply text reaches the caller as is instead of being read as XML.
        request.rawResponse = true;
        return request;
    }

    static BaseRequest engine(String host, int port, JsonNode body) {
        return engine("http://" + host + ":" + port, body);
    }

    static String videoEngine() {
        String url = HawesSettings.getMediaIp();
        // Falls back to the music engine when no video engine is stored, and musicEngine below
        // does the reverse, so a single engine can serve both libraries. The stored value is used
        // as a full base URL and passed straight to engine(url, body).
        return (url == null || url.isEmpty()) ? HawesSettings.getMusicIp() : url;
    }

    static String musicEngine() {
        String url = HawesSettings.getMusicIp();
        return (url == null || url.isEmpty()) ? HawesSettings.getMediaIp() : url;
    }

    /**
     * A library list call: items start..end, with the given fields.
     */
    static ObjectNode list(String method, int start, int end, String... properties) {
        // Builds params with the properties array in the order given and a limits object holding
        // start and end unchanged, with no range check; e.g. list("AudioLibrary.GetArtists", 0,
        // 25, "thumbnail") gives properties ["thumbnail"] and limits {start 0, end 25}.
        ObjectNode call = rpc(method);
        ObjectNode params = call.putObject("params");
        ArrayNode fields = params.putArray("properties");
        for (String property : properties)
            fields.add(property);
        params.putObject("limits").put("start", start).put("end", end);
        return call;
    }

    static ObjectNode filter(ObjectNode call, String field, String operator, String value) {
        // Requires the params object that list() creates: on a call without one, get returns null
        // and this line throws. putObject replaces any earlier filter, so a call carries at most
        // one.
        ObjectNode filter = ((ObjectNode) call.get("params")).putObject("filter");
        filter.put("field", field);
        filter.put("operator", operator);
        filter.put("value", value);
        return call;
    }

    /**
     * Adds or replaces one top-level key of params, beside properties and limits; like filter, it
     * needs params to exist.
     */
    static ObjectNode with(ObjectNode call, String name, int value) {
        ((ObjectNode) call.get("params")).put(name, value);
        return call;
    }

    static ObjectNode with(ObjectNode call, String name, String value) {
        ((ObjectNode) call.get("params")).put(name, value);
        return call;
    }

    /**
     * The properties requested for each library kind. SONG_FIELDS is also used by the player
     * poll's playlist call and by the album and artist song queries, so changing it changes all of
     * them.
     */
    static final String[] MOVIE_FIELDS = {"title", "originaltitle", "sorttitle", "year", "genre", "director", "studio", "writer", "rating", "votes",
            "runtime", "plot", "file", "thumbnail", "fanart", "art", "trailer"};
    static final String[] SHOW_FIELDS = {"title", "year", "genre", "plot", "thumbnail", "fanart", "episode", "season"};
    static final String[] EPISODE_FIELDS = {"title", "showtitle", "season", "episode", "runtime", "plot", "file", "thumbnail", "fanart", "art", "firstaired"};
    static final String[] SONG_FIELDS = {"title", "artist", "album", "albumid", "duration", "track", "file", "thumbnail"};

    // ---------------------------------------------------------------- session and server

    public static XmlRequest discoverSystemRequest(String ip) {
        // Neither signed nor built on a cached address: discovery has to work before any server is
        // known, against the ip the user typed.
        return new XmlRequest("http://" + ip + "/api/discoverSystem", new HawesResponseHandler());
    }

    public static BaseRequest updateServerNameRequest(String baseUri, String name) {
        // Takes the base address from the caller instead of the cache, so it can rename a server
        // other than the one currently cached; the stored credentials are still added.
        return signed(params(new XmlRequest(baseUri + "/api/updateServerName", new HawesResponseHandler()), "servername", name));
    }

    public static BaseRequest loginRequest(String username, String password) {
        // Uses the credentials passed in rather than the stored ones and does not go through
        // signed, so the URL carries only this one username and password pair.
        return params(new XmlRequest(base() + "/api/login", new HawesResponseHandler()), "username", username, "password", password);
    }

    public static BaseRequest hashesRequest(ArrayList<ServerInfo> servers) {
        XmlRequest request = server("hashes");
        // One uid parameter per server, repeated in list order and placed after the credentials
        // that server() already added. An empty list sends only the credentials, and a null value
        // sends an empty uid.
        for (ServerInfo server : servers)
            request.addEncodedParam("uid", text(server.value));
        return request;
    }

    public static BaseRequest userInfoRequest(int userType) {
        return server("userInfo", "user_type_id", userType);
    }

    public static BaseRequest offlineValuesRequest(String uid) {
        // Uses the cached local address only when it was looked up for this same uid. It never
        // starts a lookup itself, so until local() has run for that uid the call goes to the base
        // address.
        String url = (localUrl != null && uid != null && uid.equals(localUid)) ? localUrl : base();
        return signed(params(new XmlRequest(url + "/api/offlineValues", new HawesResponseHandler()), "uid", uid));
    }

    public static BaseRequest createRebootRequest() {
        return server("createReboot");
    }

    public static BaseRequest startAutoUpdateRequest() {
        return server("startAutoUpdate");
    }

    public static BaseRequest defaultSettingsRequest() {
        return server("defaultSettings");
    }

    // ---------------------------------------------------------------- templates, profiles, modules

    public static BaseRequest designTemplatesRequest() {
        return server("designTemplates");
    }

    public static BaseRequest defaultProfileRequest() {
        return server("defaultProfile");
    }

    public static BaseRequest designRequest(int typeId) {
        return server("design", "mhdt_id", typeId);
    }

    public static BaseRequest allTemplatesDesignRequest(String uid) {
        return server("allTemplatesDesign", "uid", uid);
    }

    public static BaseRequest userProfilesRequest() {
        return server("userProfiles");
    }

    public static BaseRequest selectProfile(String profileName) {
        return server("selectProfile", "up_name", profileName);
    }

    public static BaseRequest removeProfile(String profileName) {
        return server("removeProfile", "up_name", profileName);
    }

    public static BaseRequest saveUserProfileRequest(String name, String templates) {
        return server("saveUserProfile", "up_name", name, "up_templateinfo", templates);
    }

    public static BaseRequest customUrlRequest(int profileId, String name) {
        return server("customUrl", "up_id", profileId, "up_name", name);
    }

    public static BaseRequest saveProfileTemplates(int profileId, String templateIds) {
        return server("saveProfileTemplates", "up_id", profileId, "up_templateinfo", templateIds);
    }

    public static BaseRequest saveDesignTemplateRequest(String name, Uri image, int isDefault) {
        // isDefault is passed through unchanged as a number; with an image, the call becomes a
        // multipart upload to the same action.
        return upload("saveDesignTemplate", image, "mhdt_name", name, "default", isDefault);
    }

    public static BaseRequest updateDesignTemplateRequest(int typeId, String name, boolean imageCleared, Uri image, int isDefault) {
        // imageCleared is sent as 1 or 0 by text(), whether or not a new image is attached.
        return upload("updateDesignTemplate", image, "mhdt_id", typeId, "mhdt_name", name, "imagedeleted", imageCleared, "default", isDefault);
    }

    public static BaseRequest removeTemplateRequest(int typeId) {
        return server("removeTemplate", "mhdt_id", typeId);
    }

    public static BaseRequest removeItemRequest(ModuleDisplay item) {
        // Identifies the tile only by its own id and its template id; the item's other fields are
        // not sent.
        return server("removeItem", "mhd_id", item.mhdId, "mhdt_id", item.mhdtId);
    }

    public static BaseRequest saveItemRequest(ModuleDisplay item) {
        // Sends every position, size and module field in one call, so the server receives the
        // whole tile; null strings in the item go out as empty values rather than being left out.
        return server("saveItem", "mhd_id", item.mhdId, "mhdt_id", item.mhdtId, "mhd_X", item.x, "mhd_Y", item.y,
                "mhd_W", item.width, "mhd_H", item.height, "module_type_id", item.moduleTypeId,
                "module_info_id", item.moduleInfoId, "module_info_name", item.infoName,
                "module_info_extra", item.infoExtra, "module_info_action", item.infoAction);
    }

    public static BaseRequest moveItemRequest(int mhdtId, int mhdId, int x, int y) {
        return server("moveItem", "mhdt_id", mhdtId, "mhd_id", mhdId, "mhd_X", x, "mhd_Y", y);
    }

    public static BaseRequest moveAndResizeItemRequest(int mhdtId, int mhdId, int x, int y, int h, int w) {
        // Takes height before width here, unlike the W-then-H order of saveItem; the keys, not the
        // argument order, tell the server which value is which.
        return server("moveAndResizeItem", "mhdt_id", mhdtId, "mhd_id", mhdId, "mhd_X", x, "mhd_Y", y, "mhd_H", h, "mhd_W", w);
    }

    public static BaseRequest renameItem(int moduleTypeId, int infoId, String name) {
        return server("renameItem", "module_type_id", moduleTypeId, "module_info_id", infoId, "module_info_name", name);
    }

    public static BaseRequest sendNotifToUsersRequest(int templateId, int itemId, String city) {
        return server("sendNotifToUsers", "mhdt_id", templateId, "mhd_id", itemId, "module_info_name", city);
    }

    public static BaseRequest moduleDimensionsRequest(int moduleTypeId, int categoryId) {
        return server("moduleDimensions", "module_type_id", moduleTypeId, "module_category_id", categoryId);
    }

    public static BaseRequest mediaTemplateItemsRequest() {
        return server("mediaTemplateItems");
    }

    public static BaseRequest usersWithTemplatePermissionsRequest(int typeId) {
        return server("usersWithTemplatePermissions", "mhdt_id", typeId);
    }

    public static BaseRequest saveUserTemplatePermissionRequest(int typeId, int userId, String permission) {
        return server("saveUserTemplatePermission", "mhdt_id", typeId, "user_id", userId, "permission", permission);
    }

    // ---------------------------------------------------------------- devices, zones, views

    public static BaseRequest devicesRequest() {
        return server("devices");
    }

    public static BaseRequest deviceByIdRequest(int deviceId) {
        return server("deviceById", "device_id", deviceId);
    }

    public static BaseRequest devicesByParentRequest(int parentId) {
        return server("devicesByParent", "device_parent_id", parentId);
    }

    public static BaseRequest indicatorDevicesRequest() {
        return server("indicatorDevices");
    }

    public static BaseRequest devicesToAddForSceneRequest(int sceneId) {
        return server("devicesToAddForScene", "scene_id", sceneId);
    }

    public static BaseRequest devicesWithUserCheckRequest(int check) {
        return server("devicesWithUserCheck", "check", check);
    }

    public static BaseRequest devicesWithAlexaSupportRequest() {
        return server("devicesWithAlexaSupport");
    }

    public static BaseRequest setAlexaStatusForDeviceRequest(int kind, int id, String name) {
        return server("setAlexaStatusForDevice", "kind", kind, "id", id, "name", name);
    }

    public static BaseRequest deleteDeviceRequest(int deviceId) {
        return server("deleteDevice", "device_id", deviceId);
    }

    public static BaseRequest getPasscodeDevicesRequest() {
        return server("getPasscodeDevices");
    }

    public static BaseRequest setPasscodeRequiredRequest(int deviceId, boolean required) {
        // required goes out as 1 or 0 through text().
        return server("setPasscodeRequired", "device_id", deviceId, "device_requirepasscode", required);
    }

    /**
     * The passcode that the protected devices ask for.
     */
    public static BaseRequest setPasscodeRequest(String passcode) {
        return server("setPasscode", "device_passcode", passcode);
    }

    public static BaseRequest createDeviceRequest(int protocolId, int categoryId, int categoryTypeId, int parentId, String name, String code, String unit, String inverted) {
        // inverted is a string sent as given, unlike the boolean flags elsewhere that text() turns
        // into 1 or 0; the protocol, category, type and parent ids go out as plain numbers.
        return server("createDevice", "device_protocol_id", protocolId, "device_cat_id", categoryId, "device_cat_type_id", categoryTypeId,
                "device_parent_id", parentId, "device_name", name, "device_code", code, "device_unit", unit, "device_inverted", inverted);
    }

    public static BaseRequest updateDeviceRequest(int deviceId, int protocolId, int categoryId, int categoryTypeId, int parentId, String name, String code, String unit, String imageDeleted, String inverted) {
        return server("updateDevice", "device_id", deviceId, "device_protocol_id", protocolId, "device_cat_id", categoryId,
                "device_cat_type_id", categoryTypeId, "device_parent_id", parentId, "device_name", name, "device_code", code,
                "device_unit", unit, "imagedeleted", imageDeleted, "device_inverted", inverted);
    }

    public static BaseRequest updateDevice(int deviceId, String name, String unit, boolean imageDeleted, Uri image) {
        // A shorter form of the device update: only name, unit and picture change. imageDeleted
        // goes as 1 or 0, and a non-null image turns the call into an upload.
        return upload("updateDevice", image, "device_id", deviceId, "device_name", name, "device_unit", unit, "imagedeleted", imageDeleted);
    }

    public static BaseRequest protocolsRequest() {
        return server("protocols");
    }

    public static BaseRequest categoriesRequest(int protocolId) {
        return server("categories", "device_protocol_id", protocolId);
    }

    public static BaseRequest categoryTypesRequest(int categoryId) {
        return server("categoryTypes", "device_cat_id", categoryId);
    }

    public static BaseRequest zonesRequest() {
        return server("zones");
    }

    public static BaseRequest zoneByIdRequest(int zoneId) {
        return server("zoneById", "zone_id", zoneId);
    }

    public static BaseRequest saveZoneRequest(String name, Uri image) {
        return upload("saveZone", image, "zone_name", name);
    }

    public static BaseRequest updateZone(int zoneId, String name, boolean imageDeleted, Uri image) {
        return upload("updateZone", image, "zone_id", zoneId, "zone_name", name, "imagedeleted", imageDeleted);
    }

    public static BaseRequest removeZoneRequest(int zoneId) {
        return server("removeZone", "zone_id", zoneId);
    }

    public static BaseRequest zoneDevicesRequest(int zoneId) {
        return server("zoneDevices", "zone_id", zoneId);
    }

    public static BaseRequest devicesToAddForZoneRequest(int zoneId) {
        return server("devicesToAddForZone", "zone_id", zoneId);
    }

    public static BaseRequest addDevicesToZoneRequest(int zoneId, String deviceIds) {
        return server("addDevicesToZone", "zone_id", zoneId, "device_ids", deviceIds);
    }

    public static BaseRequest removeDeviceFromZoneRequest(int zoneId, int deviceId) {
        return server("removeDeviceFromZone", "zone_id", zoneId, "device_id", deviceId);
    }

    public static BaseRequest viewsRequest() {
        return server("views");
    }

    public static BaseRequest viewByIdRequest(int viewId) {
        return server("viewById", "view_id", viewId);
    }

    // ---------------------------------------------------------------- device commands

    public static BaseRequest applyDeviceValueRequest(String code, String value) {
        // Always aimed at the control address with no offline fallback, unlike the command
        // builders below.
        return control("applyDeviceValue", "device_code", code, "value", value);
    }

    /**
     * A device command as a command string ("1|code|value"); without a signed-in server session it
     * goes to the offline server on the local network.
     */
    public static BaseRequest deviceValueOfflineAwareRequest(Context context, String code, String value) {
        // Joins code and value with | behind the device marker; code A1 and value 50 give
        // "1|A1|50", sent with an empty passcode.
        return commandRequest("1|" + code + "|" + value, "", context);
    }

    public static BaseRequest deviceCommandRequest(Context context, String code, String command, String passcode) {
        // Same query form as above, but sent with the passcode the caller supplies.
        return commandRequest("1|" + code + "|" + command, passcode, context);
    }

    /**
     * A command string: "1|code|value" sets a device, "2|sceneId|" runs a scene, "3|scheduleId|1"
     * (or 0) enables (or disables) a schedule.
     */
    public static BaseRequest commandRequest(String query, String passcode, Context context) {
        // Checks the stored setting directly, not the cached controlUrl. Clearing the control
        // address therefore switches commands to the local network at once, even while the cache
        // still holds the old value.
        String url = HawesSettings.getControlIp();
        if (url == null || url.isEmpty())
            return sendCommandRequest(query, passcode, context);
        // With a control address stored, the same query and passcode go to the server's command
        // action through control().
        return control("command", "query", query, "passcode", passcode);
    }

    /**
     * A command string sent straight to the offline server on the local network.
     */
    public static BaseRequest sendCommandRequest(String query, String passcode, Context context) {
        // Built on local(), which may search the server table; signed like server calls, so the
        // offline server receives the stored credentials too.
        XmlRequest request = signed(params(new XmlRequest(local(context) + "/api/command", new HawesResponseHandler()), "query", query, "passcode", passcode));
        // The localNetwork flag is set only here in this class, marking the one request aimed at
        // the local offline server.
        request.localNetwork = true;
        return request;
    }

    public static BaseRequest useLineInRequest(String code, String value) {
        return control("useLineIn", "device_code", code, "value", value);
    }

    // ---------------------------------------------------------------- scenes and schedules

    public static BaseRequest scenesRequest() {
        return server("scenes");
    }

    public static BaseRequest sceneByIdRequest(int sceneId) {
        return server("sceneById", "scene_id", sceneId);
    }

    public static BaseRequest applySceneRequest(int sceneId) {
        // Running a scene goes to the control address like device commands, while creating,
        // editing and listing scenes below use the base address.
        return control("applyScene", "scene_id", sceneId);
    }

    public static BaseRequest saveSceneRequest(String name, Uri image) {
        return upload("saveScene", image, "scene_name", name);
    }

    public static BaseRequest updateScene(int sceneId, String name, boolean imageDeleted, Uri image) {
        return upload("updateScene", image, "scene_id", sceneId, "scene_name", name, "imagedeleted", imageDeleted);
    }

    public static BaseRequest removeSceneRequest(int sceneId) {
        return server("removeScene", "scene_id", sceneId);
    }

    public static BaseRequest sceneDevicesRequest(int sceneId) {
        return server("sceneDevices", "scene_id", sceneId);
    }

    public static BaseRequest addDeviceToSceneRequest(int sceneId, int deviceId, String value, int listSceneId, int zoneId) {
        return server("addDeviceToScene", "scene_id", sceneId, "device_id", deviceId, "device_value", value, "list_scene_id", listSceneId, "zone_id", zoneId);
    }

    public static BaseRequest removeDeviceFromSceneRequest(int sceneId, int deviceId) {
        return server("removeDeviceFromScene", "scene_id", sceneId, "device_id", deviceId);
    }

    public static BaseRequest initSceneAllDevicesRequest(int sceneId) {
        return server("initSceneAllDevices", "scene_id", sceneId);
    }

    public static BaseRequest initSceneZoneDevicesRequest(int sceneId, int zoneId) {
        return server("initSceneZoneDevices", "scene_id", sceneId, "zone_id", zoneId);
    }

    public static BaseRequest schedulesRequest() {
        return server("schedules");
    }

    public static BaseRequest enableScheduleRequest(int scheduleId, String enabled) {
        // enabled is a string passed through unchanged, unlike saveSchedule, whose boolean text()
        // turns into 1 or 0.
        return server("enableSchedule", "schedule_id", scheduleId, "schedule_enabled", enabled);
    }

    public static BaseRequest deleteScheduleRequest(int scheduleId) {
        return server("deleteSchedule", "schedule_id", scheduleId);
    }

    public static BaseRequest scheduleItemsRequest(int scheduleId) {
        return server("scheduleItems", "schedule_id", scheduleId);
    }

    public static BaseRequest deleteScheduleItemRequest(int scheduleId, int itemId) {
        return server("deleteScheduleItem", "schedule_id", scheduleId, "sitem_id", itemId);
    }

    /**
     * Dates as yyyy-MM-dd HH:mm:ss, the form the schedules come back in.
     */
    public static BaseRequest saveScheduleRequest(String name, boolean enabled, String startDate, String endDate) {
        // enabled becomes 1 or 0; the dates are sent unchanged, so they must already be in the
        // form given above.
        return server("saveSchedule", "schedule_name", name, "schedule_enabled", enabled, "schedule_startdate", startDate, "schedule_enddate", endDate);
    }

    public static BaseRequest updateScheduleRequest(int scheduleId, String name, boolean enabled, String startDate, String endDate) {
        return server("updateSchedule", "schedule_id", scheduleId, "schedule_name", name, "schedule_enabled", enabled,
                "schedule_startdate", startDate, "schedule_enddate", endDate);
    }

    /**
     * New tasks of a schedule (0: tasks outside any schedule), each as one set of the sitem_ keys,
     * repeated in the items' order.
     */
    public static BaseRequest saveScheduleItemsRequest(int scheduleId, ArrayList<ScheduleItemData> items) {
        // The schedule id comes first, then the credentials from server(), then each item's keys.
        XmlRequest request = server("saveScheduleItems", "schedule_id", scheduleId);
        // The six sitem_ keys repeat once per item, so two items give two sitem_name values, the
        // first item's first. An empty list sends just schedule_id and the credentials.
        for (ScheduleItemData item : items)
            params(request, "sitem_name", item.sitemName, "sitem_type_id", item.sitemTypeId, "sitem_info_id", item.sitemInfoId,
                    "sitem_info_value", item.sitemInfoValue, "sitem_recurrenceinfo", item.sitemRecurrenceInfo,
                    "sitem_recurrencecode", item.sitemRecurrenceCode);
        return request;
    }

    // ---------------------------------------------------------------- sensors and history

    public static BaseRequest sensorActionsRequest(int deviceId) {
        return server("sensorActions", "device_id", deviceId);
    }

    public static BaseRequest addSensorActionRequest(int deviceId, String value, String comparisonType, int sceneId) {
        return server("addSensorAction", "device_id", deviceId, "da_value", value, "da_comparisontype", comparisonType, "scene_id", sceneId);
    }

    public static BaseRequest deleteSensorActionRequest(int deviceId, int actionId) {
        return server("deleteSensorAction", "device_id", deviceId, "da_id", actionId);
    }

    /**
     * The choices of the sensor action form, as {key, label}: kind 1 the comparisons of a value
     * alert (the key is da_comparisontype: 1 bigger than, 0 smaller than), kind 2 the states that
     * a sensor of the given category type reports (1 detects, 0 stops detecting).
     */
    public static ArrayList<String[]> sensorOptions(int kind, int categoryTypeId) {
        // A new list on each call, so callers may change the returned list freely.
        ArrayList<String[]> options = new ArrayList<String[]>();
        // Any kind other than 1 falls through to the detection options below.
        if (kind == 1) {
            options.add(new String[]{"1", "Bigger than"});
            options.add(new String[]{"0", "Smaller than"});
            return options;
        }
        String what;
        // Category type ids 16 to 24 each get their own wording. For example, 19 yields {"1",
        // "Detects motion"} and {"0", "Stops detecting motion"}, and an unlisted id yields
        // "Detects its state".
        switch (categoryTypeId) {
            case 16: what = "a change in temperature"; break;
            case 17: what = "a change in humidity"; break;
            case 18: what = "a change in light"; break;
            case 19: what = "motion"; break;
            case 20: what = "vibrations"; break;
            case 21: what = "a change in UV"; break;
            case 22: what = "an open door"; break;
            case 23: what = "smoke"; break;
            case 24: what = "water"; break;
            default: what = "its state"; break;
        }
        options.add(new String[]{"1", "Detects " + what});
        options.add(new String[]{"0", "Stops detecting " + what});
        return options;
    }

    public static BaseRequest sensorNotificationsRequest(int deviceId) {
        return server("sensorNotifications", "device_id", deviceId);
    }

    public static BaseRequest deleteSensorNotificationRequest(int deviceId, int notificationId) {
        return server("deleteSensorNotification", "device_id", deviceId, "sn_id", notificationId);
    }

    public static BaseRequest deleteDeviceNotificationsRequest(int deviceId) {
        return server("deleteDeviceNotifications", "device_id", deviceId);
    }

    public static BaseRequest notificationsRequest() {
        return server("notifications");
    }

    public static BaseRequest notificationsTokenRequest() {
        return server("notificationsToken");
    }

    public static BaseRequest usersWithNotificationRequest(int actionId) {
        return server("usersWithNotification", "da_id", actionId);
    }

    public static BaseRequest saveUserNotificationEnabledRequest(int actionId, int userId, String enabled) {
        return server("saveUserNotificationEnabled", "da_id", actionId, "user_id", userId, "enabled", enabled);
    }

    public static BaseRequest deviceAveragesRequest(String code) {
        return server("deviceAverages", "device_code", code);
    }

    public static BaseRequest deviceValuesRequest(String code, String from, String to) {
        // from and to go out exactly as given; no date form is checked here, and the same holds
        // for the discrete values below.
        return server("deviceValues", "device_code", code, "from", from, "to", to);
    }

    public static BaseRequest discreteDeviceValuesRequest(String code, String from, String to) {
        return server("discreteDeviceValues", "device_code", code, "from", from, "to", to);
    }

    // ---------------------------------------------------------------- users, messages, contacts

    public static BaseRequest usersRequest() {
        return server("users");
    }

    public static BaseRequest deleteUserRequest(int userId) {
        return server("deleteUser", "user_id", userId);
    }

    public static BaseRequest saveUserRequest(String name, String password, int typeId, Uri image, boolean duplicate, int userId) {
        // duplicate goes as 1 or 0, and user_id is sent even when a new user is being saved.
        return upload("saveUser", image, "user_name", name, "user_password", password, "user_type_id", typeId, "duplicate", duplicate, "user_id", userId);
    }

    public static BaseRequest updateUserRequest(int userId, String name, String password, int typeId, boolean imageRemoved, Uri image) {
        return upload("updateUser", image, "user_id", userId, "user_name", name, "user_password", password, "user_type_id", typeId, "imagedeleted", imageRemoved);
    }

    public static BaseRequest updateUserImageRequest(int userId, boolean imageRemoved, Uri image) {
        return upload("updateUserImage", image, "user_id", userId, "imagedeleted", imageRemoved);
    }

    public static BaseRequest changePassword(int userId, String oldPassword, String newPassword) {
        // Both the old and the new password are sent, alongside the stored credentials that signed
        // adds.
        return server("changePassword", "user_id", userId, "oldpassword", oldPassword, "newpassword", newPassword);
    }

    public static BaseRequest listSnippets() {
        return server("listSnippets");
    }

    public static BaseRequest deleteSnippet(int snippetId) {
        return server("deleteSnippet", "snt_id", snippetId);
    }

    public static BaseRequest sendMessage(String text, String recipientIds, String save) {
        return server("sendMessage", "text", text, "user_ids", recipientIds, "save", save);
    }

    public static BaseRequest contactsRequest() {
        // The contact list and contact deletion are read as an ApiResult, while saving and
        // updating a contact below use the plain handler.
        return serverResult("contacts");
    }

    public static BaseRequest deleteContact(int contactId) {
        return serverResult("deleteContact", "contact_id", contactId);
    }

    public static BaseRequest saveContactRequest(String name, String phone, String email, String description) {
        return server("saveContact", "contact_name", name, "contact_phone1", phone, "contact_email", email, "contact_description", description);
    }

    public static BaseRequest updateContactRequest(int contactId, String name, String phone1, String phone2, String email, String description) {
        return server("updateContact", "contact_id", contactId, "contact_name", name, "contact_phone1", phone1,
                "contact_phone2", phone2, "contact_email", email, "contact_description", description);
    }

    // ---------------------------------------------------------------- news, weather, stocks

    public static BaseRequest newsFeedsRequest() {
        return server("newsFeeds");
    }

    public static BaseRequest deleteNewsFeedRequest(NewsFeed feed) {
        // Only the feed's newsId is read from the object.
        return server("deleteNewsFeed", "nf_id", feed.newsId);
    }

    public static BaseRequest newsFeedCategoriesRequest() {
        return server("newsFeedCategories");
    }

    public static BaseRequest saveNewsFeedRequest(String name, String categoryId, String link) {
        return server("saveNewsFeed", "nf_name", name, "nf_cat_id", categoryId, "nf_feed_link", link);
    }

    public static BaseRequest updateNewsFeedRequest(String feedId, String name, String categoryId, String link) {
        return server("updateNewsFeed", "nf_id", feedId, "nf_name", name, "nf_cat_id", categoryId, "nf_feed_link", link);
    }

    /**
     * A news tile's own feed address (module_info_extra), read as title/description items.
     */
    public static BaseRequest plainRequest(String url) {
        // Aimed at any address exactly as given: not signed and not built on the server address,
        // so no credentials are added to it.
        return new XmlRequest(url, new HawesResponseHandler());
    }

    /**
     * The forecast of a place; the callers pass the name already URL-encoded.
     */
    public static BaseRequest weatherForecastRequest(String encodedCity) {
        // The city is appended to the URL by hand instead of through params, which is why it must
        // arrive encoded; the credentials follow it.
        return signed(new XmlRequest(base() + "/api/weatherForecast?city=" + encodedCity, new HawesResponseHandler()));
    }

    public static BaseRequest stockQuoteRequest(String symbol) {
        // A plain BaseRequest, not an XmlRequest, since the quote comes back as text; the symbol
        // goes as q, followed by the credentials.
        BaseRequest request = signed(params(new BaseRequest(base() + "/api/stockQuote"), "q", symbol));
        request.rawResponse = true;
        return request;
    }

    /**
     * The indices offered for a stock tile, as {symbol, name}.
     */
    public static ArrayList<String[]> stockIndices() {
        // Built fresh on each call, in this fixed order.
        ArrayList<String[]> indices = new ArrayList<String[]>();
        indices.add(new String[]{"INDEXDJX:.DJI", "Dow Jones Industrial Average"});
        indices.add(new String[]{"INDEXSP:.INX", "S&P 500"});
        indices.add(new String[]{"INDEXNASDAQ:.IXIC", "NASDAQ Composite"});
        indices.add(new String[]{"INDEXFTSE:UKX", "FTSE 100"});
        indices.add(new String[]{"INDEXDB:DAX", "DAX"});
        indices.add(new String[]{"INDEXEURO:PX1", "CAC 40"});
        indices.add(new String[]{"INDEXNIKKEI:NI225", "Nikkei 225"});
        indices.add(new String[]{"INDEXHANGSENG:HSI", "Hang Seng"});
        return indices;
    }

    // ---------------------------------------------------------------- cameras and doors

    public static BaseRequest camerasRequest() {
        // Camera calls are read as an ApiResult, unlike getDoors below, which uses the plain
        // handler.
        return serverResult("cameras");
    }

    public static BaseRequest deleteCameraRequest(int cameraId) {
        return serverResult("deleteCamera", "camera_id", cameraId);
    }

    public static BaseRequest setDoorForCameraRequest(int cameraId, int doorId) {
        return serverResult("setDoorForCamera", "camera_id", cameraId, "device_id", doorId);
    }

    public static BaseRequest saveCameraRequest(String name, String ip, String port, String protocol, String realm, String username, String password, String channel, String width) {
        // Every camera value is a string passed unchanged, port and width included, so no number
        // conversion happens here.
        return serverResult("saveCamera", "camera_name", name, "camera_ip", ip, "camera_port", port, "camera_protocol", protocol, "camera_realm", realm,
                "camera_username", username, "camera_password", password, "camera_channel", channel, "camera_width", width);
    }

    public static BaseRequest updateCameraRequest(int cameraId, String name, String ip, String port, String protocol, String realm, String username, String password, String channel, String width) {
        return serverResult("updateCamera", "camera_id", cameraId, "camera_name", name, "camera_ip", ip, "camera_port", port, "camera_protocol", protocol,
                "camera_realm", realm, "camera_username", username, "camera_password", password, "camera_channel", channel, "camera_width", width);
    }

    public static BaseRequest getDoors() {
        return server("getDoors");
    }

    // ---------------------------------------------------------------- media engines (server side)

    public static BaseRequest mediaEnginesRequest() {
        return serverResult("mediaEngines");
    }

    public static BaseRequest mediaEngineByIdRequest(int engineId) {
        return serverResult("mediaEngineById", "me_id", engineId);
    }

    public static BaseRequest musicPlayersRequest() {
        return serverResult("musicPlayers");
    }

    public static BaseRequest videoPlayersRequest() {
        return serverResult("videoPlayers");
    }

    public static BaseRequest defaultMusicServerRequest() {
        return serverResult("defaultMusicServer");
    }

    public static BaseRequest defaultVideoServerRequest() {
        return serverResult("defaultVideoServer");
    }

    public static BaseRequest setDefaultMusicServerRequest(MediaDevice engine) {
        // Only the engine's id is read from the device; the same holds for the video default and
        // for removal below.
        return serverResult("setDefaultMusicServer", "me_id", engine.id);
    }

    public static BaseRequest setDefaultVideoServerRequest(MediaDevice engine) {
        return serverResult("setDefaultVideoServer", "me_id", engine.id);
    }

    public static BaseRequest removeMediaEngineRequest(MediaDevice engine) {
        return serverResult("removeMediaEngine", "me_id", engine.id);
    }

    public static BaseRequest discoverMediaEnginesRequest() {
        return serverResult("discoverMediaEngines");
    }

    public static BaseRequest mediaEngineTypesRequest() {
        return server("mediaEngineTypes");
    }

    public static BaseRequest amplifierDevicesRequest() {
        return server("amplifierDevices");
    }

    public static BaseRequest supportedIrDevicesRequest() {
        return server("supportedIrDevices");
    }

    public static BaseRequest addMediaEngineRequest(String name, String ip, String port, String typeId, String extraInfo) {
        // Adding an engine uses the plain handler, while most engine calls in this group are read
        // as an ApiResult; port and type id are strings sent unchanged.
        return server("addMediaEngine", "me_name", name, "me_ipaddress", ip, "me_port", port, "metype_id", typeId, "me_extrainfo", extraInfo);
    }

    public static BaseRequest updateMediaEngineRequest(int engineId, String name) {
        return serverResult("updateMediaEngine", "me_id", engineId, "me_name", name);
    }

    public static BaseRequest irCodesForMediaEngineRequest(int engineId) {
        return serverResult("irCodesForMediaEngine", "me_id", engineId);
    }

    public static BaseRequest getProducts() {
        return server("getProducts");
    }

    /**
     * kind PLAY or STOP: the scene run when playing starts or stops; SRC: the amplifier source
     * device and its value; VOL: the amplifier volume device. Id 0 clears it.
     */
    public static BaseRequest updateMediaEngineSceneRequest(int engineId, String kind, int id, String value) {
        return server("updateMediaEngineScene", "me_id", engineId, "kind", kind, "id", id, "value", value);
    }

    public static BaseRequest getMediaEngineVolumeRequest(int engineId) {
        return serverResult("getMediaEngineVolume", "me_id", engineId);
    }

    /**
     * step VOLP raises the volume a step, VOLM lowers it.
     */
    public static BaseRequest setMediaEngineVolumeRequest(int engineId, String step) {
        return server("setMediaEngineVolume", "me_id", engineId, "step", step);
    }

    public static BaseRequest setMediaEngineVolumeByIdRequest(int engineId, int volume) {
        // An absolute volume, unlike the step form above; the number is sent unchanged.
        return server("setMediaEngineVolumeById", "me_id", engineId, "value", volume);
    }

    public static BaseRequest wakeDevice(String macAddress, String broadcastAddress) {
        return server("wakeDevice", "mac", macAddress, "broadcast", broadcastAddress);
    }

    public static BaseRequest selectInput(int inputId) {
        return server("selectInput", "input_id", inputId);
    }

    // ---------------------------------------------------------------- playlists (server side)

    public static BaseRequest getPlaylistsRequest() {
        return serverResult("getPlaylists");
    }

    public static BaseRequest createPlaylistRequest(String name) {
        return serverResult("createPlaylist", "playlist_name", name);
    }

    public static BaseRequest deletePlaylistRequest(int playlistId) {
        return serverResult("deletePlaylist", "playlist_id", playlistId);
    }

    public static BaseRequest addToPlaylistRequest(int playlistId, ArrayList<MediaObject> items) {
        // The playlist id comes first, then the credentials from serverResult(), then each item's
        // keys.
        XmlRequest request = serverResult("addToPlaylist", "playlist_id", playlistId);
        // Eight media_ keys repeat once per item in list order; null fields go out as empty
        // values, and an empty list adds nothing to the playlist id.
        for (MediaObject item : items)
            params(request, "media_id", item.id, "media_title", item.title, "media_label", item.label, "media_info", item.info,
                    "media_duration", item.duration, "media_thumbnail", item.thumbnail, "media_source", item.source, "media_url", item.url);
        return request;
    }

    public static BaseRequest playlistSongs(int playlistId) {
        return serverResult("playlistSongs", "playlist_id", playlistId);
    }

    /**
     * Takes the song out of the playlist (the remove cell of a playlist's song row); answered with
     * the songs left.
     */
    public static BaseRequest engineSongs(int playlistId, int mediaId) {
        return serverResult("engineSongs", "playlist_id", playlistId, "media_id", mediaId);
    }

    public static BaseRequest savePlaylistSongs(int playlistId, String mediaIds) {
        // mediaIds is one string prepared by the caller and sent as a single value.
        return serverResult("savePlaylistSongs", "playlist_id", playlistId, "media_ids", mediaIds);
    }

    // ---------------------------------------------------------------- integrations

    /**
     * The pin of the Nest account the server links to; "" unlinks it.
     */
    public static BaseRequest saveNestPinCodeRequest(String pin) {
        return server("saveNestPinCode", "pin", pin);
    }

    /**
     * The authorization code of the Legrand Smarther account; "" unlinks it.
     */
    public static BaseRequest saveLegrandSmartherCodeRequest(String code) {
        return server("saveLegrandSmartherCode", "code", code);
    }

    public static BaseRequest legrandSmartherConfigRequest() {
        return server("legrandSmartherConfig");
    }

    // ---------------------------------------------------------------- engines reached by name

    /**
     * What a type 2 engine plays: its playback event and queue, and the same state as the 5-call
     * batch that a type 1 engine answers (the json element).
     */
    public static BaseRequest playingItemRequest(String name) {
        // Engines of type 2 are addressed by name through the server, so every call in this group
        // carries me_name and uses the plain handler.
        return server("playingItem", "me_name", name);
    }

    public static BaseRequest getVolumeRequest(String name) {
        return server("getVolume", "me_name", name);
    }

    public static BaseRequest nextRoomTrackRequest(String name) {
        return server("nextRoomTrack", "me_name", name);
    }

    public static BaseRequest previousRoomTrackRequest(String name) {
        return server("previousRoomTrack", "me_name", name);
    }

    public static BaseRequest pauseRequest(String name) {
        return server("pause", "me_name", name);
    }

    public static BaseRequest playRequest(String name) {
        return server("play", "me_name", name);
    }

    public static BaseRequest stopRoomRequest(String name) {
        return server("stopRoom", "me_name", name);
    }

    public static BaseRequest setRoomVolumeRequest(String name, String volume) {
        // volume is a string sent unchanged; no range is enforced here, and the tone and toggle
        // setters below work the same way.
        return server("setRoomVolume", "me_name", name, "volume", volume);
    }

    /**
     * position: the place to go to, in seconds from the start of the track.
     */
    public static BaseRequest seekRoomRequest(String name, String position) {
        return server("seekRoom", "me_name", name, "position", position);
    }

    public static BaseRequest setBassRequest(String name, String level) {
        return server("setBass", "me_name", name, "bass", level);
    }

    public static BaseRequest setTrebleRequest(String name, String level) {
        return server("setTreble", "me_name", name, "treble", level);
    }

    public static BaseRequest setLoudnessRequest(String name, String on) {
        return server("setLoudness", "me_name", name, "loudness", on);
    }

    public static BaseRequest setCrossfadeRequest(String name, String on) {
        return server("setCrossfade", "me_name", name, "crossfade", on);
    }

    /**
     * Replaces the engine's queue with the songs and plays song index from the given time.
     */
    public static BaseRequest startTracksRequest(String name, ArrayList<MediaCollections.Song> songs, int index, int hours, int minutes, int seconds) {
        // The engine name, song index and start time come before the credentials; the queue comes
        // after them.
        XmlRequest request = server("startTracks", "me_name", name, "index", index, "hours", hours, "minutes", minutes, "seconds", seconds);
        // Six keys repeat once per song in queue order. An empty list sends only the index and
        // time.
        for (MediaCollections.Song song : songs)
            params(request, "file", song.file, "title", song.title, "artist", song.artist, "album", song.album,
                    "track", song.track, "thumbnail", song.thumbnail);
        return request;
    }

    public static BaseRequest playTrackRequest(String name, String file, String title, String track, String artists, String album, String thumbnail, int hours, int minutes, int seconds) {
        return server("playTrack", "me_name", name, "file", file, "title", title, "track", track, "artist", artists,
                "album", album, "thumbnail", thumbnail, "hours", hours, "minutes", minutes, "seconds", seconds);
    }

    public static BaseRequest startStreamSong(String host, String file, String title, String duration, String thumbnail, String artist, String album, int hours, int minutes, int seconds) {
        // Unlike the calls around it, the engine is named by its ip address in me_ipaddress rather
        // than by me_name.
        return server("startStreamSong", "me_ipaddress", host, "file", file, "title", title, "duration", duration,
                "thumbnail", thumbnail, "artist", artist, "album", album, "hours", hours, "minutes", minutes, "seconds", seconds);
    }

    /**
     * Plays a file on the engine of that name, through the server.
     */
    public static BaseRequest startSong(String name, int port, String file, int hours, int minutes, int seconds) {
        // Sends the engine's port along with its name; the time parts are sent as plain numbers.
        return server("startSong", "me_name", name, "me_port", port, "file", file, "hours", hours, "minutes", minutes, "seconds", seconds);
    }

    // ---------------------------------------------------------------- type 1 engines (JSON-RPC)

    public static BaseRequest jsonRpcMethodRequest(String host, int port, String method) {
        // A bare call with no params: for method m it posts {"jsonrpc": "2.0", "method": m, "id":
        // 1}.
        return engine(host, port, rpc(method));
    }

    public static BaseRequest applicationVolumeRequest(String host, int port) {
        ObjectNode call = rpc("Application.GetProperties");
        // Asks for volume and muted together in one properties array.
        call.putObject("params").putArray("properties").add("volume").add("muted");
        return engine(host, port, call);
    }

    public static BaseRequest setVolumeRequest(String host, int port, int volume) {
        // The volume is sent unchanged; no range check happens here.
        return engine(host, port, rpc("Application.SetVolume", "volume", volume));
    }

    /**
     * The player poll, a batch of five calls: audio item and state, video item and state, and the
     * audio playlist.
     */
    public static BaseRequest playerItemsRequest(String host, int port) {
        ArrayNode batch = mapper.createArrayNode();
        // Runs for player 0, then player 1, two calls each, with ids numbered so every reply can
        // be matched. Player 0 gets item id 1 and state id 2, player 1 gets 3 and 4, and the
        // playlist call below is 5.
        for (int player = 0; player < 2; player++) {
            ObjectNode item = rpc("Player.GetItem", "playerid", player);
            item.put("id", player * 2 + 1);
            ArrayNode itemFields = ((ObjectNode) item.get("params")).putArray("properties");
            // One field list covers songs and episodes alike, so the same item call suits both
            // players.
            for (String field : new String[]{"title", "artist", "album", "file", "thumbnail", "fanart", "showtitle", "season", "episode", "year", "duration"})
                itemFields.add(field);
            batch.add(item);
            ObjectNode state = rpc("Player.GetProperties", "playerid", player);
            state.put("id", player * 2 + 2);
            ArrayNode stateFields = ((ObjectNode) state.get("params")).putArray("properties");
            for (String field : new String[]{"time", "totaltime", "percentage", "speed", "position"})
                stateFields.add(field);
            batch.add(state);
        }
        // Audio playlist 0 is read with the song library's fields, so queue entries have the same
        // shape as library songs.
        ObjectNode playlist = rpc("Playlist.GetItems", "playlistid", 0);
        playlist.put("id", 5);
        ArrayNode fields = ((ObjectNode) playlist.get("params")).putArray("properties");
        for (String field : SONG_FIELDS)
            fields.add(field);
        batch.add(playlist);
        return engine(host, port, batch);
    }

    public static BaseRequest playPauseRequest(String host, int port, int player) {
        // Toggles the player given; the id is not checked against the two players the poll uses.
        return engine(host, port, rpc("Player.PlayPause", "playerid", player));
    }

    public static BaseRequest stopRequest(String host, int port, int player) {
        return engine(host, port, rpc("Player.Stop", "playerid", player));
    }

    public static BaseRequest seekRequest(String host, int port, int seconds, int player) {
        // A relative seek: the seconds go into value, so a negative count moves back.
        ObjectNode call = rpc("Player.Seek", "playerid", player);
        ((ObjectNode) call.get("params")).putObject("value").put("seconds", seconds);
        return engine(host, port, call);
    }

    public static BaseRequest seekBackwardRequest(String host, int port, int seconds, int player) {
        // Negating turns the forward seek into a backward one, e.g. 10 becomes -10.
        return seekRequest(host, port, -seconds, player);
    }

    /**
     * Seeks the audio player to the given second of the track.
     */
    public static BaseRequest seekToTimeRequest(String host, int port, int position) {
        // Splits the second count into hours, minutes and seconds: 3725 gives 3725/3600 = 1 hour,
        // (3725/60) % 60 = 62 % 60 = 2 minutes and 3725 % 60 = 5 seconds. Always seeks player 0.
        ObjectNode call = rpc("Player.Seek", "playerid", 0);
        ((ObjectNode) call.get("params")).putObject("value").set("time", time(position / 3600, (position / 60) % 60, position % 60));
        return engine(host, port, call);
    }

    public static BaseRequest goToPlaylistItemRequest(String host, int port, int index) {
        // Jumps player 0 to the playlist position given by index.
        ObjectNode call = rpc("Player.GoTo", "playerid", 0);
        ((ObjectNode) call.get("params")).put("to", index);
        return engine(host, port, call);
    }

    public static BaseRequest nextTrackRequest(String host, int port) {
        // The string "next" stands in for a numeric position; previousTrackRequest below sends
        // "previous" the same way.
        ObjectNode call = rpc("Player.GoTo", "playerid", 0);
        ((ObjectNode) call.get("params")).put("to", "next");
        return engine(host, port, call);
    }

    public static BaseRequest previousTrackRequest(String host, int port) {
        ObjectNode call = rpc("Player.GoTo", "playerid", 0);
        ((ObjectNode) call.get("params")).put("to", "previous");
        return engine(host, port, call);
    }

    public static BaseRequest activateSubtitleSearchRequest(String host, int port) {
        ObjectNode call = rpc("GUI.ActivateWindow");
        // Opens the engine's subtitle search window; no player id is given.
        call.putObject("params").put("window", "subtitlesearch");
        return engine(host, port, call);
    }

    static ObjectNode open(ObjectNode item, int hours, int minutes, int seconds) {
        ObjectNode call = rpc("Player.Open");
        ObjectNode params = call.putObject("params");
        params.set("item", item);
        // A resume time is added only when some part is non-zero, so 0:0:0 opens from the start
        // with no options object.
        if (hours != 0 || minutes != 0 || seconds != 0)
            params.putObject("options").set("resume", time(hours, minutes, seconds));
        return call;
    }

    public static BaseRequest openFileRequest(String host, int port, String file, int hours, int minutes, int seconds) {
        // The item holds only the file path.
        return engine(host, port, open(mapper.createObjectNode().put("file", file), hours, minutes, seconds));
    }

    /**
     * Opens the file, then seeks to the given time once it plays (a batch of two calls).
     */
    public static BaseRequest openFileWithSeekRequest(String host, int port, String file, int hours, int minutes, int seconds) {
        ArrayNode batch = mapper.createArrayNode();
        // The open carries no resume. The seek follows as call 2 on player 1, the video player in
        // the poll's numbering, and it is sent even when 0:0:0 is passed.
        batch.add(open(mapper.createObjectNode().put("file", file), 0, 0, 0));
        ObjectNode seek = rpc("Player.Seek", "playerid", 1);
        seek.put("id", 2);
        ((ObjectNode) seek.get("params")).putObject("value").set("time", time(hours, minutes, seconds));
        batch.add(seek);
        return engine(host, port, batch);
    }

    public static BaseRequest playEpisode(String host, int port, int episodeId, int hours, int minutes, int seconds) {
        // Opens by library episode id instead of by file, with the same optional resume as open().
        return engine(host, port, open(mapper.createObjectNode().put("episodeid", episodeId), hours, minutes, seconds));
    }

    /**
     * Fills the audio playlist with the songs and plays song index from the given time (a batch:
     * clear, add, open).
     */
    public static BaseRequest playPlaylistRequest(String host, int port, ArrayList<MediaCollections.Song> songs, int index, int hours, int minutes, int seconds) {
        ArrayNode batch = mapper.createArrayNode();
        // Three calls with ids 1, 2 and 3 clear, add and open, in that order; the clear keeps the
        // id 1 that rpc gives it.
        batch.add(rpc("Playlist.Clear", "playlistid", 0));
        ObjectNode add = rpc("Playlist.Add", "playlistid", 0);
        add.put("id", 2);
        ArrayNode items = ((ObjectNode) add.get("params")).putArray("item");
        // Each song becomes a file entry in list order; an empty list still sends the clear and
        // the open.
        for (MediaCollections.Song song : songs)
            items.addObject().put("file", song.file);
        batch.add(add);
        // Opens playlist 0 at index, applying the resume time only when it is non-zero.
        ObjectNode play = open(mapper.createObjectNode().put("playlistid", 0).put("position", index), hours, minutes, seconds);
        play.put("id", 3);
        batch.add(play);
        return engine(host, port, batch);
    }

    // ---------------------------------------------------------------- library of the default engines

    public static BaseRequest getMovies(int start, int end) {
        // Video library calls go to the default video engine's stored address, paged by start and
        // end.
        return engine(videoEngine(), list("VideoLibrary.GetMovies", start, end, MOVIE_FIELDS));
    }

    public static BaseRequest searchMovies(String text, int start, int end) {
        // The title filter uses contains, while genre and year below use is; the text is sent
        // unchanged.
        return engine(videoEngine(), filter(list("VideoLibrary.GetMovies", start, end, MOVIE_FIELDS), "title", "contains", text));
    }

    public static BaseRequest moviesByGenreRequest(String genre, int start, int end) {
        return engine(videoEngine(), filter(list("VideoLibrary.GetMovies", start, end, MOVIE_FIELDS), "genre", "is", genre));
    }

    public static BaseRequest moviesByYearRequest(String year, int start, int end) {
        // year is passed to the filter as a string, like the other filter values.
        return engine(videoEngine(), filter(list("VideoLibrary.GetMovies", start, end, MOVIE_FIELDS), "year", "is", year));
    }

    public static BaseRequest getRecentlyAddedMovies(int start, int end) {
        return engine(videoEngine(), list("VideoLibrary.GetRecentlyAddedMovies", start, end, MOVIE_FIELDS));
    }

    public static BaseRequest movieGenresRequest(int start, int end) {
        // The same GetGenres call serves movies and shows; only the type key differs.
        return engine(videoEngine(), with(list("VideoLibrary.GetGenres", start, end, "title", "thumbnail"), "type", "movie"));
    }

    public static BaseRequest tvShowGenresRequest(int start, int end) {
        return engine(videoEngine(), with(list("VideoLibrary.GetGenres", start, end, "title", "thumbnail"), "type", "tvshow"));
    }

    public static BaseRequest tvShowsRequest(int start, int end) {
        return engine(videoEngine(), list("VideoLibrary.GetTVShows", start, end, SHOW_FIELDS));
    }

    public static BaseRequest tvShowsByGenreRequest(String genre, int start, int end) {
        return engine(videoEngine(), filter(list("VideoLibrary.GetTVShows", start, end, SHOW_FIELDS), "genre", "is", genre));
    }

    public static BaseRequest seasonsRequest(int showId, int start, int end) {
        // tvshowid is added beside properties and limits.
        return engine(videoEngine(), with(list("VideoLibrary.GetSeasons", start, end, "season", "showtitle", "episode", "thumbnail"), "tvshowid", showId));
    }

    public static BaseRequest getEpisodes(int showId, int season, int start, int end) {
        // Two with calls add tvshowid and season to the same params object.
        return engine(videoEngine(), with(with(list("VideoLibrary.GetEpisodes", start, end, EPISODE_FIELDS), "tvshowid", showId), "season", season));
    }

    public static BaseRequest getRecentlyAddedEpisodes(int start, int end) {
        return engine(videoEngine(), list("VideoLibrary.GetRecentlyAddedEpisodes", start, end, EPISODE_FIELDS));
    }

    public static BaseRequest getSongs(int start, int end) {
        // Music library calls use the default music engine, falling back to the video engine when
        // none is stored.
        return engine(musicEngine(), list("AudioLibrary.GetSongs", start, end, SONG_FIELDS));
    }

    public static BaseRequest getAlbums(int start, int end) {
        return engine(musicEngine(), list("AudioLibrary.GetAlbums", start, end, "title", "artist", "year", "thumbnail", "duration"));
    }

    public static BaseRequest getArtists(int start, int end) {
        return engine(musicEngine(), list("AudioLibrary.GetArtists", start, end, "thumbnail"));
    }

    public static BaseRequest songsByAlbumRequest(int albumId, int start, int end) {
        // The filter is built by hand here because it holds an id, not the field/operator/value
        // form that filter() writes.
        ObjectNode call = list("AudioLibrary.GetSongs", start, end, SONG_FIELDS);
        ((ObjectNode) call.get("params")).putObject("filter").put("albumid", albumId);
        return engine(musicEngine(), call);
    }

    public static BaseRequest songsByArtistRequest(int artistId, int start, int end) {
        // Same as the album query but keyed by artistid.
        ObjectNode call = list("AudioLibrary.GetSongs", start, end, SONG_FIELDS);
        ((ObjectNode) call.get("params")).putObject("filter").put("artistid", artistId);
        return engine(musicEngine(), call);
    }
}
