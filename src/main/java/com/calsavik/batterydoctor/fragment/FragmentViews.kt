package com.calsavik.batterydoctor.fragment

import android.support.v4.app.Fragment
import android.view.View

/**
 * The fragment's root view; support 28's Fragment lacks requireView, so it throws here the same
 * way when there is no view.
 */
fun Fragment.requireView(): View = view ?: throw IllegalStateException("Fragment $this did not return a View from onCreateView() or this was called before onCreateView().")
