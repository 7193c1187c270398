package unnamed

import android.os.Bundle
import org.melriria.game.ui.live2.setup.LiveTwoSetupActivity
import org.melriria.game.ui.live2.setup.MedallionSetupNavigator
import org.melriria.game.ui.live2.setup.MedallionSetupPresenter

abstract class LiveTwoSetupFragmentBase
    : BaseFragment<MedallionSetupNavigator, MedallionSetupPresenter>()
    , LiveView {
	
	override fun onShow() {
	}
    
	override fun onHide() {
	}
	
	// Throws if the fragment is not attached to a LiveTwoSetupActivity.
	fun getLiveActivity() = activity as LiveTwoSetupActivity
	
	override fun createNavigator(): MedallionSetupNavigator {
		// Navigator and presenter are taken from the activity, so all setup fragments share them.
		return getLiveActivity().navigator as MedallionSetupNavigator
	}

	override fun createViewModel(arguments: Bundle?): MedallionSetupPresenter {
		return getLiveActivity().viewModel as MedallionSetupPresenter
	}
}
