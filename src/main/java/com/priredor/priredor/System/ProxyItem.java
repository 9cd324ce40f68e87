/*
 * Stores one proxy row's id, address, port, secret, count and ping in the constructor, and each
 * getter returns one of them unchanged. With no setters, a row keeps the values it was built with.
 */
package com.priredor.priredor.System;

/**
 * One row of ProxyTable as loadProxies reads it.
 */
public class ProxyItem {
    private int id;
    private String ip;
    private String port;
    private String secret;
    private int count;
    private int ping;

    /**
     * Port stays a string, as the row holds it, so callers build links without converting it.
     */
    public ProxyItem(int id, String ip, String port, String secret, int count, int ping) {
        this.id = id;
        this.ip = ip;
        this.port = port;
        this.secret = secret;
        this.count = count;
        this.ping = ping;
    }

    public int getId() {
        return id;
    }

    public String getIp() {
        return ip;
    }

    public String getPort() {
        return port;
    }

    public String getSecret() {
        return secret;
    }

    public int getCount() {
        return count;
    }
}
