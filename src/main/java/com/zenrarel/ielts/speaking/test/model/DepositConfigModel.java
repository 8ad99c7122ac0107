/*
 * Holds three flags that choose which deposit options to show. They are read from a JSON config
 * and saved to and restored from the "saveData" shared preferences, under the same keys the JSON
 * uses.
 */
package com.zenrarel.ielts.speaking.test.model;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONObject;

public class DepositConfigModel {
    /**
     * All three flags are false until loaded from JSON or preferences.
     */
    boolean isShowDosmesticBank = false,isShowDistributorList=false,isShowFreeCredit =false;

    /**
     * Read in the order free credit, domestic transfer, distributor; the first missing or
     * non-boolean key stops the rest, which keep their current values.
     */
    public void initFromJson(JSONObject jsonObject){
        try{
            isShowFreeCredit = jsonObject.getBoolean("show_free_credit");
            isShowDosmesticBank = jsonObject.getBoolean("show_dosmestic_tranfer");
            isShowDistributorList = jsonObject.getBoolean("show_distributor");
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public boolean isShowDosmesticBank() {
        return isShowDosmesticBank;
    }

    public void setShowDosmesticBank(boolean showDosmesticBank) {
        isShowDosmesticBank = showDosmesticBank;
    }

    public boolean isShowDistributorList() {
        return isShowDistributorList;
    }

    public void setShowDistributorList(boolean showDistributorList) {
        isShowDistributorList = showDistributorList;
    }

    public boolean isShowFreeCredit() {
        return isShowFreeCredit;
    }

    public void setShowFreeCredit(boolean showFreeCredit) {
        isShowFreeCredit = showFreeCredit;
    }

    /**
     * commit() writes to disk synchronously on the calling thread; its result is not checked.
     */
    public void saveToShare(Context context){
        SharedPreferences pre = context.getSharedPreferences("saveData", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pre.edit();
        editor.putBoolean("show_dosmestic_tranfer",isShowDosmesticBank);
        editor.putBoolean("show_distributor",isShowDistributorList);
        editor.putBoolean("show_free_credit",isShowFreeCredit);
        editor.commit();
    }
    /**
     * The current field values serve as defaults, so a key that was never saved leaves its flag
     * unchanged.
     */
    public void getSavedData(Context context){
        SharedPreferences pre = context.getSharedPreferences("saveData", Context.MODE_PRIVATE);
        isShowDosmesticBank = pre.getBoolean("show_dosmestic_tranfer",isShowDosmesticBank);
        isShowDistributorList = pre.getBoolean("show_distributor",isShowDistributorList);
        isShowFreeCredit = pre.getBoolean("show_free_credit",isShowFreeCredit);
    }
}
