/*
 * Stand-in for the maker's app framework (de.vmapit.gba): the base of the app's screen components,
 * shown by SplashScreen.
 */
package de.vmapit.gba;

import android.content.Context;

import androidx.fragment.app.Fragment;

public abstract class GbaFragment extends Fragment {
	protected GbaApplication application;
	/** The component's id in the project specification, set by the host. */
	public String componentRef;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		application = (GbaApplication) context.getApplicationContext();
	}

	/** Asked by the host on Back; false lets the host handle Back as usual. */
	public abstract boolean handleBackPressed();
}
