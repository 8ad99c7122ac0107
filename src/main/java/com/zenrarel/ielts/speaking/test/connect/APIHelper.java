/*
 * Collects the server addresses the app calls, as string constants and small builder methods that
 * splice ids, page numbers and query values into a URL. Most entries are made by appending a path
 * to apiDomain, and a few target other hosts: publishDomain, toolDomain and fixed chat and mission
 * hosts. Nothing is sent from here; callers pass these strings to the request methods in
 * ConnectUtils. Constants that end in a slash or an equals sign are prefixes the caller completes
 * with an id or a value.
 */
package com.zenrarel.ielts.speaking.test.connect;

import android.util.Log;

public class APIHelper {

    /**
     * Numeric success code kept beside statusSucess for judging a reply as successful.
     */
    public static final int errCodeSucces = 200;
    /**
     * Matched case-insensitively against a reply's status field, as ConnectUtils.registerDevice
     * does.
     */
    public static final String statusSucess = "success";
    /**
     * Base of most endpoints below; it already ends with a slash, and each path is joined to it by
     * plain string concatenation.
     */
    public static final String apiDomain = "https://api-host.example/";
    /**
     * Prefix for file links: the caller appends the file name right after filename=, so DOMAIN +
     * name gives apiDomain + "file?filename=" + name.
     */
    public static final String DOMAIN = apiDomain + "file?filename=";
    public static final String apiSignUp = apiDomain + "register";

    public static final String apiSignIn = apiDomain + "auth/login";

    /**
     * Targets the public host rather than apiDomain, written out in full instead of being built
     * from publishDomain.
     */
    public static final String apiUpdateTestPosition = "https://public-host.example//api/student/test-position";

    public static final String signInFacebook = apiDomain + "/auth/login-facebook";

    public static final String signInGoogle = apiDomain + "auth/login-google";

    public static final String forgotPassword = apiDomain + "auth/forgot-password";

    public static final String verifyCode = apiDomain + "auth/create-password-with-code";

    public static final String getUserInfo = apiDomain + "me";

    public static final String getTestData = apiDomain + "api/v1/ielts-test/create";

    public static final String submitTest = apiDomain + "api/v1/ielts-test/submit";

    public static final String shareTest = apiDomain + "api/v1/ielts-test/share";

    public static final String getListNotify = apiDomain + "me/notify/new";

    public static final String listIap = apiDomain + "api/v1/google-iap/list-package";
    public static final String link_Fb_app = "fb://page/YOUR_FACEBOOK_PAGE_ID";
    public static final String link_Fb_web = "https://www.facebook.com/YOUR_FACEBOOK_PAGE_ID";

    public static final String startPay = apiDomain + "api/v1/google-iap/start";

    public static final String verifyPay = apiDomain + "api/v1/google-iap/check-with-google-v3";

    public static final String updateVip = apiDomain + "me/update-vip-1";

    public static final String verifyPayMonthVip = apiDomain + "api/v1/google-iap/update-monthly-vip-v3";

    public static final String getListMySharing = apiDomain + "api/v1/ielts-test/share/mysharing";

    public static final String getListSharing = apiDomain + "api/v1/ielts-test/share/index";

    public static final String getListTopShare = apiDomain + "api/v1/ielts-test/share/top-sharing";

    public static final String getListFreeTrail = apiDomain + "api/v1/ielts-test/top-trial";

    /**
     * Prefix completed by a share id that the caller appends; update_share_test holds the same
     * string.
     */
    public static final String getSharingDetail = apiDomain + "api/v1/ielts-test/share/";

    public static final String update_share_test = apiDomain + "api/v1/ielts-test/share/";

    public static final String listTestFollow = apiDomain + "api/v1/ielts-test/share/follow";

    public static final String getLinkShareWeb = apiDomain + "api/v1/ielts-test/share-social-web";

    public static final String getAppConfig = apiDomain + "api/v1/ielts-test/app-config";

    public static final String listGuide = apiDomain + "api/v1/ielts-test/app-guide";

    public static final String getListTestSubmit = apiDomain + "api/v1/ielts-test/index";

    public static final String getListAllTestSubmit = apiDomain + "api/v1/ielts-test/all";

    /**
     * Prefix completed by a test id that the caller appends.
     */
    public static final String userTestDetail = apiDomain + "/api/v1/ielts-test/show/";

    /**
     * For a given id, getDeleteTestUrl builds the same address as removeTest plus that id.
     */
    public static final String removeTest = apiDomain + "/api/v1/ielts-test/destroy/";

    public static final String other_user_info = apiDomain + "api/v1/ielts-test/user";

    public static final String getListTopic = apiDomain + "api/v1/ielts-test/bank/topic/index";

