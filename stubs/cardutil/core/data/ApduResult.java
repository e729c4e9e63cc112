/* Stand-in for the transit-card SDK's result of a card or server exchange (cardutil, a device library no registry
 * serves): called members only. An error carries a message and a status code; a success carries its data. */
package cardutil.core.data;

import java.util.HashMap;

public class ApduResult {
    private final HashMap<String, Object> data = new HashMap<String, Object>();
    private final String errorMessage;
    private final int statusCode;

    public ApduResult(String errorMessage, int statusCode) {
        this.errorMessage = errorMessage;
        this.statusCode = statusCode;
    }

    public boolean isError() {
        return errorMessage != null;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public HashMap<String, Object> getData() {
        return data;
    }
}
