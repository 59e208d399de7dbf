/*
 * Holds the endpoint URLs and fixed app links. The three API URLs pass through apiUrl, so a single
 * system property can redirect them to another host, while the remaining links are never
 * rewritten.
 */
package com.fenvivio.dronebuddy.managers.apis;

public class Constants {

    /**
     * The system property dronebuddy.api.host (e.g. http://host:port), when set, replaces the scheme
     * and host of WEATHER_KIT_URL, NEWS_API and KP_INDEX_API; it is read once, when this class loads.
     */
    private static final String API_HOST = System.getProperty("dronebuddy.api.host");

    /**
     * The placeholders are filled by WeatherKitManager in this order: language, latitude,
     * longitude, data sets, timezone.
     */
    public static final String WEATHER_KIT_URL = apiUrl("https://weatherkit.apple.com/api/v1/weather/%s/%f/%f?dataSets=%s&units=ca&timezone=%s");
    public static final String NEWS_API = apiUrl("http://news.example/news");
    public static final String KP_INDEX_API = apiUrl("https://services.swpc.noaa.gov/json/planetary_k_index_1m.json");
    public static final String DJI_MAP_WEBSITE = "https://www.dji.com/mobile/flysafe/geo-map";
    public static final String FEEDBACK_MAIL_TO = "feedback@website.example";
    public static final String PRIVACY_POLICY = "http://website.example/privacy";
    public static final String TERMS_OF_USE = "http://website.example/term";
    public static final String WEBSITE_PAGE_URL = "http://website.example";
    public static final String FACEBOOK_PAGE_URL = "https://www.tiktok.com/@appaccount/";
    public static final String REVIEWS_URL = "https://play.google.com/store/apps/details?id=com.fenvivio.dronebuddy";

    private static String apiUrl(String url) {
        return API_HOST == null ? url : API_HOST + url.substring(url.indexOf('/', url.indexOf("//") + 2));
    }
}
