/*
 * Shows the user agreement: the WebView from the userpro layout loads a bundled HTML page once in
 * onCreate.
 */
package zm.life.style.ui;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import zm.life.style.R;

public class UserproActivity extends Activity {
	private  WebView webview ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.userpro);
		webview = (WebView) findViewById(R.id.userproname);
		//显示用户协议文件（位于assets）
		webview.loadUrl("file:///android_asset/userpro.html");
	}

}
