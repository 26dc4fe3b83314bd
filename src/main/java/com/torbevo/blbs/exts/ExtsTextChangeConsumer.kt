/*
 * Wraps a lambda as an RxJava Consumer of after-text-change events, handing it only each event's
 * Editable, which may be null.
 */
package com.torbevo.blbs.exts

import android.text.Editable
import com.jakewharton.rxbinding3.widget.TextViewAfterTextChangeEvent
import io.reactivex.functions.Consumer

class ExtsTextChangeConsumer<T>(
        private val changed: (Editable?) -> Unit
) : Consumer<TextViewAfterTextChangeEvent> {
    override fun accept(event: TextViewAfterTextChangeEvent) {
        changed.invoke(event.editable)
    }
}
