/*
 * Reads a reply's code, msg, data and cursor from JSON text.
 */
package com.telderio.sdk.network.base;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseBean {

    public int code = -1;
    public String message = null;
    public Object data = "";
    public String cursor = "";

    /**
     * code is read strictly, so text that is not JSON or lacks code keeps every default, including
     * code -1; the other keys are optional.
     */
    public BaseBean(String result) {
        try {
            JSONObject jsonObject = new JSONObject(result);
            code = jsonObject.getInt("code");
            message = jsonObject.optString("msg");
            data = jsonObject.opt("data");
            cursor = jsonObject.optString("cursor");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
