/*
 * Offers two payment buttons that act as a radio pair through their selected state, plus submit
 * and cancel. Submit only shows a toast whose text depends on which button is selected, and cancel
 * closes the screen.
 */
package com.jallalix.psychTest;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.fentevel.jallalix.R;
import com.util.ToastUtil;

public class RewardActivity extends Activity implements View.OnClickListener {

	private Button zhifubaoPay;
	private Button weixinPay;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.diary_detail_reward);
		zhifubaoPay = (Button) findViewById(R.id.reward_zhifubaopay);
		weixinPay = (Button) findViewById(R.id.reward_weixinpay);
		// Preselecting one button means exactly one option is always chosen when submit is tapped.
		zhifubaoPay.setSelected(true);
		weixinPay.setSelected(false);
		event();
	}

	private void event() {
		weixinPay.setOnClickListener(this);
		zhifubaoPay.setOnClickListener(this);
		findViewById(R.id.reward_cancel).setOnClickListener(this);
		findViewById(R.id.reward_sumit).setOnClickListener(this);
		// Tapping either a button or the layout around it selects that option.
		findViewById(R.id.reward_zhifubaopay_layout).setOnClickListener(this);
		findViewById(R.id.reward_weixinpay_layout).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.reward_cancel: {
			finish();
			break;
		}
		case R.id.reward_zhifubaopay_layout:
		case R.id.reward_zhifubaopay: {
			// The pair only flips when the tapped option is not already chosen, so exactly one
			// stays selected.
			if (!zhifubaoPay.isSelected()) {
				zhifubaoPay.setSelected(true);
				weixinPay.setSelected(false);
			}
			break;
		}
		case R.id.reward_weixinpay_layout:
		case R.id.reward_weixinpay: {
			if (!weixinPay.isSelected()) {
				weixinPay.setSelected(true);
				zhifubaoPay.setSelected(false);
			}
			break;
		}
		case R.id.reward_sumit: {
			if (weixinPay.isSelected()) {
				ToastUtil.showToast(this, "微信大赏");
			} else {
				ToastUtil.showToast(this, "支付宝大赏");
			}
			break;
		}
		default:
			break;
		}
	}
}
