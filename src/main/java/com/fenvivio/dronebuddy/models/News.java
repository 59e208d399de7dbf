/*
 * Holds one news article's title, link, image, publish date, category and provider list as
 * read-only fields.
 */
package com.fenvivio.dronebuddy.models;

import java.io.Serializable;
import java.util.ArrayList;

public class News implements Serializable {
    private String name;
    private String url;
    /**
     * This is null when an article has no image, and NewsPresenter drops such articles before they
     * are displayed.
     */
    private NewsImage image;
    private String description;
    private String datePublished;
    private String category;
    /**
     * This is a list, so one article can name several providers; getProvider returns it without
     * copying.
     */
    private ArrayList<NewsProvider> provider;

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public NewsImage getImage() {
        return image;
    }

    public String getDescription() {
        return description;
    }

    public String getDatePublished() {
        return datePublished;
    }

    public String getCategory() {
        return category;
    }

    public ArrayList<NewsProvider> getProvider() {
        return provider;
    }
}
