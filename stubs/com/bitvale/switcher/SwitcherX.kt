// Stand-in for the SwitcherX switch view (com.github.bitvale switcher, not served here):
// an on/off view, green when on and grey when off, that a tap toggles.
package com.bitvale.switcher

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.View

class SwitcherX(context: Context, attrs: AttributeSet?) : View(context, attrs) {

    private var checked = false
    private var listener: ((Boolean) -> Unit)? = null

    val isChecked: Boolean
        get() = checked

    init {
        setChecked(false)
        setOnClickListener {
            setChecked(!checked)
            listener?.invoke(checked)
        }
    }

    /**
     * Sets the state without calling the listener.
     */
    fun setChecked(checked: Boolean) {
        this.checked = checked
        setBackgroundColor(if (checked) Color.parseColor("#FF43A047") else Color.parseColor("#FF9E9E9E"))
    }

    fun setOnCheckedChangeListener(listener: (Boolean) -> Unit) {
        this.listener = listener
    }
}
