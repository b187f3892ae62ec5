/*
 * Shows the about layout as a fragment page, inflating it without a parent, so no container layout
 * parameters are applied.
 */
package zm.life.style.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import zm.life.style.R;

public class SettingFragment extends Fragment {
		@Override
		public View onCreateView(LayoutInflater inflater,
                                 ViewGroup container, Bundle savedInstanceState) {
			View rootView = inflater.inflate(R.layout.about, null);
			return rootView;
		}
	}
