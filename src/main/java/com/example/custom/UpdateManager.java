/*
 * Asks the user whether to fetch a new package. It downloads from apkUrl on a background thread
 * into the app's external files directory, then opens the system installer. The worker thread
 * never touches views: it posts a percentage, then a done or failed code, to handler, which drives
 * progressDialog on the thread that created this object. The call order is checkUpdateInfo, then
 * downloadApk from its positive button. downloadApk sets apkFile and progressDialog before
 * starting the thread, and handler later relies on both.
 */
package com.example.custom;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpGet;

//版本更新：询问是否下载，下载新的安装包到SD卡，然后打开安装界面
public class UpdateManager {
	/**
	 * Message codes sent by the download thread: progress with the percent in arg1, download
	 * finished, and download failed.
	 */
	private static final int DOWN_UPDATE = 1;
	private static final int DOWN_OVER = 2;
	private static final int DOWN_FAILED = 3;
	private final Context mContext;
	// 新安装包的地址
	private final String apkUrl;
	private ProgressDialog progressDialog;
	private File apkFile;

	/**
	 * A Handler built without a Looper binds to the constructing thread's looper. UpdateManager
	 * must therefore be created on the main thread, so that the dialog and toast calls below run
	 * there.
	 */
	private final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWN_UPDATE:
				progressDialog.setProgress(msg.arg1);
				break;
			case DOWN_OVER:
				progressDialog.dismiss();
				installApk();
				break;
			case DOWN_FAILED:
				progressDialog.dismiss();
				Toast.makeText(mContext, "下载失败", Toast.LENGTH_LONG).show();
				break;
			}
		};
	};

	public UpdateManager(Context context, String apkUrl) {
		this.mContext = context;
		this.apkUrl = apkUrl;
	}

	public void checkUpdateInfo() {
		new AlertDialog.Builder(mContext).setTitle("软件版本更新")
				.setMessage("有新版本的小农夫，是否下载？")
				.setPositiveButton("下载", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						downloadApk();
					}
				})
				.setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
	}

	private void downloadApk() {
		// When Tools.hasSdcard() reports false, no file or dialog is created and only a toast is
		// shown.
		if (!Tools.hasSdcard()) {
			Toast.makeText(mContext, "没有SD卡，无法下载", Toast.LENGTH_LONG).show();
			return;
		}
		// The file name is fixed, so each download overwrites the previous package in the same
		// place.
		apkFile = new File(mContext.getExternalFilesDir(null), "smallfarmers.apk");
		progressDialog = new ProgressDialog(mContext);
		progressDialog.setTitle("正在下载");
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.show();
		new Thread() {
			public void run() {
				try {
					HttpEntity entity = IsTrue.HttpConnectionManager.getHttpClient()
							.execute(new HttpGet(apkUrl)).getEntity();
					// getContentLength is negative when the server sends no length; the percent
					// formula below allows for that.
					long length = entity.getContentLength();
					InputStream is = entity.getContent();
					FileOutputStream fos = new FileOutputStream(apkFile);
					byte[] buf = new byte[4096];
					long count = 0;
					int read;
					while ((read = is.read(buf)) > 0) {
						fos.write(buf, 0, read);
						count += read;
						// The percent is count*100 over the larger of the length and the bytes
						// read so far. With length 2000 and 500 bytes read it sends 25. With an
						// unknown length of -1 the divisor is count itself, so every update sends
						// 100. The long arithmetic keeps count*100 from overflowing on large
						// files.
						handler.obtainMessage(DOWN_UPDATE, (int) (count * 100 / Math.max(length, count)), 0).sendToTarget();
					}
					fos.close();
					is.close();
					// Sent only after both streams are closed, so the installer opens a complete
					// file.
					handler.sendEmptyMessage(DOWN_OVER);
				} catch (IOException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(DOWN_FAILED);
				}
			}
		}.start();
	}

	private void installApk() {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
		// NEW_TASK is needed because mContext may be a non-activity context, and starting an
		// activity from one requires this flag.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(intent);
	}
}
