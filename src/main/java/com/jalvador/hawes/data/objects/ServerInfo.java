/*
 * Holds connection and status details for one server. setValue fills only the address and URI
 * texts, the version and update numbers, the displayed camera list, the server name and the two
 * delays; it never assigns the credentials, port, id, flags, retry count or timestamps, which keep
 * their initial values here.
 */
package com.jalvador.hawes.data.objects;

import com.jalvador.net.ValueParser;
import java.io.Serializable;

public class ServerInfo extends ValueParser implements Serializable {
    public String value = "";
    public String ip = "";
    public String baseUri = "";
    public String controlUri = "";
    public String mediaUri = "";
    public String musicUri = "";
    public String serverName = "";
    public int retryCount = 0;
    public boolean secure = false;
    public String username = "";
    public String password = "";
    public int serverId = 0;
    public String port = "";
    public boolean isDefault = false;
    public boolean autoConnect = false;
    public Long lastSeen = Long.valueOf(0);
    public Long lastUpdated = Long.valueOf(0);
    public Long connectTimeout = Long.valueOf(0);
    public int version = 0;
    public int latestVersion = 0;
    public int updateStatus = 0;
    public String displayedCams = "";
    /**
     * The delays are in milliseconds and stay at 5000 offline and 500 online until the delay keys
     * arrive.
     */
    public int offlineDelayMs = 5000;
    public int onlineDelayMs = 500;

    @Override
    public void setValue(String key, String value) {
        if(key == null) return;

        // Key matching ignores case, so "ip", "IP" and "Ip" all fill ip; the first match returns.
        if(key.equalsIgnoreCase("value")) {
            this.value = concatOrDefault(this.value, value);
            return;
        }

        if(key.equalsIgnoreCase("IP")) {
            this.ip = concatOrDefault(this.ip, value);
            return;
        }

        if(key.equalsIgnoreCase("baseURI")) {
            this.baseUri = concatOrDefault(this.baseUri, value);
            return;
        }

        if(key.equalsIgnoreCase("controlURI")) {
            this.controlUri = concatOrDefault(this.controlUri, value);
            return;
        }

        if(key.equalsIgnoreCase("mediaURI")) {
            this.mediaUri = concatOrDefault(this.mediaUri, value);
            return;
        }

        if(key.equalsIgnoreCase("musicURI")) {
            this.musicUri = concatOrDefault(this.musicUri, value);
            return;
        }

        if(key.equalsIgnoreCase("version")) {
            this.version = parseInt(value);
            return;
        }
        if(key.equalsIgnoreCase("latestversion")) {
            this.latestVersion = parseInt(value);
            return;
        }
        if(key.equalsIgnoreCase("updatestatus")) {
            this.updateStatus = parseInt(value);
            return;
        }

        if(key.equalsIgnoreCase("displayedcams")) {
            this.displayedCams = concatOrDefault(this.displayedCams, value);
            return;
        }

        if(key.equalsIgnoreCase("servername")) {
            this.serverName = concatOrDefault(this.serverName, value);
            return;
        }

        if(key.equalsIgnoreCase("delayonline")) {
            // The parsed value is in seconds and is scaled to milliseconds: a value of 2 gives
            // 2000. Values above 2147483 overflow int when multiplied by 1000.
            this.onlineDelayMs = parseInt(value) * 1000;
            return;
        }

        if(key.equalsIgnoreCase("delayoffline")) {
            this.offlineDelayMs = parseInt(value) * 1000;
            return;
        }

    }
}
