/*
 * Shows a fixed reward amount in moneyTv and wires a withdraw button whose click only shows a
 * toast.
 */
package com.jallalix.mine;

import android.view.View;
import android.widget.TextView;

import com.fentevel.jallalix.R;
import com.obmeza.SkinableActivity;
import com.util.ToastUtil;

public class MyRewardActivity extends SkinableActivity {

	private TextView moneyTv;

	@Override
	protected void changeSkin() {
	}

	@Override
	public void setView() {
		setContentView(R.layout.mine_reward);
	}

	@Override
	public void initView() {
		moneyTv = (TextView) findViewById(R.id.mine_reward_money);

		// The amount is a literal string; nothing is loaded from elsewhere.
		moneyTv.setText("￥98.08");
	}

	@Override
	public void setListener() {
		findViewById(R.id.mine_reward_btn).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						ToastUtil.showToast(context, "提现");
					}
				});
	}

}
