// Stand-in for the UMeng share SDK's web-link media (not served): takes what the app sets; no share
// ever reaches a platform, so none of it is read.
package com.umeng.socialize.media;

public class UMWeb {

    public UMWeb(String url) {
    }

    public void setTitle(String title) {
    }

    public void setDescription(String description) {
    }

    public void setThumb(UMImage thumb) {
    }
}
