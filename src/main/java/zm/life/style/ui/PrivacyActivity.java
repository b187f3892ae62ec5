package zm.life.style.ui;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import zm.life.style.R;

/**
 * Shows the bundled privacy policy from the assets folder in a WebView.
 */
public class PrivacyActivity extends Activity {
	private  WebView webview ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.privacy);
		webview = (WebView) findViewById(R.id.privacyname);
		//显示隐私政策文件（位于assets）
		webview.loadUrl("file:///android_asset/privacy.html");
	}

}
