/*
 * Holds one user's account and profile values, filled from the server's JSON in one of four shapes
 * and, for the signed-in user, written to and read back from the private "userData" preferences.
 * The signed-in path runs initDataFromJson, then saveDataToShare; later screens call
 * getUserFromShare, which builds a new instance through getDataFromShare, so changes made through
 * setters last only until saveDataToShare runs again. The list and other-user parsers set only the
 * id, name, avatar and, for other users, counts and country. Those counts and the select flag are
 * never written to preferences, and clearData wipes the same file along with the tokens kept by
 * ShareUtils.
 */
package com.zenrarel.ielts.speaking.test.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.zenrarel.ielts.speaking.test.util.ShareUtils;

import org.json.JSONObject;

import java.util.Arrays;

/**
 * The signed-in user (user_info and profile of /me), kept in the "userData" preferences, and the
 * other users shown in the follow lists and the other-user dialog.
 */
public class UserModel {
    /**
     * Name of the preferences file that saveDataToShare, getDataFromShare and clearData all use;
     * users already stored under one name read as defaults under another.
     */
    private static final String USER_SHARE = "userData";

    String userId;
    String email;
    String displayName;
    String avatar;
    int totalPoint;
    /**
     * Kept as a double; SharedPreferences has no double type, so saveDataToShare stores it as
     * text.
     */
    double usd;
    int vip;
    int monthlyVip;
    String distributeCode;
    String functionCode;
    String inviteCode;
    String transferCode;
    int numberInvited;
    /**
     * Comes from the caller's argument to initDataFromJson, not from the JSON.
     */
    int firstDeposit;
    int gender;
    String birthday;
    String countryName;
    String countryCode;
    String countryFlag;
    String target;
    /**
     * Only the value 1 turns the daily mission on; see checkShowdailyMission.
     */
    int showDailyMission;
    /**
     * Set only through its setter in this class, yet saved and restored with the other fields.
     */
    int showConversation;
    int conversationMessage;
    /**
     * Filled only by initDataFromJsonOtherUser and not saved to preferences, so a user read back
     * from storage has 0 here.
     */
    int numOfFollow;
    int numOfLike;
    // A followed user starts ticked in the follower filter, which counts every follower as chosen.
    int select = 1;

    public UserModel() {
    }

