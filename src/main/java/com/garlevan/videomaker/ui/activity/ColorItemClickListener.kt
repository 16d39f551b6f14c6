/*
 * Applies a picked color to the editor's main text and then rebuilds the text view.
 */
package com.garlevan.videomaker.ui.activity

import android.view.View
import com.garlevan.videomaker.listener.OnItemClickListener

class ColorItemClickListener(val parent: ColorButtonClickListener) : OnItemClickListener<Int> {

    override fun onItemClick(view: View, item: Int?) {
    // The shader is cleared first because a paint shader overrides the solid text color.
    parent.editor.txt_main.paint.shader = null
            // A null item throws here.
            parent.editor.txt_main.setTextColor(item!!)

            parent.editor.addTextView(parent.editor.text, parent.editor.radious, parent.editor.dx, parent.editor.dy)
    }
}
