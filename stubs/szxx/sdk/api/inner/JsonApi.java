/* Stand-in for the szxx e-sign SDK's JSON helper (vendor SDK): maps to and from JSON with fastjson. */
package szxx.sdk.api.inner;

import com.alibaba.fastjson.JSON;

import java.util.Map;

public class JsonApi {

    public String map2Json(Map<String, ?> map) {
        return JSON.toJSONString(map);
    }

    @SuppressWarnings("unchecked")
    public Map<String, Object> json2Map(String json) {
        return JSON.parseObject(json, Map.class);
    }
}
