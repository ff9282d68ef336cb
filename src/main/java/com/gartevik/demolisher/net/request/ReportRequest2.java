/*
 * POST request that submits a player report as JSON and parses the server reply into a ReportData.
 * The caller must first call the seven-argument buildBody, which serialises the report fields into
 * a string. The no-argument buildBody then wraps that string as a JSON request body. One
 * ReportData is created per request and is reset and refilled on each successful parse.
 */
package com.gartevik.demolisher.net.request;

import com.badlogic.gdx.utils.JsonValue;
import com.gartevik.demolisher.data.vo.ReportData;

import com.gartevik.demolisher.net.NetworkPools;

import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

public class ReportRequest2 extends ApiRequest {
    private final String url = "http://203.0.113.10:3006/api/reports";
    private final ReportData reportData;
    private String body;

    public ReportRequest2() {
        reportData = new ReportData();
        this.method = HttpMethod.POST;
    }

    @Override
    public Object parseSuccess(JsonValue rootValue) {
        // Every key except gift is read with a by-name getter that throws in libGDX when the key
        // is absent, so the reply must carry all of them; gift is read with get, which returns
        // null instead.
        reportData.reset();
        reportData.setData(rootValue.getString("data"));
        reportData.setCode(rootValue.getInt("code"));
        reportData.setMessage(rootValue.getString("responseMessage"));
        reportData.setCaseNumber(rootValue.getString("caseNumber"));
        reportData.setGift(rootValue.get("gift"));
        return reportData;
    }

    @Override
    public Object parseError(JsonValue rootValue) {
        return null;
    }

    @Override
    public String getUrl() {
        return url;
    }

    public void buildBody(String userId, String code, String message, String reportText, String platform, String lang, String version) {
        JSONObject jsonObject = new JSONObject();
        // A put that throws is logged, and the object built up to that point is still stored as
        // the body.
        try {
            jsonObject.put("code", code);
            jsonObject.put("user_id", userId);
            jsonObject.put("message", message);
            jsonObject.put("report_text", reportText);
            jsonObject.put("platform", platform);
            jsonObject.put("lang", lang);
            jsonObject.put("version", version);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        this.body = jsonObject.toString();
    }

    @Override
    public RequestBody buildBody() {
        // Wraps the string stored by the seven-argument buildBody, so that method must have run
        // first.
        return RequestBody.create(NetworkPools.jsonMediaType, body);
    }
}
