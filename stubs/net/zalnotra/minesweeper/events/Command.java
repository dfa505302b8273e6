// Stand-in for the game server, which is not in this repository (see README).
package net.zalnotra.minesweeper.events;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Marks a chat command: a method taking a PlayerCommandEvent, run for "/command ...". */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Command {

	String command();

	String help();

	/** Empty: everybody may use the command. */
	String requiredPermission() default "";

}
