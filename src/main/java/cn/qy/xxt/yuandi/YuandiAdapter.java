/*
 * Feeds a list view with posts: each row shows the author's name, avatar, a formatted time, text,
 * a picture grid, a summary of who liked it, and its comments. getView binds one Yuandi from
 * adapterList into a recycled row through a ViewHolder. It then delegates the picture area to
 * init_pics, which picks a one-to-three, four, or five-to-nine grid layout. The adapter is the
 * click listener for every grid image. onClick climbs from the tapped image to the row's
 * ViewHolder to find the item, then opens SeeMorePicActivity with the post's picture list and the
 * tapped index.
 */
package cn.qy.xxt.yuandi;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.qy.xxt.R;

import config.UserConfig;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import net.tsz.afinal.FinalBitmap;

import org.json.JSONArray;
import org.json.JSONException;

import vo.LoginUser;
import vo.Yuandi;
import vo.YuandiComment;
import vo.YuandiThumb;

public class YuandiAdapter extends BaseAdapter implements View.OnClickListener{
	
	//此Activity的环境
	Context context;
	
	// 此Activity的数据模型
	private YuandiModel model;

	
	/**
	 * The handler and logged-in user are kept for the adapter's lifetime. loginUser is read on
	 * every getView call, so it must not be null. The list starts empty until setAdapterList
	 * replaces it.
	 */
	public YuandiAdapter(Context context,Handler handler,LoginUser user) {
		this.context=context;
		model=YuandiModel.getInstance(context);
		adapterList=new ArrayList<Yuandi>();
		fBitmap=FinalBitmap.create(context);
		bitmap=BitmapFactory.decodeResource(context.getResources(), R.drawable.notify);
		this.handler=handler;
		this.loginUser=user;
		simpleDateFormat=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	}

	// adapter要显示的对象
	private ArrayList<Yuandi> adapterList;
    
	private FinalBitmap fBitmap;
	
	private Bitmap bitmap;
	
	public Handler handler;
	
	
	
	public ArrayList<Yuandi> getAdapterList() {
		return adapterList;
	}

	/**
	 * Replaces the backing list by reference without calling notifyDataSetChanged, so the caller
	 * must request a redraw itself.
	 */
	public void setAdapterList(ArrayList<Yuandi> adapterList) {
		this.adapterList = adapterList;
	}

