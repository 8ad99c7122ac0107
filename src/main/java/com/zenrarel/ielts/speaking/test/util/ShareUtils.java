/*
 * Keeps app settings, server-supplied texts and per-account counters in one Android
 * SharedPreferences file opened in private mode, with a static save method and a matching get
 * method for each entry. Each save opens the file, writes one typed value through an editor and
 * calls apply(). Each get reads the same key with the same type and falls back to a fixed default
 * when nothing has been stored. Some keys get the user's email or a caller-chosen prefix joined
 * on, which gives one entry per account or per mission. Two getters turn stored text into lists:
 * one parses JSON into video URLs and one splits underscore-separated integers. A key must keep
 * one type across its save and get, because reading an int entry with getString, or the reverse,
 * throws ClassCastException.
 */
package com.zenrarel.ielts.speaking.test.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Has only static members and no instance fields, so callers use it without creating an object.
 * All state lives in the preferences file, so every Context passed in reaches the same data.
 */
public class ShareUtils {

    /**
     * The file name every method opens. saveFinishSynData and getFinishSynData spell the same name
     * as a literal, so if this constant changes and those two do not, their flag ends up in a
     * separate file.
     */
    public static final String SHARE = "save_data";
    /**
     * The text of each constant below is the name stored on the device. Changing the text makes
     * earlier saved values unreachable, so getters return their defaults on existing installs.
     * Renaming the Java identifier is harmless.
     */
    public static final String USER_AVATAR = "userAvatar";
    public static final String DOMAIN_FILE = "domainFile";
    public static final String COUNTRY_LIST = "countrylist";
    public static final String COUNTRY_LINK = "countryLink";
    public static final String END_OF_TEST = "endOfTest";
    public static final String END_OF_TAKE_NOTE = "endOfTakeNote";
    public static final String INTRODUCE_PART2 = "introducePart2";
    public static final String TEST_OPTION = "testOption";
    public static final String THANK_POINT = "thankPoint";
    public static final String SHARING_LINK = "sharingLink";
    /**
     * Unlike its neighbours, this key has package access. Code outside this package reaches the
     * token only through saveAccesToken, getAccesToken and getAuthorization.
     */
    static final String ACCESS_TOKEN = "accessToken";
    public static final String TOKEN_TYPE = "tokenType";
    public static final String TERM_OF_USE = "term_of_use";
    public static final String SHARE_POLICY = "sharePolicy";
    public static final String TRIAL_SERVICE_COIN = "trial_service_coin";
    public static final String TRIAL_SERVICE_EXPLAIN = "trial_service_explain";
    public static final String CURRENT_VERSION = "current_version";
    public static final String REQUIRE_UPDATE_VERSION = "require_update_version";
    public static final String FIRST_SHOW_GUIDE = "first_show_guide";
    public static final String LIMIT_FOLLOW = "limit_of_follow";
    public static final String GOLD_EACH_FOLLOW = "gold_of_each_follower";
    public static final String LOG_URL = "log_url";
    public static final String SECRET_KEY = "secretkey";
    /**
     * This key and the five below it, through DAILY_OPTION_TEST, are used only as prefixes. Their
     * methods join the email directly onto the text, so each account gets its own entry.
     */
    public static final String CHECK_DO_TEST = "check_do_test";
    public static final String COUNT_NOT_DONE_TEST = "count_not_done_test";
    public static final String SAVE_DAYLY_VIEW_SHARE = "save_daily_view_share";
    public static final String SAVE_DAILY_COMMENT = "save_daily_comment";
    public static final String SAVE_DAILY_FINISH_TEST = "save_daily_finish_test";
    public static final String DAILY_OPTION_TEST = "daily_option_test";
    /**
     * Not prefixed, so one date string is shared by all accounts on the device, while the counters
     * above are kept per email.
     */
    public static final String SAVE_DATE = "save_date";
    public static final String SHOW_SURVEY_NOT_FINISHED_TEST = "show_survey_not_finished_test";
    public static final String SURVEY_NOT_FINISHED_TEST_GOLD = "survey_not_finished_test_gold";
    /**
     * Used as a per-email prefix by saveStatusSurveyFinishTest. The two survey keys just above it
     * are device-wide.
     */
    public static final String SURVEY_NOT_FINISHED_TEST_STATUS = "survey_not_finished_test_status";
    public static final String TARGET_EXPLAIN = "target_explain";
    public static final String ACHIEVEMENT_EMPTY = "achievement_empty";
    public static final String IS_AUTO_SHOW_GG_SIGNIN = "is_auto_show_gg_signin";
    public static final String SAVE_SHOW_RATE_APP = "save_show_rate_app";
    public static final String IS_RATE_APP = "is_rate_app";
    public static final String CHANGE_FOLDER_DATA = "change_folder_data";
    public static final String FIRST_DEPOSIT = "first_deposit";
    public static final String HIDE_TRIAL_SERVICE = "hide_trial_service";
    public static final String HIDE_SERVICE = "is_hide_service";
    public static final String PREMIUM_VERSION_CONTENT = "premium_version_content";
    public static final String RULE_LINK_GET_FREE_DIAMOND = "rule_link_get_free_diamond";
    public static final String RULE_LINK_GET_FREE_DAY = "rule_link_get_free_day";
    public static final String LINK_GET_FREE_DAY = "link_get_free_day";
    public static final String SHOW_INVITE_FOR_DIAMOND = "is_show_invite_for_diamond";
    public static final String SHOW_INVITE_FOR_VIP = "is_show_invite_for_vip";
    public static final String DEFAULT_VIDEO = "default_video";
    public static final String IS_CALL_EXP = "is_call_exp";
    public static final String MAIL_TO_CALL_EXP = "mail_to_call_exp";
    public static final String SHOW_RED_NOTY = "show_red_noti";
    public static final String IS_SHOW_FORMULA = "is_show_formula";
    public static final String IS_FIRST_TEST = "is_first_test";
    public static final String PADDING_STEP_CHALLENGE = "padding_step_challenge";


    /**
     * Opens the file by its literal name rather than SHARE. The text matches, so the flag lands in
     * the same store. The parameter is a boxed Boolean and putBoolean takes a primitive, so
     * passing null throws NullPointerException on unboxing before anything is written.
     */
    public static void saveFinishSynData(Context context,Boolean isFinishSynData){
        SharedPreferences sharedPreferences = context.getSharedPreferences("save_data", Context.MODE_PRIVATE);
        SharedPreferences.Editor edits = sharedPreferences.edit();
        edits.putBoolean("FinishSynData", isFinishSynData);
        edits.apply();
    }

