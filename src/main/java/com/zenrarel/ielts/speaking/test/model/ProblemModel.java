/*
 * Holds one problem entry parsed from JSON: its problem and solution text, an example text, and a
 * sample audio URL. The URL is built by prefixing the file domain from ShareUtils to the relative
 * path in the nested "file" object.
 */
package com.zenrarel.ielts.speaking.test.model;

import android.content.Context;

import com.zenrarel.ielts.speaking.test.util.ShareUtils;

import org.json.JSONObject;

public class ProblemModel {
    String problem ;
    String solution ;
    String sampleText ;
    String sampleAudioUrl ;

    public ProblemModel() {
    }
    /**
     * Any missing key or absent "file" object throws, and the exception is caught and printed. The
     * fields after the failing step are left unset. This method is reachable only from this
     * package.
     */
    void innitDataFromJson(JSONObject jsonObject, Context context){
        try{
            this.problem = jsonObject.getString("problem");
            this.solution = jsonObject.getString("solution");
            this.sampleText = jsonObject.getString("example_text");
            JSONObject sampleJson = jsonObject.getJSONObject("file");
            // The url is always prefixed, with no test for an address that is already absolute.
            this.sampleAudioUrl = ShareUtils.getFileDomain(context) +sampleJson.getString("url");
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    public String getProblem() {
        return problem;
    }

    public void setProblem(String problem) {
        this.problem = problem;
    }

    public String getSolution() {
        return solution;
    }

    public void setSolution(String solution) {
        this.solution = solution;
    }

    public String getSampleText() {
        return sampleText;
    }

    public void setSampleText(String sampleText) {
        this.sampleText = sampleText;
    }

    public String getSampleAudioUrl() {
        return sampleAudioUrl;
    }

    public void setSampleAudioUrl(String sampleAudioUrl) {
        this.sampleAudioUrl = sampleAudioUrl;
    }
}
