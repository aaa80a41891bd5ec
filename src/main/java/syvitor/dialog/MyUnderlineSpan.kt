/*
 * An underline span that draws no underline.
 */
package syvitor.dialog

import android.text.TextPaint
import android.text.style.UnderlineSpan

class MyUnderlineSpan: UnderlineSpan() {
    override fun updateDrawState(ds: TextPaint) {
        ds.isUnderlineText = false
    }
}
