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

	// name of the activity's method taking a View, called on a click; "" for none
	String click() default "";
}
