/*
 * Displays the contact-us layout; onCreate only calls super and sets the content view, with no
 * listeners or data loading.
 */
package zm.life.style.ui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;

import zm.life.style.R;
import zm.life.style.logic.UserLogic;

public class ContactusActivity extends Activity {

	private Button callback_sub;

	private EditText callback_edit;
	
	private UserLogic userLogic;
	
	String inputUserId;

	String inputPassword;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contact_us);
	}
	
}
