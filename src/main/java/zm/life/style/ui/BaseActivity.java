/*
 * Base activity that hides the title, registers itself with AndroidApplication on create and
 * unregisters on destroy. It also gives subclasses a DialogHelper, a lazily created progress
 * dialog and the SUCCESS/NET_FAILED codes.
 */
package zm.life.style.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

import zm.life.style.AndroidApplication;
import zm.life.style.R;
import zm.life.style.util.DialogHelper;

/**
 * activity基类
 */
public abstract class BaseActivity extends Activity {

	protected Context context;

	protected ProgressDialog progressDialog;

	protected DialogHelper dialogHelper;

	protected TextView textShopCarNum;

	private AndroidApplication app;

	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before content is added, so this runs before
		// super.onCreate and before any subclass sets its layout.
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 取消标题显示

		context = this.getApplicationContext();
		app = (AndroidApplication) getApplication();
		app.addActivity(this);
		dialogHelper = new DialogHelper(this);
		super.onCreate(savedInstanceState);
	}

	protected void onDestroy() {
		app.removeActivity(this);
		super.onDestroy();
	}

	// 打开进度框
	protected void showProgressDialog() {
		// No dialog is shown once the activity is finishing; otherwise one ProgressDialog is
		// created on first use and reused afterwards.
		if (!isFinishing()) {
			if (progressDialog == null)
				progressDialog = new ProgressDialog(this);
			progressDialog.setMessage(getString(R.string.mitinews_waiting));
			progressDialog.show();
		}
	}

	// 关闭进度框
	protected void closeProgressDialog() {
		// Does nothing if showProgressDialog was never called.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	public static final int SUCCESS = 1;

	public static final int NET_FAILED = 2;

}