    /**
     * user_info holds the account, profile the fields ProfileModel reads. Any exception ends the
     * user_info parsing after logging; the profile is parsed either way.
     */
    public void initDataFromJson(JSONObject userInfo, JSONObject profile, int firstDeposit, Context context) {
        // Assigned before the try, so it holds even when the user_info parsing below stops early.
        this.firstDeposit = firstDeposit;
        try {
            // Each get throws on a missing key or a wrong type, so order matters: if "target" is
            // missing, numberInvited and every later field keep their earlier values, null or 0 on
            // a new instance.
            this.userId = userInfo.getString("id");
            this.email = userInfo.getString("email");
            this.vip = userInfo.getInt("vip");
            this.monthlyVip = userInfo.getInt("monthly_vip");
            this.target = userInfo.getString("target");
            this.numberInvited = userInfo.getInt("number_invited");
            this.showDailyMission = userInfo.getInt("show_daily_mission");
            this.transferCode = userInfo.getString("transfer_code");
            // A JSON null code becomes an empty string, which callers read as no code.
            this.inviteCode = userInfo.getString("invite_code");
            // org.json's getString turns a JSON null into the text "null"; the case-insensitive
            // match also empties a literal "NULL".
            if (this.inviteCode.equalsIgnoreCase("null")) {
                this.inviteCode = "";
            }
            this.distributeCode = userInfo.getString("distribute_code");
            if (this.distributeCode.equalsIgnoreCase("null")) {
                this.distributeCode = "";
            }
            // Comma separated list of function codes, for example "1,2".
            this.functionCode = userInfo.getString("function_code");
            // From here an empty string means no codes, and checkFuntionCode then matches no
            // non-empty code.
            if (this.functionCode.equalsIgnoreCase("null")) {
                this.functionCode = "";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // ProfileModel parses the profile and its values are copied over, whatever happened to
        // user_info above.
        ProfileModel profileModel = new ProfileModel();
        profileModel.initDataFromJson(profile, context);
        this.gender = profileModel.getGender();
        this.displayName = profileModel.getDisplayName();
        this.birthday = profileModel.getBirthday();
        this.totalPoint = profileModel.getPoint();
        this.countryName = profileModel.getCountryName();
        this.countryCode = profileModel.getCountryCode();
        this.countryFlag = profileModel.getContryFlag();
        this.avatar = profileModel.getAvatar();
        // The wallet is read again as a double, as ProfileModel keeps whole diamonds only.
        try {
            // A separate try, so a missing wallet leaves usd unchanged while the profile fields
            // above are already set.
            this.usd = profile.getJSONObject("wallet").getDouble("usd");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Another user, from /api/v1/ielts-test/user. country may be JSON null.
     */
    public void initDataFromJsonOtherUser(Context context, JSONObject jsonObject) {
        try {
            this.userId = jsonObject.getString("user_id");
            this.displayName = jsonObject.getString("display_name");
            this.avatar = getAvatarUrl(context, jsonObject.getString("avatar"));
            // A missing key stops the rest: with no "followers", numOfFollow, numOfLike and the
            // country stay unset.
            this.numOfFollow = jsonObject.getInt("followers");
            this.numOfLike = jsonObject.getInt("likes");
            // getString on a JSON null gives "null", so the country object is read only when
            // present; otherwise the three country fields keep their values.
            if (!"null".equalsIgnoreCase(jsonObject.getString("country"))) {
                JSONObject countryObject = jsonObject.getJSONObject("country");
                this.countryName = countryObject.getString("name");
                this.countryCode = countryObject.getString("iso");
                // The flag URL is the country link, a slash, the lower-cased iso code and ".png";
                // for iso "VN" it ends in "/vn.png".
                this.countryFlag = ShareUtils.getCountryLink(context) + "/" + countryObject.getString("iso").toLowerCase() + ".png";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * One row of /me/follow/index: follow_id is the followed user, whose profile is "follow".
     */
    public void initDataFromJsonListFollow(Context context, JSONObject jsonObject) {
        try {
            this.userId = jsonObject.getString("follow_id");
            // If "follow" is missing, userId is already set but the name and avatar stay null.
            JSONObject followObject = jsonObject.getJSONObject("follow");
            this.displayName = followObject.getString("display_name");
            this.avatar = getAvatarUrl(context, followObject.getString("avatar"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * One row of /api/v1/user/follow/list: user_id is the follower, whose profile is "user".
     */
    public void initDataFromJsonListFollowMe(Context context, JSONObject jsonObject) {
        try {
            this.userId = jsonObject.getString("user_id");
            JSONObject userObject = jsonObject.getJSONObject("user");
            this.displayName = userObject.getString("display_name");
            this.avatar = getAvatarUrl(context, userObject.getString("avatar"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // An avatar containing "https" is used as is; any other value gets the file domain prefix.
    private static String getAvatarUrl(Context context, String avatar) {
        if (avatar.contains("https")) {
            return avatar;
        }
        return ShareUtils.getFileDomain(context) + avatar;
    }

    public void saveDataToShare(Context context) {
        // Writes only these keys; numOfFollow, numOfLike and select are left out.
        SharedPreferences pre = context.getSharedPreferences(USER_SHARE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pre.edit();
        // putString with a null value removes the key, so a field that was never parsed reads back
        // as its default.
        editor.putString("userId", userId);
        editor.putString("email", email);
        editor.putString("displayName", displayName);
        editor.putString("avatar", avatar);
        editor.putInt("totalPoint", totalPoint);
        // Stored as its String.valueOf text, for example "12.5", which getDataFromShare turns back
        // with Double.parseDouble without losing precision.
        editor.putString("usd", String.valueOf(usd));
        editor.putInt("vip", vip);
        editor.putInt("monthlyVip", monthlyVip);
        editor.putString("distributeCode", distributeCode);
        editor.putString("functionCode", functionCode);
        editor.putString("inviteCode", inviteCode);
        editor.putString("transferCode", transferCode);
        editor.putInt("numberInvited", numberInvited);
        editor.putInt("firstDeposit", firstDeposit);
        editor.putInt("gender", gender);
        editor.putString("birthday", birthday);
        editor.putString("countryName", countryName);
        editor.putString("countryCode", countryCode);
        editor.putString("countryFlag", countryFlag);
        editor.putString("target", target);
        editor.putInt("showDailyMission", showDailyMission);
        editor.putInt("showConversation", showConversation);
        editor.putInt("conversationMessage", conversationMessage);
        // commit writes synchronously, so the values are stored before the avatar copy is made and
        // before the method returns.
        editor.commit();
        // The avatar is also kept where the test screens read it.
        ShareUtils.savUserAvatar(context, avatar);
    }

    /**
     * Keys never saved read as "" or 0.
     */
    public void getDataFromShare(Context context) {
        SharedPreferences pre = context.getSharedPreferences(USER_SHARE, Context.MODE_PRIVATE);
        userId = pre.getString("userId", "");
        email = pre.getString("email", "");
        displayName = pre.getString("displayName", "");
        avatar = pre.getString("avatar", "");
        totalPoint = pre.getInt("totalPoint", 0);
        // The default "0" parses to 0.0; any stored text came from String.valueOf, so parseDouble
        // accepts it.
        usd = Double.parseDouble(pre.getString("usd", "0"));
        vip = pre.getInt("vip", 0);
        monthlyVip = pre.getInt("monthlyVip", 0);
        distributeCode = pre.getString("distributeCode", "");
        functionCode = pre.getString("functionCode", "");
        inviteCode = pre.getString("inviteCode", "");
        transferCode = pre.getString("transferCode", "");
        numberInvited = pre.getInt("numberInvited", 0);
        firstDeposit = pre.getInt("firstDeposit", 0);
        // Unlike the other keys, gender defaults to 3, not 0.
        gender = pre.getInt("gender", 3);
        birthday = pre.getString("birthday", "");
        countryName = pre.getString("countryName", "");
        countryCode = pre.getString("countryCode", "");
        countryFlag = pre.getString("countryFlag", "");
        target = pre.getString("target", "");
        showDailyMission = pre.getInt("showDailyMission", 0);
        showConversation = pre.getInt("showConversation", 0);
        conversationMessage = pre.getInt("conversationMessage", 0);
    }

    /**
     * Returns a new instance on every call, so two callers never share one object.
     */
    public static UserModel getUserFromShare(Context context) {
        UserModel userModel = new UserModel();
        userModel.getDataFromShare(context);
        return userModel;
    }

    /**
     * Sign-out: removes the stored user, its avatar and the access token, so the next start shows
     * the sign-in screen.
     */
    public static void clearData(Context context) {
        SharedPreferences pre = context.getSharedPreferences(USER_SHARE, Context.MODE_PRIVATE);
        // clear removes every key, so a later getUserFromShare gives an empty userId and the
        // defaults.
        pre.edit().clear().commit();
        // The avatar copy and both token values in ShareUtils are emptied as well, not just this
        // file.
        ShareUtils.savUserAvatar(context, "");
        ShareUtils.saveAccesToken(context, "");
        ShareUtils.saveTokenType(context, "");
    }

    /**
     * A user with a distribute code that is not a "CPN" code belongs to an experiment.
     */
    public boolean checkExeperimentUser() {
        // Examples: "ABC1" gives true, "CPN12" or "xCPNy" gives false, and "" gives false.
        // contains is case-sensitive, so "cpn12" counts as an experiment user.
        return !distributeCode.equalsIgnoreCase("") && !distributeCode.contains("CPN");
    }

    public boolean checkFuntionCode(String code) {
        // Splits on commas with no trimming: for "1,2" the code "2" matches, but for "1, 2" it
        // does not, since that piece is " 2". An empty functionCode splits into one empty piece,
        // so only "" would match.
        return Arrays.asList(functionCode.split(",")).contains(code);
    }

    public boolean checkShowdailyMission() {
        // Any other value, including the default 0, hides the daily mission.
        return showDailyMission == 1;
    }

    public String getUserId() {
        return userId;
    }

    public String getEmail() {
        return email;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public int getTotalPoint() {
        return totalPoint;
    }

    public void setTotalPoint(int totalPoint) {
        this.totalPoint = totalPoint;
    }

    public double getUsd() {
        return usd;
    }

    public void setUsd(double usd) {
        this.usd = usd;
    }

    public int getVip() {
        return vip;
    }

    public void setVip(int vip) {
        this.vip = vip;
    }

    public int getMonthlyVip() {
        return monthlyVip;
    }

    public void setMonthlyVip(int monthlyVip) {
        this.monthlyVip = monthlyVip;
    }

    public String getDistributeCode() {
        return distributeCode;
    }

    public String getInviteCode() {
        return inviteCode;
    }

    public void setInviteCode(String inviteCode) {
        this.inviteCode = inviteCode;
    }

    public String getTransferCode() {
        return transferCode;
    }

    public int getNumberInvited() {
        return numberInvited;
    }

    public int getFirstDeposit() {
        return firstDeposit;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getCountryName() {
        return countryName;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getCountryFlag() {
        return countryFlag;
    }

    public void setCountryFlag(String countryFlag) {
        this.countryFlag = countryFlag;
    }

    public String getTarget() {
        return target;
    }

    public int getShowConversation() {
        return showConversation;
    }

    public void setShowConversation(int showConversation) {
        this.showConversation = showConversation;
    }

    public int getConversationMessage() {
        return conversationMessage;
    }

    public void setConversationMessage(int conversationMessage) {
        this.conversationMessage = conversationMessage;
    }

    public int getNumOfFollow() {
        return numOfFollow;
    }

    public void setNumOfFollow(int numOfFollow) {
        this.numOfFollow = numOfFollow;
    }

    public int getNumOfLike() {
        return numOfLike;
    }

    public int getSelect() {
        return select;
    }

    public void setSelect(int select) {
        this.select = select;
    }
}
