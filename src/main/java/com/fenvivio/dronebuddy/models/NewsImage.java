package com.fenvivio.dronebuddy.models;

import java.io.Serializable;

/**
 * The "image" of a news item: its thumbnail's contentUrl.
 */
public class NewsImage implements Serializable {
    private Thumbnail thumbnail;

    public Thumbnail getThumbnail() {
        return thumbnail;
    }

    public static class Thumbnail implements Serializable {
        private String contentUrl;

        public String getContentUrl() {
            return contentUrl;
        }
    }
}
