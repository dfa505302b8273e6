// Stand-in for the author's util library, which is not in this repository: only what the plugins call.
package net.zalnotra;

import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

public class UtilZalnotraList {

	/** A random element of the list, or null for an empty list. */
	public static <T> T getRandom(List<T> list) {
		return list.isEmpty() ? null : list.get(ThreadLocalRandom.current().nextInt(list.size()));
	}

}
