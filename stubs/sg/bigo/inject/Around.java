/*
 * Stand-in for the weaving plug-in's annotation (sg.bigo.inject), which can't be had here: it
 * names the call a method's code replaces; no weaving runs in this build.
 */
package sg.bigo.inject;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.CLASS)
@Target(ElementType.METHOD)
public @interface Around {
    String pointcut();

    String code();

    String exclude() default "";
}
