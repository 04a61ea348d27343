// Stand-in for afinal's @ViewInject: marks a field that FinalActivity fills with the view of that id.
package net.tsz.afinal.annotation.view;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface ViewInject {
	int id();

	// a click handler's name; every use in the app leaves it empty, so none is wired
	String click() default "";
}
