// Part of the portal backend replacement (see PortalServer): the actions one part of the app sends.
// Each part keeps its own <Part>Actions class here, registered by one line in PortalServer.PARTS.
package stubserver.portal;

import org.json.JSONObject;

public interface Actions {
    /**
     * Answers {@code action} ("dir/name.action") by filling {@code body} and returning true, or returns false
     * when the action is not this part's. {@code header} is the request's header, {@code params} its decrypted
     * body. Throw {@link PortalServer.Refused} to answer with a failing retStatus.
     */
    boolean answer(String action, JSONObject header, JSONObject params, JSONObject body) throws Exception;
}
