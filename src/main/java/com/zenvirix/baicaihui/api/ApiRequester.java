package com.zenvirix.baicaihui.api;

import com.albetia.hhbaseutils.AppUtils;
import com.albetia.hhbaseutils.HttpUtils;
import com.albetia.hhbaseutils.LogUtils;
import com.zenvirix.baicaihui.base.AlbetiaApplication;

import java.util.Map;

/**
 * Shared HTTP request builders. Every request carries the app version as "v".
 */
public class ApiRequester {

    // The system property "api.base" points the app at another server, such as the stand-in of stubs/.
    private static final String API_BASE = System.getProperty("api.base", "https://server.market.example/");

    /**
     * Adds "v" to the caller's map in place, so the map must be mutable and any "v" the caller set
     * is overwritten. The raw response is logged under the tag "BaseDataManager" before it is
     * returned.
     */
    public static String requestData(String urlTail, Map<String, String> params) {
        params.put("v", AppUtils.getVersionName(AlbetiaApplication.getAppContext()));
        String result = HttpUtils.request(API_BASE + urlTail, params);
        LogUtils.log("BaseDataManager", urlTail + "==" + result);
        return result;
    }

    /**
     * Same as requestData, but each entry of images goes out as a file part, keyed by its map key.
     */
    public static String uploadWithImages(String urlTail, Map<String, String> params,

                                          Map<String, String> images) {
        params.put("v", AppUtils.getVersionName(AlbetiaApplication.getAppContext()));
        String result = HttpUtils.requestWithFiles(API_BASE + urlTail, params, images);
        LogUtils.log("BaseDataManager", urlTail + "==" + result);
        return result;
    }
}
