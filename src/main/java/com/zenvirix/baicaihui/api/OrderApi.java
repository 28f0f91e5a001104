/*
 * Sends goods search and goods list requests, and order list, state, refund and detail requests,
 * through ApiRequester and returns each raw response. The goods calls share a helper that adds the
 * path prefix, while the order calls give their full path directly.
 */
package com.zenvirix.baicaihui.api;

import java.util.HashMap;
import java.util.Map;

public class OrderApi {

    /**
     * Adds "goods/" in front of the tail, so searchGoods ends up posting to goods/searchgoodslist.
     */
    private static String postGoodsRequest(String urlTail, Map<String, String> params) {
        return ApiRequester.requestData("goods/" + urlTail, params);
    }

    public static String searchGoods(String searchStr, int page) {
        Map<String, String> params = new HashMap();
        params.put("search_str", searchStr);
        params.put("page", "" + page);
        params.put("page_size", "30");
        return postGoodsRequest("searchgoodslist", params);
    }

    public static String getGoodsList(String userId, int page) {
        Map<String, String> params = new HashMap();
        params.put("user_id", userId);
        params.put("page", "" + page);
        params.put("page_size", "30");
        return postGoodsRequest("getgoodslist", params);
    }

    public static String getOrderList(String userId, String stateType, int page) {
        Map<String, String> params = new HashMap();
        params.put("user_id", userId);
        // The caller's state type is sent under the field name mark, not state.
        params.put("mark", stateType);
        params.put("page", "" + page);
        params.put("page_size", "30");
        return ApiRequester.requestData("order/orderlist", params);
    }

    public static String editOrderState(String userId, String orderId, String orderState) {
        Map<String, String> params = new HashMap();
        params.put("user_id", userId);
        params.put("order_id", orderId);
        // Here, by contrast, the new state is sent as state; neither value is checked before
        // sending.
        params.put("state", orderState);
        return ApiRequester.requestData("order/editorderstate", params);
    }

    public static String applyRefund(String userId, String orderId) {
        Map<String, String> params = new HashMap();
        params.put("user_id", userId);
        params.put("order_id", orderId);
        return ApiRequester.requestData("order/applyrefund", params);
    }

    /**
     * Only the order id is sent; the detail request carries no user id.
     */
    public static String getOrderDetail(String orderId) {
        Map<String, String> params = new HashMap();
        params.put("order_id", orderId);
        return ApiRequester.requestData("order/orderdetail", params);
    }
}
