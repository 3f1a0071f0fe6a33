package com.Renrivo.android.slitte.fragments.base;

import android.support.v4.app.Fragment;

import com.Renrivo.android.slitte.utils.events.EventBus;

/**
 * Base of the app's fragments: each is registered on the main event bus while it is resumed.
 */
public class BaseFragment extends Fragment {

	@Override
	public void onResume() {
		super.onResume();
		EventBus.getInstance().register(this);
	}

	@Override
	public void onPause() {
		EventBus.getInstance().unregister(this);
		super.onPause();
	}
}
