/*
 * Feeds a grid from a list of picture URLs kept in one shared instance. getCount and getItem add a
 * trailing add cell after the URLs until MAX is reached. getView loads each URL through
 * FinalBitmap, or shows the camera icon for the add cell. Callers change the list from getList and
 * then notify the adapter.
 */
package cn.qy.xxt.create;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.qy.xxt.R;

import java.util.ArrayList;

import net.tsz.afinal.FinalBitmap;

/**
 * The notice draft's picture grid: the uploaded picture URLs, then an add cell while there are
 * fewer than 9.
 */
public class CreateNotifyContentImageAdapter extends BaseAdapter {
	public static final int MAX = 9;
	/**
	 * Shared by every caller of getInstance, so the draft's pictures outlive the screen that shows
	 * them.
	 */
	private static CreateNotifyContentImageAdapter adapter;
	private ArrayList<String> list = new ArrayList<String>();

	protected CreateNotifyContentImageAdapter() {
	}

	public static CreateNotifyContentImageAdapter getInstance(Context context) {
		if (adapter == null) {
			adapter = new CreateNotifyContentImageAdapter();
		}
		return adapter;
	}

	public ArrayList<String> getList() {
		// Returns the field itself, and the grid shows changes only after notifyDataSetChanged.
		return list;
	}

	@Override
	public int getCount() {
		// Example: 3 URLs give 4 cells, the last being the add cell; 9 URLs give 9 cells and no
		// add cell.
		return list.size() < MAX ? list.size() + 1 : list.size();
	}

	@Override
	public Object getItem(int position) {
		// The add cell has no item, so it gives null.
		return position < list.size() ? list.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new cell each time, so a late picture load cannot land on a reused add cell.
		Context context = parent.getContext();
		ImageView image = (ImageView) LayoutInflater.from(context).inflate(
				R.layout.grid_image_item, parent, false);
		// Positions past the end of the list are the add cell.
		if (position < list.size()) {
			FinalBitmap.create(context).display(image, list.get(position));
		} else {
			image.setImageResource(R.drawable.carme);
		}
		return image;
	}
}
