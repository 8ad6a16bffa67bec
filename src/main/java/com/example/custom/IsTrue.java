/*
 * Keeps app-wide state in static fields that screens read and write directly, plus a nested
 * factory for pooled HTTP clients. HttpConnectionManager's static block runs once, when the class
 * loads, and builds one HttpParams and one thread-safe connection manager. Every getHttpClient
 * call wraps those same two objects, so all clients share one pool, its limits and its timeouts.
 * post sends a form on a fresh thread and hands a 200 reply back through a Handler. None of the
 * static fields is synchronized, and their values last until the process ends.
 */
package com.example.custom;

import android.graphics.drawable.Drawable;
import android.os.Handler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

//这个是一个全局用的类
public class IsTrue {
	//作为用来判断是否注册了用户，而切换不同的界面
	public static boolean isNew = false;
	//touxiang的那个图片
	public static Drawable drawable;
	//忘记密码的时候行内提示错误
	public static boolean isError = false;
	//进入农场界面的时候
	public static int farmNum = 0;
	//判断是否租了东西
	public static boolean isSign = false;
	

	public static class HttpConnectionManager{
		
		//最大连接数
		public final static int MAX_TOTAL_CONNECTIONS = 800; 
		//获取连接的最大等待时间
		public final static int WAIT_TIMEOUT = 60000;
		//每个路由最大连接数
		public final static int MAX_ROUTE_CONNECTIONS = 400;
		//连接超时时间
		public final static int CONNECT_TIMEOUT = 10000;
		//读取超时时间
		public final static int READ_TIMEOUT = 10000;
		
		/**
		 * Set only in the static block below and shared by every client that getHttpClient
		 * returns.
		 */
		private static HttpParams httpParams;
		private static ClientConnectionManager connectionManager;
		
		static{
			// The limits and timeouts go onto httpParams first and the connection manager is built
			// last from those params, so it starts with the 800 total and 400 per-route caps.
			httpParams = new BasicHttpParams();
			
			//设置最大连接数    
			ConnManagerParams.setMaxTotalConnections(httpParams, MAX_TOTAL_CONNECTIONS);
			//设置获取连接的最大等待时间
			ConnManagerParams.setTimeout(httpParams, WAIT_TIMEOUT);
			//设置每个路由最大连接数
			ConnPerRouteBean connPerRoute = new ConnPerRouteBean(MAX_ROUTE_CONNECTIONS);
			// A cap of 400 per route against 800 in total means requests to a single host can hold
			// at most half the pool.
			ConnManagerParams.setMaxConnectionsPerRoute(httpParams, connPerRoute);
			//设置连接超时时间
			HttpConnectionParams.setConnectionTimeout(httpParams, CONNECT_TIMEOUT);
			//设置读取超时时间
			HttpConnectionParams.setSoTimeout(httpParams, READ_TIMEOUT);
			
			// Only http on port 80 and https on port 443 get socket factories, so a URL with any
			// other scheme cannot be connected.
			SchemeRegistry schReg = new SchemeRegistry();
			schReg.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
			schReg.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
			//连接池的管理工具
			connectionManager = new ThreadSafeClientConnManager(httpParams, schReg);   
		}
		
		public static HttpClient getHttpClient(){
			// Each call makes a new client over the shared pool, so shutting down this client's
			// connection manager would close the pool for every other client too.
			return new DefaultHttpClient(connectionManager, httpParams);
		}	

		//在子线程里提交表单（字段名、值、字段名、值……），返回200时把回复的文字作为291消息交给handler
		public static void post(final String url, final Handler handler, final String... fields) {
			// The fields must alternate name and value, with an even count. For example, post(url,
			// h, "uid", "7") sends uid=7. An odd count throws ArrayIndexOutOfBoundsException
			// inside the thread, and the catch, which handles only IOException, does not stop it.
			new Thread() {
				public void run() {
					try {
						HttpPost post = new HttpPost(url);
						List<NameValuePair> params = new ArrayList<NameValuePair>();
						for (int i = 0; i < fields.length; i += 2) {
							params.add(new BasicNameValuePair(fields[i], fields[i + 1]));
						}
						post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
						HttpResponse response = getHttpClient().execute(post);
						// A non-200 status or an IOException sends nothing, so the handler hears
						// back only on success.
						if (response.getStatusLine().getStatusCode() == 200) {
							handler.obtainMessage(291, EntityUtils.toString(response.getEntity())).sendToTarget();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}.start();
		}
		
	}
	/**
	 * 极光推送需要的变量
	 */
	//唯一标识 手机的IMIE号码
	public static String szImei = null;
	//看是不是在这里去点击回退,看是否要退出登录
	public static boolean back = false;
	
	public static int pushnum = 0;
	public static Set<String> tags = null;
	public static boolean jPushInterface = false;
	
	/**
	 * 租赁状态
	 */
	//是否刚注册成功进入得租地的页面 true表示是刚进入，而不是点击回退时出现的
	public static boolean isActivty =false;
	//选择哪一个租地的选项
	public static int tabOnenum = 0;
	//是否租了东西
	public static boolean isNotRent = false;
	
	/**
	 * 设置地址包括手机和电脑
	 */
	//手机的获取地址
	public static int addressnum = 0;
	//电脑的获取地址
	public static int i = 0;
	
	/**
	 * 租赁页面的相关数据
	 */
	//供他人看的ID
	public static Integer position = 0;
	/**
	 * Read by FarmFragMainFragment.tourPictures. When false, it opens the farm whose id equals
	 * jumpNum. When true, it switches tabs and then resets this flag to false.
	 */
	public static boolean isLandJump = false;
	public static boolean isNotrent = false;
	//供自己看的ID
	public static Integer jumpNum = 0;
	
	public static String landId = null;
	//获取你的用户id
	public static Integer loginid = 0;
	public static String loginzh = null;
	public static String name = null;
	
	//头像的地址
	public static String img = "null";
	//头像的包括前面地址
	public static String imgAddress = "http://farm.example/Public/images/";
	
	//对头像图片的更换
	public static boolean ischangeimg = false;
	
	//我的界面展示的界面的数据
	public static String CityId = "";
	public static String tidId = "";
	public static String ridId = "";
	public static String fidId = "";
	
	//仓库界面的全局订单id
	public static String ordersId = "";
	
}
