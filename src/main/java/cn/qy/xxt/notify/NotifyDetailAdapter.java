/*
 * A single process-wide adapter that draws NotifyDetail rows and handles each row's delete button.
 * getInstance builds it once with the first caller's context, so later screens share its list,
 * delete position and callback. getView fills a recycled ViewHolder: title and content are parsed
 * as HTML, recent times get a day label, images load through FinalBitmap with a gray placeholder,
 * and the background reflects read state. Pressing delete marks the row, removes and saves it,
 * then calls back through CheckDate.
 */
package cn.qy.xxt.notify;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.qy.xxt.R;

import config.UserConfig;

import java.util.ArrayList;

import model.MomeryModel;

import net.tsz.afinal.FinalBitmap;

import vo.NotifyDetail;

public class NotifyDetailAdapter extends BaseAdapter implements View.OnClickListener {
	Context context;
	private ArrayList<NotifyDetail> adapterList;
	/**
	 * Holds the first context passed in; getView casts that context to Activity.
	 */
	private static NotifyDetailAdapter adapter = null;
	private FinalBitmap fBitmap;
	/**
	 * The activity resets this to -1 when it closes.
	 */
	private int delete_position = -1;
	private String notifytypeids;
	/**
	 * A 1x1 bitmap in R.color.gray, used as both the loading and the failure image. If creating it
	 * throws, it stays null.
	 */
	private Bitmap bitmap;

	private NotifyDetailAdapter(Context context, String notifytypeids) {
		this.context = context;
		adapterList = new ArrayList<NotifyDetail>();
		fBitmap = FinalBitmap.create(context);
		this.notifytypeids = notifytypeids;
		try{
			bitmap = Bitmap.createBitmap(new int[] { context.getResources().getColor(R.color.gray) }, 1, 1, Bitmap.Config.ARGB_8888);
		}catch(Exception ex){}
	}
	
	public String getNotifytypeids() {
		return notifytypeids;
	}

	public void setNotifytypeids(String notifytypeids) {
		this.notifytypeids = notifytypeids;
	}
	CheckDate checkDate;
	public CheckDate getCheckDate() {
		return checkDate;
	}

	public void setCheckDate(CheckDate checkDate) {
		this.checkDate = checkDate;
	}

	public int getDelete_position() {
		return delete_position;
	}

	public void setDelete_position(int delete_position) {
		this.delete_position = delete_position;
	}

	public ArrayList<NotifyDetail> getAdapterList() {
		return adapterList;
	}

	public void setAdapterList(ArrayList<NotifyDetail> adapterList) {
		this.adapterList = adapterList;
	}

	/**
	 * Later calls ignore both arguments and return the first instance.
	 */
	public static NotifyDetailAdapter getInstance(Context context, String notifytypeids) {
		if (adapter == null) {
			adapter = new NotifyDetailAdapter(context, notifytypeids);
		}
		return adapter;
	}

	public int getCount() {
		return adapterList.size();
	}

	/**
	 * Returns null, and getItemId returns 0; callers read rows through getAdapterList instead.
	 */
	public Object getItem(int arg0) {
		return null;
	};

	public long getItemId(int arg0) {
		return 0;
	}

