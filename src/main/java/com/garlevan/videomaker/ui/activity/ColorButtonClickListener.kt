/*
 * Handles the color button in the image editor. It toggles the color panel, marks only the color
 * icon as active and hides the other text panels. It then fills the color grid with a fresh
 * adapter whose item clicks go to ColorItemClickListener, which reaches the editor through this
 * listener.
 */
package com.garlevan.videomaker.ui.activity

import android.view.View
import com.garlevan.videomaker.R
import com.garlevan.videomaker.ui.adapters.TextCardColorAdapter
import com.garlevan.videomaker.util.FileUtils
import com.garlevan.videomaker.view.AutoFitGridLayoutManager

class ColorButtonClickListener(val editor: ActivityImageEditor) : View.OnClickListener {
    override fun onClick(v: View?) {
        // Nothing changes when askForTextFirst() returns true.
        if (editor.askForTextFirst()) return

        if (editor.relTextColor.getVisibility() == View.GONE)
            editor.relTextColor.setVisibility(View.VISIBLE)
        else
            editor.relTextColor.setVisibility(View.GONE)



        // Every toolbar icon gets its plain drawable except color, which gets its hover drawable.
        editor.imgtext.setImageResource(R.drawable.btn_add_text)
        editor.imgcolor.setImageResource(R.drawable.btn_color_hover)
        editor.imgTextSize.setImageResource(R.drawable.btn_text_size)
        editor.imgPattern.setImageResource(R.drawable.btn_pattern)
        editor.imgstyle.setImageResource(R.drawable.btn_style)
        editor.imgAlign.setImageResource(R.drawable.btn_alignment)

        editor.relconAlign.setVisibility(View.GONE)
        editor.relTextSize.setVisibility(View.GONE)
        editor.relFontStyle.setVisibility(View.GONE)
        editor.relPattern.setVisibility(View.GONE)

        // A new adapter and layout manager are built on every click, even when the click hides the
        // panel.
        val adapter = TextCardColorAdapter()
        adapter.setColors(FileUtils.loadColors())
        editor.rvColors.setLayoutManager(AutoFitGridLayoutManager(editor, 100))
        editor.rvColors.setAdapter(adapter)


        adapter.listener(ColorItemClickListener(this))
    }
}
