/*
 * Binds a list of posts to list rows. Each row shows the poster's name, avatar, formatted time,
 * text, up to nine pictures, a line naming who liked the post, like and comment counts, and every
 * comment as coloured HTML text. getView reuses row views through a ViewHolder kept in each row's
 * tag. It fills the picture area through init_pics, which picks one of three grid layouts by
 * picture count and makes this adapter the click listener of every image slot. onClick climbs from
 * a tapped image to the row's holder, reads the stored position and opens SeeMorePicActivity for
 * that post's pictures.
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

public class MyYuandiAdapter extends BaseAdapter implements View.OnClickListener{
	Context context;
	private LoginUser             loginUser;
	private FinalBitmap fBitmap;
	private YuandiModel model;
	private Bitmap bitmap;
	/**
	 * Backing data for getCount, getView and onClick. setAdapterList stores the caller's list
	 * object itself, so later edits to that list appear after the next notifyDataSetChanged.
	 */
	private ArrayList<Yuandi> adapterList;
	private SimpleDateFormat simpleDateFormat;
	private AbsListView.LayoutParams layoutParams;
	public Handler handler;
	private Boolean showDelIconFlag=false;
    
	public MyYuandiAdapter( Context context,Handler handler,LoginUser loginUser) {
			this.context=context;
			model=YuandiModel.getInstance(context);
		    adapterList=new ArrayList<Yuandi>();
		    // Loads the avatar and picture URLs into image views in getView and init_pics.
		    fBitmap=FinalBitmap.create(context);	
		    bitmap=BitmapFactory.decodeResource(context.getResources(), R.drawable.notify);
		    this.handler=handler;
			this.loginUser=loginUser;
			simpleDateFormat=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		   
	}
	

	public ArrayList<Yuandi> getAdapterList() {
		return adapterList;
	}

	public void setAdapterList(ArrayList<Yuandi> adapterList) {
		this.adapterList = adapterList;
	}

	@Override
	public int getCount() {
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder=null;
		// A null convertView means no recycled row is available, so the layout is inflated and
		// every child lookup is done once and cached in a new holder.
		if(convertView==null)
		{
			holder=new ViewHolder();
			convertView=LayoutInflater.from(context).inflate(R.layout.yuandi_listdetail, null);
			holder.title      = (TextView) convertView.findViewById(R.id.title);
			holder.time       = (TextView) convertView.findViewById(R.id.time);
			holder.imagelinearLayout   = (LinearLayout) convertView.findViewById(R.id.contentimagelayout);
			holder.comments_infos      = (LinearLayout) convertView.findViewById(R.id.comments_infos);
			
			holder.zantextview	      = (TextView) convertView.findViewById(R.id.zan_textview);
			holder.commenttextview	      = (TextView) convertView.findViewById(R.id.comment_textview);
			holder.zansTextView=(TextView) convertView.findViewById(R.id.zans);

			
			holder.content    = (TextView) convertView.findViewById(R.id.content);
			holder.icon       = (ImageView)convertView.findViewById(R.id.icon);
			holder.del=(ImageView)convertView.findViewById(R.id.del);
			holder.comment=convertView.findViewById(R.id.comment);
			holder.zan=convertView.findViewById(R.id.zan);
			// The tag lets recycled rows skip findViewById, and onClick reads the same tag to
			// learn which post a tapped image belongs to.
			convertView.setTag(holder); 
			
		}
		else
		{
			holder=(ViewHolder) convertView.getTag();
		}
		
		
		final Yuandi yuandi=adapterList.get(position);
	    holder.title.setText(yuandi.getName());
	    // getTime must hold decimal milliseconds since the epoch. A non-numeric string makes
	    // parseLong throw here, and nothing in this method catches it.
	    Date date=new Date(Long.parseLong(yuandi.getTime()));
	    
	    holder.time.setText(simpleDateFormat.format(date));
	    holder.content.setText(yuandi.getContent());
	    holder.messageid=yuandi.getId()+"";
	    System.out.println(holder.messageid);
		System.out.println("yuandi： "+yuandi.getPic());
		fBitmap.display(holder.icon, yuandi.getUserpic());
		JSONArray jsonArray=null;
		// getPic is a JSON array of image URLs. If parsing fails, jsonArray stays null and the
		// picture area is hidden below.
		try {
			
			jsonArray = new JSONArray(yuandi.getPic());
		} catch (JSONException e1) {
			
			e1.printStackTrace();
		}
		if(jsonArray!=null && jsonArray.length()!=0){
			holder.imagelinearLayout.setVisibility(View.VISIBLE);
			UserConfig.p(this, "界面当中拿到的链接-----"+yuandi.getPic());
			try {
				// A recycled row may still hold the previous post's grid, so it is cleared before
				// the new one is added.
				holder.imagelinearLayout.removeAllViews();
				holder.imagelinearLayout.addView(init_pics(jsonArray));
			} catch (JSONException e) {
				e.printStackTrace();
			}  
		}else{
			holder.imagelinearLayout.setVisibility(View.GONE);
		}
		// The delete icon appears only on posts whose uid equals the logged-in user's id. Both
		// branches set visibility because recycled rows keep the last state.
		if(loginUser.getId().equals(yuandi.getUid()))
		{
			holder.del.setVisibility(View.VISIBLE);	
		}else
		{
			holder.del.setVisibility(View.GONE);	
		}
	
		holder.zannum=yuandi.getThumbList().size();
		holder.commentnum=yuandi.getCommentList().size();
		holder.haszan=false;	
		// Saved so onClick can find this row's post in adapterList.
		holder.position=position;
	
		//set zanlist
		String zanString="";
		int zanmun=yuandi.getThumbList().size();
		
		// Names at most the first three likers. For example, with likers A, B, C, D, E the text
		// becomes "A,B,C等5人觉得很赞", where 5 is the full count. With no likers the string stays empty
		// and the line is hidden.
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
			 zanString=yuandi.getThumbList().get(0).getName()+","+yuandi.getThumbList().get(1).getName()+ ","+yuandi.getThumbList().get(2).getName()+"等"+zanmun+"人觉得很赞";
			break;
		}
		if(zanString.equals("")){
			holder.zansTextView.setVisibility(View.GONE);
		}else{
			holder.zansTextView.setVisibility(View.VISIBLE);
			holder.zansTextView.setText(zanString);
		}
		// Marks the row as liked when any thumb's uid equals the current user's id. The label
		// below then offers to cancel the like instead of liking.
		for(int i=0;i<yuandi.getThumbList().size();i++)
		{
			if(yuandi.getThumbList().get(i).getUid().equals(loginUser.getId()))
			{
				holder.haszan=true;
				break;
			}
		}
		
		
		if(holder.haszan)
		{
			holder.zantextview.setText("   取消赞("+holder.zannum+")   ");
		}else
		{
			holder.zantextview.setText("    赞("+holder.zannum+")    ");
		}
	
		
		
		holder.commenttextview.setText("   评论("+holder.commentnum+")   ");
		// The comment area is hidden when the post has no comments, and shown otherwise.
		if(holder.commentnum==0)
		{
			holder.comments_infos.setVisibility(View.GONE);
		}else
		{
			holder.comments_infos.setVisibility(View.VISIBLE);
		}
		
		// Without this, a recycled row would keep the previous post's comments and add the new
		// ones after them.
		holder.comments_infos.removeAllViews();
		
		for(int i=0;i<holder.commentnum;i++)
		{
			TextView  textView=new TextView(context);
			textView.setFocusableInTouchMode(true);
			textView.setBackgroundResource(R.drawable.comments_selector);
			holder.comments_infos.addView(textView);
			String content= yuandi.getCommentList().get(i).getContent();
			String name=yuandi.getCommentList().get(i).getName();
			// The commenter's name and the comment text are HTML-encoded, so any markup in them is
			// shown literally. Only the name and its colon are coloured. String.valueOf turns a
			// null name or content into the text "null".
			String source="<font color='#0faa32'>"+TextUtils.htmlEncode(String.valueOf(name))+":"+"</font>"+TextUtils.htmlEncode(String.valueOf(content));
		    textView.setText(Html.fromHtml(source));
		}
		
		
		
		return convertView;
	}
	

	/**
	 * Stores the flag and asks the list to rebind every visible row.
	 */
	public void setdelIcon(Boolean isShow){
		this.showDelIconFlag=isShow;
		notifyDataSetChanged();
	}
	public boolean getDelIcon(){
		return this.showDelIconFlag;
	}
	
	
	
