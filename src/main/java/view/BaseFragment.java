/*
 * Each fragment gets a Handler in onCreate that logs every message through UserConfig.p and hands
 * it to the subclass's handleMessage, so myhandler stays null until onCreate has run.
 */
package view;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;

import config.UserConfig;

public abstract class BaseFragment extends Fragment {
	protected Handler myhandler;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		myhandler = new Myhandler();
	}
	
	 public abstract void handleMessage(Message msg);
	 public class Myhandler extends Handler{
			@Override
			public void handleMessage(Message msg) {
				UserConfig.p(this,"更新流程：handler执行-");
				BaseFragment.this.handleMessage(msg);
			}
		}
}
