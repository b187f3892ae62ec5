package zm.life.style.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import zm.life.style.R;

public class FragmentPage4 extends Fragment {
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Shows the same about layout as SettingFragment, inflated without a parent.
		View rootView = inflater.inflate(R.layout.about, null);
		return rootView;
	}
}
