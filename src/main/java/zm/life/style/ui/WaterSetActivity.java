/*
 * Lets the user enter a water-plan number and stores it through
 * AndroidApplication.changeSharedPreferencesPlan. The back icon closes without saving, and the
 * save button saves and then closes.
 */
package zm.life.style.ui;

import android.app.Activity;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import zm.life.style.AndroidApplication;
import zm.life.style.R;

public class WaterSetActivity extends Activity {

	private ImageView imBack;
	private Button saveBtn;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.watersetl);
		imBack=(ImageView) findViewById(R.id.drinkplan_back);
		imBack.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		saveBtn=(Button) findViewById(R.id.water_save);
		saveBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				saveWaterset();
				// Runs whether or not a value was stored, so invalid input simply closes the
				// screen.
				finish();
			}
		});
	}
	
	/** 
	 * 保存饮水计划设置
	 */
	
	public void saveWaterset(){
		EditText edt = (EditText)findViewById(R.id.editText);
		// The input type is set at save time, on the field that is read right after.
		edt.setInputType(InputType.TYPE_CLASS_PHONE);
		String waterPlan = edt.getText().toString();
		if (!waterPlan.equals("")){		
			// Example: "250" is stored as 250; "0" or "-3" is skipped; "abc" throws
			// NumberFormatException and nothing is stored; empty text never reaches here.
			try {
				// 0 is no plan: each drink's share of it divides by it
				if (Integer.parseInt(waterPlan) > 0)
					AndroidApplication.changeSharedPreferencesPlan(Integer.parseInt(waterPlan));
			} catch (NumberFormatException e) {
				// 非数字输入不保存
			}
		}
	}

}
