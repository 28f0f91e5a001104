/*
 * Requests paged lists of notices, merchants and dynamic entries. Page numbers are sent as text,
 * and each raw response string is returned to the caller.
 */
package com.zenvirix.baicaihui.api;

import java.util.HashMap;
import java.util.Map;

public class ListApi {

    public static String getNoticeList(String noticeType, int page) {
        Map<String, String> params = new HashMap();
        params.put("notice_type", noticeType);
        params.put("page", "" + page);
        params.put("page_size", "30");
        return ApiRequester.requestData("goods/noticelist", params);
    }

    /**
     * The other two lists always ask for 30 rows; the merchant list instead takes its page size
     * from the caller.
     */
    public static String getMerchantList(int page, int pageSize) {
        Map<String, String> params = new HashMap();
        params.put("page", "" + page);
        params.put("page_size", "" + pageSize);
        return ApiRequester.requestData("user/getusermerchantlist", params);
    }

    public static String getDynamicList(int page) {
        Map<String, String> params = new HashMap();
        params.put("page", "" + page);
        params.put("page_size", "30");
        return ApiRequester.requestData("goods/dynamiclist", params);
    }
}
