/*
 * Hosts the app's five-tab screen on a FragmentTabHost. onCreate starts the push library, stopping
 * push when the user is not signed in, and registers MyReceiver for push broadcasts. It also
 * builds the tabs and picks a starting tab. Static flags in IsTrue decide which tab onCreate,
 * onRestart and onResume select, and some of them are reset once used. Each tab change restyles
 * every indicator through changeTab and updateTabBackground. Incoming custom messages raise a
 * badge count on tab 3. One specific message text clears the login state in IsTrue and moves to
 * tab 4.
 */
package com.example.smallfarmers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.CustomPushNotificationBuilder;
import cn.jpush.android.api.JPushInterface;

import com.example.custom.AppManager;
import com.example.custom.IsTrue;
import com.example.fragment.FarmFragMainFragment;
import com.example.fragment.LandHallFragment;
import com.example.fragment.MarketFragment;
import com.example.fragment.NewFragment;
import com.example.fragment.SignInFragment;
import com.example.recever.Myrecever;
import com.readystatesoftware.viewbadger.BadgeView;

@SuppressWarnings("deprecation")
public class MainActivity extends FragmentActivity{
	/** 定义FragmentTabHost对象 */
	private FragmentTabHost mTabHost;
	/** 定义一个布局 */
	private LayoutInflater layoutInflater;
	/** 定义几个fragment的界面 */
	private Class<?> fragmentArray[] = { LandHallFragment.class, FarmFragMainFragment.class,MarketFragment.class,NewFragment.class,SignInFragment.class}; 
	/** 定义每个选项卡中图标图片 */
	private int mImageViewArray[] = {R.drawable.dating_selected,R.drawable.nongcang,R.drawable.jishi,R.drawable.xiaoxi,R.drawable.gerenzhongxi_selected};
	/** 定义每个选项卡中文字 */
	private int mTextviewArray[] = {R.string.land_hall,R.string.farm,R.string.market,R.string.news,R.string.individual};
	/**
	 * These hold the subviews of the indicator most recently built by getTabItemView, and initView
	 * styles tab i through them right after building it.
	 */
	ImageView icon;
	TextView text;
	LinearLayout lltab;
	TabWidget mTabWidget;
	/**
	 * The badge is created lazily on the first custom push message and is then reused.
	 */
	BadgeView badgeView;
	MyReceiver myReceiver;
	View view;
	 @Override
	protected void onNewIntent(Intent intent) {
		 // Storing the new intent means later getIntent calls see it rather than the one that
		 // first created the activity.
		 setIntent(intent);
	}
	@Override
	public boolean onKeyDown(int keyCode,KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_HOME&& event.getRepeatCount() == 0) {
            return super.onKeyDown(keyCode,event);
        }
        return super.onKeyDown(keyCode,event);
    }
	@Override  
	    protected void onCreate(Bundle savedInstanceState) {  
	    super.onCreate(savedInstanceState);  
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
	    setContentView(R.layout. activity_main);  
	      
	    Log.d("+++++++++++++0.0.00", "0");
	    JPushInterface.init(this);
		JPushInterface.setDebugMode(true);
		
		if(!IsTrue.isSign){
			JPushInterface.stopPush(this);
		}
		myReceiver=new MyReceiver();
		IntentFilter intentFilter=new IntentFilter();
		intentFilter.addAction(JPushInterface.ACTION_NOTIFICATION_RECEIVED);
		intentFilter.addAction(JPushInterface.ACTION_NOTIFICATION_OPENED);
		intentFilter.addAction(JPushInterface.ACTION_MESSAGE_RECEIVED);
		// Only broadcasts carrying this package's name as a category match the filter.
		intentFilter.addCategory(getPackageName());
		registerReceiver(myReceiver, intentFilter);
		

		
		// Custom push notification layout
     CustomPushNotificationBuilder builder = new CustomPushNotificationBuilder(this, R.layout.customer_notitfication_layout,
             R.id.icon, R.id.title, R.id.text);
     builder.statusBarDrawable = R.drawable.xiaologo;
     builder.layoutIconDrawable = R.drawable.xiaologo;
       
     // The custom layout is registered under builder id 2.
     JPushInterface.setPushNotificationBuilder(2, builder);
     // isActivty stays true from onCreate or onRestart until onStop, and MyReceiver reads it to
     // choose between switching tabs and relaunching.
     IsTrue.isActivty=true;
	 AppManager.getAppManager().addActivity(this);
	   // initView must run before any setCurrentTab call or listener registration below, because
	   // it creates mTabHost.
	   initView(); 
	   Log.d("+++++++++++++++++++++=", "0");
	 
	   // The jPushInterface flag is consumed once: after the optional jump to tab 0 it is set back
	   // to false.
	   if(IsTrue.isSign&&IsTrue.jPushInterface){
		   Log.d("+++++++++++++++++++++=", "1");
	   if(IsTrue.isNotrent){
		   Log.d("+++++++++++++++++++++=", "2");
			mTabHost.setCurrentTab(0);
		}
	   IsTrue.jPushInterface=false;
	   }
	   
		// From here on, every tab change restyles all indicators. The initial look of tab 0 comes
		// from initView instead.
		mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			
			@Override
			public void onTabChanged(String s) {
				changeTab(mTabHost.getCurrentTab());
				
			}
		});	   
	   
  }    
	@Override
	protected void onRestart() {
		
		// When isError is set, this restart skips all tab routing and only clears the flag for the
		// next time.
		if(!IsTrue.isError){
			 Log.d("+++++++++++++++++++++=", "3");
			IsTrue.isActivty=true;
	   if(IsTrue.isSign&&IsTrue.jPushInterface){
		   Log.d("+++++++++++++++++++++=", "1");
		   // The back flag takes priority and selects tab 1 once. Otherwise isNotrent selects tab
		   // 0.
		   if(IsTrue.back)
		   {
			   mTabHost.setCurrentTab(1);
				IsTrue.back=false;
		   }
		   else
			   if(IsTrue.isNotrent){
		   Log.d("+++++++++++++++++++++=", "2");
			mTabHost.setCurrentTab(0);
			
	    	}
	   IsTrue.jPushInterface=false;
	   
		}
}else{
	IsTrue.isError=false;
}	
		super.onRestart();	
	}
	@Override
	protected void onPause() {
		JPushInterface.onPause(this);
		super.onPause();
	}
	@Override
	protected void onStop() {
		IsTrue.isActivty=false;
		super.onStop();
	}
