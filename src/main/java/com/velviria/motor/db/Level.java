/*
 * Plain holder of one medal level: id, timestamps, visibility flag, display name, image and icon
 * URLs, and a points range. It has a no-argument constructor and one that takes every field in
 * declaration order.
 */
package com.velviria.motor.db;

/**
 * A medal level ("levels", "user.current_level"), kept in the LEVEL table and as JSON text
 * inside USER.CURRENT_LEVEL.
 */
public class Level {
    private int id;
    private String created;
    private String updated;
    private boolean visibly;
    private String name;
    /**
     * Both URLs are kept as text and are not checked or fetched here.
     */
    private String image_url;
    private String icon_url;
    /**
     * The points bounds are stored as given; nothing here checks that min_points is not above
     * max_points, or whether either end is inclusive.
     */
    private int min_points;
    private int max_points;

    public Level() {
    }

    public Level(int id, String created, String updated, boolean visibly, String name,
                 String image_url, String icon_url, int min_points, int max_points) {
        this.id = id;
        this.created = created;
        this.updated = updated;
        this.visibly = visibly;
        this.name = name;
        this.image_url = image_url;
        this.icon_url = icon_url;
        this.min_points = min_points;
        this.max_points = max_points;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getCreated() {
        return created;
    }

    public void setCreated(String created) {
        this.created = created;
    }

    public String getUpdated() {
        return updated;
    }

    public void setUpdated(String updated) {
        this.updated = updated;
    }

    /**
     * Named getVisibly rather than isVisibly, the same pattern as the other boolean getters in
     * this package.
     */
    public boolean getVisibly() {
        return visibly;
    }

    public void setVisibly(boolean visibly) {
        this.visibly = visibly;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImage_url() {
        return image_url;
    }

    public void setImage_url(String image_url) {
        this.image_url = image_url;
    }

    public String getIcon_url() {
        return icon_url;
    }

    public void setIcon_url(String icon_url) {
        this.icon_url = icon_url;
    }

    public int getMin_points() {
        return min_points;
    }

    public void setMin_points(int min_points) {
        this.min_points = min_points;
    }

    public int getMax_points() {
        return max_points;
    }

    public void setMax_points(int max_points) {
        this.max_points = max_points;
    }
}
