/*
 * Stand-in for the maker's library helpers in cn.kt.baselib.utils: Rx scheduling and binding.
 */
package cn.kt.baselib.utils

import cn.kt.baselib.net.RequestHelper
import io.reactivex.Flowable
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

/** Work on the io scheduler, results on the main thread. */
fun <T> Flowable<T>.defaultScheduler(): Flowable<T> =
    subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())

fun <T> Observable<T>.defaultScheduler(): Observable<T> =
    subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())

/** Disposed with the screen that holds it. */
fun Disposable.bind(helper: RequestHelper?) {
    helper?.onBindHelper(this)
}

@JvmName("defaultSchedulerOf")
fun <T> defaultScheduler(flowable: Flowable<T>): Flowable<T> = flowable.defaultScheduler()

/** Work and results on the io scheduler. */
fun <T> Flowable<T>.ioScheduler(): Flowable<T> = subscribeOn(Schedulers.io()).observeOn(Schedulers.io())