    /**
     * Reads the flag written by saveFinishSynData and returns false until one has been saved. The
     * primitive result is boxed into a Boolean.
     */
    public static Boolean getFinishSynData(Context context,Boolean isFinishSynData){
        SharedPreferences sharedPreferences = context.getSharedPreferences("save_data", Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean("FinishSynData", false);
    }

    /**
     * Every save in this class ends with apply(). It updates the in-memory copy at once, so a get
     * that follows in this process sees the new value, while the disk write finishes in the
     * background.
     */
    public static void savUserAvatar(Context context,String userAvatar){
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARE, Context.MODE_PRIVATE);
        SharedPreferences.Editor edits = sharedPreferences.edit();
        edits.putString(USER_AVATAR, userAvatar);
        edits.apply();
    }

    /**
     * The key is a literal, not one of the constants, so any other code that reads this flag must
     * spell "isRegisted" exactly the same way.
     */
    public static void saveIsRegisted(Context context,boolean isRegisted) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARE, Context.MODE_PRIVATE);
        SharedPreferences.Editor edits = sharedPreferences.edit();
        edits.putBoolean("isRegisted", isRegisted);
        edits.apply();
    }

    /**
     * Returns false until saveIsRegisted has run on this install.
     */
    public static boolean getIsRegisted(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARE, Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean("isRegisted", false);
    }

    /**
     * Returns an empty string, not null, when no avatar has been saved, so callers can test with
     * isEmpty() without a null check.
     */
    public static String getUserAvatar(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARE, Context.MODE_PRIVATE);
        return sharedPreferences.getString(USER_AVATAR, "");
    }

    /**
     * Stores the text exactly as given. For string entries in general, passing null to putString
     * removes the entry, so the matching getter returns its default again.
     */
    public static void saveFileDomain(Context context,String fileDomain){
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARE, Context.MODE_PRIVATE);
        SharedPreferences.Editor edits = sharedPreferences.edit();
        edits.putString(DOMAIN_FILE, fileDomain);
        edits.apply();
    }

    /**
     * Returns an empty string until saveFileDomain has stored a value.
     */
    public static String getFileDomain(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARE, Context.MODE_PRIVATE);
        return sharedPreferences.getString(DOMAIN_FILE, "");
    }

    /**
     * The list is kept as one opaque string and nothing here parses it. Its format is whatever the
     * caller writes, and getCountryList hands back exactly that text.
     */
    public static void saveCountryList(Context context,String countryList){
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARE, Context.MODE_PRIVATE);
        SharedPreferences.Editor edits = sharedPreferences.edit();
        edits.putString(COUNTRY_LIST, countryList);
        edits.apply();
    }

    /**
     * Returns an empty string when no list has been saved, so a caller that parses the result must
     * handle empty input.
     */
    public static String getCountryList(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARE, Context.MODE_PRIVATE);
        return sharedPreferences.getString(COUNTRY_LIST, "");
    }

    /**
     * Stored under COUNTRY_LINK, separate from the list above. The two can be updated
     * independently.
     */
    public static void saveCountryLink(Context context,String countryLink){
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARE, Context.MODE_PRIVATE);
        SharedPreferences.Editor edits = sharedPreferences.edit();
        edits.putString(COUNTRY_LINK, countryLink);
        edits.apply();
    }

    /**
     * Returns an empty string until a link has been saved.
     */
    public static String getCountryLink(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARE, Context.MODE_PRIVATE);
        return sharedPreferences.getString(COUNTRY_LINK, "");
    }

    /**
     * The text is stored verbatim and read back by getEndOfTest.
     */
    public static void saveEndOfTest(Context context,String endoftest){
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARE, Context.MODE_PRIVATE);
        SharedPreferences.Editor edits = sharedPreferences.edit();
        edits.putString(END_OF_TEST, endoftest);
        edits.apply();
    }

    /**
     * Returns an empty string before the first save, so a caller showing this text gets nothing
     * rather than a placeholder.
     */
    public static String getEndOfTest(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARE, Context.MODE_PRIVATE);
        return sharedPreferences.getString(END_OF_TEST, "");
    }

    /**
     * Kept under its own key and independent of END_OF_TEST, although both are plain strings.
     */
    public static void saveEndOfTakeNote(Context context,String message){
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARE, Context.MODE_PRIVATE);
        SharedPreferences.Editor edits = sharedPreferences.edit();
        edits.putString(END_OF_TAKE_NOTE, message);
        edits.apply();
    }

    /**
     * Returns an empty string when no message has been saved.
     */
    public static String getEndOfTakeNote(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARE, Context.MODE_PRIVATE);
        return sharedPreferences.getString(END_OF_TAKE_NOTE, "");
    }


    /**
     * Uses the literal key "confirm_order_message", which has no constant. A reader elsewhere must
     * repeat the exact spelling.
     */
    public static void saveConfirmOrderMessage(Context context,String message){
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARE, Context.MODE_PRIVATE);
        SharedPreferences.Editor edits = sharedPreferences.edit();
        edits.putString("confirm_order_message", message);
        edits.apply();
    }

    /**
     * Unlike most text getters, this one falls back to a fixed English prompt instead of an empty
     * string, so callers always receive displayable text even before a message has been saved.
     */
    public static String getConfirmOrderMessage(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARE, Context.MODE_PRIVATE);
        return sharedPreferences.getString("confirm_order_message", "Do you want to send your speaking test to examiner");
    }

    /**
     * Stores the text as given. The getter's default suggests callers treat it as JSON, but
     * nothing here checks that.
     */
    public static void savePaymentFailSurvey(Context context,String paymentFailMessage){
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARE, Context.MODE_PRIVATE);
        SharedPreferences.Editor edits = sharedPreferences.edit();
        edits.putString("payment_fail_survey", paymentFailMessage);
        edits.apply();
    }

    /**
     * Falls back to "{}", which parses as an empty JSON object. A caller that builds a JSONObject
     * from the result therefore gets no parse error before anything has been saved.
     */
    public static String getPaymentFailSurvey(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARE, Context.MODE_PRIVATE);
        return sharedPreferences.getString("payment_fail_survey", "{}");
    }

    /**
     * Stores a pack identifier string under a literal key.
     */
    public static void saveDiamondDefautPack(Context context,String diamondDefautPack){
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARE, Context.MODE_PRIVATE);
        SharedPreferences.Editor edits = sharedPreferences.edit();
        edits.putString("diamond_default_pack", diamondDefautPack);
        edits.apply();
    }

    /**
     * Falls back to a fixed pack identifier when none has been saved, so the result is never empty
     * unless an empty string was stored on purpose.
     */
    public static String getDiamondDefautPack(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARE, Context.MODE_PRIVATE);
        return sharedPreferences.getString("diamond_default_pack", "com.icorrect.pack5");
    }

    /**
     * The parameter is a boxed Boolean, so null throws NullPointerException on unboxing before the
     * write.
     */
    public static void saveShowDiamondDefautPack(Context context,Boolean isDefaultPack){
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARE, Context.MODE_PRIVATE);
        SharedPreferences.Editor edits = sharedPreferences.edit();
        edits.putBoolean("show_diamond_default", isDefaultPack);
        edits.apply();
    }

    /**
     * Defaults to true, the reverse of most boolean flags here, so it reads true until false is
     * saved explicitly.
     */
    public static Boolean getShowDiamondDefautPack(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARE, Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean("show_diamond_default", true);
    }

    /**
     * Stores the text unchanged under INTRODUCE_PART2.
     */
    public static void saveIntroducePart2(Context context,String introduce){
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARE, Context.MODE_PRIVATE);
        SharedPreferences.Editor edits = sharedPreferences.edit();
        edits.putString(INTRODUCE_PART2, introduce);
        edits.apply();
    }

    /**
     * Returns an empty string until saveIntroducePart2 has been called.
     */
    public static String getIntroducePart2(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARE, Context.MODE_PRIVATE);
        return sharedPreferences.getString(INTRODUCE_PART2, "");
    }

    /**
     * A device-wide option. Entries saved by saveDailyTestOption are separate, because they are
     * keyed per email.
     */
    public static void saveTestOption(Context context,String testOption){
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARE, Context.MODE_PRIVATE);
        SharedPreferences.Editor edits = sharedPreferences.edit();
        edits.putString(TEST_OPTION, testOption);
        edits.apply();
    }

    /**
     * Returns an empty string when no option has been chosen.
     */
    public static String getTestOption(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARE, Context.MODE_PRIVATE);
        return sharedPreferences.getString(TEST_OPTION, "");
    }

    /**
     * Stores the token alone. getAuthorization joins it with the value from saveTokenType, so both
     * must be saved to produce a complete authorization string. Passing null removes the entry,
     * after which getAccesToken returns an empty string.
     */
    public static void saveAccesToken(Context context,String accessToken){
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARE, Context.MODE_PRIVATE);
        SharedPreferences.Editor edits = sharedPreferences.edit();
        edits.putString(ACCESS_TOKEN, accessToken);
        edits.apply();
    }

    /**
     * Returns an empty string when no token is stored.
     */
    public static String getAccesToken(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARE, Context.MODE_PRIVATE);
        return sharedPreferences.getString(ACCESS_TOKEN, "");
    }

    /**
     * Reads both entries in one call and joins them with a single space: token type "Bearer" and
     * token "abc" give "Bearer abc". Neither part is checked. With nothing stored the result is
     * just the space, and with only a token saved the result starts with a space.
     */
    public static String getAuthorization(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARE, Context.MODE_PRIVATE);
        return sharedPreferences.getString(TOKEN_TYPE, "") + " " + sharedPreferences.getString(ACCESS_TOKEN, "");
    }

    /**
     * Stores the prefix that getAuthorization puts before the token.
     */
    public static void saveTokenType(Context context,String tokenType){
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARE, Context.MODE_PRIVATE);
        SharedPreferences.Editor edits = sharedPreferences.edit();
        edits.putString(TOKEN_TYPE, tokenType);
        edits.apply();
    }

    /**
     * Returns an empty string until a token type has been saved.
     */
    public static String getTokenType(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARE, Context.MODE_PRIVATE);
        return sharedPreferences.getString(TOKEN_TYPE, "");
    }

    /**
     * Stored under SHARING_LINK and returned unchanged by getShareLink.
     */
    public static void saveShareLink(Context context,String shareLink){
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARE, Context.MODE_PRIVATE);
        SharedPreferences.Editor edits = sharedPreferences.edit();
        edits.putString(SHARING_LINK, shareLink);
        edits.apply();
    }

    /**
     * Returns an empty string when no link has been saved.
     */
    public static String getShareLink(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARE, Context.MODE_PRIVATE);
        return sharedPreferences.getString(SHARING_LINK, "");
    }

    /**
     * The point value is stored as text, not as an int, so the matching getter also returns a
     * string.
     */
    public static void saveThankPoint(Context context,String point){
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARE, Context.MODE_PRIVATE);
        SharedPreferences.Editor edits = sharedPreferences.edit();
        edits.putString(THANK_POINT, point);
        edits.apply();
    }

    /**
     * Falls back to the string "10". A caller that needs a number must parse it, and
     * Integer.parseInt gives 10 for the default.
     */
    public static String getThankPoint(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARE, Context.MODE_PRIVATE);
        return sharedPreferences.getString(THANK_POINT, "10");
    }

    /**
     * Stores the text as given under TERM_OF_USE.
     */
    public static void saveTermOfUse(Context context,String termOfUse){
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARE, Context.MODE_PRIVATE);
        SharedPreferences.Editor edits = sharedPreferences.edit();
        edits.putString(TERM_OF_USE, termOfUse);
        edits.apply();
    }

    /**
     * Returns an empty string until saveTermOfUse has stored a value.
     */
    public static String getTermOfUse(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARE, Context.MODE_PRIVATE);
        return sharedPreferences.getString(TERM_OF_USE, "");
    }

    /**
     * Stored with putInt under a literal key, so any other reader must use getInt with the same
     * spelling.
     */
    public static void saveShowBank(Context context,int showBank){
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARE, Context.MODE_PRIVATE);
        SharedPreferences.Editor edits = sharedPreferences.edit();
        edits.putInt("showBank", showBank);
        edits.apply();
    }

    /**
     * Returns 0 when unset. Reading this key with getString would throw ClassCastException because
     * it holds an int.
     */
    public static int getShowBank(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARE, Context.MODE_PRIVATE);
        return sharedPreferences.getInt("showBank", 0);
    }

    /**
     * Stores the text verbatim under SHARE_POLICY.
     */
    public static void saveSharePolicy(Context context,String sharePolicy){
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARE, Context.MODE_PRIVATE);
        SharedPreferences.Editor edits = sharedPreferences.edit();
        edits.putString(SHARE_POLICY, sharePolicy);
        edits.apply();
    }

    /**
     * Returns an empty string when nothing has been saved.
     */
    public static String getSharePolicy(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARE, Context.MODE_PRIVATE);
        return sharedPreferences.getString(SHARE_POLICY, "");
    }

    /**
     * Stores the explanation text under TRIAL_SERVICE_EXPLAIN.
     */
    public static void saveTrialServiceExplain(Context context,String conditionTrialService){
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARE, Context.MODE_PRIVATE);
        SharedPreferences.Editor edits = sharedPreferences.edit();
        edits.putString(TRIAL_SERVICE_EXPLAIN, conditionTrialService);
        edits.apply();
    }

    /**
     * Returns an empty string until an explanation has been saved.
     */
    public static String getTrialServiceExplain(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARE, Context.MODE_PRIVATE);
        return sharedPreferences.getString(TRIAL_SERVICE_EXPLAIN, "");
    }

    /**
     * The amount is stored as a string, matching the string default in the getter.
     */
    public static void saveTrialServiceCoin(Context context,String trialServiceCoin){
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARE, Context.MODE_PRIVATE);
        SharedPreferences.Editor edits = sharedPreferences.edit();
        edits.putString(TRIAL_SERVICE_COIN, trialServiceCoin);
        edits.apply();
    }

    /**
     * Falls back to the text "200". Callers that compute with it must parse it first.
     */
    public static String getTrialServiceCoin(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARE, Context.MODE_PRIVATE);
        return sharedPreferences.getString(TRIAL_SERVICE_COIN, "200");
    }

    /**
     * Stored as a string, not a boolean, so the value's meaning is whatever text the caller
     * writes.
     */
    public static void saveHideService(Context context,String isHideService){
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARE, Context.MODE_PRIVATE);
        SharedPreferences.Editor edits = sharedPreferences.edit();
        edits.putString(HIDE_SERVICE, isHideService);
        edits.apply();
    }

    /**
     * Defaults to the text "1" rather than an empty string, so callers comparing against "1" see
     * that value before anything has been saved.
     */
    public static String getHideService(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARE, Context.MODE_PRIVATE);
        return sharedPreferences.getString(HIDE_SERVICE, "1");
    }

    /**
     * Also stored as text, under a key separate from HIDE_SERVICE.
     */
    public static void saveHideTrialService(Context context,String hideService){
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARE, Context.MODE_PRIVATE);
        SharedPreferences.Editor edits = sharedPreferences.edit();
        edits.putString(HIDE_TRIAL_SERVICE, hideService);
        edits.apply();
    }

    /**
     * Falls back to "1" like getHideService, so both return equal text before either has been
     * saved.
     */
    public static String getHideTrialService(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARE, Context.MODE_PRIVATE);
        return sharedPreferences.getString(HIDE_TRIAL_SERVICE, "1");
    }

    /**
     * Stored as an int under a literal key.
     */
    public static void saveRemoveAdGold(Context context,int removeAdGold){
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARE, Context.MODE_PRIVATE);
        SharedPreferences.Editor edits = sharedPreferences.edit();
        edits.putInt("remove_ads_gold", removeAdGold);
        edits.apply();
    }

    /**
     * Falls back to 150 when no value has been saved.
     */
    public static int getRemoveAdGold(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARE, Context.MODE_PRIVATE);
        return sharedPreferences.getInt("remove_ads_gold", 150);
    }

    /**
     * Stored with putInt, so it must be read back with getInt.
     */
    public static void saveViewCorrectionGold(Context context,int viewCorrectionGold){
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARE, Context.MODE_PRIVATE);
        SharedPreferences.Editor edits = sharedPreferences.edit();
        edits.putInt("view_correction_gold", viewCorrectionGold);
        edits.apply();
    }

    /**
     * Falls back to 2 when nothing has been saved.
     */
    public static int getViewCorrectionGold(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARE, Context.MODE_PRIVATE);
        return sharedPreferences.getInt("view_correction_gold", 2);
    }

    /**
     * Stores the version name as text. No parsing or comparison happens here.
     */
    public static void saveCurrentVersion(Context context,String versionName){
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARE, Context.MODE_PRIVATE);
        SharedPreferences.Editor edits = sharedPreferences.edit();
        edits.putString(CURRENT_VERSION, versionName);
        edits.apply();
    }

    /**
     * Falls back to "1.0" before the first save.
     */
    public static String getCurrentVersion(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARE, Context.MODE_PRIVATE);
        return sharedPreferences.getString(CURRENT_VERSION, "1.0");
    }

    /**
     * Stored separately from CURRENT_VERSION, so the two can differ.
     */
    public static void saveRequireUpdateVersion(Context context,String version){
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARE, Context.MODE_PRIVATE);
        SharedPreferences.Editor edits = sharedPreferences.edit();
        edits.putString(REQUIRE_UPDATE_VERSION, version);
        edits.apply();
    }

    /**
     * Also defaults to "1.0", so before either version has been saved the two getters return equal
     * strings.
     */
    public static String getRequireUpdateVersion(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARE, Context.MODE_PRIVATE);
        return sharedPreferences.getString(REQUIRE_UPDATE_VERSION, "1.0");
    }

    /**
     * Stores the given int under FIRST_SHOW_GUIDE.
     */
    public static void saveFirstShowGuide(Context context,int time){
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARE, Context.MODE_PRIVATE);
        SharedPreferences.Editor edits = sharedPreferences.edit();
        edits.putInt(FIRST_SHOW_GUIDE, time);
        edits.apply();
    }

    /**
     * Returns 0 when unset, so callers cannot tell an unsaved value from a saved 0.
     */
    public static int getFirstShowGuide(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARE, Context.MODE_PRIVATE);
        return sharedPreferences.getInt(FIRST_SHOW_GUIDE, 0);
    }

    /**
     * Stored as an int under GOLD_EACH_FOLLOW.
     */
    public static void saveGoldEachFollow(Context context,int gold){
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARE, Context.MODE_PRIVATE);
        SharedPreferences.Editor edits = sharedPreferences.edit();
        edits.putInt(GOLD_EACH_FOLLOW, gold);
        edits.apply();
    }

    /**
     * Falls back to 0 when nothing has been saved.
     */
    public static int getGoldEachFollow(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARE, Context.MODE_PRIVATE);
        return sharedPreferences.getInt(GOLD_EACH_FOLLOW, 0);
    }

    /**
     * Stored as an int under LIMIT_FOLLOW.
     */
    public static void saveLimitFollow(Context context,int limitFollow){
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARE, Context.MODE_PRIVATE);
        SharedPreferences.Editor edits = sharedPreferences.edit();
        edits.putInt(LIMIT_FOLLOW, limitFollow);
        edits.apply();
    }

    /**
     * Falls back to 5 when no limit has been saved.
     */
    public static int getLimitFollow(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARE, Context.MODE_PRIVATE);
        return sharedPreferences.getInt(LIMIT_FOLLOW, 5);
    }

    /**
     * Stores the text unchanged under LOG_URL.
     */
    public static void saveLogUrl(Context context,String url){
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARE, Context.MODE_PRIVATE);
        SharedPreferences.Editor edits = sharedPreferences.edit();
        edits.putString(LOG_URL, url);
        edits.apply();
    }

    /**
     * Falls back to the four-letter text "null", not a null reference. Callers detect an unset
     * value with "null".equals(result), not with a null check.
     */
    public static String getLogUrl(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARE, Context.MODE_PRIVATE);
        return sharedPreferences.getString(LOG_URL, "null");
    }

    /**
     * Stored under SECRET_KEY like any other string entry, in the same file as the rest.
     */
    public static void saveSecretKey(Context context,String secretkey){
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARE, Context.MODE_PRIVATE);
        SharedPreferences.Editor edits = sharedPreferences.edit();
        edits.putString(SECRET_KEY, secretkey);
        edits.apply();
    }

    /**
     * Like getLogUrl, returns the text "null" when nothing has been saved.
     */
    public static String getSecretKey(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARE, Context.MODE_PRIVATE);
        return sharedPreferences.getString(SECRET_KEY, "null");
    }

    /**
     * The key is CHECK_DO_TEST with the email joined on directly and no separator, so email "x"
     * gives the entry "check_do_testx". A null email becomes the text "null" through string
     * concatenation, so all such calls share one entry instead of failing.
     */
    public static void saveCheckDoTest(Context context,int checkDoTest, String email){
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARE, Context.MODE_PRIVATE);
        SharedPreferences.Editor edits = sharedPreferences.edit();
        edits.putInt(CHECK_DO_TEST+email, checkDoTest);
        edits.apply();
    }

    /**
     * Must use the same email string as the save, including letter case, because keys match
     * exactly. Otherwise it returns 0.
     */
    public static int getCheckDoTest(Context context, String email) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARE, Context.MODE_PRIVATE);
        return sharedPreferences.getInt(CHECK_DO_TEST+email, 0);
    }

    /**
     * Per-account int. The key is COUNT_NOT_DONE_TEST followed by the email.
     */
    public static void saveCountNotDoneTest(Context context,int countTest, String email){
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARE, Context.MODE_PRIVATE);
        SharedPreferences.Editor edits = sharedPreferences.edit();
        edits.putInt(COUNT_NOT_DONE_TEST+email, countTest);
        edits.apply();
    }

    /**
     * Returns 0 for an email that has no saved count.
     */
    public static int getCountNotDoneTest(Context context, String email) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARE, Context.MODE_PRIVATE);
        return sharedPreferences.getInt(COUNT_NOT_DONE_TEST+email, 0);
    }

    /**
     * Per-account int stored under SAVE_DAILY_COMMENT plus the email.
     */
    public static void saveDailyComment(Context context,int dailyComment, String email){
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARE, Context.MODE_PRIVATE);
        SharedPreferences.Editor edits = sharedPreferences.edit();
        edits.putInt(SAVE_DAILY_COMMENT+email, dailyComment);
        edits.apply();
    }

    /**
     * Returns 0 for an account with no saved value. Nothing here resets the value when the date
     * changes.
     */
    public static int getDailyComment(Context context, String email) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARE, Context.MODE_PRIVATE);
        return sharedPreferences.getInt(SAVE_DAILY_COMMENT+email, 0);
    }

    /**
     * The key joins SAVE_DAYLY_VIEW_SHARE, whose stored text is "save_daily_view_share", with the
     * email.
     */
    public static void saveDailyViewShare(Context context,int dailyViewShare, String email){
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARE, Context.MODE_PRIVATE);
        SharedPreferences.Editor edits = sharedPreferences.edit();
        edits.putInt(SAVE_DAYLY_VIEW_SHARE+email, dailyViewShare);
        edits.apply();
    }

    /**
     * Returns 0 until a value has been saved for this email.
     */
    public static int getDailyViewShare(Context context, String email) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARE, Context.MODE_PRIVATE);
        return sharedPreferences.getInt(SAVE_DAYLY_VIEW_SHARE+email, 0);
    }

    /**
     * Per-account int stored under SAVE_DAILY_FINISH_TEST plus the email.
     */
    public static void saveDailyFinishTest(Context context,int dailyFinishTest, String email){
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARE, Context.MODE_PRIVATE);
        SharedPreferences.Editor edits = sharedPreferences.edit();
        edits.putInt(SAVE_DAILY_FINISH_TEST+email, dailyFinishTest);
        edits.apply();
    }

    /**
     * Returns 0 for an email with no saved value.
     */
    public static int getDailyFinishTest(Context context, String email) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARE, Context.MODE_PRIVATE);
        return sharedPreferences.getInt(SAVE_DAILY_FINISH_TEST+email, 0);
    }

    /**
     * Per-account string. The key is DAILY_OPTION_TEST followed by the email.
     */
    public static void saveDailyTestOption(Context context,String dailyTestOption, String email){
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARE, Context.MODE_PRIVATE);
        SharedPreferences.Editor edits = sharedPreferences.edit();
        edits.putString(DAILY_OPTION_TEST+email, dailyTestOption);
        edits.apply();
    }

    /**
     * Returns an empty string when this account has no saved option.
     */
    public static String getDailyTestOption(Context context, String email) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARE, Context.MODE_PRIVATE);
        return sharedPreferences.getString(DAILY_OPTION_TEST+email, "");
    }

    /**
     * Stores the date string exactly as given. No format is imposed here, so comparisons against
     * it depend on every caller writing the same format.
     */
    public static void saveDate(Context context,String date){
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARE, Context.MODE_PRIVATE);
        SharedPreferences.Editor edits = sharedPreferences.edit();
        edits.putString(SAVE_DATE, date);
        edits.apply();
    }

    /**
     * Returns an empty string before any date has been saved.
     */
    public static String getDate(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARE, Context.MODE_PRIVATE);
        return sharedPreferences.getString(SAVE_DATE, "");
    }

    /**
     * Stores under SHOW_SURVEY_NOT_FINISHED_TEST, one device-wide int.
     */
    public static void saveShowSurveyFinishTest(Context context,int showSurvey){
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARE, Context.MODE_PRIVATE);
        SharedPreferences.Editor edits = sharedPreferences.edit();
        edits.putInt(SHOW_SURVEY_NOT_FINISHED_TEST, showSurvey);
        edits.apply();
    }

    /**
     * Returns 0 when unset.
     */
    public static int getShowSurveyFinishTest(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARE, Context.MODE_PRIVATE);
        return sharedPreferences.getInt(SHOW_SURVEY_NOT_FINISHED_TEST, 0);
    }

    /**
     * Device-wide int under SURVEY_NOT_FINISHED_TEST_GOLD.
     */
    public static void saveGoldSurveyFinishTest(Context context,int gold){
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARE, Context.MODE_PRIVATE);
        SharedPreferences.Editor edits = sharedPreferences.edit();
        edits.putInt(SURVEY_NOT_FINISHED_TEST_GOLD, gold);
        edits.apply();
    }

    /**
     * Falls back to 5 when nothing has been saved.
     */
    public static int getGoldSurveyFinishTest(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARE, Context.MODE_PRIVATE);
        return sharedPreferences.getInt(SURVEY_NOT_FINISHED_TEST_GOLD, 5);
    }

    /**
     * Per-account status. The key is SURVEY_NOT_FINISHED_TEST_STATUS followed by the email.
     */
    public static void saveStatusSurveyFinishTest(Context context,int status, String email){
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARE, Context.MODE_PRIVATE);
        SharedPreferences.Editor edits = sharedPreferences.edit();
        edits.putInt(SURVEY_NOT_FINISHED_TEST_STATUS + email, status);
        edits.apply();

    }

    /**
     * Returns 0 for any email with no saved status.
     */
    public static int getStatusSurveyFinishTest(Context context, String email) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARE, Context.MODE_PRIVATE);
        return sharedPreferences.getInt(SURVEY_NOT_FINISHED_TEST_STATUS + email, 0);
    }

    /**
     * Stores the text under TARGET_EXPLAIN.
     */
    public static void saveTargetExplain(Context context,String targetExplain){
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARE, Context.MODE_PRIVATE);
        SharedPreferences.Editor edits = sharedPreferences.edit();
        edits.putString(TARGET_EXPLAIN, targetExplain);
        edits.apply();
    }

    /**
     * Returns the text "null" when unset, not a null reference.
     */
    public static String getTargetExplain(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARE, Context.MODE_PRIVATE);
        return sharedPreferences.getString(TARGET_EXPLAIN, "null");
    }

    /**
     * Stored under the key whose text is "achievement_empty".
     */
    public static void saveAchievement(Context context,String achievement){
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARE, Context.MODE_PRIVATE);
        SharedPreferences.Editor edits = sharedPreferences.edit();
        edits.putString(ACHIEVEMENT_EMPTY, achievement);
        edits.apply();
    }

    /**
     * Returns the text "null" before the first save.
     */
    public static String getAchievement(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARE, Context.MODE_PRIVATE);
        return sharedPreferences.getString(ACHIEVEMENT_EMPTY, "null");
    }

    /**
     * Stored as an int, not a boolean.
     */
    public static void saveAutoShowSigninGG(Context context,int isAutoShowSigninGG){
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARE, Context.MODE_PRIVATE);
        SharedPreferences.Editor edits = sharedPreferences.edit();
        edits.putInt(IS_AUTO_SHOW_GG_SIGNIN, isAutoShowSigninGG);
        edits.apply();
    }

    /**
     * Defaults to 1, unlike the other int flags here, which default to 0. An install that has
     * never saved this reads 1.
     */
    public static int getAutoShowSigninGG(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARE, Context.MODE_PRIVATE);
        return sharedPreferences.getInt(IS_AUTO_SHOW_GG_SIGNIN, 1);
    }

    /**
     * Boolean stored under IS_RATE_APP.
     */
    public static void saveIsRateApp(Context context,boolean isRateApp){
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARE, Context.MODE_PRIVATE);
        SharedPreferences.Editor edits = sharedPreferences.edit();
        edits.putBoolean(IS_RATE_APP, isRateApp);
        edits.apply();
    }

    /**
     * Returns false until true has been saved.
     */
    public static boolean getIsRateApp(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARE, Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean(IS_RATE_APP, false);
    }

    /**
     * The time is stored as a string. No format is imposed here.
     */
    public static void saveTimeShowRateApp(Context context,String timeShowRate){
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARE, Context.MODE_PRIVATE);
        SharedPreferences.Editor edits = sharedPreferences.edit();
        edits.putString(SAVE_SHOW_RATE_APP, timeShowRate);
        edits.apply();
    }

    /**
     * Returns the text "null" when no time has been saved.
     */
    public static String getTimeShowRateApp(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARE, Context.MODE_PRIVATE);
        return sharedPreferences.getString(SAVE_SHOW_RATE_APP, "null");
    }

    /**
     * Stores an int under a literal key that has no constant.
     */
    public static void saveShowRateAppSecondLogin(Context context,int showTime){
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARE, Context.MODE_PRIVATE);
        SharedPreferences.Editor edits = sharedPreferences.edit();
        edits.putInt("show_rate_app_second_login", showTime);
        edits.apply();
    }

    /**
     * Returns 0 when nothing has been saved.
     */
    public static int getShowRateAppSecondLogin(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARE, Context.MODE_PRIVATE);
        return sharedPreferences.getInt("show_rate_app_second_login", 0);
    }

    /**
     * Boolean stored under CHANGE_FOLDER_DATA.
     */
    public static void saveChangeFolderData(Context context,boolean changeFolderData){
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARE, Context.MODE_PRIVATE);
        SharedPreferences.Editor edits = sharedPreferences.edit();
        edits.putBoolean(CHANGE_FOLDER_DATA, changeFolderData);
        edits.apply();
    }

    /**
     * Returns false until set.
     */
    public static boolean getChangeFolderData(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARE, Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean(CHANGE_FOLDER_DATA, false);
    }

    /**
     * Stores the flag under the key whose text is "first_deposit".
     */
    public static void saveIsDepositSuccess(Context context,boolean isDeposit){
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARE, Context.MODE_PRIVATE);
        SharedPreferences.Editor edits = sharedPreferences.edit();
        edits.putBoolean(FIRST_DEPOSIT, isDeposit);
        edits.apply();
    }

    /**
     * Returns false when nothing has been saved.
     */
    public static boolean getIsDepositSuccess(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARE, Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean(FIRST_DEPOSIT, false);
    }

    /**
     * Stores the text under PREMIUM_VERSION_CONTENT.
     */
    public static void savePremiumContent(Context context,String premiumVersion){
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARE, Context.MODE_PRIVATE);
        SharedPreferences.Editor edits = sharedPreferences.edit();
        edits.putString(PREMIUM_VERSION_CONTENT, premiumVersion);
        edits.apply();
    }

    /**
     * Returns an empty string when unset.
     */
    public static String getPremiumContent(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARE, Context.MODE_PRIVATE);
        return sharedPreferences.getString(PREMIUM_VERSION_CONTENT, "");
    }

    /**
     * Writes RULE_LINK_GET_FREE_DAY, which getRuleLinkGetFreeDay reads back. The save and get
     * method names differ.
     */
    public static void saveRuleGetFreeDay(Context context, String urlRule) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARE, Context.MODE_PRIVATE);
        SharedPreferences.Editor edits = sharedPreferences.edit();
        edits.putString(RULE_LINK_GET_FREE_DAY, urlRule);
        edits.apply();
    }

    /**
     * Returns an empty string when no rule link has been saved.
     */
    public static String getRuleLinkGetFreeDay(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARE, Context.MODE_PRIVATE);
        return sharedPreferences.getString(RULE_LINK_GET_FREE_DAY, "");
    }

    /**
     * Writes RULE_LINK_GET_FREE_DIAMOND, which getRuleLinkGetFreeDiamond reads.
     */
    public static void saveRuleGetFreeDiamond(Context context, String urlRule) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARE, Context.MODE_PRIVATE);
        SharedPreferences.Editor edits = sharedPreferences.edit();
        edits.putString(RULE_LINK_GET_FREE_DIAMOND, urlRule);
        edits.apply();
    }

    /**
     * Returns an empty string when unset.
     */
    public static String getRuleLinkGetFreeDiamond(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARE, Context.MODE_PRIVATE);
        return sharedPreferences.getString(RULE_LINK_GET_FREE_DIAMOND, "");
    }

    /**
     * Stored under LINK_GET_FREE_DAY, separate from the rule link for the same feature.
     */
    public static void saveLinkGetFreeDay(Context context, String urlLink) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARE, Context.MODE_PRIVATE);
        SharedPreferences.Editor edits = sharedPreferences.edit();
        edits.putString(LINK_GET_FREE_DAY, urlLink);
        edits.apply();
    }

    /**
     * Returns an empty string when no link has been saved.
     */
    public static String getLinkGetFreeDay(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARE, Context.MODE_PRIVATE);
        return sharedPreferences.getString(LINK_GET_FREE_DAY, "");
    }

    /**
     * Stored as text, not a boolean, under SHOW_INVITE_FOR_VIP.
     */
    public static void saveShowInviteForVip(Context context,String showInvite){
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARE, Context.MODE_PRIVATE);
        SharedPreferences.Editor edits = sharedPreferences.edit();
        edits.putString(SHOW_INVITE_FOR_VIP, showInvite);
        edits.apply();
    }

    /**
     * Returns an empty string when unset.
     */
    public static String getShowInviteForVip(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARE, Context.MODE_PRIVATE);
        return sharedPreferences.getString(SHOW_INVITE_FOR_VIP, "");
    }

    /**
     * Stored as text under SHOW_INVITE_FOR_DIAMOND.
     */
    public static void saveShowInviteForDiamond(Context context,String showInvite){
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARE, Context.MODE_PRIVATE);
        SharedPreferences.Editor edits = sharedPreferences.edit();
        edits.putString(SHOW_INVITE_FOR_DIAMOND, showInvite);
        edits.apply();
    }

    /**
     * Returns an empty string when nothing has been saved.
     */
    public static String getShowInviteForDiamond(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARE, Context.MODE_PRIVATE);
        return sharedPreferences.getString(SHOW_INVITE_FOR_DIAMOND, "");
    }

    /**
     * Expects JSON object text with arrays under "part1" and "part2_3". Nothing is validated on
     * save, and getListDefaultVideoUrl parses the text again on every call.
     */
    public static void saveDefaultVideoUrl(Context context,String videoUrl){
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARE, Context.MODE_PRIVATE);
        SharedPreferences.Editor edits = sharedPreferences.edit();
        edits.putString(DEFAULT_VIDEO, videoUrl);
        edits.apply();
    }

    // Part 1 uses the "part1" array, any other part uses "part2_3".
    public static List<String> getListDefaultVideoUrl(Context context, int part) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARE, Context.MODE_PRIVATE);
        // An empty string here means nothing was saved. In that case parsing is skipped and an
        // empty list comes back.
        String defaultVideoJson = sharedPreferences.getString(DEFAULT_VIDEO, "");
        List<String> videoUrlList = new ArrayList<>();
        if(!defaultVideoJson.equalsIgnoreCase("")) {
            try {
                // A fixed prefix placed before each array entry. Entries are appended to it
                // exactly as stored.
                String domainFile = "https://media-files.example/file?filename=";
                // Throws JSONException if the stored text is not a JSON object, and the catch
                // below turns that into an empty result.
                JSONObject jsDefaultVideo = new JSONObject(defaultVideoJson);
                JSONArray jsArrVideo;
                // Only part 1 reads "part1". Parts 2, 3, 0 or any other number read "part2_3". If
                // the chosen array is missing, the call throws and the list stays empty.
                if(part==1){
                    jsArrVideo = jsDefaultVideo.getJSONArray("part1");
                }else {
                    jsArrVideo = jsDefaultVideo.getJSONArray("part2_3");
                }
                for(int i=0; i<jsArrVideo.length(); i++){
                    // For example, an entry "a.mp4" becomes the prefix followed by "a.mp4". URLs
                    // are added in array order.
                    String item = domainFile + jsArrVideo.getString(i);
                    videoUrlList.add(item);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Never null, because a new list is built on each call, possibly empty.
        return  videoUrlList;
    }

    /**
     * Int flag stored under IS_CALL_EXP.
     */
    public static void saveIsCallExp(Context context,int isCallExp){
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARE, Context.MODE_PRIVATE);
        SharedPreferences.Editor edits = sharedPreferences.edit();
        edits.putInt(IS_CALL_EXP, isCallExp);
        edits.apply();
    }

    /**
     * Returns 0 when unset.
     */
    public static int getIsCallExp(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARE, Context.MODE_PRIVATE);
        return sharedPreferences.getInt(IS_CALL_EXP, 0);
    }

    /**
     * Stores the address text under MAIL_TO_CALL_EXP. Unlike the per-account methods, it does not
     * take part in any key.
     */
    public static void saveMailToCallExp(Context context,String email){
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARE, Context.MODE_PRIVATE);
        SharedPreferences.Editor edits = sharedPreferences.edit();
        edits.putString(MAIL_TO_CALL_EXP, email);
        edits.apply();
    }

    /**
     * Returns an empty string when nothing has been saved.
     */
    public static String getMailToCallExp(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARE, Context.MODE_PRIVATE);
        return sharedPreferences.getString(MAIL_TO_CALL_EXP, "");
    }

    /**
     * Int stored under SHOW_RED_NOTY, whose text is "show_red_noti".
     */
    public static void saveShowRedNoty(Context context,int isShowNoty){
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARE, Context.MODE_PRIVATE);
        SharedPreferences.Editor edits = sharedPreferences.edit();
        edits.putInt(SHOW_RED_NOTY, isShowNoty);
        edits.apply();
    }

    /**
     * Returns 0 when nothing has been saved.
     */
    public static int getShowRedNoty(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARE, Context.MODE_PRIVATE);
        return sharedPreferences.getInt(SHOW_RED_NOTY, 0);
    }

    /**
     * Int flag under IS_SHOW_FORMULA.
     */
    public static void saveShowFormula(Context context,int isShowFormula){
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARE, Context.MODE_PRIVATE);
        SharedPreferences.Editor edits = sharedPreferences.edit();
        edits.putInt(IS_SHOW_FORMULA, isShowFormula);
        edits.apply();
    }

    /**
     * Returns 0 until a value has been saved.
     */
    public static int getShowFormula(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARE, Context.MODE_PRIVATE);
        return sharedPreferences.getInt(IS_SHOW_FORMULA, 0);
    }

    /**
     * Stored as an int, although the getter's name reads like a yes or no question.
     */
    public static void saveIsFirstTest(Context context,int isFirstTest){
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARE, Context.MODE_PRIVATE);
        SharedPreferences.Editor edits = sharedPreferences.edit();
        edits.putInt(IS_FIRST_TEST, isFirstTest);
        edits.apply();
    }

    /**
     * Returns the stored int and 0 when unset, not a boolean.
     */
    public static int isFirstTest(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARE, Context.MODE_PRIVATE);
        return sharedPreferences.getInt(IS_FIRST_TEST, 0);
    }

    /**
     * Expects integers joined by underscores, such as "10_20_35". The text is stored unchecked, so
     * a malformed value only fails later, when getPaddingStepChallenge parses it.
     */
    public static void savePaddingStepChallenge(Context context,String strStepPadding){
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARE, Context.MODE_PRIVATE);
        SharedPreferences.Editor edits = sharedPreferences.edit();
        edits.putString(PADDING_STEP_CHALLENGE, strStepPadding);
        edits.apply();
    }

    // The stored value is a list of integers separated by "_".
    public static List<Integer> getPaddingStepChallenge(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARE, Context.MODE_PRIVATE);
        // An unset entry yields an empty string, which the check below maps to an empty list.
        String paddingList = sharedPreferences.getString(PADDING_STEP_CHALLENGE, "");
        List<Integer> paddingListReturn = new ArrayList<Integer>();
        if(!paddingList.equalsIgnoreCase("")){
            // String.split drops trailing empty pieces, so "10_20_" gives two items. An inner
            // empty piece, as in "10__20", stays and fails to parse.
            String[] arrPadding = paddingList.split("_");
            for (String item : arrPadding){
                // Integer.parseInt throws NumberFormatException for any non-numeric piece,
                // including one with spaces. It is not caught here, so it reaches the caller.
                // "10_20_35" gives [10, 20, 35], and "-5" is read as -5.
                paddingListReturn.add(Integer.parseInt(item));
            }
        }
        // A new list on each call, so changing it does not change the stored string.
        return paddingListReturn;
    }

    /**
     * Int stored under the literal key "minAnswerTime".
     */
    public static void saveMinAnswerTime(Context context,int minAnswerTime){
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARE, Context.MODE_PRIVATE);
        SharedPreferences.Editor edits = sharedPreferences.edit();
        edits.putInt("minAnswerTime", minAnswerTime);
        edits.apply();
    }

    /**
     * Falls back to 8 when no value has been saved.
     */
    public static int getMinAnswerTime(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARE, Context.MODE_PRIVATE);
        return sharedPreferences.getInt("minAnswerTime", 8);
    }

    /**
     * Stores the text under the literal key "saveShortAnswerMessage".
     */
    public static void saveShortAnswerMessage(Context context,String messageShortAnswer){
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARE, Context.MODE_PRIVATE);
        SharedPreferences.Editor edits = sharedPreferences.edit();
        edits.putString("saveShortAnswerMessage", messageShortAnswer);
        edits.apply();
    }

    /**
     * Returns an empty string when unset.
     */
    public static String getShortAnswerMessage(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARE, Context.MODE_PRIVATE);
        return sharedPreferences.getString("saveShortAnswerMessage", "");
    }

    /**
     * Stored under its own literal key, separate from the message above.
     */
    public static void saveShortAnswerGuild(Context context,String guildShortAnswer){
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARE, Context.MODE_PRIVATE);
        SharedPreferences.Editor edits = sharedPreferences.edit();
        edits.putString("saveShortAnswerGuild", guildShortAnswer);
        edits.apply();
    }

    /**
     * Returns an empty string until a value has been saved.
     */
    public static String getShortAnswerGuild(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARE, Context.MODE_PRIVATE);
        return sharedPreferences.getString("saveShortAnswerGuild", "");
    }

    /**
     * Boolean under a literal key. The getter returns it boxed.
     */
    public static void saveIsShowLoginFacebook(Context context,boolean isShowLoginFB){
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARE, Context.MODE_PRIVATE);
        SharedPreferences.Editor edits = sharedPreferences.edit();
        edits.putBoolean("saveIsShowLoginFacebook", isShowLoginFB);
        edits.apply();
    }

    /**
     * Returns false when nothing has been saved.
     */
    public static Boolean getIsShowLoginFacebook(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARE, Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean("saveIsShowLoginFacebook", false);
    }

    /**
     * The caller picks the prefix, and "_last_completed_date" is appended, so key "daily" is
     * stored as "daily_last_completed_date". Each distinct key keeps its own date, and the same
     * key overwrites.
     */
    public static void saveLastCompletedMissionDay(Context context,String saveDate, String key){
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARE, Context.MODE_PRIVATE);
        SharedPreferences.Editor edits = sharedPreferences.edit();
        edits.putString(key+"_last_completed_date", saveDate);
        edits.apply();
    }

    /**
     * Must be given the same key as the save. An unknown key returns an empty string.
     */
    public static String getLastCompletedMissionDay(Context context, String key) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARE, Context.MODE_PRIVATE);
        return sharedPreferences.getString(key+"_last_completed_date", "");
    }

    /**
     * Boolean under the literal key "IsShowAllarming".
     */
    public static void saveIsShowAllarming(Context context,boolean isShow){
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARE, Context.MODE_PRIVATE);
        SharedPreferences.Editor edits = sharedPreferences.edit();
        edits.putBoolean("IsShowAllarming", isShow);
        edits.apply();
    }

    /**
     * Returns false until true has been saved.
     */
    public static Boolean getIsShowAllarming(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARE, Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean("IsShowAllarming", false);
    }

    /**
     * Boolean under the literal key "IsSetupReminder".
     */
    public static void saveIsSetupReminder(Context context,boolean isSetupReminder){
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARE, Context.MODE_PRIVATE);
        SharedPreferences.Editor edits = sharedPreferences.edit();
        edits.putBoolean("IsSetupReminder", isSetupReminder);
        edits.apply();
    }

    /**
     * Returns false before the first save.
     */
    public static Boolean getIsSetupReminder(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARE, Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean("IsSetupReminder", false);
    }

    /**
     * Stores the hour as an int. The range is not checked here.
     */
    public static void saveReminderTime(Context context,int hour){
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARE, Context.MODE_PRIVATE);
        SharedPreferences.Editor edits = sharedPreferences.edit();
        edits.putInt("reminderTime", hour);
        edits.apply();
    }

    /**
     * Defaults to -1, which differs from any saved non-negative hour, so callers can tell that no
     * time has been saved.
     */
    public static int getReminderTime(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARE, Context.MODE_PRIVATE);
        return sharedPreferences.getInt("reminderTime", -1);
    }
}
