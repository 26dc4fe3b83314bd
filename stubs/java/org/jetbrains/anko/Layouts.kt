/*
 * Stand-in for Anko (org.jetbrains.anko): the layout size constants the app uses.
 */
package org.jetbrains.anko

import android.view.ViewGroup

const val wrapContent: Int = ViewGroup.LayoutParams.WRAP_CONTENT

const val matchParent: Int = ViewGroup.LayoutParams.MATCH_PARENT
