/*
 * Adds the shared LoadingDialogFragment under the wave_dialog_loading tag, allowing state loss so
 * a late commit does not throw.
 */
package app.dialog;

import androidx.fragment.app.FragmentManager;

public class ShowLoadingRunnable implements Runnable{

	private final FragmentManager manager;

	public ShowLoadingRunnable(FragmentManager manager){
		this.manager = manager;
	}

	@Override
	public void run(){
		manager.beginTransaction().add(LoadingDialogFragment.instance, "wave_dialog_loading").commitAllowingStateLoss();
	}
}
