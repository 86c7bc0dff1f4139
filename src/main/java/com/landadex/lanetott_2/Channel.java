/*
 * Holds one channel's stream, logo, title and EPG data, turning the constructor's strings into a
 * flag and an aspect code.
 */
package com.landadex.lanetott_2;

public final class Channel {
    private String epgId;
    int aspect;
    boolean hasEpg;
    String epgNow;
    String epgNext;
    long epgNowStart;
    long epgNowEnd;
    String id;
    String streamUrl;
    String logoPath;
    String title;

    public Channel(String id, String epgId, String title, String aspect, String streamUrl, String logoPath) {
        this.id = id;
        // The literal "false" as epgId marks a channel without EPG, and epgId then stays null.
        if (epgId.equals("false")) {
            hasEpg = false;
        } else {
            hasEpg = true;
            this.epgId = epgId;
        }
        this.title = title;
        this.streamUrl = streamUrl;
        this.logoPath = logoPath;
        // Aspect code 1 means 4:3; any other string becomes 2, which MainActivity sizes as 16:9.
        if (aspect.equals("4:3")) {
            this.aspect = 1;
        } else {
            this.aspect = 2;
        }
    }

    public final String getEpgUrl() {
        return "http://tvapi.example/epg/now/" + epgId;
    }

    public final void toggleAspect() {
        if (aspect == 1) {
            aspect = 2;
        } else {
            aspect = 1;
        }
    }
}
