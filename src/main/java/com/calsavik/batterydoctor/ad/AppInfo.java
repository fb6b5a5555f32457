/*
 * Plain data holder for an app package to fetch: its URL, version string and md5 value, each
 * replaceable through a setter.
 */
package com.calsavik.batterydoctor.ad;

public class AppInfo {
    private String version;
    private String url;
    private String md5;

    /**
     * Arguments come in the order url, version, md5, unlike the field order, so callers must pass
     * the URL first.
     */
    public AppInfo(String url, String version, String md5) {
        this.url = url;
        this.version = version;
        this.md5 = md5;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }
}
