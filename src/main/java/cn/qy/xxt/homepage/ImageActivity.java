/*
 * Shows one image full-screen, loading the large form of the uri extra with FinalBitmap and
 * falling back to a bundled placeholder. The failimage extra chooses the placeholder and whether
 * the title bar shows. In createnotify mode the right button deletes entry p from the shared
 * CreateNotifyContentImageAdapter list. Tapping the image, deleting or pausing always closes the
 * screen.
 */
package cn.qy.xxt.homepage;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import cn.qy.xxt.R;
import cn.qy.xxt.create.CreateNotifyContentImageAdapter;

import config.UserConfig;

import net.tsz.afinal.FinalBitmap;

import view.MyImageView;
import view.NivagationActivity;

@SuppressLint("SdCardPath")
public class ImageActivity extends NivagationActivity implements MyImageView.ImageClick
{
	MyImageView myImageView;
	LinearLayout titlelayout;
	private int position;
	private Bitmap bitmap;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// findViewById needs the layout already installed by setContentView, which also looks up
		// titlelayout.
		myImageView = (MyImageView) findViewById(R.id.myImageView1);
		String uri = getIntent().getStringExtra("uri");
		position = getIntent().getIntExtra("p",0);
		UserConfig.p(this, "点击了---------"+position);
		String which = getIntent().getStringExtra("failimage");
		UserConfig.p(this, "uri: "+uri);
		// Drops the ".web.small" marker to reach the full-size address, so a.web.small.jpg becomes
		// a.jpg.
		String lasturi = uri.replace(".web.small", "");
		UserConfig.p(this, "last: "+lasturi);
		UserConfig.p(this, "which： "+which);
		
		// For any other failimage value, bitmap stays null and titlelayout keeps the visibility
		// set in its layout.
		if (which.equals("user")) {
			titlelayout.setVisibility(View.GONE);
			myImageView.setImageResource(R.drawable.usericon);
			bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.usericon);
		}else if (which.equals("createnotify")) {
			setTitle("图片管理");
			titlelayout.setVisibility(View.VISIBLE);
			rightButton.setVisibility(View.VISIBLE);
			rightButton.setText("删除");
			myImageView.setImageResource(R.drawable.carme);
			bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.carme);
		}
		
		
		FinalBitmap fb = FinalBitmap.create(this);
		// The same placeholder serves as both the loading and the failure image, with the load
		// sized to at most 600 by 600.
		fb.display(myImageView, lasturi, 600, 600,bitmap,bitmap);
		
		myImageView.setImgeClick(this);
	}
	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v == rightButton) {
			// position must still index the list. Removing it shifts later entries down, and
			// notifyDataSetChanged refreshes any view bound to the adapter.
			CreateNotifyContentImageAdapter.getInstance(this).getList().remove(position);
			CreateNotifyContentImageAdapter.getInstance(this).notifyDataSetChanged();

			finish();
		}
		
	}
	@Override
	protected void onPause() {
		// Pausing ends the screen, so it never resumes with the image view already dropped.
		myImageView = null;
		finish();
		super.onPause();
	}
	@Override
	public void onImageClick()
	{
		finish();
	}
	@Override
	public void handleMessage(Message msg) {
		
	}
	@Override
	public void setContentView() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.image_layout);
		titlelayout = (LinearLayout)findViewById(R.id.titlelayout);
		
	}
}
