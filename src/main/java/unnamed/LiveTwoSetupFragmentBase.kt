/*
 * Base for setup-wizard pages that build no navigator or presenter of their own. Both are taken
 * from the hosting LiveTwoSetupActivity and cast to the wizard's types, and showing or hiding a
 * page does nothing.
 */
package unnamed

import android.os.Bundle
import org.melriria.game.ui.live2.setup.LiveTwoSetupActivity
import org.melriria.game.ui.live2.setup.MedallionSetupPresenter
import org.melriria.game.ui.live2.setup.MedallionSetupView

abstract class LiveTwoSetupFragmentBase
    : BaseFragment<MedallionSetupView, MedallionSetupPresenter>()
    , LiveView {
	
	override fun onShow() {
	}
    
	override fun onHide() {
	}
	
	// Fails with a cast exception unless the fragment is attached to a LiveTwoSetupActivity.
	fun getLiveActivity() = activity as LiveTwoSetupActivity
	
	override fun createNavigator(): MedallionSetupView {
		return getLiveActivity().navigator as MedallionSetupView
	}

	override fun createViewModel(arguments: Bundle?): MedallionSetupPresenter {
		return getLiveActivity().viewModel as MedallionSetupPresenter
	}

	// The wizard's presenter, the one the pages' buttons drive.
	fun getPresenter(): MedallionSetupPresenter = getViewModel()
}
