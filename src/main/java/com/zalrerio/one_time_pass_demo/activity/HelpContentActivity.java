/*
 * Shows one of four help topics, chosen by the int extra "choose" from the launching Intent, as a
 * title and a body text. A back button finishes the screen.
 */
package com.zalrerio.one_time_pass_demo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.util.Linkify;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.zalrerio.one_time_pass_demo.R;

/**
 * 帮助内容界面
 */
public class HelpContentActivity extends BaseActivity {
	
	private TextView tt;
	private TextView ttt;
	private Button btnBack8;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 去标题栏
		setContentView(R.layout.activity_h1);
		tt = (TextView) findViewById(R.id.tt);
		ttt = (TextView) findViewById(R.id.ttt);

		btnBack8 = (Button) findViewById(R.id.btnBack8);// 返回
		
		ttt = (TextView) findViewById(R.id.ttt);
		Intent intent = getIntent();
		// With no extra the value is 0; 0 and any value outside 1–4 leave both text views as the
		// layout sets them.
		int i = intent.getIntExtra("choose", 0); // 取值 getExtra
		if (i == 1) {
			tt.setText("什么是青松令?");
			// The link mask is set before setText because it is applied when text is set, making
			// web addresses and phone numbers in the body tappable.
			ttt.setAutoLinkMask(Linkify.ALL);
			ttt.setText("青松令APP（简称“安全令”）是为了提高青松旗下游戏的账号安全性而提供的给用户选择使用的移动客户端工具。它以动态口令的形式，避免了静态密码容易被猜测和破解、密码通过网络传输不安全的问题，为游戏玩家提供了一份额外的安全保护。\n");
		}
		if (i == 2) {
			tt.setText("什么是恢复密码?");
			ttt.setAutoLinkMask(Linkify.ALL);
			ttt.setText("您可以使用上一次安装时记录的恢复密码和序列号，将青松令APP还原至之前的状态。下列情况发生时，您可能会需要使用此功能：\n"
					+ "•\t您更换了新的手机\n"
					+ "•\t您当前的手机需要还原至出厂设置\n");
		}
		if (i == 3) {
			tt.setText("无法绑定青松令?");
			ttt.setAutoLinkMask(Linkify.ALL);
			ttt.setText("请首先检查您的用户名和密码是否正确，如果用户名不是手机号码，请通过青松的网站检查您的用户是否已正确绑定了手机号码（只有绑定手机号码的用户才可以使用安全令）。"
					+ "如果您忘记了自己的密码，可以点击“忘记密码？”按钮进入找回密码的界面。"
					+ "如果仍然无法登录，请您联系我们的客服人员，电话是："
					+ "010-12345678" + "\n");
		}
		if (i == 4) {
			tt.setText("如何解绑青松令?");
			ttt.setAutoLinkMask(Linkify.ALL);
			ttt.setText("如果您需要解绑安全令，可访问网址："
					+ "\n"
					+ "http://member.example/bind/applydynamicsecret"
					+ " ，输入用户名、密码登录后，按网页上的提示操作即可。解绑安全令后，登录游戏时就不再需要输入动态口令了。"
					+ "\n");
		}

		btnBack8.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}
	

}