	@SuppressWarnings("deprecation")
	public View getView(int position, View convertView, ViewGroup arg2) {
		ViewHolder hv = null;
		if (convertView == null) {
			hv = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.notify_detail_item, null);
			hv.notifyimage = (ImageView) convertView
					.findViewById(R.id.notifyimage);
			hv.open_content=(RelativeLayout)convertView
					.findViewById(R.id.open_content);
			hv.notifytitle = (TextView) convertView
					.findViewById(R.id.notifytitle);
			hv.notifytime = (TextView) convertView.findViewById(R.id.notifytime);
			hv.notifycontent = (TextView) convertView.findViewById(R.id.notifycontent);
			hv.delete = (Button) convertView.findViewById(R.id.delete);
			hv.delete = (Button) convertView.findViewById(R.id.delete);
			hv.notifydetail_layout = (LinearLayout) convertView.findViewById(R.id.notifydetail_layout);
			hv.notifyimg = (ImageView) convertView.findViewById(R.id.notifyimage);
			DisplayMetrics metrics = new DisplayMetrics();
			((Activity) context).getWindowManager().getDefaultDisplay()
					.getMetrics(metrics);
			// 屏幕宽度（像素）

			int screenwidth = metrics.widthPixels;
			// 屏幕高度（像素）
			int screenheight = metrics.heightPixels;

			// Width is the screen width minus 40 pixels, and height is half of that: a 1080-pixel
			// screen gives 1040x520.
			int width = (screenwidth - 40);
			int height = (width*1)/2 ;
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
					width, height);
			hv.notifyimg.setLayoutParams(layoutParams);
			hv.notifyimg.setScaleType(ImageView.ScaleType.CENTER_CROP);
			convertView.setTag(hv);
		} else {
			hv = (ViewHolder) convertView.getTag();
		}
		if (position != adapterList.size()) {
			NotifyDetail info = adapterList.get(position);
			hv.notifytitle.setText(Html.fromHtml(info.getTitle()));
			hv.notifycontent.setText(Html.fromHtml(info.getContent()));
			// Today is tested first, then yesterday, then the day before. The matched day text is
			// removed and replaced by the label, and anything else is shown unchanged.
			if (info.getTime().contains(UserConfig.getToday())) {
				hv.notifytime.setText("今天 "+info.getTime().replace(UserConfig.getToday(), ""));
			} else if (info.getTime().contains(UserConfig.getYDay())) {
				hv.notifytime.setText("昨天 "+info.getTime().replace(UserConfig.getYDay(), ""));
			} else if (info.getTime().contains(UserConfig.getBYDay())) {
				hv.notifytime.setText("前天 "+info.getTime().replace(UserConfig.getBYDay(), ""));
			} else {
				hv.notifytime.setText(info.getTime());
			}			
			// A missing or empty URL hides the image so a recycled row does not show a previous
			// image.
			if(info.getImg()!=null&&!info.getImg().equals("")){
				hv.notifyimage.setVisibility(View.VISIBLE);
			fBitmap.display(hv.notifyimage, info.getImg(),bitmap,bitmap);
            }
			else{
				hv.notifyimage.setVisibility(View.GONE);
			}
			hv.delete.setOnClickListener(this);
			// The position is stored for onClick. The delete button is hidden on every bind, so a
			// button revealed by a long press disappears when its view is reused.
			hv.i = position;
			hv.delete.setVisibility(View.GONE);
			// 是否已读
			if(info.getHasRead().equals("0")){
				hv.notifydetail_layout.setBackgroundResource(R.drawable.notifydetailbg);
			}
			else if(info.getHasRead().equals("1")){
				hv.notifydetail_layout.setBackgroundResource(R.drawable.notifydetailbg_noread);
			}
		}
		return convertView;
	}

	public class ViewHolder {
		ImageView notifyimage;
		TextView notifytitle, notifytime, notifycontent;
		RelativeLayout open_content;
		Button delete;
		LinearLayout notifydetail_layout;
		ImageView notifyimg;
		int i;
		String isread;
	}

	public void onClick(View v) {
		// The button's grandparent must be the row root that carries the ViewHolder tag, so this
		// depends on the item layout's nesting.
		ViewHolder vh = (ViewHolder) ((View)v.getParent().getParent())
				.getTag();
		NotifyDetail info = adapterList.get(vh.i);
		info.setHasDelete("0");
		adapterList.remove(info);
		MomeryModel.getinstance(context).save(info);
		// Requires setCheckDate to have been called; the activity does this in initView.
		checkDate.OnCheck();
		this.notifyDataSetChanged();
	}
	
		
	public interface CheckDate {
		void OnCheck();
	}

}