    /**
     * Prefix completed by a topic id that the caller appends.
     */
    public static final String getTopicDetail = apiDomain + "api/v1/ielts-test/bank/topic/";

    public static final String createComent = apiDomain + "api/v1/ielts-test/comment";

    /**
     * Builds the list of top-level comments on one share; for example, shareId 42 gives apiDomain
     * + "api/v1/ielts-test/share/42/comment".
     */
    public static String getListMainComment(int shareId) {
        return apiDomain + "api/v1/ielts-test/share/" + shareId + "/comment";
    }

    /**
     * Builds the address of one comment's replies with the id as the last path segment; for
     * example, 7 gives apiDomain + "api/v1/ielts-test/comment/7".
     */
    public static String getListSubComment(int commentId) {
        return apiDomain + "api/v1/ielts-test/comment/" + commentId;
    }

    public static final String likeComment = apiDomain + "api/v1/ielts-test/like-comment";

    public static final String thankComment = apiDomain + "api/v1/ielts-test/thanks-comment";

    /**
     * Prefix completed by a comment id; deleteComment below follows the same pattern under
     * destroy/.
     */
    public static final String updateComment = apiDomain + "api/v1/ielts-test/comment/";

    public static final String deleteComment = apiDomain + "api/v1/ielts-test/comment/destroy/";

    public static final String rateTest = apiDomain + "api/v1/ielts-test/rating";

    public static final String likeTest = apiDomain + "api/v1/ielts-test/like-share";

    public static final String updateProfile = apiDomain + "me/change-profile";

    public static final String updateAvatar = apiDomain + "me/change-avatar";

    /**
     * Ends at user_id=, so the caller appends the user id as the query value.
     */
    public static final String listUserFollow = apiDomain + "api/v1/user/follow/list?user_id=";

    /**
     * Contains the literal text {order_id}, which nothing here replaces, so the caller must
     * substitute the order id before sending.
     */
    public static final String log_order = apiDomain + "api/v1/order/{order_id}/log";

    public static final String registDevice = apiDomain + "me/register-notify";

    public static final String getServicePack = apiDomain + "api/v1/order/parkage/option";

    /**
     * Uses toolDomain, which is declared at the end of the class; a method body may refer to a
     * static field declared later. For example, orderId "15" gives toolDomain +
     * "api/response?order_id=15".
     */
    public static String getOrderDetail(String orderId) {
        return toolDomain + "api/response?order_id=" + orderId;
    }

    public static final String createOrder = apiDomain + "api/v1/order/create";

    /**
     * Java keeps fields and methods in separate namespaces, so this constant and the getListCC
     * method below can share a name; the method targets the chat host instead of apiDomain.
     */
    public static final String getListCC = apiDomain + "api/v1/cc/index";

    /**
     * Builds a paged conversation list on the chat host; for example, userId "3", to "9" and page
     * 2 end in ?user_id=3&to=9&page=2. Values are inserted as given, with no encoding, so they
     * must already be valid in a query string.
     */
    public static String getListCC(String userId, String to, int page) {
        return "https://chat-host.example/api/v1/cc/index?user_id=" + userId + "&to=" + to + "&page=" + page;
    }

    /**
     * Paged messages of one conversation: the id becomes a path segment and the page a query
     * value.
     */
    public static String getListConverSation(String id, int page) {
        return "https://chat-host.example/api/v1/cc/conversation/" + id + "?page=" + page;
    }

    public static final String getListCC2 = apiDomain + "api/v1/cc/index";

    public static final String putSeenChat = apiDomain + "api/v1/cc/update";

    /**
     * Base for the homework and sample list builders below; apiUpdateTestPosition writes out the
     * same host in full.
     */
    public static final String publishDomain = "https://public-host.example/";

    public static final String createCC = apiDomain + "api/v1/cc/store";

    /**
     * Same store path as createCC, but on the chat host that getListCC and getListConverSation
     * use.
     */
    public static final String createCC2 = "https://chat-host.example/api/v1/cc/store";

    public static final String getListOrder = apiDomain + "api/v1/order/index";

    /**
     * Correction of one shared response, with its numeric id as the last path segment.
     */
    public static String getCorrection(int responseId) {
        return apiDomain + "api/v1/ielts-test/share-response/" + responseId;
    }

    public static final String demoApi = "http://demo-host.example/MySupport/demoApi.php";

    /**
     * Puts the test id in the path, then adds os=android and the given app version as query
     * values.
     */
    public static String getCompleteTestUrl(String testId, String appVersion) {
        return apiDomain + "api/v1/ielts-test/client-completed-test/" + testId + "?os=android&app_version=" + appVersion;
    }
    public static final String cancelOrder = apiDomain + "api/v1/order/cancel-order";

