// Stand-in for the CanaryMod server, written for this plug-in: marks a command method.
package net.canarymod.commandsys;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Command {

	String[] aliases();

	String description();

	String[] permissions();

	String toolTip();

	String parent() default "";

	int min() default 1;
}