@Override
protected void onDestroy() {
	JPushInterface.stopPush(this);
	unregisterReceiver(myReceiver);
	super.onDestroy();
}
	@Override
	protected void onResume() {
		JPushInterface.onResume(this);
		 Log.d("+++++++++++++++++++++=", "4");
		// isNotRent is a separate field from isNotrent. When signed out, it sends the user to tab
		// 4 once and is then cleared.
		if(!IsTrue.isSign){
		if(IsTrue.isNotRent){
		mTabHost.setCurrentTab(4);
		IsTrue.isNotRent=false;
		}
		}
		super.onResume();
	}
	/**
	 * MyReceiver calls this to move between tabs.
	 */
	public void setTab(int tab){
		mTabHost.setCurrentTab(tab);
	}
	/**
	 * 初始化组件
	 */
	private void initView(){
		/** 实例化布局对象 */
		layoutInflater = LayoutInflater.from(this);
		/** 实例化TabHost对象，得到TabHost */
		mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
		// Fragment content for the selected tab goes into the view with id container.
		mTabHost.setup(this, getSupportFragmentManager(), R.id.container);
		/** 得到fragment的个数 */
		int count = fragmentArray.length;
		
		for(int i = 0; i < count; i++){
			/** 为每一个Tab按钮设置图标、文字和内容 */
			TabHost.TabSpec taSpec = mTabHost.newTabSpec(getString(mTextviewArray[i])).setIndicator(getTabItemView(i));
			/** 将Tab按钮添加进Tab选项卡中 */
			mTabHost.addTab(taSpec, fragmentArray[i], null);
			/** 设置Tab按钮的背景 */
			 mTabWidget = mTabHost.getTabWidget();  
		        mTabWidget.setDividerDrawable(null);
			 view = mTabWidget.getChildTabViewAt(i);
			 // Index 2 keeps its indicator view but hides both its label and its icon.
			 if(i==2){
				 text.setVisibility(View.INVISIBLE);
				 icon.setVisibility(View.INVISIBLE);
			 }
			 // Tab 0 starts selected, so its indicator gets the selected background and text
			 // colour straight away.
			 if(i==0){
			 lltab.setBackgroundResource(R.color.green);
			text.setTextColor(getResources().getColorStateList(R.color.white));
			 }
		}
	}

	/**
	 * 给Tab按钮设置图标和文字
	 */
	private View getTabItemView(int index){
		// Each call inflates a new indicator and overwrites the icon, lltab and text fields with
		// its subviews.
		View view = layoutInflater.inflate(R.layout.tab_indicator, null);
		icon =(ImageView) view.findViewById(R.id.tab_imageview_icon);
		icon.setImageResource(mImageViewArray[index]);
		lltab= (LinearLayout) view.findViewById(R.id.llO);
		 text = (TextView) view.findViewById(R.id.tab_textview_title);
		text.setText(getString(mTextviewArray[index]));
		return view;
	}
	
		public void registerBoradcastReceiver() {  
		    IntentFilter myIntentFilter = new IntentFilter();  
		    // 注册广播        
		    registerReceiver(new Myrecever(), myIntentFilter);  
		}  
		
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}
	private void changeTab(int cutTab) {
		// All five indexes are visited, but updateTabBackground has no case for index 2, so that
		// indicator is never restyled.
		for (int i = 0; i < mImageViewArray.length; i++)
			updateTabBackground(cutTab, i);

	}

	/**
	 * 更新Tab选项卡背景
	 * 
	 * @param currentTab
	 * @param i
	 */
	private void updateTabBackground(int currentTab, int i) {
		View view = mTabWidget
				.getChildTabViewAt(i);
		TextView text = (TextView) view
				.findViewById(R.id.tab_textview_title);
		ImageView icon = (ImageView) view.findViewById(R.id.tab_imageview_icon);
		LinearLayout lltab=(LinearLayout) view.findViewById(R.id.llO);
		if (currentTab == i) {
			switch (i) {
			case 0:
				icon.setImageResource(R.drawable.dating_selected);
				lltab.setBackgroundResource(R.color.green);
				text.setTextColor(getResources().getColorStateList(R.color.white));
				break;
			case 1:
				lltab.setBackgroundResource(R.color.green);
				icon.setImageResource(R.drawable.nongcang_selected);
				text.setTextColor(getResources().getColorStateList(R.color.white));
				break;
			case 3:
				lltab.setBackgroundResource(R.color.green);
				icon.setImageResource(R.drawable.xiaoxi_selected);
				text.setTextColor(getResources().getColorStateList(R.color.white));
				// Selecting tab 3 clears the counter, the system notifications and the badge. A
				// later message therefore counts again from 1.
				IsTrue.pushnum=0;
				JPushInterface.clearAllNotifications(this);
				if(badgeView!=null)
				{
				badgeView.setVisibility(View.GONE);
				}
				break;
			case 4:
				lltab.setBackgroundResource(R.color.green);
				icon.setImageResource(R.drawable.gerenzhongxi);
				text.setTextColor(getResources().getColorStateList(R.color.white));
				break;
			}
		} else {
			switch (i) {
			case 0:
				lltab.setBackgroundResource(R.color.grey);
				icon.setImageResource(R.drawable.dating);
				text.setTextColor(getResources().getColorStateList(R.color.black));
				break;
			case 1:

				lltab.setBackgroundResource(R.color.grey);
				text.setTextColor(getResources().getColorStateList(R.color.black));
				icon.setImageResource(R.drawable.nongcang);
				break;
			case 3:
				lltab.setBackgroundResource(R.color.grey);
				icon.setImageResource(R.drawable.xiaoxi);
				text.setTextColor(getResources().getColorStateList(R.color.black));
				break;

			case 4:
				lltab.setBackgroundResource(R.color.grey);
				icon.setImageResource(R.drawable.gerenzhongxi_selected);
				text.setTextColor(getResources().getColorStateList(R.color.black));
				break;
			}
		}

	}
	/**
	 * Registered in onCreate and unregistered in onDestroy, so it lives exactly as long as the
	 * activity instance.
	 */
	class MyReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			Bundle bundle=intent.getExtras();
			// Broadcasts with no extras are ignored. Of the three registered actions, only
			// ACTION_MESSAGE_RECEIVED leads to any work.
			if(bundle!=null){
				String action=intent.getAction();
				if(JPushInterface.ACTION_MESSAGE_RECEIVED.equals(action)){
					IsTrue.pushnum++;
					if(badgeView==null )
					{
					// The badge is attached to child 3 of the tab widget and shows IsTrue.pushnum
					// as text. For example, the third message received since tab 3 was last
					// selected shows "3".
					badgeView=new BadgeView(context, mTabWidget, 3);
					badgeView.setBadgeMargin(17);
					}
					badgeView.setText(IsTrue.pushnum+"");
					badgeView.show();
					String s=bundle.getString(JPushInterface.EXTRA_MESSAGE);
					System.out.println(s+"1!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
					System.out.println(bundle.getString(JPushInterface.EXTRA_ALERT)+"2222222222222222222222222222222222222222");
					
					// When the message text equals this fixed string, all login-related fields in
					// IsTrue are reset to their signed-out values.
					if(s.equals("\u60a8\u5df2\u7ecf\u5728\u5176\u4ed6\u8bbe\u5907\u4e0a\u5df2\u7ecf\u767b\u5f55\uff01")){
						IsTrue.isSign=false;
						IsTrue.position=0;
			        	IsTrue.isLandJump=false;
			        	IsTrue.isNotrent=false;
			        	IsTrue.jumpNum=0;
			        	IsTrue.landId=null;
			        	IsTrue.loginid=0;
			        	IsTrue.loginzh=null;
			        	IsTrue.name=null;
			        	IsTrue.img="null";
			        	IsTrue.i=1;
						// When visible, the activity stops push and switches to tab 3 then tab 4.
						// Passing through tab 3 fires changeTab, which resets pushnum and hides
						// the badge. When not visible, it starts MainActivity from the application
						// context instead.
						if(IsTrue.isActivty==true)
						{	
							JPushInterface.stopPush(MainActivity.this);
							setTab(3);
							setTab(4);
						}else {
							JPushInterface.stopPush(getApplicationContext());
							Intent intentOne = new Intent(getApplicationContext(), MainActivity.class);
							startActivity(intentOne);
						}
						// The toast is shown in both branches.
						Toast.makeText(MainActivity.this, "\u60a8\u7684\u8d26\u53f7\u5df2\u7ecf\u5728\u5176\u4ed6\u5730\u65b9\u767b\u5f55", Toast.LENGTH_SHORT).show();
					}
				}
			}
		}
	
	}

}