	@Override
	public int getCount() {
		// Row count comes straight from adapterList, which getView and onClick both index by
		// position.
		return adapterList.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	private AbsListView.LayoutParams layoutParams;
	private LoginUser loginUser;
	private SimpleDateFormat simpleDateFormat;
	
	// 重构视图
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A row is inflated and its views looked up only once; recycled rows reuse the holder
		// stored in the tag, so every field below must be reset on each bind.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.yuandi_listdetail, null);
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			holder.imagelinearLayout=(LinearLayout) convertView.findViewById(R.id.contentimagelayout);
			holder.comments_infos=(LinearLayout) convertView.findViewById(R.id.comments_infos);
			holder.zantextview=(TextView) convertView.findViewById(R.id.zan_textview);
			holder.commenttextview=(TextView) convertView.findViewById(R.id.comment_textview);
			holder.content = (TextView) convertView.findViewById(R.id.content);
			holder.icon = (ImageView) convertView.findViewById(R.id.icon);
			holder.del=(ImageView) convertView.findViewById(R.id.del);
			holder.comment=convertView.findViewById(R.id.comment);
			holder.zan=convertView.findViewById(R.id.zan);
			holder.zansTextView=(TextView) convertView.findViewById(R.id.zans);
			holder.comtop=(RelativeLayout) convertView.findViewById(R.id.comtop);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		Yuandi yuandi=adapterList.get(position);
		holder.title.setText(yuandi.getName());
		// The post time is a millisecond epoch value stored as a decimal string, and
		// Long.parseLong throws if it is anything else. For example, "0" renders as the epoch
		// start in the device's time zone.
		Date dt=new Date(Long.parseLong(yuandi.getTime()));
		holder.time.setText(simpleDateFormat.format(dt));
		holder.content.setText(yuandi.getContent());
		holder.messageid=yuandi.getId() + "";
		System.out.println(holder.messageid);
		
		System.out.println("yuandi： "+yuandi.getPic());
		fBitmap.display(holder.icon, yuandi.getUserpic());
		
		
		// If the picture JSON cannot be parsed, jsonArray stays null and the row falls into the
		// no-picture branch.
		JSONArray jsonArray=null;
		try {
			jsonArray = new JSONArray(yuandi.getPic());
		} catch (JSONException e2) {
			e2.printStackTrace();
		}
			// 图片数据无法解析时按没有图片处理
			if(jsonArray != null && jsonArray.length() != 0){
				holder.imagelinearLayout.setVisibility(View.VISIBLE);
				UserConfig.p(this, "界面当中拿到的链接-----"+yuandi.getPic());
				try {
					// Recycled rows still hold the previous post's grid, so it is removed before
					// the new one is added.
					holder.imagelinearLayout.removeAllViews();
					holder.imagelinearLayout.addView(init_pics(jsonArray));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}else{
				holder.imagelinearLayout.setVisibility(View.GONE);
			}
			
		
		
			
		// The delete icon appears only when the logged-in user's id equals the post's author id.
		if(loginUser.getId().equals(yuandi.getUid())){
			holder.del.setVisibility(View.VISIBLE);
		}else{
			holder.del.setVisibility(View.GONE);
		}
		holder.zannum=yuandi.getThumbList().size();
		holder.commentnum=yuandi.getCommentList().size();
		
		// haszan and position are reset because the holder may still carry values from the row it
		// last showed; onClick relies on position to find the item.
		holder.haszan=false;
		holder.position=position;
		
		//设置赞列表
		int zanmun=yuandi.getThumbList().size();
		String zanString="";
		// The like summary names at most three users. With five likers A, B, C, D, E the text
		// becomes "A,B,C等5人觉得很赞", and with none it stays empty and the line is hidden.
		switch (zanmun) {
		case 0:
			zanString="";
			break;
		case 1:
			zanString=yuandi.getThumbList().get(0).getName()+"觉得很赞";
			break;
		case 2:
			zanString=yuandi.getThumbList().get(0).getName()+","+yuandi.getThumbList().get(1).getName()+"觉得很赞";
			break;
		case 3:
			zanString=yuandi.getThumbList().get(0).getName()+","+yuandi.getThumbList().get(1).getName()+","+yuandi.getThumbList().get(2).getName()+"觉得很赞";
			break;
		default:
			zanString=yuandi.getThumbList().get(0).getName()+","+yuandi.getThumbList().get(1).getName()+","+yuandi.getThumbList().get(2).getName()+"等"+zanmun+"人觉得很赞";
			break;
		}
		if(zanString.equals("")){
			holder.zansTextView.setVisibility(View.GONE);
		}else{
			holder.zansTextView.setVisibility(View.VISIBLE);
			holder.zansTextView.setText(zanString);
		}
		
		// Stops at the first like whose user id matches the logged-in user, which switches the
		// button label to the cancel-like form.
		for(int i=0;i<yuandi.getThumbList().size();i++){
			if(yuandi.getThumbList().get(i).getUid().equals(loginUser.getId())){
				holder.haszan=true;
				break;
			}
		}
		if (holder.haszan) {
			holder.zantextview.setText("   取消赞("+holder.zannum+")   ");
		} else {
			holder.zantextview.setText("    赞("+holder.zannum+")    ");
		}
		holder.commenttextview.setText("   评论("+holder.commentnum+")   ");
		
		
		
		if(holder.commentnum==0){
			holder.comments_infos.setVisibility(View.GONE);
		}else{
			holder.comments_infos.setVisibility(View.VISIBLE);
		}
		
		// Comment rows are rebuilt from scratch on every bind, one TextView per comment, in list
		// order.
		holder.comments_infos.removeAllViews();
		
		for(int i=0;i<holder.commentnum;i++){
			TextView textView=new TextView(context);
			textView.setFocusableInTouchMode(true);
			textView.setBackgroundResource(R.drawable.comments_selector);
			holder.comments_infos.addView(textView);
			String comment_content =yuandi.getCommentList().get(i).getContent();
			String comment_author = yuandi.getCommentList().get(i).getName();
			
			// Author and content are HTML-escaped before Html.fromHtml, so markup typed in a
			// comment shows as literal text. Only the author prefix is coloured green. A null name
			// or content becomes the text "null" through String.valueOf.
			String comment ="<font color='#0faa32'>"+TextUtils.htmlEncode(String.valueOf(comment_author))+":"+"</font>"+TextUtils.htmlEncode(String.valueOf(comment_content));
			textView.setText(Html.fromHtml(comment));
		}
		
		// Users whose id type is "2" get no comment/like bar and no like summary. Other users have
		// the summary visibility recomputed, because a recycled holder may have been hidden by the
		// earlier branch.
		if(loginUser.getIdtype().equals("2")){
			if(holder.comtop!=null){
				holder.comtop.setVisibility(View.GONE);
			}
			holder.zansTextView.setVisibility(View.GONE);
		}else{
			if(holder.comtop!=null){
				holder.comtop.setVisibility(View.VISIBLE);
			}
			holder.zansTextView.setVisibility(zanString.equals("")?View.GONE:View.VISIBLE);
		}
		
		return convertView;
	}
	
	//删除图标的显示
	private Boolean showDelIconFlag = false;
	
	/**设置删除图标的显示*/
	public void setdelIcon(Boolean isShow){
		// Stores the flag and triggers a redraw of all visible rows.
		showDelIconFlag = isShow;
		notifyDataSetChanged();
	}
	public boolean getDelIcon(){
		return showDelIconFlag;
	}
	
	
	
	
	
	/**
	 * Caches a row's child views plus per-row state. The count fields mirror the post's list sizes
	 * at bind time, and position is the adapter index that image clicks map back to.
	 */
	public class ViewHolder{
		TextView title;
		TextView time;
		TextView content;
		LinearLayout imagelinearLayout;
		ImageView icon;
		ImageView del;
		TextView zantextview;
		TextView commenttextview;
		TextView zansTextView;
		View zan;
		View comment;
		RelativeLayout comtop;
		boolean haszan;
		int zannum;
		int commentnum;
		LinearLayout comments_infos;
		String messageid;
		//在listview当中对应的位置
		int position;
	}

	/**
	 * 初始化图片这一块的界面
	 */
	public View init_pics(JSONArray jsonArray) throws JSONException{
		// Only reached from getView with a non-empty array. For lengths up to 9, image slots
		// beyond the array length are hidden, and each shown slot gets the URL at the same index.
		View view=null;
		
		// Counts of one to three share one layout. The switch hides trailing slots, for example
		// two pictures fill image1 and image2 and hide image3.
		if(jsonArray.length()<=3){
			view=LinearLayout.inflate(context, R.layout.yuandi_listdetail_1_to_3_pic_layout, null);
			ImageView image1=(ImageView) view.findViewById(R.id.imageView1);
			ImageView image2=(ImageView) view.findViewById(R.id.imageView2);
			ImageView image3=(ImageView) view.findViewById(R.id.imageView3);
			
			image1.setOnClickListener(this);
			image2.setOnClickListener(this);
			image3.setOnClickListener(this);
			
			switch (jsonArray.length()) {
			case 1:
				fBitmap.display(image1, jsonArray.getString(0));
				image2.setVisibility(View.GONE);
				image3.setVisibility(View.GONE);
				break;
			case 2:
				fBitmap.display(image1, jsonArray.getString(0));
				fBitmap.display(image2, jsonArray.getString(1));
				image3.setVisibility(View.GONE);
				break;
			case 3:
				fBitmap.display(image1, jsonArray.getString(0));
				fBitmap.display(image2, jsonArray.getString(1));
				fBitmap.display(image3, jsonArray.getString(2));
				break;

			default:
				break;
			}
		}else if(jsonArray.length()==4) {
			view=LinearLayout.inflate(context, R.layout.yuandi_listdetail_4_pic_layout, null);
			ImageView image1=(ImageView) view.findViewById(R.id.imageView1);
			ImageView image2=(ImageView) view.findViewById(R.id.imageView2);
			ImageView image3=(ImageView) view.findViewById(R.id.imageView3);
			ImageView image4=(ImageView) view.findViewById(R.id.imageView4);
			
			image1.setOnClickListener(this);
			image2.setOnClickListener(this);
			image3.setOnClickListener(this);
			image4.setOnClickListener(this);
			
			fBitmap.display(image1, jsonArray.getString(0));
			fBitmap.display(image2, jsonArray.getString(1));
			fBitmap.display(image3, jsonArray.getString(2));
			fBitmap.display(image4, jsonArray.getString(3));
			
			
		}else if(jsonArray.length()>4){
			// Five or more pictures use the nine-slot layout. The first five are always loaded,
			// and the switch fills or hides slots six to nine by count. For seven pictures, image6
			// and image7 are filled while image8 and image9 are hidden.
			view=LinearLayout.inflate(context, R.layout.yuandi_listdetail_5_to_9_pic_layout, null);
			ImageView image1=(ImageView) view.findViewById(R.id.imageView1);
			ImageView image2=(ImageView) view.findViewById(R.id.imageView2);
			ImageView image3=(ImageView) view.findViewById(R.id.imageView3);
			ImageView image4=(ImageView) view.findViewById(R.id.imageView4);
			ImageView image5=(ImageView) view.findViewById(R.id.imageView5);
			ImageView image6=(ImageView) view.findViewById(R.id.imageView6);
			ImageView image7=(ImageView) view.findViewById(R.id.imageView7);
			ImageView image8=(ImageView) view.findViewById(R.id.imageView8);
			ImageView image9=(ImageView) view.findViewById(R.id.imageView9);
			
			image1.setOnClickListener(this);
			image2.setOnClickListener(this);
			image3.setOnClickListener(this);
			image4.setOnClickListener(this);
			image5.setOnClickListener(this);
			image6.setOnClickListener(this);
			image7.setOnClickListener(this);
			image8.setOnClickListener(this);
			image9.setOnClickListener(this);
			
			fBitmap.display(image1, jsonArray.getString(0));
			fBitmap.display(image2, jsonArray.getString(1));
			fBitmap.display(image3, jsonArray.getString(2));
			fBitmap.display(image4, jsonArray.getString(3));
			fBitmap.display(image5, jsonArray.getString(4));
			
			switch (jsonArray.length()) {
			case 5:
				image6.setVisibility(View.GONE);
				image7.setVisibility(View.GONE);
				image8.setVisibility(View.GONE);
				image9.setVisibility(View.GONE);
				break;
			case 6:
				fBitmap.display(image6, jsonArray.getString(5));
				image7.setVisibility(View.GONE);
				image8.setVisibility(View.GONE);
				image9.setVisibility(View.GONE);
				break;
			case 7:
				fBitmap.display(image6, jsonArray.getString(5));
				fBitmap.display(image7, jsonArray.getString(6));
				image8.setVisibility(View.GONE);
				image9.setVisibility(View.GONE);
				break;
			case 8:
				fBitmap.display(image6, jsonArray.getString(5));
				fBitmap.display(image7, jsonArray.getString(6));
				fBitmap.display(image8, jsonArray.getString(7));
				image9.setVisibility(View.GONE);
				break;
			case 9:
				fBitmap.display(image6, jsonArray.getString(5));
				fBitmap.display(image7, jsonArray.getString(6));
				fBitmap.display(image8, jsonArray.getString(7));
				fBitmap.display(image9, jsonArray.getString(8));
				break;

			default:
				break;
			}
			
		}
		
		return view;
		
	}

	/*
	 * 跳转到显示图片的界面
	 */
	@Override
	public void onClick(View v) {
		// poi stays 0 if the clicked view's id is none of the nine image ids.
		int poi=0;
		//选择了哪个item
		int itempoi=((ViewHolder)((((View)(v.getParent().getParent().getParent().getParent().getParent())).getTag()))).position;
		// poi is a one-based slot index. For example, tapping imageView3 yields 3, which points at
		// JSON index 2.
		switch (v.getId()) {
		case R.id.imageView1:
			poi=1;
			break;
		case R.id.imageView2:
			poi=2;
			break;
		case R.id.imageView3:
			poi=3;
			break;
		case R.id.imageView4:
			poi=4;
			break;
		case R.id.imageView5:
			poi=5;
			break;
		case R.id.imageView6:
			poi=6;
			break;
		case R.id.imageView7:
			poi=7;
			break;
		case R.id.imageView8:
			poi=8;
			break;
		case R.id.imageView9:
			poi=9;
			break;
		default:
			break;
		}
		Intent intent=new Intent();
		Yuandi yuandi=adapterList.get(itempoi);
		intent.setClass(context, SeeMorePicActivity.class);
		// The full, unparsed picture JSON string is passed along, so the next screen receives
		// every path, not only the tapped one.
		intent.putExtra("imagepaths", yuandi.getPic());
		//点击了这个圆地当中的哪个图片
		intent.putExtra("poi", poi);
		context.startActivity(intent);
	}
	
	
	
	/**
	 * 检查通知类型的接口
	 */
     public interface ChecTypeDate{
    	 /**
    	  * Single callback with no arguments; nothing in this adapter calls it.
    	  */
    	 void OnCheckNotifyType();
     }

}
