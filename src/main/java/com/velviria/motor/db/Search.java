/*
 * Holds one place entry as mutable fields returned unchanged by the getters; the id is text rather
 * than a number, and isHistory changes only through the constructor or setIsHistory.
 */
package com.velviria.motor.db;

/**
 * A place search entry in the SEARCH table; longitude comes before latitude.
 */
public class Search {
    private String id;
    private double longitude;
    private double latitude;
    private String title;
    private String snippet;
    private boolean isHistory;

    /**
     * Leaves id, title and snippet null, both coordinates at 0 and isHistory false.
     */
    public Search() {
    }

    /**
     * longitude is the second argument and latitude the third; both are doubles, so swapping them
     * compiles and stores the coordinates reversed.
     */
    public Search(String id, double longitude, double latitude, String title, String snippet,
                  boolean isHistory) {
        this.id = id;
        this.longitude = longitude;
        this.latitude = latitude;
        this.title = title;
        this.snippet = snippet;
        this.isHistory = isHistory;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSnippet() {
        return snippet;
    }

    public void setSnippet(String snippet) {
        this.snippet = snippet;
    }

    public boolean getIsHistory() {
        return isHistory;
    }

    public void setIsHistory(boolean isHistory) {
        this.isHistory = isHistory;
    }
}
