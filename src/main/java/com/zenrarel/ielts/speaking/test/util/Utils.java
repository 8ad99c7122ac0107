/*
 * Static helpers for an Android app: device, locale and network checks, conversion of date strings
 * between UTC and the device zone, file paths for buffered and saved videos, video durations,
 * toasts and a few account-based feature switches. The class holds no instance state, and its only
 * shared state is three public static flags plus values read through ShareUtils. Every path helper
 * builds on getRootPath, so the stored folder flag decides whether buffer, saved-video and
 * database files are looked up in internal app storage or on external storage. Methods that read
 * media or parse dates catch their own errors and return "", "unknown", 0 or null instead of
 * throwing.
 */
package com.zenrarel.ielts.speaking.test.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Typeface;
import android.media.MediaMetadataRetriever;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zenrarel.ielts.speaking.test.R;
import com.zenrarel.ielts.speaking.test.model.AnswerModel;
import com.zenrarel.ielts.speaking.test.model.TestConversationModel;
import com.zenrarel.ielts.speaking.test.model.UserModel;

import java.io.File;
import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class Utils {
    /**
     * Process-wide mutable flags that any caller can read or write; they keep their values only
     * while the process lives.
     */
    public static Boolean isActiveSocketChat = false;
    public static Boolean isRemoveAd = false;
    public static Boolean isShowMissonComplete=false;
    /**
     * Gives false only when the stored hide flag is "1" and the user has both vip below 4 and usd
     * below 30; for example vip 2 with usd 45 gives true, and so does any user when the flag is
     * not "1".
     */
    public static boolean checkShowCorrectingService(Context context, UserModel userModel) {
        String status = ShareUtils.getHideService(context);
        if (status.equalsIgnoreCase("1")) {
            if (userModel.getVip() < 4) {
                if (userModel.getUsd() < 30)
                    return false;
            }
        }
        return true;
    }

    /**
     * Builds today's date as dd-MMM-yyyy in the default locale and compares it, ignoring case,
     * with the day stored for the current user, so the stored value only matches if it was written
     * with the same pattern and locale.
     */
    public static Boolean checkCompletedTodayMission(Context context) {
        Date cDate = Calendar.getInstance().getTime();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MMM-yyyy");
        String formattedDate = simpleDateFormat.format(cDate);
        String getDateSave = ShareUtils.getLastCompletedMissionDay(context, UserModel.getUserFromShare(context).getUserId());
        if (formattedDate.equalsIgnoreCase(getDateSave))
            return true;
        return false;
    }

    /**
     * The lookup result is not used; only whether PackageManager throws NameNotFoundException
     * decides the answer.
     */
    public static boolean isPackageInstalled(String packageName, PackageManager packageManager) {
        try {
            packageManager.getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * get device's name
     */
    public static String getDeviceName() {
        // When the model already begins with the manufacturer (a case-sensitive check), only the
        // capitalized model is returned; otherwise a manufacturer of "google" and a model of
        // "Pixel 5" give "Google Pixel 5".
        try {
            String manufacturer = Build.MANUFACTURER;
            String model = Build.MODEL;
            if (model.startsWith(manufacturer)) {
                return capitalize(model);
            } else {
                return capitalize(manufacturer) + " " + model;
            }
        } catch (Exception ex) {
            return "unknow";
        }
    }

    /**
     * get android  version
     */
    public static String getAndroidVersion() {
        try {
            return Build.VERSION.RELEASE;
        } catch (Exception ex) {
            ex.printStackTrace();
            return "unknow";
        }
    }

    /**
     * Upper-cases the first letter after the start or after any whitespace and keeps other
     * characters as they are, so "samsung sm-a5" becomes "Samsung Sm-a5"; empty or null input
     * comes back unchanged.
     */
    private static String capitalize(String s) {

        try {
            if (TextUtils.isEmpty(s)) {
                return s;
            }
            char[] arr = s.toCharArray();
            boolean capitalizeNext = true;
            String phrase = "";
            for (char c : arr) {
                if (capitalizeNext && Character.isLetter(c)) {
                    phrase += Character.toUpperCase(c);
                    capitalizeNext = false;
                    // Skips the append below, since the upper-cased letter has already been added.
                    continue;
                } else if (Character.isWhitespace(c)) {
                    capitalizeNext = true;
                }
                phrase += c;
            }
            return phrase;
        } catch (Exception ex) {

        }
        return "";
    }

    /**
     * Picks between the SIM or network country and the country from the configuration locale. If
     * both are empty it gives "us", if one is empty it gives the other, and if they differ it
     * prefers the SIM or network code; "vn" against "VN" counts as equal and returns "VN".
     */
    public static String getCountryCode(Context context) {

        String locate = getUserCountry(context);
        String nameLocate = getCountryConfiguration(context);
        Log.e("Locate", "__locate0 " + locate + "__" + nameLocate);
        if ((locate == null || locate.equalsIgnoreCase("")) && (nameLocate == null || nameLocate.equalsIgnoreCase(""))) {
            Log.e("Locate", "__locate1 " + "us");
            return "us";
        }
        if (locate == null || locate.equalsIgnoreCase("")) {
            Log.e("Locate", "__locate2 " + nameLocate);
            return nameLocate;
        }
        if (nameLocate == null || nameLocate.equalsIgnoreCase("")) {
            Log.e("Locate", "__locate3 " + locate);
            return locate;
        }
        if (!locate.equalsIgnoreCase(nameLocate)) {
            Log.e("Locate", "__locate4 " + locate);
            return locate;
        }
        Log.e("Locate", "__locate5 " + nameLocate);
        return nameLocate;


    }

    /**
     * Tries the SIM country first and then the network country. The network value is not read on
     * CDMA phones, and any exception or a code that is not two letters long ends in null.
     */
    public static String getUserCountry(Context context) {
        try {
            final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            final String simCountry = tm.getSimCountryIso();
            if (simCountry != null && simCountry.length() == 2) { // SIM country code is available
                return simCountry.toLowerCase(Locale.US);
            } else if (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA) { // not a CDMA phone
                String networkCountry = tm.getNetworkCountryIso();
                if (networkCountry != null && networkCountry.length() == 2) { // network country code is available
                    return networkCountry.toLowerCase(Locale.US);
                }
            }
        } catch (Exception e) {

        }
        return null;
    }

    public static String getCountryConfiguration(Context context) {
        // Locale.getCountry gives an upper-case ISO code or an empty string, which getCountryCode
        // treats as absent.
        return context.getResources().getConfiguration().locale.getCountry();
    }

    public static int getScreenWidth(Activity ac) {
        DisplayMetrics metrics = new DisplayMetrics();
        ac.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics.widthPixels;
    }

    /**
     * Multiplies before dividing so integer division loses less: 16 dp at densityDpi 480 gives 16
     * * 480 / 160 = 48 pixels. Any fraction is truncated.
     */
    public static int convertDpToPixel(int dpVal, Context context) {
        return dpVal * context.getResources().getDisplayMetrics().densityDpi / DisplayMetrics.DENSITY_DEFAULT;
    }

    public static int getScreenHeight(Activity ac) {
        DisplayMetrics metrics = new DisplayMetrics();
        ac.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics.heightPixels;
    }

    /**
     * Logs a Base64 SHA-1 digest for each signing signature of this package and returns nothing;
     * errors are only printed.
     */
    public static void getKeyhash(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getApplicationContext().getPackageName(), PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                String keyhash = Base64.encodeToString(md.digest(), Base64.DEFAULT);
                Log.e("KEY HASH:", keyhash);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Both buffer-image paths sit in the buffer folder under the current root and always end in
     * ".jpg".
     */
    public static String getBufferAvatar(Context context) {
        return getRootPath(context) + UrlHelper.dataBufferFolder + "avatar.jpg";
    }

    public static String getBufferImage(Context context, String name) {
        return getRootPath(context) + UrlHelper.dataBufferFolder + name + ".jpg";
    }

    /**
     * Reads the date as midnight UTC and prints it in the device zone, so in zones west of UTC the
     * result is the previous calendar day. Unparsable input gives "".
     */
    public static String getLocalDate(String dateInput) {
        String dateFormat = "yyyy-MM-dd";
        SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
        String dateResult;
        try {
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));

            Date date = sdf.parse(dateInput);
            sdf.setTimeZone(TimeZone.getDefault());
            dateResult = sdf.format(date);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
        return dateResult;
    }

    /**
     * Reverse of getLocalDate: the input is parsed in the device zone and printed in UTC, so in
     * zones east of UTC the result can be the day before.
     */
    public static String getSeverTimeFromLocalTime(String dateInput) {
        String dateFormat = "yyyy-MM-dd";
        SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
        String dateResult;
        try {
            Date date = sdf.parse(dateInput);
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
            dateResult = sdf.format(date);

        } catch (ParseException e) {
            e.printStackTrace();
            return "";
        }
        return dateResult;
    }

    /**
     * Same as above but keeps the time of day: local "yyyy-MM-dd HH:mm:ss" becomes the matching
     * UTC time, for example 09:30:00 at UTC+7 gives 02:30:00.
     */
    public static String getSeverTimeFromLocalTimeHour(String dateInput) {
        String dateFormat = "yyyy-MM-dd HH:mm:ss";
        SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
        String dateResult;
        try {
            Date date = sdf.parse(dateInput);
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
            dateResult = sdf.format(date);

        } catch (ParseException e) {
            e.printStackTrace();
            return "";
        }
        return dateResult;
    }

    /**
     * Treats the input as a UTC time and prints it in the device zone; the zone must be set before
     * parse, because parse reads in the zone set at that moment.
     */
    public static String convertInLocalTime(String dateInput) {
        String dateFormat = "yyyy-MM-dd HH:mm:ss";
        SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);

        String dateResult;
        try {
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date date = sdf.parse(dateInput);
            sdf.setTimeZone(TimeZone.getDefault());
            dateResult = sdf.format(date);

        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }

        return dateResult;
    }

    /**
     * Returns a rough age of a UTC timestamp. Year, month, day, hour, minute and second are
     * compared in that order, and the first field where now is larger sets the unit while lower
     * fields are ignored. Gives "unknown" when no field is larger or the input cannot be parsed.
     */
    public static String converServetime(String dateCreated) {
        try {
            Calendar calNow = Calendar.getInstance();
            calNow.getTimeZone();

            calNow.setTime(new Date());

            SimpleDateFormat sdfSource = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // convertInLocalTime gives "" on bad input, and parsing "" throws, which lands in the
            // catch and ends in "unknown".
            Date date = sdfSource.parse(convertInLocalTime(dateCreated));
            Log.e("Date: ", "___date " + convertInLocalTime(dateCreated));
            Calendar calSentDate = Calendar.getInstance();
            calSentDate.setTime(date);
            if (calNow.get(Calendar.YEAR) > calSentDate.get(Calendar.YEAR)) {
                int t = calNow.get(Calendar.YEAR) - calSentDate.get(Calendar.YEAR);
                if (t > 1)
                    return t + " years";
                else
                    return "1 year";
            } else if (calNow.get(Calendar.MONTH) > calSentDate.get(Calendar.MONTH)) {
                int t = calNow.get(Calendar.MONTH) - calSentDate.get(Calendar.MONTH);
                if (t > 1)
                    return t + " months";
                else
                    return "1 month";
            } else if (calNow.get(Calendar.DAY_OF_MONTH) > calSentDate.get(Calendar.DAY_OF_MONTH)) {
                int t = calNow.get(Calendar.DAY_OF_MONTH) - calSentDate.get(Calendar.DAY_OF_MONTH);
                // Differences of 2 to 5 days are shown in days; from 6 up they are divided by 7,
                // so 20 days gives "2 weeks" and 6 to 13 days give "1 week".
                if (t == 1)
                    return "1 day";
                else if (t < 6)
                    return t + " days";
                else {
                    t = t / 7;
                    if (t > 1)
                        return t + " weeks";
                    else
                        return "1 week";
                }

            } else if (calNow.get(Calendar.HOUR_OF_DAY) > calSentDate.get(Calendar.HOUR_OF_DAY)) {
                int t = calNow.get(Calendar.HOUR_OF_DAY) - calSentDate.get(Calendar.HOUR_OF_DAY);
                if (t > 1)
                    return t + " hours";
                else
                    return "1 hour";
            } else if (calNow.get(Calendar.MINUTE) > calSentDate.get(Calendar.MINUTE)) {

                int t = calNow.get(Calendar.MINUTE) - calSentDate.get(Calendar.MINUTE);
                if (t > 1)
                    return t + " minutes";
                else
                    return "1 minute";

            } else if (calNow.get(Calendar.SECOND) > calSentDate.get(Calendar.SECOND)) {
                int t = calNow.get(Calendar.SECOND) - calSentDate.get(Calendar.SECOND);
                if (t > 1)
                    return t + " seconds";
                else
                    return "1 second";
            }


        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return "unknown";
    }

    /**
     * Uses the saved copy when its file exists and falls back to the buffer location otherwise;
     * getRepeatVideoUrl does the same for the repeated video.
     */
    public static String getFirstVideoUrl(TestConversationModel testConversationModel, Context context) {
        if (!checkSavedFileExist(testConversationModel.getVideoUrl(), context))
            return TestConversationModel.getPlayBufferVideoUrl(testConversationModel.getVideoUrl(), context);
        else
            return TestConversationModel.getPlaySavedVideoUrl(testConversationModel.getVideoUrl(), context);
    }

    /**
     * return video play link uri
     * //*https://videos.example/secure?v=fileid1.mov
     * *
     *
     * @param videoUrl
     * @param context
     * @return
     */
    public static String getVideoPlayLink(String videoUrl, Context context) {
        //lấy file name của video
        String fileName = videoUrl.substring(videoUrl.lastIndexOf('=') + 1);
        // Takes the text after the last '=' and then after the last '/', so a link ending in
        // v=clip.mov or a plain path both reduce to "clip.mov".
        if (fileName.contains("/"))
            fileName = fileName.substring(fileName.lastIndexOf("/") + 1);
        String bufferPath = getRootPath(context) + UrlHelper.dataBufferFolder + fileName;
        //kiểm tra xem file đã đc ghi vào buffer chưa?
        File bufferFile = new File(bufferPath);
        // The buffer copy is checked before the saved-video folder, so when both exist the buffer
        // path wins.
        if (bufferFile.exists()) {
            return bufferPath;
        }
        // When neither file exists the literal "defaultf" comes back, so callers must check for it
        // before using the result as a path.
        String savedVideoPath = getRootPath(context) + UrlHelper.dataSaveVideoFolder + fileName;
        //Chưa ghi file

        if (new File(savedVideoPath).exists())
            return savedVideoPath;
        else
            return "defaultf";
    }

    public static String getRepeatVideoUrl(TestConversationModel testConversationModel, Context context) {
        if (!checkSavedFileExist(testConversationModel.getRepeatedVideo(), context))
            return TestConversationModel.getPlayBufferVideoUrl(testConversationModel.getRepeatedVideo(), context);
        else
            return TestConversationModel.getPlaySavedVideoUrl(testConversationModel.getRepeatedVideo(), context);
    }

    /**
     * Existence is checked at the saved-video path, so a file that exists only in the buffer
     * folder counts as not saved.
     */
    public static boolean checkSavedFileExist(String videoId, Context context) {
        File mFile = new File(TestConversationModel.getPlaySavedVideoUrl(videoId, context));
        return mFile.exists();
    }

    public static boolean checkSaveFileAnswerExist(String fileId, int userId, Context context) {
        File mFile = new File(AnswerModel.getAnswerSavedVideoUrl(fileId, userId, context));
        return mFile.exists();
    }

    /**
     * Returns true only when the folders were made by this call; a folder that already exists, or
     * a failed mkdirs, gives false.
     */
    public static boolean checkAndCreateFolder(String folder_name) {
        File folderFile = new File(folder_name);
        boolean isCreated = false;
        if (!folderFile.exists()) {
            isCreated = folderFile.mkdirs();
        }
        return isCreated;
    }

    public static void showShortToast(Context context, String msg) {
        Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    public static void showErrToast(Context context) {
        Toast toast = Toast.makeText(context, context.getResources().getString(R.string.errorMessage), Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * The metadata duration is in milliseconds and is cut to whole seconds before formatting:
     * 125400 ms gives 125 s, shown as "02:05". Any failure to read or parse gives "unknown".
     */
    public static String getDuration(String videoUri, Context context) {
        String mDuration;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            Uri videoUrl = Uri.parse(videoUri);
            Log.e("path", "________" + videoUri);
            retriever.setDataSource(context, videoUrl);
            mDuration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return convertSecToTime(Integer.parseInt(mDuration) / 1000);
        } catch (Exception ex) {

        } finally {
            try {
                // release runs in finally so the retriever is freed on success and on failure
                // alike.
                retriever.release();
            } catch (Exception ignored) {
            }
        }
        return "unknown";
    }

    /**
     * Same reading as getDuration, but returns whole seconds, with 0 standing for any failure.
     */
    public static int getTimeDuration(String videoUri, Context context) {
        int mDuration;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            Uri videoUrl = Uri.parse(videoUri);
            Log.e("path", "________" + videoUri);
            retriever.setDataSource(context, videoUrl);
            mDuration = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            return mDuration / 1000;
        } catch (Exception ex) {

        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
        return 0;
    }


    /**
     * Minutes are not capped at 59: 3725 seconds gives 62 minutes and 5 seconds, shown as "62:05";
     * both parts are padded to two digits.
     */
    public static String convertSecToTime(int sec) {
        int minute = sec / 60;
        int second = sec % 60;
        String time;
        if (minute < 10)
            time = "0" + minute + ":";
        else
            time = minute + ":";

        if (second < 10)
            time += "0" + second;
        else
            time += second;

        return time;
    }

    /**
     * The path must end with a separator, because child names are joined straight onto it. Files
     * are deleted at every depth, but the folders themselves are kept; a path that is not a
     * directory does nothing.
     */
    public static void clearBufferFolder(final String path) {
        File directory = new File(path);
        if (directory.isDirectory()) {
            String[] children = directory.list();
            for (int i = 0; i < children.length; i++) {
                File f = new File(path + children[i]);
                if (f.isDirectory()) {
                    // The recursive call appends "/" so the same joining rule holds one level
                    // down.
                    clearBufferFolder(path + children[i] + "/");
                } else {
                    f.delete();
                    Log.e("delete", "delete ___" + path + children);
                }
            }
        }
    }

    /**
     * Hides the keyboard for the window that holds this EditText, so the view must be attached to
     * a window to have a token.
     */
    public static void hideSoftKeyBoard(Context context, EditText mEditText) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
    }

    /**
     * For example, the name "answers" gives the root, then the data folder, then "answers.db".
     */
    public static String getPathOfDB(String dbName, Context context) {
        String pathDB = getRootPath(context) + UrlHelper.dataFolder + dbName;
        pathDB += ".db";
        return pathDB;
    }

    /**
     * Besides returning false when no network is connected or connecting, it shows the
     * network-error toast, so callers need not show their own.
     */
    public static boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnectedOrConnecting()) {
            return true;
        }
        showShortToast(context, context.getString(R.string.networkError));
        return false;
    }

    //check ghi buffered vào bộ nhớ hay vào folder data hệ thống
    public static String getRootPath(Context context) {
        Boolean checkFlagSaveBuffer = ShareUtils.getChangeFolderData(context);
        if (checkFlagSaveBuffer) {
            return context.getFilesDir().getAbsolutePath();
        } else
            return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    public static String getNewFilePath(String inputPath, Context context) {
        // Keeps everything from the last "/icorrect_data" onward and rebases it onto the current
        // root; the input must contain that segment, because a missing one makes lastIndexOf give
        // -1 and substring throw.
        String rs = inputPath.substring(inputPath.lastIndexOf("/icorrect_data"));
        return getRootPath(context) + rs;
    }

    public static void  loadRobotoFont(TextView textView,Context context){
        // A new Typeface is built from the asset file on every call.
        Typeface robotoFont = Typeface.createFromAsset(context.getAssets(), "fonts/roboto_medium.ttf");
        textView.setTypeface(robotoFont);
    }
    /**
     * A stored call-exp value of 1 turns this on for everyone; otherwise the user's email is
     * checked against the comma-separated list. Matching is by substring and entries are not
     * trimmed one by one, so an entry such as "example.com" matches every address that contains
     * it.
     */
    public static boolean isCallExp(Context context, UserModel userModel) {
        int callExp = ShareUtils.getIsCallExp(context);
        if (callExp == 1) {
            return true;
        }
        String lstMail = ShareUtils.getMailToCallExp(context).trim();
        String arMail[] = lstMail.split(",");
        for (String s : arMail) {
            if (userModel.getEmail().contains(s))
                return true;
        }
        return false;
    }
}
