/*
 * Reuses the notice picture grid's cells and nine-picture limit for a new post, through its own
 * shared instance.
 */
package cn.qy.xxt.yuandi;

import android.content.Context;

import cn.qy.xxt.create.CreateNotifyContentImageAdapter;

/**
 * The new post's picture grid: the notice grid with a list of its own.
 */
public class SendYuandiPhotoAdapter extends CreateNotifyContentImageAdapter {
	/**
	 * A separate static field, so this grid's list is distinct from the notice grid's list.
	 */
	private static SendYuandiPhotoAdapter adapter;

	public static SendYuandiPhotoAdapter getInstance(Context context) {
		if (adapter == null) {
			adapter = new SendYuandiPhotoAdapter();
		}
		return adapter;
	}
}
