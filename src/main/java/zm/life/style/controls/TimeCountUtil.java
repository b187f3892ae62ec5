package zm.life.style.controls;

import android.os.CountDownTimer;
import android.widget.Button;

// Countdown for a "get code" button: disabled and showing the seconds left while it runs,
// enabled again with its own label at the end.
public class TimeCountUtil extends CountDownTimer {
	private Button button;
	private CharSequence label;

	public TimeCountUtil(Button button, long millisInFuture, long countDownInterval) {
		super(millisInFuture, countDownInterval);
		this.button = button;
		this.label = button.getText();
	}

	@Override
	public void onTick(long millisUntilFinished) {
		button.setEnabled(false);
		// Rounded up, so a 60 s countdown starts at 60 and ends at 1.
		button.setText((millisUntilFinished + 999) / 1000 + "秒后重发");
	}

	@Override
	public void onFinish() {
		button.setText(label);
		button.setEnabled(true);
	}
}
