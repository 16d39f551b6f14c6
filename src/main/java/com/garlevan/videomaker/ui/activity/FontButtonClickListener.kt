/*
 * Handles the font button in the image editor. It toggles the font style panel, marks only the
 * style icon as active and hides the color, size, alignment and pattern panels. It then loads the
 * fonts into a fresh adapter whose item clicks go to FontItemClickListener, which reaches the
 * editor through this listener.
 */
package com.garlevan.videomaker.ui.activity

import android.view.View
import com.garlevan.videomaker.R
import com.garlevan.videomaker.ui.adapters.TextCardFontStyleAdapter
import com.garlevan.videomaker.util.FileUtils
import com.garlevan.videomaker.view.AutoFitGridLayoutManager

class FontButtonClickListener(val editor: ActivityImageEditor) : View.OnClickListener {
    override fun onClick(v: View?) {
        // Nothing changes when askForTextFirst() returns true.
        if (editor.askForTextFirst()) return

        if (editor.relFontStyle.getVisibility() == View.GONE)
            editor.relFontStyle.setVisibility(View.VISIBLE)
        else
            editor.relFontStyle.setVisibility(View.GONE)

        // Every toolbar icon gets its plain drawable except style, which gets its hover drawable.
        editor.imgtext.setImageResource(R.drawable.btn_add_text)
        editor.imgcolor.setImageResource(R.drawable.btn_color)
        editor.imgTextSize.setImageResource(R.drawable.btn_text_size)
        editor.imgPattern.setImageResource(R.drawable.btn_pattern)
        editor.imgstyle.setImageResource(R.drawable.btn_style_hover)
        editor.imgAlign.setImageResource(R.drawable.btn_alignment)

        editor.relconAlign.setVisibility(View.GONE)
        editor.relTextSize.setVisibility(View.GONE)
        editor.relTextColor.setVisibility(View.GONE)
        editor.relPattern.setVisibility(View.GONE)

        // A new adapter and layout manager are built on every click, even when the click hides the
        // panel.
        val adapter = TextCardFontStyleAdapter()
        adapter.setFonts(FileUtils.loadFonts())
        editor.rvFontStyle.setLayoutManager(AutoFitGridLayoutManager(editor, 300))
        editor.rvFontStyle.setAdapter(adapter)

        adapter.listener(FontItemClickListener(this))
    }
}
