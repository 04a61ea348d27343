// Stand-in for afinal's FinalActivity: after setContentView, fills the @ViewInject fields.
package net.tsz.afinal;

import android.support.v4.app.FragmentActivity;
import android.view.View;

import java.lang.reflect.Field;

import net.tsz.afinal.annotation.view.ViewInject;

public class FinalActivity extends FragmentActivity {

	/**
	 * Only this overload injects here; afinal also injects after setContentView with a layout id.
	 */
	@Override
	public void setContentView(View view) {
		super.setContentView(view);
		initInjectedView();
	}

	private void initInjectedView() {
		for (Class<?> c = getClass(); c != FinalActivity.class; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				ViewInject inject = field.getAnnotation(ViewInject.class);
				if (inject == null) {
					continue;
				}
				View view = findViewById(inject.id());
				// a missing view or one of another type leaves the field as it is
				if (view == null || !field.getType().isInstance(view)) {
					continue;
				}
				try {
					field.setAccessible(true);
					field.set(this, view);
				} catch (IllegalAccessException e) {
					throw new RuntimeException(e);
				}
			}
		}
	}
}
