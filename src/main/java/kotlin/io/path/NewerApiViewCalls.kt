/*
 * Each function forwards exactly one call to a Material Components view, a spinner or a drawer
 * image view, then returns the view's value or assigns the new one. The functions share no state
 * and need no call order. None of them checks the device's SDK level, so callers must do that
 * first.
 */
package kotlin.io.path

import android.animation.StateListAnimator
import android.view.ViewOutlineProvider
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.chip.Chip
import com.google.android.material.internal.VisibilityAwareImageButton
import com.jaredrummler.materialspinner.MaterialSpinner
import com.mikepenz.materialdrawer.view.BezelImageView

/** Static wrappers around View calls that exist only on newer API levels. */
object NewerApiViewCalls {
    @JvmStatic
    fun getElevation(visibilityAwareImageButton: VisibilityAwareImageButton): Float {
        return visibilityAwareImageButton.elevation
    }

    @JvmStatic
    fun setKeyboardNavigationCluster(appBarLayout: AppBarLayout, isCluster: Boolean) {
        // Keyboard navigation clusters exist only from API 26, later than the other calls here.
        appBarLayout.setKeyboardNavigationCluster(isCluster)
    }

    @JvmStatic
    fun invalidateOutline(chip: Chip) {
        chip.invalidateOutline()
    }

    @JvmStatic
    fun setOutlineProvider(chip: Chip, viewOutlineProvider: ViewOutlineProvider) {
        // The property assignment compiles to View.setOutlineProvider, the same call the
        // BezelImageView overload makes.
        chip.outlineProvider = viewOutlineProvider
    }

    @JvmStatic
    fun setElevation(visibilityAwareImageButton: VisibilityAwareImageButton, elevation: Float) {
        visibilityAwareImageButton.elevation = elevation
    }

    @JvmStatic
    fun setStateListAnimator(visibilityAwareImageButton: VisibilityAwareImageButton, stateListAnimator: StateListAnimator) {
        visibilityAwareImageButton.stateListAnimator = stateListAnimator
    }

    @JvmStatic
    fun setOutlineProvider(bezelImageView: BezelImageView, viewOutlineProvider: ViewOutlineProvider) {
        bezelImageView.outlineProvider = viewOutlineProvider
    }

    @JvmStatic
    fun isLaidOut(materialSpinner: MaterialSpinner): Boolean {
        // isLaidOut is true once the view has finished at least one layout pass since it was last
        // attached or detached.
        return materialSpinner.isLaidOut
    }

    @JvmStatic
    fun getTranslationZ(visibilityAwareImageButton: VisibilityAwareImageButton): Float {
        return visibilityAwareImageButton.translationZ
    }

    @JvmStatic
    fun setTouchscreenBlocksFocus(appBarLayout: AppBarLayout, blocksFocus: Boolean) {
        appBarLayout.setTouchscreenBlocksFocus(blocksFocus)
    }

    @JvmStatic
    fun setTranslationZ(visibilityAwareImageButton: VisibilityAwareImageButton, translationZ: Float) {
        // The view's drawn depth is elevation plus translationZ, so 4f elevation with 2f here
        // gives a Z of 6f.
        visibilityAwareImageButton.translationZ = translationZ
    }
}