/**
 * Builds the picture grid for one post. Counts 1–3 use a three-slot layout, 4 uses a four-slot
 * layout, and more than 4 use a nine-slot layout. Slots without a picture are set to GONE. An
 * array of length 0 matches no case inside the first branch, but getView only calls this with a
 * non-empty array.
 */
public View init_pics(JSONArray array) throws JSONException{
	View returnview = null;
	if(array.length()<=3){
		returnview = LinearLayout.inflate(context, R.layout.yuandi_listdetail_1_to_3_pic_layout, null);
		ImageView image1 = (ImageView)returnview.findViewById(R.id.imageView1);
		ImageView image2 = (ImageView)returnview.findViewById(R.id.imageView2);
		ImageView image3 = (ImageView)returnview.findViewById(R.id.imageView3);
		image1.setOnClickListener(this);
		image2.setOnClickListener(this);
		image3.setOnClickListener(this);
		switch (array.length()) {
		case 1:
			fBitmap.display(image1, array.getString(0));
			image2.setVisibility(View.GONE);
			image3.setVisibility(View.GONE);
			break;
		case 2:
			fBitmap.display(image1, array.getString(0));
			fBitmap.display(image2, array.getString(1));
			image3.setVisibility(View.GONE);
			break;
		case 3:
			fBitmap.display(image1, array.getString(0));
			fBitmap.display(image2, array.getString(1));
			fBitmap.display(image3, array.getString(2));
			break;
		}
	}else if(array.length()==4){
		returnview = LinearLayout.inflate(context, R.layout.yuandi_listdetail_4_pic_layout, null);
		ImageView image1 = (ImageView)returnview.findViewById(R.id.imageView1);
		ImageView image2 = (ImageView)returnview.findViewById(R.id.imageView2);
		ImageView image3 = (ImageView)returnview.findViewById(R.id.imageView3);
		ImageView image4 = (ImageView)returnview.findViewById(R.id.imageView4);
		image1.setOnClickListener(this);
		image2.setOnClickListener(this);
		image3.setOnClickListener(this);
		image4.setOnClickListener(this);
		fBitmap.display(image1, array.getString(0));
		fBitmap.display(image2, array.getString(1));
		fBitmap.display(image3, array.getString(2));
		fBitmap.display(image4, array.getString(3));
	}else if(array.length()>4){
		returnview = LinearLayout.inflate(context, R.layout.yuandi_listdetail_5_to_9_pic_layout, null);
		ImageView image1 = (ImageView)returnview.findViewById(R.id.imageView1);
		ImageView image2 = (ImageView)returnview.findViewById(R.id.imageView2);
		ImageView image3 = (ImageView)returnview.findViewById(R.id.imageView3);
		ImageView image4 = (ImageView)returnview.findViewById(R.id.imageView4);
		ImageView image5 = (ImageView)returnview.findViewById(R.id.imageView5);
		ImageView image6 = (ImageView)returnview.findViewById(R.id.imageView6);
		ImageView image7 = (ImageView)returnview.findViewById(R.id.imageView7);
		ImageView image8 = (ImageView)returnview.findViewById(R.id.imageView8);
		ImageView image9 = (ImageView)returnview.findViewById(R.id.imageView9);
		image1.setOnClickListener(this);
		image2.setOnClickListener(this);
		image3.setOnClickListener(this);
		image4.setOnClickListener(this);
		image5.setOnClickListener(this);
		image6.setOnClickListener(this);
		image7.setOnClickListener(this);
		image8.setOnClickListener(this);
		image9.setOnClickListener(this);
		// In the nine-slot layout the first five slots always get a picture. The switch below
		// fills slots 6–9 only up to the array length. For example, 7 URLs fill slots 1–7 and hide
		// slots 8 and 9.
		fBitmap.display(image1, array.getString(0));
		fBitmap.display(image2, array.getString(1));
		fBitmap.display(image3, array.getString(2));
		fBitmap.display(image4, array.getString(3));
		fBitmap.display(image5, array.getString(4));
	switch (array.length()) {
	case 5:
		
		image6.setVisibility(View.GONE);
		image7.setVisibility(View.GONE);
		image8.setVisibility(View.GONE);
		image9.setVisibility(View.GONE);
		break;
	case 6:
		fBitmap.display(image6, array.getString(5));
		image7.setVisibility(View.GONE);
		image8.setVisibility(View.GONE);
		image9.setVisibility(View.GONE);
		break;
	case 7:
		fBitmap.display(image6, array.getString(5));
		fBitmap.display(image7, array.getString(6));
		image8.setVisibility(View.GONE);
		image9.setVisibility(View.GONE);
		break;
	case 8:
		fBitmap.display(image6, array.getString(5));
		fBitmap.display(image7, array.getString(6));
		fBitmap.display(image8, array.getString(7));
		image9.setVisibility(View.GONE);
		break;
	case 9:
		fBitmap.display(image6, array.getString(5));
		fBitmap.display(image7, array.getString(6));
		fBitmap.display(image8, array.getString(7));
		fBitmap.display(image9, array.getString(8));
		break;

	}
 }
	return returnview;
}

