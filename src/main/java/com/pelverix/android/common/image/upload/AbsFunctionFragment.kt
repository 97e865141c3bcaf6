/*
 * Base fragment for screens stacked inside rootcontainerFl: start adds another one on this
 * fragment's manager with the bottom_translate animations, tagged and back-stacked by class name.
 * pop undoes that; when this manager's back stack is empty it hands closing to a parent
 * ImageUploaderFragment and does nothing if the parent is another type.
 */
package com.pelverix.android.common.image.upload

import android.support.v4.app.Fragment

abstract class AbsFunctionFragment : Fragment() {
    fun start(fragment: AbsFunctionFragment) {
        fragmentManager!!.beginTransaction().setCustomAnimations(
                R.anim.bottom_translate_in,
                R.anim.bottom_translate_out,
                R.anim.bottom_translate_in,
                R.anim.bottom_translate_out)
                .add(R.id.rootcontainerFl, fragment, fragment.javaClass.name)
                .addToBackStack(fragment.javaClass.name)
                .commitAllowingStateLoss()
    }

    open fun pop() {
        if (fragmentManager!!.backStackEntryCount == 0)
            (parentFragment as? ImageUploaderFragment)?.pop()
        else {
            fragmentManager!!.popBackStack()
            fragmentManager!!.beginTransaction().remove(this).commitAllowingStateLoss()
        }
    }
}
