package com.example.wk.fragment.newf;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;

/**
 * Base of the home-screen fragments: keeps the activity as context.
 */
public class BaseFragment extends Fragment {
	protected Context context;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		context = activity;
	}
}
