package com.base;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fentevel.jallalix.R;

/**
 * 网页界面，extras：url 网址，title 标题
 */
public class HtmlActivity extends BaseActivity {
	private WebView webView;
	private ProgressBar progressBar;

	@Override
	public void setView() {
		setContentView(R.layout.base_activity_html);
	}

	@Override
	public void initView() {
		TextView titleName = (TextView) findViewById(R.id.title_name);
		titleName.setText(getIntent().getStringExtra("title"));
		progressBar = (ProgressBar) findViewById(R.id.html_progressBarId);
		webView = (WebView) findViewById(R.id.home_fashion_detail_webViewId);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.loadUrl(getIntent().getStringExtra("url"));
	}

	@Override
	public void setListener() {
		// 链接在本界面内打开
		webView.setWebViewClient(new WebViewClient());
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				progressBar.setProgress(newProgress);
				progressBar.setVisibility(newProgress == 100 ? View.GONE : View.VISIBLE);
			}
		});
	}
}
