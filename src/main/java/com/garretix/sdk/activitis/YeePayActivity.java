/*
 * Shows a payment address passed in the intent inside a WebView and returns to its caller with a
 * fixed result code when the back view is tapped.
 */
package com.garretix.sdk.activitis;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.garretix.sdk.common.Contants;

/**
 * 易宝支付页面：在WebView中打开订单的支付地址(extra "uri")；返回时以COMMON_SESULT_CODE结束，
 * 由UserPayActivity查询订单状态
 */
public class YeePayActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourcesIdFactoryUtils.getLayoutId(getApplicationContext(), "cpsdk_yeepay"));
		WebView webView = (WebView) findViewById(ResourcesIdFactoryUtils.getId(getApplicationContext(),
				"wv_recharge"));
		// JavaScript is switched on because the loaded payment page may need it to work.
		webView.getSettings().setJavaScriptEnabled(true);
		// A plain WebViewClient keeps followed links in this WebView instead of handing them to an
		// outside browser.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(getIntent().getStringExtra("uri"));
		findViewById(ResourcesIdFactoryUtils.getId(getApplicationContext(), "back"))
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Only this back view sets this result code; leaving by the system back
						// key keeps the default canceled result.
						setResult(Contants.COMMON_SESULT_CODE);
						finish();
					}
				});
	}
}
