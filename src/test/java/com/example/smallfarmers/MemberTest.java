package com.example.smallfarmers;

import static com.example.smallfarmers.MainTabsTest.launchMain;
import static com.example.smallfarmers.MainTabsTest.openTab;
import static com.example.smallfarmers.MainTabsTest.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import backend.FarmServer;

import cn.jpush.android.api.JPushInterface;

import com.example.custom.IsTrue;
import com.example.payment.PaymentService;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.time.LocalDate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class MemberTest extends FarmTestBase {

	/** The code the SMS stand-in last logged for this phone. */
	static String smsCode(String phone) throws IOException {
		Matcher m = Pattern.compile("SMS to " + phone + ": your code is (\\d+)")
				.matcher(new String(Files.readAllBytes(Paths.get("target/backend.log")), StandardCharsets.UTF_8));
		String code = null;
		while (m.find()) {
			code = m.group(1);
		}
		return code;
	}

	static void type(View screen, int field, String text) {
		((EditText) screen.findViewById(field)).setText(text);
	}

	/** The member page (tab 4) of the signed-in member. */
	static ActivityController<MainActivity> memberPage() {
		signedIn();
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		openTab(main.get(), 4);
		return main;
	}

	static void deviceId() {
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
	}

	static MoreActivity more() {
		MainActivity main = memberPage().get();
		main.findViewById(R.id.btnMemberMore).performClick();
		return follow(main, MoreActivity.class);
	}

	@Test
	public void registeringNeedsEveryFieldANewPhoneAndTheTextedCode() throws IOException {
		deviceId();
		MainActivity main = launchMain();
		openTab(main, 4);
		main.findViewById(R.id.btnSignInRegister).performClick();
		MemberRegistrationActivity register = follow(main, MemberRegistrationActivity.class);
		View screen = register.getWindow().getDecorView();
		register.findViewById(R.id.btnsign).performClick();
		waitForToast("手机号码不能为空");

		type(screen, R.id.etMemberAccountNum, "13800138000");
		register.findViewById(R.id.btngetVerificationCode).performClick();
		waitForToast("手机号已注册");

		type(screen, R.id.etMemberAccountNum, "13700137000");
		register.findViewById(R.id.btngetVerificationCode).performClick();
		waitForToast("手机号未注册，已发短信验证码");
		String code = smsCode("13700137000");
		type(screen, R.id.etMemberAccount, code.equals("111111") ? "222222" : "111111");
		type(screen, R.id.etMemberPassWord, "abc123");
		type(screen, R.id.etMemberRePassWord, "abc123");
		type(screen, R.id.etMemberNickname, "新农夫");
		register.findViewById(R.id.btnsign).performClick();
		waitForToast("验证码不相等");
		assertFalse(IsTrue.isSign);

		type(screen, R.id.etMemberAccount, code);
		register.findViewById(R.id.btnsign).performClick();
		waitForToast("注册成功");
		assertTrue(IsTrue.isSign);
		assertEquals("新农夫", IsTrue.name);
		assertEquals("13700137000", IsTrue.loginzh);
		follow(register, MainActivity.class);

		register.findViewById(R.id.btnUserMemBer).performClick();
		UserRegistrationAgreementActivity agreement = follow(register, UserRegistrationAgreementActivity.class);
		assertTrue(text(agreement.getWindow().getDecorView(), R.id.tvPage).startsWith("用户注册协议"));
		agreement.findViewById(R.id.ibPageBacking).performClick();
		assertTrue(agreement.isFinishing());
	}

	@Test
	public void aForgottenPasswordIsResetWithTheTextedCodeAndThenSignsIn() throws IOException {
		MainActivity main = launchMain();
		openTab(main, 4);
		main.findViewById(R.id.btnSignInForget).performClick();
		ForgetPassWordActivity forget = follow(main, ForgetPassWordActivity.class);
		View screen = forget.getWindow().getDecorView();
		type(screen, R.id.etMemberAccountNumForget, "13900000000");
		forget.findViewById(R.id.btngetVerificationCodeForget).performClick();
		waitForToast("手机帐号不存在");

		type(screen, R.id.etMemberAccountNumForget, "13800138000");
		forget.findViewById(R.id.btngetVerificationCodeForget).performClick();
		waitForToast("已发短信验证码");
		type(screen, R.id.etforgetAccountForget, smsCode("13800138000"));
		type(screen, R.id.etforgetPassWordForget, "new-pass");
		type(screen, R.id.etforgetRePassWordForget, "new-pas");
		forget.findViewById(R.id.btnsignForget).performClick();
		waitForToast("两次提交密码不正确");
		type(screen, R.id.etforgetRePassWordForget, "new-pass");
		forget.findViewById(R.id.btnsignForget).performClick();
		waitForToast("修改成功");
		assertTrue(forget.isFinishing());

		signIn(main, "13800138000", "new-pass");
		assertEquals("登录成功", toast());
		assertTrue(IsTrue.isSign);
	}

	@Test
	public void everyMobileRangeButNoOtherTextGetsACode() {
		MemberRegistrationActivity register = Robolectric.buildActivity(MemberRegistrationActivity.class).setup().get();
		type(register.getWindow().getDecorView(), R.id.etMemberAccountNum, "17,12345678");
		register.findViewById(R.id.btngetVerificationCode).performClick();
		waitForToast("手机号码输入错误");
		ForgetPassWordActivity forget = Robolectric.buildActivity(ForgetPassWordActivity.class).setup().get();
		type(forget.getWindow().getDecorView(), R.id.etMemberAccountNumForget, "14712345678");
		forget.findViewById(R.id.btngetVerificationCodeForget).performClick();
		waitForToast("手机帐号不存在");
	}

	@Test
	public void theCodeCountdownStopsWithItsScreen() {
		ActivityController<MemberRegistrationActivity> register = Robolectric.buildActivity(MemberRegistrationActivity.class).setup();
		type(register.get().getWindow().getDecorView(), R.id.etMemberAccountNum, "13700137000");
		Button code = (Button) register.get().findViewById(R.id.btngetVerificationCode);
		code.performClick();
		waitForToast("手机号未注册，已发短信验证码");
		register.pause().stop().destroy();
		String shown = code.getText().toString();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertEquals(shown, code.getText().toString());
	}

	@Test
	public void withTheBackendDownTheMemberScreensSaySo() {
		signedIn();
		deviceId();
		FarmServer.down = true;
		MemberRegistrationActivity register = Robolectric.buildActivity(MemberRegistrationActivity.class).setup().get();
		View form = register.getWindow().getDecorView();
		type(form, R.id.etMemberAccountNum, "13700137000");
		register.findViewById(R.id.btngetVerificationCode).performClick();
		waitForToast("网络连接失败");
		type(form, R.id.etMemberAccount, "123456");
		type(form, R.id.etMemberPassWord, "abc123");
		type(form, R.id.etMemberRePassWord, "abc123");
		type(form, R.id.etMemberNickname, "新农夫");
		register.findViewById(R.id.btnsign).performClick();
		waitForToast("网络连接失败");

		ForgetPassWordActivity forget = Robolectric.buildActivity(ForgetPassWordActivity.class).setup().get();
		form = forget.getWindow().getDecorView();
		type(form, R.id.etMemberAccountNumForget, "13800138000");
		forget.findViewById(R.id.btngetVerificationCodeForget).performClick();
		waitForToast("网络连接失败");
		type(form, R.id.etforgetAccountForget, "123456");
		type(form, R.id.etforgetPassWordForget, "new-pass");
		type(form, R.id.etforgetRePassWordForget, "new-pass");
		forget.findViewById(R.id.btnsignForget).performClick();
		waitForToast("网络连接失败");

		ChangeNickNameActivity change = Robolectric.buildActivity(ChangeNickNameActivity.class).setup().get();
		type(change.getWindow().getDecorView(), R.id.etChangenickname, "大农夫");
		change.findViewById(R.id.btnChangenickname).performClick();
		waitForToast("网络连接失败");
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		Robolectric.buildActivity(MyWalletActivity.class).setup();
		waitFor("the wallet to give up", () -> "网络连接失败".equals(toast()) && !ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void theNicknameChangesButNotToNothing() {
		ActivityController<MainActivity> main = memberPage();
		main.get().findViewById(R.id.btnMemberNickname).performClick();
		ChangeNickNameActivity change = follow(main.get(), ChangeNickNameActivity.class);
		change.findViewById(R.id.btnChangenickname).performClick();
		waitForToast("昵称不能为空");
		type(change.getWindow().getDecorView(), R.id.etChangenickname, "大农夫");
		change.findViewById(R.id.btnChangenickname).performClick();
		waitForToast("昵称修改成功");
		assertTrue(change.isFinishing());
		assertEquals("大农夫", FarmServer.members.get(0).nickname);
		main.pause().resume();
		assertEquals("大农夫", text(main.get().findViewById(R.id.llMember), R.id.tvMemberName));
	}

	@Test
	public void theWalletShowsTheBalanceAndRecordsAndLoadsMore() {
		MainActivity main = memberPage().get();
		main.findViewById(R.id.btnMemberWallet).performClick();
		MyWalletActivity wallet = follow(main, MyWalletActivity.class);
		ListView records = (ListView) wallet.findViewById(R.id.lvRecordsOfConsumption);
		waitFor("the records", () -> rows(records) == 4);
		assertEquals("500.0元", text(wallet.getWindow().getDecorView(), R.id.tvAmountofmoney));
		View rent = row(records, 0);
		assertEquals("租地 编号1006", text(rent, R.id.tvlsitmywallethead));
		assertEquals("￥500.0", text(rent, R.id.tvlsitmywalletmoney));
		shadowOf(records).getOnScrollListener().onScrollStateChanged(records, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		waitFor("more records", () -> rows(records) == 6);
		assertEquals("充值", text(row(records, 5), R.id.tvlsitmywallethead));
	}

	@Test
	public void theWalletLoadsOnePageAtATimeAtTheEndAndAfterARechargeFromTheFirstAgain() {
		for (int i = 0; i < 4; i++) {
			FarmServer.Record record = new FarmServer.Record();
			record.member = 1;
			record.what = "充值";
			record.amount = 10;
			record.date = LocalDate.now().minusDays(100 + i);
			FarmServer.records.add(record);
		}
		signedIn();
		ActivityController<MyWalletActivity> wallet = Robolectric.buildActivity(MyWalletActivity.class).setup();
		ListView records = (ListView) wallet.get().findViewById(R.id.lvRecordsOfConsumption);
		waitFor("the records", () -> rows(records) == 4);
		settle();
		AbsListView.OnScrollListener scroll = shadowOf(records).getOnScrollListener();
		scroll.onScrollStateChanged(records, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		scroll.onScrollStateChanged(records, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		waitFor("one more page", () -> rows(records) >= 8);
		settle();
		assertEquals(8, rows(records));
		assertTrue(records.getLastVisiblePosition() < 7);
		scroll.onScrollStateChanged(records, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		settle();
		assertEquals(8, rows(records));

		wallet.pause().resume();
		waitFor("the first page again", () -> rows(records) == 4);
		scroll.onScrollStateChanged(records, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		waitFor("the second page again", () -> rows(records) == 8);
	}

	@Test
	public void aRechargeCompletesOnlyWhenThePaymentIsMade() {
		MainActivity main = memberPage().get();
		main.findViewById(R.id.btnMemberWallet).performClick();
		MyWalletActivity wallet = follow(main, MyWalletActivity.class);
		wallet.findViewById(R.id.btnRecharge).performClick();
		GoMoneyActivity recharge = follow(wallet, GoMoneyActivity.class);
		type(recharge.getWindow().getDecorView(), R.id.etGoMoney, "100");
		recharge.findViewById(R.id.btnGoMoney).performClick();
		waitForToast("充值未完成");
		assertFalse(recharge.isFinishing());
		PaymentService.setPaid(true);
		recharge.findViewById(R.id.btnGoMoney).performClick();
		waitForToast("充值成功");
		assertTrue(recharge.isFinishing());
	}

	@Test
	public void feedbackIsSentButNotWhenEmpty() {
		MoreActivity more = more();
		more.findViewById(R.id.rlFeedback).performClick();
		FeedbackActivity feedback = follow(more, FeedbackActivity.class);
		feedback.findViewById(R.id.btnFeedback).performClick();
		waitForToast("反馈内容不能为空");
		type(feedback.getWindow().getDecorView(), R.id.etFeedback, "希望多些果园地");
		feedback.findViewById(R.id.btnFeedback).performClick();
		waitForToast("反馈成功，谢谢您");
		assertEquals("希望多些果园地", FarmServer.feedback.get(0));
		assertTrue(feedback.isFinishing());
	}

	@Test
	public void theAboutAndPrivacyPagesShowTheirTexts() {
		MoreActivity more = more();
		assertEquals("1.0", text(more.getWindow().getDecorView(), R.id.tvVersionNumber));
		more.findViewById(R.id.rlAboutOur).performClick();
		AboutOurActivity about = follow(more, AboutOurActivity.class);
		assertTrue(text(about.getWindow().getDecorView(), R.id.tvPage).endsWith("版本 1.0"));

		more.findViewById(R.id.rlPrivacySettings).performClick();
		PrivacySettingsActivity privacy = follow(more, PrivacySettingsActivity.class);
		waitFor("the title", () -> "隐私条款".equals(text(privacy.getWindow().getDecorView(), R.id.tvPrivacySettingsHead)));
		assertEquals("http://smallfarmers.example/Arts_yis.html",
				shadowOf((WebView) privacy.findViewById(R.id.tvPrivacySettingsShow)).getLastLoadedUrl());
	}

	@Test
	public void signingOutClearsTheMemberAndShowsTheSignInForm() {
		ActivityController<MainActivity> main = memberPage();
		main.get().findViewById(R.id.btnMemberMore).performClick();
		MoreActivity more = follow(main.get(), MoreActivity.class);
		more.findViewById(R.id.btnLogOut).performClick();
		assertTrue(more.isFinishing());
		assertFalse(IsTrue.isSign);
		assertEquals(0, (int) IsTrue.loginid);
		assertTrue(JPushInterface.isPushStopped(more));
		main.pause().resume();
		assertEquals(View.VISIBLE, main.get().findViewById(R.id.llSignIn).getVisibility());
	}
}
