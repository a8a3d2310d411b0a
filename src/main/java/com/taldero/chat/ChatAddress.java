/*
 * Immutable pair of an IP string and a port telling where a chat peer is reached; nothing is
 * validated.
 */
package com.taldero.chat;

/**
 * A chat peer's UDP address.
 */
public class ChatAddress {
    private String ip;
    private int port;

    public ChatAddress(String ip, int port) {
        this.ip = ip;
        this.port = port;
    }

    public String getIp() {
        return ip;
    }

    public int getPort() {
        return port;
    }
}
