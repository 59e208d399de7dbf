package com.fenvivio.dronebuddy.managers.apis;

public class Constants {

    /**
     * Placeholders in order: language, latitude, longitude, comma-separated data sets, timezone
     * id. %f prints six decimals, e.g. 52.5 becomes 52.500000.
     */
    public static final String WEATHER_KIT_URL = "https://weatherkit.apple.com/api/v1/weather/%s/%f/%f?dataSets=%s&units=ca&timezone=%s";
    public static final String NEWS_API = "http://news.example/news";
    /**
     * Returns a JSON array; KpIndexManager uses only its last element.
     */
    public static final String KP_INDEX_API = "https://services.swpc.noaa.gov/json/planetary_k_index_1m.json";
    public static final String DJI_MAP_WEBSITE = "https://www.dji.com/mobile/flysafe/geo-map";
    public static final String FEEDBACK_MAIL_TO = "feedback@website.example";
    public static final String PRIVACY_POLICY = "http://website.example/privacy";
    public static final String TERMS_OF_USE = "http://website.example/term";
    public static final String WEBSITE_PAGE_URL = "http://website.example";
    public static final String FACEBOOK_PAGE_URL = "https://www.tiktok.com/@appaccount/";
    public static final String REVIEWS_URL = "https://play.google.com/store/apps/details?id=com.fenvivio.dronebuddy";
}
