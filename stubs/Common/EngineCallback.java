// Stand-in for the game engine's script callback (the engine is not rebuilt): it keeps and prints
// what the SDK sends to the game's scripts.
package Common;

import java.util.ArrayList;
import java.util.List;

public class EngineCallback {

	/** Every call received, as "object.method data", oldest first. */
	public static final List<String> received = new ArrayList<>();

	public static void Do(String object, String method, String data) {
		String line = object + "." + method + " " + data;
		received.add(line);
		System.out.println("engine <- " + line);
	}
}
