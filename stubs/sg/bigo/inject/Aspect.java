/*
 * Stand-in for the weaving plug-in's annotation (sg.bigo.inject), which can't be had here: it
 * marks a class of pointcuts; no weaving runs in this build.
 */
package sg.bigo.inject;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.CLASS)
@Target(ElementType.TYPE)
public @interface Aspect {
}
