/* Stand-in for the szxx e-sign SDK (vendor SDK): receives the result map of an SDK operation. */
package szxx.sdk.api;

import java.util.Map;

public interface OnDoListener {
    void doListener(Map<String, Object> result);
}
