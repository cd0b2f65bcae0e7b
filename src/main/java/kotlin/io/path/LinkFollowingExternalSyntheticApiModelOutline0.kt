package kotlin.io.path

import android.animation.StateListAnimator
import android.view.ViewOutlineProvider
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.chip.Chip
import com.google.android.material.internal.VisibilityAwareImageButton
import com.jaredrummler.materialspinner.MaterialSpinner
import com.mikepenz.materialdrawer.view.BezelImageView

/** Static wrappers around View calls that exist only on newer API levels. */
object `LinkFollowing$$ExternalSyntheticApiModelOutline0` {
    /**
     * Elevation, translationZ, outline and state list animator calls need API 21.
     */
    @JvmStatic
    fun m(visibilityAwareImageButton: VisibilityAwareImageButton): Float {
        return visibilityAwareImageButton.elevation
    }

    /**
     * View.setKeyboardNavigationCluster exists only from API 26, so callers must check the SDK
     * level first; older devices fail with NoSuchMethodError.
     */
    @JvmStatic
    fun m(appBarLayout: AppBarLayout, z: Boolean) {
        appBarLayout.setKeyboardNavigationCluster(z)
    }

    @JvmStatic
    fun m(chip: Chip) {
        chip.invalidateOutline()
    }

    @JvmStatic
    fun m(chip: Chip, viewOutlineProvider: ViewOutlineProvider) {
        chip.outlineProvider = viewOutlineProvider
    }

    @JvmStatic
    fun m(visibilityAwareImageButton: VisibilityAwareImageButton, f: Float) {
        visibilityAwareImageButton.elevation = f
    }

    @JvmStatic
    fun m(visibilityAwareImageButton: VisibilityAwareImageButton, stateListAnimator: StateListAnimator) {
        visibilityAwareImageButton.stateListAnimator = stateListAnimator
    }

    @JvmStatic
    fun m(bezelImageView: BezelImageView, viewOutlineProvider: ViewOutlineProvider) {
        bezelImageView.outlineProvider = viewOutlineProvider
    }

    /**
     * isLaidOut needs API 19 and stays false until the spinner has been through at least one
     * layout pass.
     */
    @JvmStatic
    fun m(materialSpinner: MaterialSpinner): Boolean {
        return materialSpinner.isLaidOut
    }

    /**
     * The drawn Z is elevation plus translationZ, so elevation 4f with translationZ 2f draws at
     * 6f.
     */
    @JvmStatic
    fun `m$1`(visibilityAwareImageButton: VisibilityAwareImageButton): Float {
        return visibilityAwareImageButton.translationZ
    }

    @JvmStatic
    fun `m$1`(appBarLayout: AppBarLayout, z: Boolean) {
        appBarLayout.setTouchscreenBlocksFocus(z)
    }

    @JvmStatic
    fun `m$1`(visibilityAwareImageButton: VisibilityAwareImageButton, f: Float) {
        visibilityAwareImageButton.translationZ = f
    }
}
