/*
 * Stand-in for the maker's library activity cn.kt.baselib.activity.DialogActivity: an activity shown
 * as a dialog (its theme is the manifest's).
 */
package cn.kt.baselib.activity

open class DialogActivity : BaseActivity()
