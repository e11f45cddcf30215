/*
 * A plain holder for the push server's address and the client's registration fields.
 * UDPClient.send sends the datagram to IP and port, and writes each of the other ten fields into
 * its JSON under the field's own name.
 */
package com.platform.onepush.service.db;

/**
 * Where the push server is (IP, port) and what the client registers with it.
 */
public class RemotePushData {
    /**
     * Passed to InetAddress.getByName, so a host name is looked up on the sending thread, and a
     * lookup failure is only logged.
     */
    private String IP;
    /**
     * Not range-checked here. A value outside 0–65535 makes the DatagramPacket constructor throw,
     * and send catches and logs that.
     */
    private int port;
    private String gameName;
    private String platform;
    private String serverid;
    private String pid;
    private String uuid;
    private String type;
    private String token;
    private String language;
    private String country;
    private String packageVersion;

    public String getIP() { return IP; }
    public void setIP(String IP) { this.IP = IP; }
    public int getPort() { return port; }
    public void setPort(int port) { this.port = port; }
    public String getGameName() { return gameName; }
    public void setGameName(String gameName) { this.gameName = gameName; }
    public String getPlatform() { return platform; }
    public void setPlatform(String platform) { this.platform = platform; }
    public String getServerid() { return serverid; }
    public void setServerid(String serverid) { this.serverid = serverid; }
    public String getPid() { return pid; }
    public void setPid(String pid) { this.pid = pid; }
    public String getUuid() { return uuid; }
    public void setUuid(String uuid) { this.uuid = uuid; }
    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    public String getToken() { return token; }
    public void setToken(String token) { this.token = token; }
    public String getLanguage() { return language; }
    public void setLanguage(String language) { this.language = language; }
    public String getCountry() { return country; }
    public void setCountry(String country) { this.country = country; }
    public String getPackageVersion() { return packageVersion; }
    public void setPackageVersion(String packageVersion) { this.packageVersion = packageVersion; }
}
