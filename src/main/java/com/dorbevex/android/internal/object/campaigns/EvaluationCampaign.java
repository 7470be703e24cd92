/*
 * Holds thirteen text fields of an evaluation campaign, grouped by key prefix into global,
 * negative and positive sets. parse reads each one from the "contents" object through get, which
 * tolerates missing keys. Unlike the classic campaign, a partial object is therefore still
 * produced when some keys are absent. Campaign.parse supplies the shared fields afterwards.
 */
package com.dorbevex.android.internal.object.campaigns;

import com.dorbevex.android.DorbeVex;
import com.dorbevex.android.internal.utils.Ln;

import org.json.JSONException;
import org.json.JSONObject;

public class EvaluationCampaign extends Campaign {
    private static final String TAG = DorbeVex.class.getName();
    /**
     * Keys inside the "contents" object, one per text field below.
     */
    public static final String KEY_GLOBAL_TITLE = "global_title";
    public static final String KEY_GLOBAL_CONTENTS = "global_contents";
    public static final String KEY_GLOBAL_POS = "global_pos";
    public static final String KEY_GLOBAL_NEG = "global_neg";
    public static final String KEY_GLOBAL_DISMISS = "global_dismiss";

    public static final String KEY_NEG_TITLE = "neg_title";
    public static final String KEY_NEG_CONTENTS = "neg_contents";
    public static final String KEY_NEG_DISMISS = "neg_dismiss";

    public static final String KEY_POS_TITLE = "pos_title";
    public static final String KEY_POS_CONTENTS = "pos_contents";
    public static final String KEY_POS_RATE = "pos_rate";
    public static final String KEY_POS_DISMISS = "pos_dismiss";
    public static final String KEY_POS_RATE_URL = "pos_rate_url";

    /**
     * These fields mirror the KEY_ constants one to one, and after parse none of them is null.
     */
    private String globalTitle;
    private String globalContents;
    private String globalPos;
    private String globalNeg;
    private String globalDismiss;

    private String negTitle;
    private String negContents;
    private String negDismiss;

    private String posTitle;
    private String posContents;
    private String posRate;
    private String posDismiss;
    private String posRateUrl;

    /**
     * Every field goes through get, so a missing key yields an empty string rather than an
     * exception, and no JSONException escapes from these reads despite the throws clause. The
     * calls can run in any order, since each reads its own key.
     */
    public static EvaluationCampaign parse(String identifier, JSONObject json)
            throws JSONException {
        EvaluationCampaign evaluationCampaign = new EvaluationCampaign();
        evaluationCampaign.setType(CampaignType.EVALUATION);
        evaluationCampaign.setIdentifier(identifier);
        evaluationCampaign.setGlobalTitle(get(json, KEY_GLOBAL_TITLE));
        evaluationCampaign.setGlobalContents(get(json, KEY_GLOBAL_CONTENTS));
        evaluationCampaign.setGlobalPos(get(json, KEY_GLOBAL_POS));
        evaluationCampaign.setGlobalNeg(get(json, KEY_GLOBAL_NEG));
        evaluationCampaign.setGlobalDismiss(get(json, KEY_GLOBAL_DISMISS));
        evaluationCampaign.setNegTitle(get(json, KEY_NEG_TITLE));
        evaluationCampaign.setNegContents(get(json, KEY_NEG_CONTENTS));
        evaluationCampaign.setNegDismiss(get(json, KEY_NEG_DISMISS));
        evaluationCampaign.setPosTitle(get(json, KEY_POS_TITLE));
        evaluationCampaign.setPosContents(get(json, KEY_POS_CONTENTS));
        evaluationCampaign.setPosRate(get(json, KEY_POS_RATE));
        evaluationCampaign.setPosDismiss(get(json, KEY_POS_DISMISS));
        evaluationCampaign.setPosRateUrl(get(json, KEY_POS_RATE_URL));
        return evaluationCampaign;
    }

    /**
     * Reads key as a string and catches the JSONException getString throws when the key is
     * missing. It then calls Ln.e with the key and the exception and returns the empty string. The
     * caller cannot tell an absent key from one whose value is empty.
     */
    private static String get(JSONObject json, String key) {
        String result;
        try {
            result = json.getString(key);
        } catch (JSONException e) {
            Ln.e(TAG, "Cannot parse key : " + key, e);
            result = "";
        }
        return result;
    }

    public String getGlobalTitle() {
        return globalTitle;
    }

    public void setGlobalTitle(String globalTitle) {
        this.globalTitle = globalTitle;
    }

    public String getGlobalContents() {
        return globalContents;
    }

    public void setGlobalContents(String globalContents) {
        this.globalContents = globalContents;
    }

    public String getGlobalPos() {
        return globalPos;
    }

    public void setGlobalPos(String globalPos) {
        this.globalPos = globalPos;
    }

    public String getGlobalNeg() {
        return globalNeg;
    }

    public void setGlobalNeg(String globalNeg) {
        this.globalNeg = globalNeg;
    }

    public String getGlobalDismiss() {
        return globalDismiss;
    }

    public void setGlobalDismiss(String globalDismiss) {
        this.globalDismiss = globalDismiss;
    }

    public String getNegTitle() {
        return negTitle;
    }

    public void setNegTitle(String negTitle) {
        this.negTitle = negTitle;
    }

    public String getNegContents() {
        return negContents;
    }

    public void setNegContents(String negContents) {
        this.negContents = negContents;
    }

    public String getNegDismiss() {
        return negDismiss;
    }

    public void setNegDismiss(String negDismiss) {
        this.negDismiss = negDismiss;
    }

    public String getPosTitle() {
        return posTitle;
    }

    public void setPosTitle(String posTitle) {
        this.posTitle = posTitle;
    }

    public String getPosContents() {
        return posContents;
    }

    public void setPosContents(String posContents) {
        this.posContents = posContents;
    }

    public String getPosRate() {
        return posRate;
    }

    public void setPosRate(String posRate) {
        this.posRate = posRate;
    }

    public String getPosDismiss() {
        return posDismiss;
    }

    public void setPosDismiss(String posDismiss) {
        this.posDismiss = posDismiss;
    }

    public String getPosRateUrl() {
        return posRateUrl;
    }

    public void setPosRateUrl(String posRateUrl) {
        this.posRateUrl = posRateUrl;
    }
}
