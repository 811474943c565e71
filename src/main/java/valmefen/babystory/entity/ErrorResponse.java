/*
 * Parses a JSON error body of exactly two keys, "Code" and "Message", into an ErrorResponse, and
 * serializes it back to the same JSON shape. Input that lacks either key, has other keys or fails
 * to parse yields null.
 */
package valmefen.babystory.entity;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import valmefen.babystory.util.AppHelper;

public class ErrorResponse extends BaseEntity implements Serializable {
    public Integer code;
    public String message;

    public static ErrorResponse parse(String data) {
        // This is a cheap text check before full parsing, and indexOf must be above 0. Valid JSON
        // starts with '{', so a real key never sits at index 0.
        if (data != null && data.indexOf("Code") > 0 && data.indexOf("Message") > 0) {
            try {
                org.json.simple.JSONObject jo = (org.json.simple.JSONObject) new org.json.simple.parser.JSONParser().parse(data);
                // Any extra or missing key rejects the body. For example,
                // {"Code":1,"Message":"x","Extra":2} has size 3 and falls through to null.
                if (jo.size() == 2) {
                    ErrorResponse er = new ErrorResponse();
                    er.code = toInteger(jo.get("Code"));
                    er.message = (String) jo.get("Message");
                    // Both keys can be present with JSON null values; that case is treated as no
                    // error at all.
                    if (er.code == null && er.message == null) {
                        return null;
                    }
                    return er;
                }
            } catch (org.json.simple.parser.ParseException e) {
                AppHelper.logError(e);
            }
        }
        return null;
    }

    public String toJson() {
        Map m = new HashMap();
        m.put("Code", this.code);
        m.put("Message", this.message);
        return org.json.simple.JSONObject.toJSONString(m);
    }

    @Override
    public String toString() {
        return toJson();
    }
}
