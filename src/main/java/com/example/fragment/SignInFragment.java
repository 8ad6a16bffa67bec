/*
 * Sign-in posts the phone and password through IsTrue.HttpConnectionManager, and the reply reaches
 * handler as message 291 with the JSON body. All member state lives in IsTrue's static fields,
 * which other screens also read and write. That is why showFace runs in onResume: it picks up
 * sign-ins and sign-outs made elsewhere. onCreateView must run before showFace, because showFace
 * uses the views looked up there.
 */
package com.example.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.example.custom.CircleImageView;
import com.example.custom.IsTrue;
import com.example.smallfarmers.ChangeNickNameActivity;
import com.example.smallfarmers.ForgetPassWordActivity;
import com.example.smallfarmers.MemberRegistrationActivity;
import com.example.smallfarmers.MoreActivity;
import com.example.smallfarmers.MyWalletActivity;
import com.example.smallfarmers.R;
import com.example.smallfarmers.WarehouseActivity;
import com.lidroid.xutils.BitmapUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * “我的”选项卡：没登录时是登录表单（还可去注册、找回密码），登录后是头像、昵称和钱包、仓库、改昵称、更多的入口。
 * 每次回到这里都按IsTrue.isSign重新显示。
 */
public class SignInFragment extends Fragment {
	/**
	 * Kept after inflation so open() can find its buttons by id.
	 */
	private View rootView;
	/**
	 * llSignIn is the login form and llMember the signed-in panel; showFace keeps exactly one of
	 * them visible.
	 */
	View llSignIn, llMember;
	EditText etPhone, etPassword;
	CircleImageView civMember;
	TextView tvName;

	/**
	 * Created on the main thread, so the reply handling below may touch views directly.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 291) {
				try {
					JSONObject jsonObject = new JSONObject(msg.obj.toString());
					// Only num 2 counts as success; any other value is reported as a wrong phone
					// or password, and a body that is not JSON is only logged.
					if (jsonObject.getInt("num") == 2) {
						// 和注册成功时一样记下会员
						IsTrue.isSign = true;
						IsTrue.loginid = jsonObject.getInt("loginid");
						IsTrue.loginzh = jsonObject.getString("loginzh");
						IsTrue.name = jsonObject.getString("name");
						IsTrue.img = jsonObject.getString("img");
						IsTrue.ischangeimg = false;
						// Push delivery is switched back on now that a member is signed in.
						JPushInterface.resumePush(getActivity());
						Toast.makeText(getActivity(), "登录成功", Toast.LENGTH_SHORT).show();
						// Called here because onResume will not run again while the tab stays in
						// front; this swaps the form for the member panel at once.
						showFace();
					} else {
						Toast.makeText(getActivity(), "手机号或密码错误", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_sign_in, container, false);
		llSignIn = rootView.findViewById(R.id.llSignIn);
		llMember = rootView.findViewById(R.id.llMember);
		etPhone = (EditText) rootView.findViewById(R.id.etSignInPhone);
		etPassword = (EditText) rootView.findViewById(R.id.etSignInPassword);
		civMember = (CircleImageView) rootView.findViewById(R.id.civMember);
		tvName = (TextView) rootView.findViewById(R.id.tvMemberName);
		// Every tap sends a new request; the reply always goes to the same handler.
		rootView.findViewById(R.id.btnSignIn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Arguments after handler are alternating keys and values: the phone goes under
				// name, the password under loginPWD.
				IsTrue.HttpConnectionManager.post("https://farm-service.example/Member_login.html", handler,
						"name", etPhone.getText().toString(), "loginPWD", etPassword.getText().toString());
			}
		});
		// Each call binds one button to start one screen, so these must come after rootView is
		// inflated.
		open(R.id.btnSignInRegister, MemberRegistrationActivity.class);
		open(R.id.btnSignInForget, ForgetPassWordActivity.class);
		open(R.id.btnMemberWallet, MyWalletActivity.class);
		open(R.id.btnMemberWarehouse, WarehouseActivity.class);
		open(R.id.btnMemberNickname, ChangeNickNameActivity.class);
		open(R.id.btnMemberMore, MoreActivity.class);
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		showFace();
	}

	/**
	 * activity is final so the anonymous listener can capture it; each click starts a new instance
	 * of that screen from the fragment's activity.
	 */
	private void open(int buttonId, final Class<?> activity) {
		rootView.findViewById(buttonId).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), activity));
			}
		});
	}

	private void showFace() {
		llSignIn.setVisibility(IsTrue.isSign ? View.GONE : View.VISIBLE);
		llMember.setVisibility(IsTrue.isSign ? View.VISIBLE : View.GONE);
		if (IsTrue.isSign) {
			tvName.setText(IsTrue.name);
			// img holds the text null when the member has no picture, and then the bundled log
			// drawable is shown. Otherwise the picture is loaded from imgAddress followed by img.
			if (!IsTrue.img.equals("null")) {
				new BitmapUtils(getActivity()).display(civMember, IsTrue.imgAddress + IsTrue.img);
			} else {
				civMember.setImageResource(R.drawable.log);
			}
		}
	}
}
