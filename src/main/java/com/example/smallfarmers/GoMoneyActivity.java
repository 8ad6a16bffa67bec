/*
 * Hands the typed amount to PaymentService.pay and branches on its boolean result. True shows a
 * success toast and finishes; false shows a not-finished toast and keeps the form for another try.
 */
package com.example.smallfarmers;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import com.example.payment.PaymentService;

//钱包充值：输入金额，交给支付服务；付成功了关闭，钱包回到前台时会重新加载
public class GoMoneyActivity extends Activity {
	EditText etAmount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_go_money);
		etAmount = (EditText) findViewById(R.id.etGoMoney);
		findViewById(R.id.ibGoMoneyBacking).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.btnGoMoney).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// pay is called directly on the click, with the raw text and no parsing here. The
				// toast and finish wait for its return value.
				if (PaymentService.pay(GoMoneyActivity.this, etAmount.getText().toString())) {
					Toast.makeText(GoMoneyActivity.this, "充值成功", Toast.LENGTH_LONG).show();
					finish();
				} else {
					Toast.makeText(GoMoneyActivity.this, "充值未完成", Toast.LENGTH_LONG).show();
				}
			}
		});
	}
}
