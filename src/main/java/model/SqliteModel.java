/*
 * Keeps the Context passed at construction in a protected field for its subclasses.
 */
package model;

import android.content.Context;

/**
 * Base of the models that keep a Context (ContactsModel).
 */
public class SqliteModel {
	protected Context context;

	public SqliteModel(Context context) {
		this.context = context;
	}
}
