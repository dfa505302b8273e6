// Stand-in for the author's util library, which is not in this repository: only what the plugins call.
package net.zalnotra;

import java.util.Collection;
import java.util.stream.Collectors;

public class UtilZalnotraUtils {

	public static double nanoToMilli(long nanos) {
		return nanos / 1000000.0;
	}

	/** The elements' strings, joined by the glue. */
	public static String implode(String glue, Collection<?> elements) {
		return elements.stream().map(String::valueOf).collect(Collectors.joining(glue));
	}

}
