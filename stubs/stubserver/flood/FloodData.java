// Part of the server replacement (see FloodServer): the flood-control and road-status servers.
package stubserver.flood;

import java.util.Map;

class FloodData {
	static synchronized String[] answer(String path, Map<String, String> q) {
		return FloodServer.notFound();
	}
}
