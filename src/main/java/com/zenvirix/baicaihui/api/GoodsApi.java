/*
 * Sends goods and notice operations to the server: listing, creating, editing, shelving, reading
 * and deleting. Each method fills a new map of form fields and passes it to ApiRequester, which
 * appends the app version and returns the raw response text. The create and edit methods also
 * build a second map from form keys to local image files and send both maps through
 * uploadWithImages. Before a picked picture goes into that map, it is compressed into
 * StoragePaths.imageDir. Gallery entries whose big image is "add" are skipped.
 */
package com.zenvirix.baicaihui.api;

import com.albetia.hhbaseutils.HHImageUtils;
import com.albetia.hhbaseutils.LogUtils;
import com.zenvirix.baicaihui.constant.StoragePaths;
import com.zenvirix.baicaihui.model.goods.GoodsAddGalleryModel;
import com.zenvirix.baicaihui.model.goods.NoticeGalleryModel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GoodsApi {

    /**
     * The page number becomes text through string concatenation, and the page size is fixed at 30
     * rows per request.
     */
    public static String getGoodsList(String keyword, String userId, int page) {
        Map<String, String> params = new HashMap();
        params.put("user_id", userId);
        params.put("key_words", keyword);
        params.put("page", "" + page);
        params.put("page_size", "30");
        return ApiRequester.requestData("goods/goodslist", params);
    }

    /**
     * Sends only the version field that ApiRequester adds, and returns the response unparsed.
     */
    public static String getAddGoodsInfo() {
        Map<String, String> params = new HashMap();
        return ApiRequester.requestData("goods/getaddgoodsinfo", params);
    }

    public static String addGoods(String goodsNo, String styleNo, String goodsName,
                                  String goodsDetail, String goodsPrice, String buyPrice,
                                  String purchaseFee, String specificationStr, String userId,
                                  List<GoodsAddGalleryModel> items) {
        // Here items must not be null: unlike editGoods, this method calls items.size() without
        // first checking for null.
        Map<String, String> params = new HashMap();
        params.put("goods_no", goodsNo);
        params.put("style_no", styleNo);
        params.put("goods_name", goodsName);
        params.put("goods_detail", goodsDetail);
        params.put("goods_price", goodsPrice);
        params.put("buy_price", buyPrice);
        params.put("purchase_fee", purchaseFee);
        params.put("specification_str", specificationStr);
        params.put("user_id", userId);
        // Image keys come from the item's index in the full list, so placeholders leave gaps. For
        // items [add, a.jpg, b.jpg], the map gets goods_1 and goods_2 and has no goods_0.
        Map<String, String> images = new HashMap();
        if (items.size() > 0) {
            for (int i = 0; i < items.size(); i++) {
                // "add" marks the placeholder cell, not a real picture
                if (!"add".equals(items.get(i).getBig_img())) {
                    // The file name is the current time in milliseconds, read once for each
                    // picture, inside the shared image directory.
                    String path = StoragePaths.imageDir + System.currentTimeMillis() + ".jpg";
                    // upload the compressed copy, or the original if compression failed
                    if (HHImageUtils.getInstance(StoragePaths.imageDir).compressImage(items.get(i)
                            .getBig_img(), 1000, 1000, path, 70)) {
                        images.put("goods_" + i, path);
                    } else {
                        images.put("goods_" + i, items.get(i).getBig_img());
                    }
                }
            }
        }
        // When no real picture was picked, the request still goes through uploadWithImages, with
        // an empty image map.
        return ApiRequester.uploadWithImages("goods/addgoodsinfo", params, images);
    }

    public static String editGoods(String goodsId, String styleNo, String goodsName,
                                   String goodsDetail, String goodsPrice, String buyPrice,
                                   String purchaseFee, String specificationStr, String userId,
                                   String delGoodsImg, String delSpecification,
                                   List<GoodsAddGalleryModel> items) {
        // delGoodsImg and delSpecification are passed through unchanged; this method does not
        // check their format.
        Map<String, String> params = new HashMap();
        params.put("goods_id", goodsId);
        params.put("style_no", styleNo);
        params.put("goods_name", goodsName);
        params.put("goods_detail", goodsDetail);
        params.put("goods_price", goodsPrice);
        params.put("buy_price", buyPrice);
        params.put("purchase_fee", purchaseFee);
        params.put("specification_str", specificationStr);
        params.put("del_goods_img", delGoodsImg);
        params.put("del_specification", delSpecification);
        params.put("user_id", userId);
        String result;
        // A null or empty list skips image handling and sends a plain form request to the same
        // path. A list that holds only placeholders still takes the upload branch, with an empty
        // image map.
        if (items != null && items.size() > 0) {
            Map<String, String> images = new HashMap();
            for (int i = 0; i < items.size(); i++) {
                if (!"add".equals(items.get(i).getBig_img())) {
                    String path = StoragePaths.imageDir + System.currentTimeMillis() + ".jpg";
                    if (HHImageUtils.getInstance(StoragePaths.imageDir).compressImage(items.get(i)
                            .getBig_img(), 1000, 1000, path, 70)) {
                        images.put("goods_" + i, path);
                    } else {
                        images.put("goods_" + i, items.get(i).getBig_img());
                    }
                }
            }
            result = ApiRequester.uploadWithImages("goods/editgoodsinfo", params, images);
        } else {
            result = ApiRequester.requestData("goods/editgoodsinfo", params);
        }
        return result;
    }

    /**
     * isShelves is forwarded as is_shelves without any check on its value.
     */
    public static String setGoodsShelves(String goodsId, String userId, String isShelves) {
        Map<String, String> params = new HashMap();
        params.put("user_id", userId);
        params.put("goods_id", goodsId);
        params.put("is_shelves", isShelves);
        return ApiRequester.requestData("goods/goodsshelves", params);
    }

    public static String deleteGoods(String goodsId, String userId) {
        Map<String, String> params = new HashMap();
        params.put("user_id", userId);
        params.put("goods_id", goodsId);
        return ApiRequester.requestData("goods/delgoodsinfo", params);
    }

    public static String getGoodsInfo(String goodsId, String userId) {
        Map<String, String> params = new HashMap();
        params.put("user_id", userId);
        params.put("goods_id", goodsId);
        return ApiRequester.requestData("goods/getgoodsinfo", params);
    }

    public static String getNoticeInfo(String userId) {
        Map<String, String> params = new HashMap();
        params.put("user_id", userId);
        return ApiRequester.requestData("goods/noticeinfo", params);
    }

    /**
     * Works like addGoods, but with notice fields and image keys named "notice_" plus the list
     * index; items must not be null here either.
     */
    public static String addNotice(String startTime, String endTime, String noticeDetail,
                                   String userId, List<NoticeGalleryModel> items) {
        Map<String, String> params = new HashMap();
        params.put("start_time", startTime);
        params.put("end_time", endTime);
        params.put("notice_detail", noticeDetail);
        params.put("user_id", userId);
        Map<String, String> images = new HashMap();
        if (items.size() > 0) {
            for (int i = 0; i < items.size(); i++) {
                if (!"add".equals(items.get(i).getBig_img())) {
                    String path = StoragePaths.imageDir + System.currentTimeMillis() + ".jpg";
                    if (HHImageUtils.getInstance(StoragePaths.imageDir).compressImage(items.get(i)
                            .getBig_img(), 1000, 1000, path, 70)) {
                        images.put("notice_" + i, path);
                    } else {
                        images.put("notice_" + i, items.get(i).getBig_img());
                    }
                }
            }
        }
        return ApiRequester.uploadWithImages("goods/addnoticeinfo", params, images);
    }

    /**
     * Mirrors editGoods: delNoticeImg is sent as del_noticeimg, and a null or empty items list
     * sends a plain request instead of an upload.
     */
    public static String editNotice(String noticeId, String startTime, String endTime,
                                    String noticeDetail, String userId, String delNoticeImg,
                                    List<NoticeGalleryModel> items) {
        Map<String, String> params = new HashMap();
        params.put("notice_id", noticeId);
        params.put("start_time", startTime);
        params.put("end_time", endTime);
        params.put("notice_detail", noticeDetail);
        params.put("user_id", userId);
        params.put("del_noticeimg", delNoticeImg);
        String result;
        if (items != null && items.size() > 0) {
            Map<String, String> images = new HashMap();
            for (int i = 0; i < items.size(); i++) {
                if (!"add".equals(items.get(i).getBig_img())) {
                    // Logs each picked source path before compression.
                    LogUtils.log("devlog", "imgPath==" + items.get(i).getBig_img());
                    String path = StoragePaths.imageDir + System.currentTimeMillis() + ".jpg";
                    // If compression fails, the original file path goes into the map instead, so
                    // every non-placeholder picture is still sent.
                    if (HHImageUtils.getInstance(StoragePaths.imageDir).compressImage(items.get(i)
                            .getBig_img(), 1000, 1000, path, 70)) {
                        images.put("notice_" + i, path);
                    } else {
                        images.put("notice_" + i, items.get(i).getBig_img());
                    }
                }
            }
            result = ApiRequester.uploadWithImages("goods/editnoticeinfo", params, images);
        } else {
            result = ApiRequester.requestData("goods/editnoticeinfo", params);
        }
        return result;
    }

    /**
     * Fetches one notice by its id for the given user; getNoticeInfo, by contrast, sends only the
     * user id to a different path.
     */
    public static String getNoticeDetail(String noticeId, String userId) {
        Map<String, String> params = new HashMap();
        params.put("user_id", userId);
        params.put("notice_id", noticeId);
        return ApiRequester.requestData("goods/getnoticeinfo", params);
    }

    /**
     * Returns the raw response; whether the notice was removed has to be read from its code, for
     * example with JsonUtils.parseResultCode.
     */
    public static String deleteNotice(String noticeId, String userId) {
        Map<String, String> params = new HashMap();
        params.put("user_id", userId);
        params.put("notice_id", noticeId);
        return ApiRequester.requestData("goods/delnoticeinfo", params);
    }
}
