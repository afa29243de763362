// Stand-in for the official sign-in and billing SDK (not served): the game's app settings.
package com.valrovan.official.vo;

public class AppInfo {

    private String appId;
    private String appSeceret;
    private String adVer;
    private String host;
    private String language;

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAppSeceret() {
        return appSeceret;
    }

    public void setAppSeceret(String appSeceret) {
        this.appSeceret = appSeceret;
    }

    public void setAdVer(String adVer) {
        this.adVer = adVer;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public void setLanguage(String language) {
        this.language = language;
    }
}
