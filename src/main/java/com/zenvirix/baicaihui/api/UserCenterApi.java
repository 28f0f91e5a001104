/*
 * Sends user-centre requests: bills, profile, consultations, reconciliations, profile edits and
 * system messages. Each method builds a new parameter map and passes it to ApiRequester. The one
 * exception is an avatar edit, which goes through uploadWithImages with the image as a file.
 */
package com.zenvirix.baicaihui.api;

import java.util.HashMap;
import java.util.Map;

public class UserCenterApi {

    /**
     * Here and in getConsultationList, page already arrives as text. getReconciliations and
     * getSystemMessages take an int and convert it. All four send a page_size of 30.
     */
    public static String getPersonalBillList(String userId, String page) {
        Map<String, String> params = new HashMap();
        params.put("user_id", userId);
        params.put("page_size", "30");
        params.put("page", page);
        return ApiRequester.requestData("order/personalbilllist", params);
    }

    public static String getUserInfo(String userId) {
        Map<String, String> params = new HashMap();
        params.put("user_id", userId);
        return ApiRequester.requestData("user/getuserinfo", params);
    }

    public static String getConsultationList(String userId, String page) {
        Map<String, String> params = new HashMap();
        params.put("user_id", userId);
        params.put("page_size", "30");
        params.put("page", page);
        return ApiRequester.requestData("user/consultationlist", params);
    }

    public static String addConsultation(String userId, String content) {
        Map<String, String> params = new HashMap();
        params.put("user_id", userId);
        params.put("content", content);
        return ApiRequester.requestData("user/addconsultationinfo", params);
    }

    /**
     * startTime and endTime are forwarded as given, with no check on their format or on which
     * comes first.
     */
    public static String getReconciliations(String startTime, String endTime, String userId,
                                            int page) {
        Map<String, String> params = new HashMap();
        params.put("user_id", userId);
        params.put("start_time", startTime);
        params.put("end_time", endTime);
        params.put("page_size", "30");
        params.put("page", "" + page);
        return ApiRequester.requestData("user/userreconciliations", params);
    }

    public static String editUserInfo(String userId, String modifyType, String modifyValue) {
        Map<String, String> params = new HashMap();
        Map<String, String> image = new HashMap();
        params.put("user_id", userId);
        params.put("modify_type", modifyType);
        String result;
        // type "0" changes the avatar, which is sent as a file
        if ("0".equals(modifyType)) {
            // For the avatar, modifyValue is a local file path stored under the user_head key, and
            // modify_key is sent as an empty string so the field is still present.
            image.put("user_head", modifyValue);
            params.put("modify_key", "");
            result = ApiRequester.uploadWithImages("user/singleedituserinfo", params, image);
        } else {
            // For any other type, null included, the new value is sent as modify_key in an
            // ordinary form request.
            params.put("modify_key", modifyValue);
            result = ApiRequester.requestData("user/singleedituserinfo", params);
        }
        return result;
    }

    public static String getSystemMessages(String userId, int page) {
        Map<String, String> params = new HashMap();
        params.put("user_id", userId);
        params.put("page", "" + page);
        params.put("page_size", "30");
        return ApiRequester.requestData("system/systemlist", params);
    }

    /**
     * Removes one message by infoId, whereas clearSystemMessages sends only the user id to empty
     * the whole list.
     */
    public static String deleteSystemMessage(String infoId, String userId) {
        Map<String, String> params = new HashMap();
        params.put("info_id", infoId);
        params.put("user_id", userId);
        return ApiRequester.requestData("system/delsinglesystemusermsg", params);
    }

    public static String clearSystemMessages(String userId) {
        Map<String, String> params = new HashMap();
        params.put("user_id", userId);
        return ApiRequester.requestData("system/emptysystemusermsg", params);
    }

    /**
     * The parameter order here is userId then infoId, the reverse of deleteSystemMessage.
     */
    public static String markSystemMessageRead(String userId, String infoId) {
        Map<String, String> params = new HashMap();
        params.put("user_id", userId);
        params.put("info_id", infoId);
        return ApiRequester.requestData("system/updatesystemstate", params);
    }
}