@Override
public void onClick(View v) {
	int poisition = 0;
	// Assumes every image slot sits exactly five parents below the row view that carries the
	// ViewHolder tag. If a grid layout's nesting depth changes, this cast reads the wrong view.
	View layout = (View)v.getParent().getParent().getParent().getParent().getParent();
	int itempoi = ((ViewHolder)layout.getTag()).position;
	// Maps the tapped slot to a 1-based index. For example, imageView3 gives 3, which is passed on
	// as "poi".
	switch (v.getId()) {
	case R.id.imageView1:
		poisition = 1;
		break;
	case R.id.imageView2:
		poisition = 2;
		break;
	case R.id.imageView3:
		poisition = 3;
		break;
	case R.id.imageView4:
		poisition = 4;
		break;
	case R.id.imageView5:
		poisition = 5;
		break;
	case R.id.imageView6:
		poisition = 6;
		break;
	case R.id.imageView7:
		poisition = 7;
		break;
	case R.id.imageView8:
		poisition = 8;
		break;
	case R.id.imageView9:
		poisition = 9;
		break;
	}
	Intent intent = new Intent();
	// Uses the position stored in the holder during the last bind, so the activity receives the
	// full JSON picture list of the post this row currently shows.
	Yuandi yuandi = adapterList.get(itempoi);
	intent.setClass(context, SeeMorePicActivity.class);
	intent.putExtra("imagepaths", yuandi.getPic());
	intent.putExtra("poi", poisition);
	context.startActivity(intent);
}
	
	/**
	 * Caches one row's child views plus per-bind values: the position used by onClick, the like
	 * and comment counts, and whether the current user has liked the post.
	 */
	public    class ViewHolder
	{
		TextView title;
		TextView time;
		TextView content;
		LinearLayout imagelinearLayout;
		ImageView icon;
		TextView zantextview;
		TextView commenttextview;
		View  comment;
		View zan;
		String messageid;
		int position;
		int zannum;
		int commentnum;
		boolean haszan;
		LinearLayout comments_infos;
		TextView zansTextView;
		ImageView del;
	}
	
	public      interface ChecTypeDate{
		public void OnCheckNotifyType();
	}


	}
