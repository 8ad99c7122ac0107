/*
 * Builds the record for one logged action. The constructor stamps the start time from the device
 * clock. Callers can then add key/value pairs or a full exception stack trace to a nested data
 * object and adjust status or message. convertToJson measures the milliseconds elapsed since
 * construction and returns one JSON string with the action, a fixed "android" os value, status,
 * creation time, response time, message and data. Status starts as "success" and message starts
 * empty, so a caller must set them to report a failure.
 */
package com.zenrarel.ielts.speaking.test.loguser;

import android.util.Log;

import com.zenrarel.ielts.speaking.test.util.Utils;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class LogApiModel {

    /**
     * calendarStart is set once, in the constructor, and is the baseline for response time;
     * calendarEnd is refreshed on every convertToJson call, so each later call reports a larger
     * response time.
     */
    Calendar calendarStart, calendarEnd;

    String action;
    String createTime = "";
    String createTimeUTC = "";
    String responseTime = "";
    String message = "";
    String status = "success";
    JSONObject data = new JSONObject();

    public LogApiModel(String action) {
        this.action = action;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        calendarStart = Calendar.getInstance();
        // Calendar.MONTH is zero-based, hence the +1, and no field is zero-padded, so 9:05:03
        // comes out as "9:5:3"; SimpleDateFormat's numeric fields still parse these shorter digit
        // runs.
        createTime = calendarStart.get(Calendar.YEAR) + "-" + (calendarStart.get(Calendar.MONTH) + 1) + "-" + calendarStart.get(Calendar.DAY_OF_MONTH) + " " + calendarStart.get(Calendar.HOUR_OF_DAY) + ":" + calendarStart.get(Calendar.MINUTE) + ":" + calendarStart.get(Calendar.SECOND);
        createTimeUTC = Utils.getSeverTimeFromLocalTimeHour(createTime);
        // If a parse throws, the trace is printed and createTimeUTC keeps whatever value it held
        // at that point.
        try {
            createTimeUTC = "" + sdf.parse(createTimeUTC).getTime();
            Date date = sdf.parse(createTime);
            createTimeUTC = "" + date.getTime();
            Log.e("local", "" + date.getTime());
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Prints the whole stack trace into a string and stores it under "exception_detail", replacing
     * any earlier trace; status is left unchanged, so callers set it separately.
     */
    public void addException(Exception e) {
        final StringWriter result = new StringWriter();
        final PrintWriter printWriter = new PrintWriter(result);
        e.printStackTrace(printWriter);
        try {
            data.put("exception_detail", result.toString());
        } catch (JSONException ex) {
            ex.printStackTrace();
        }

    }


    /**
     * An existing key is overwritten, and any exception from put is caught and printed, so this
     * method never throws.
     */
    public void addData(String key, String value) {
        try {
            data.put(key, value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Response time is the wall-clock difference from construction, e.g. built at 1000 ms and
     * converted at 1350 ms gives "350"; the responseTime field is overwritten as a side effect.
     * The data object is nested as a JSON object, not as a string.
     */
    public String convertToJson() {
        calendarEnd = Calendar.getInstance();
        responseTime = "" + (calendarEnd.getTimeInMillis() - calendarStart.getTimeInMillis());
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("action", action);
            jsonObject.put("os", "android");
            jsonObject.put("status", status);
            jsonObject.put("created_time", createTimeUTC);
            jsonObject.put("response_time", responseTime);
            jsonObject.put("message", message);
            jsonObject.put("data", data);
            Log.e("utc", createTimeUTC);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getCreateTime() {
        return createTime;
    }

    /**
     * Only createTime changes here; convertToJson emits createTimeUTC, so this value does not
     * reach the output.
     */
    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getResponseTime() {
        return responseTime;
    }

    /**
     * Any value set here is replaced the next time convertToJson runs.
     */
    public void setResponseTime(String responseTime) {
        this.responseTime = responseTime;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public JSONObject getData() {
        return data;
    }

    /**
     * Later addData and addException calls write into the object passed in here.
     */
    public void setData(JSONObject data) {
        this.data = data;
    }
}
