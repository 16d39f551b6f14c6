/*
 * Stores the picked typeface as the editor's type, applies it to the main text and rebuilds the
 * text view.
 */
package com.garlevan.videomaker.ui.activity

import android.graphics.Typeface
import android.view.View
import com.garlevan.videomaker.listener.OnItemClickListener

class FontItemClickListener(val parent: FontButtonClickListener) : OnItemClickListener<Typeface> {

    override fun onItemClick(view: View, item: Typeface?) {
        // A null item throws here.
        parent.editor.type = item!!
            parent.editor.txt_main.setTypeface(parent.editor.type)

            // The rebuild reuses the editor's current text, radious, dx and dy.
            parent.editor.addTextView(parent.editor.text, parent.editor.radious, parent.editor.dx, parent.editor.dy)


    }
}
