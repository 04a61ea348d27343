/*
 * Binds ReceiveNoticetype rows to notification-type list items that show title, day-labelled time,
 * unread dot, icon and an optional delete button. The activity fills adapterList and sets the
 * ChecTypeDate callback. Each delete button sends deleteDetail through ConnectionModel with the
 * shared handler and then notifies that callback. setdelIcon switches every row's delete button on
 * or off and redraws.
 */
package cn.qy.xxt.notify;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.qy.xxt.R;

import config.UserConfig;

import java.util.ArrayList;

import model.ConnectionModel;

import net.tsz.afinal.FinalBitmap;

import vo.ReceiveNoticetype;

public class NotifyAdapter  extends BaseAdapter {

	Context context;
	NotifyModel notifyModel;
	/**
	 * Owned by the adapter and filled by the caller through getAdapterList(), so the activity
	 * clears and refills this same list.
	 */
	private ArrayList<ReceiveNoticetype> adapterList;
	private FinalBitmap fBitmap;
	private Bitmap bitmap;
	private Boolean showDelIconFlag = false;
	public Handler handler;
	/**
	 * Must be set through setChecTypeDate before a delete button is pressed, because the click
	 * handler calls it unguarded.
	 */
	ChecTypeDate checTypeDate;
	
	public ChecTypeDate getChecTypeDate() {
		return checTypeDate;
	}

	public void setChecTypeDate(ChecTypeDate checTypeDate) {
		this.checTypeDate = checTypeDate;
	}

	public interface ChecTypeDate {  
		   // 更新数据   
		public void OnCheckNotifyType();
		}  
	
	public ArrayList<ReceiveNoticetype> getAdapterList() {
		return this.adapterList;
	}

	public void setAdapterList(ArrayList<ReceiveNoticetype> adapterList) {
		this.adapterList = adapterList;
	}

	public NotifyAdapter(Context context, Handler handler) {
		this.context = context;
		this.notifyModel = NotifyModel.getInstance(context);
		this.adapterList = new ArrayList<ReceiveNoticetype>();
		fBitmap = FinalBitmap.create(context);
		// Decoded once and reused as both the loading and failure image for every FinalBitmap icon
		// load.
		bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.notify);
		this.handler = handler;
	}

	@Override
	public int getCount() {
		return this.adapterList.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		// View-holder reuse: a recycled convertView keeps its child views in the tag, so
		// findViewById runs only when a row is first inflated.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.notify_main_item, null);
			holder.notice = (TextView) convertView.findViewById(R.id.notice);
			holder.notify_type = (TextView) convertView
					.findViewById(R.id.notify_type);
			holder.show_red = (ImageView) convertView
					.findViewById(R.id.show_red);
			holder.notify_time = (TextView) convertView
					.findViewById(R.id.notify_time);
			holder.notifyicon = (ImageView) convertView
					.findViewById(R.id.notifyicon);
			holder.delete = (Button) convertView
					.findViewById(R.id.delete);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Skips binding when position equals the list size, leaving the reused view unchanged.
		if(position != adapterList.size()){
		final ReceiveNoticetype info = this.adapterList.get(position);
		holder.notice.setText(info.getNewNoticeTitle());
		// If the time contains the day string from UserConfig, that part is cut out and replaced
		// by a label: "今天" (today), "昨天" (yesterday) or "前天" (day before yesterday). For example,
		// "<today> 10:30" displays as "今天  10:30". Any other time is shown unchanged.
		if (info.getNewNoticetime().contains(UserConfig.getToday())) {
			holder.notify_time.setText("今天"
					+ " "
					+ info.getNewNoticetime().replace(
							UserConfig.getToday(), ""));
		} else if (info.getNewNoticetime().contains(
				UserConfig.getYDay())) {
			holder.notify_time.setText("昨天"
					+ " "
					+ info.getNewNoticetime().replace(
							UserConfig.getYDay(), ""));
		} else if (info.getNewNoticetime().contains(
				UserConfig.getBYDay())) {
			holder.notify_time.setText("前天"
					+ " "
					+ info.getNewNoticetime().replace(
							UserConfig.getBYDay(), ""));
		} else {
			holder.notify_time.setText(info
					.getNewNoticetime());
		}
		// hasRead "1" means unread and shows the red dot; any other value hides it.
		if (info.getHasRead().equals("1")) {
			holder.show_red.setVisibility(View.VISIBLE);
		} else {
			holder.show_red.setVisibility(View.GONE);
		}
		holder.notify_type.setText(info.getNoticetypeName());
		// An empty picture string uses the bundled drawable; otherwise FinalBitmap loads the
		// picture asynchronously.
		if (info.getNoticetypePic().equals("")) {
			holder.notifyicon.setImageDrawable(context.getResources().getDrawable(
					R.drawable.notify));
		} else {
			fBitmap.display(holder.notifyicon, info.getNoticetypePic(), bitmap,
					bitmap);
		}
		
		// Visibility is set on every bind because recycled rows may carry the previous row's
		// state.
		if(showDelIconFlag){
		
		holder.delete.setVisibility(View.VISIBLE);
		}else{
				holder.delete.setVisibility(View.GONE);
		}
	
		
		// A new listener is attached on every bind so it captures this position's info rather than
		// a recycled row's.
		holder.delete.setOnClickListener(new View.OnClickListener() {

			
			@Override
			public void onClick(View v) {
				ConnectionModel.getInstance(context).deleteDetail(info.getUserId(),info.getIdtype(),info.getNotifysid(),handler);
				// The callback runs right after the delete is requested, not after its reply.
				checTypeDate.OnCheckNotifyType();
				notifyDataSetChanged();
			}
		});
		}
		return convertView;
	}

	
	/**
	 * Accepts a Boolean and redraws immediately; passing null would fail when getDelIcon unboxes
	 * it.
	 */
	public void setdelIcon(Boolean isShow){
		showDelIconFlag = isShow;
		notifyDataSetChanged();
		}
	public boolean getDelIcon(){
		return showDelIconFlag;
		}
	public class ViewHolder {
		TextView notice;
		TextView notify_type;
		ImageView show_red;
		TextView notify_time;
		ImageView notifyicon;
		Button delete;
		}
}