    public static final String commentOrder = apiDomain + "api/v1/order/comment";

    public static final String AI_RESPONSE_LINK = apiDomain + "ai-response/index.html";

    public static final String getHomeWorkData = apiDomain + "api/v1/ielts-test/syllabus/create";

    public static final String submitHomework = apiDomain + "/api/v1/ielts-test/syllabus/submit";

    public static final String surveyPaymentFail = apiDomain + "/me/survery";

    public static final String payVisaUrl = apiDomain + "payment/index.html";

    /**
     * The token travels in the query string, so it becomes part of the address itself.
     */
    public static String getNotFinishSurvey(String token) {
        return apiDomain + "survery/?token=" + token;
    }

    public static String getDeleteTestUrl(String testId) {
        return apiDomain + "/api/v1/ielts-test/destroy/" + testId;
    }

    /**
     * Always adds all=1, and status and example are sent as integers; for example, status 1 and
     * example 0 end in &status=1&example=0&all=1.
     */
    public static String getListSample(String email, String activityId, int status, int example) {
        return publishDomain + "api/list-answers-activity?activity_id=" + activityId + "&email=" + email + "&status=" + status + "&example=" + example + "&all=1";
    }

    public static final String submitTrial = apiDomain + "api/v1/order/submit-trial";

    public static String getListHomeWorkForExperiment(String email, String experiment, int status) {
        return publishDomain + "api/list-activity?email=" + email + "&experiment=" + experiment + "&status=" + status;
    }

    /**
     * Logs the exact address it returns at error level, then builds the same string again to
     * return it.
     */
    public static String getListHomeWorkAndClass(String email, int status) {
        Log.e("Link homeword", publishDomain + "api/list-activity-v2?email=" + email + "&status=" + status);
        return publishDomain + "api/list-activity-v2?email=" + email + "&status=" + status;
    }

    /**
     * Built on toolDomain, with fixed user and pass query parameters after the test id.
     */
    public static String getTestDetailData(String testId) {
        return toolDomain + "api/get-test-with-id/" + testId + "?user=YOUR_USER&pass=YOUR_PASSWORD";
    }

    /**
     * Same shape as getListHomeWorkForExperiment without the experiment value; it also logs the
     * address first.
     */
    public static String getListHomeWork(String email, int status) {
        Log.e("__Link", publishDomain + "api/list-activity?email=" + email + "&status=" + status);
        return publishDomain + "api/list-activity?email=" + email + "&status=" + status;
    }

    /**
     * Prefix ending at order/ that the caller completes; getOderDetail holds the same string.
     */
    public static final String getListQA = apiDomain + "api/v1/order/";

    public static final String sendQA = apiDomain + "api/v1/order/question";

    public static final String reOrder = apiDomain + "api/v1/order/renew-order";

    public static final String getOderDetail = apiDomain + "api/v1/order/";

    public static final String finishOrder = apiDomain + "api/v1/order/finish-order";

    /**
     * Mission and experience calls go to a separate host that is written out in full.
     */
    public static final String storeDailyMission = "https://mission-host.example/api/v1/mission";

    public static final String storeExp = "https://mission-host.example/api/v1/exp";

    public static final String distributorLink = apiDomain + "api/v1/dist/index";

    public static final String change_password = apiDomain + "auth/change-password";
    public static final String logout = apiDomain + "auth/logout";
    public static final String getListTransaction = apiDomain + "me/transection";
    public static final String getShopGiftCode = apiDomain + "api/v1/giftcode/index";
    public static final String buyGiftCode = apiDomain + "api/v1/buy-giftcode";
    public static final String check_giftcode = apiDomain + "api/v1/order/check-giftcode";
    public static final String mark_read = apiDomain + "me/notify/mark-read";
    public static final String createInviteCode = apiDomain + "me/create-code-referrer";
    public static final String listFollowUser = apiDomain + "me/follow/index";
    public static final String followUser = apiDomain + "me/follow";
    public static final String unFollowUser = apiDomain + "me/un-follow";
    public static final String getIntroduceGiftCode = apiDomain + "api/v1/add-code-referrer";
    public static final String getMyGiftCode = apiDomain + "me/giftcode";

    public static final String addPoint_event = apiDomain + "api/v1/event/request";

    public static final String targetHistory = apiDomain + "me/target-history";

    public static final String transaction_point = apiDomain + "me/point-transection";

    public static final String point_event = apiDomain + "me/point-events";

    /**
     * Declared last but used by getOrderDetail and getTestDetailData; as a compile-time constant
     * it has its value before any of those methods can run.
     */
    public static final String toolDomain = "https://tool.api-host.example/";
}
