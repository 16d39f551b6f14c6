/*
 * Handles the pattern button in the image editor. It toggles the pattern panel, marks only the
 * pattern icon as active and hides the color, size, alignment and font panels. It then loads the
 * pattern thumbnails into a fresh adapter whose item clicks go to PatternItemClickListener, which
 * reaches the editor through this listener.
 */
package com.garlevan.videomaker.ui.activity

import android.view.View
import com.garlevan.videomaker.R
import com.garlevan.videomaker.ui.adapters.TextCardPatternAdapter
import com.garlevan.videomaker.util.FileUtils
import com.garlevan.videomaker.view.AutoFitGridLayoutManager

class PatternButtonClickListener(val editor: ActivityImageEditor) : View.OnClickListener {
    override fun onClick(v: View?) {
        // Nothing changes when askForTextFirst() returns true.
        if (editor.askForTextFirst()) return

        if (editor.relPattern.getVisibility() == View.GONE)
            editor.relPattern.setVisibility(View.VISIBLE)
        else
            editor.relPattern.setVisibility(View.GONE)


        // Every toolbar icon gets its plain drawable except pattern, which gets its hover
        // drawable.
        editor.imgtext.setImageResource(R.drawable.btn_add_text)
        editor.imgcolor.setImageResource(R.drawable.btn_color)
        editor.imgTextSize.setImageResource(R.drawable.btn_text_size)
        editor.imgPattern.setImageResource(R.drawable.btn_pattern_hover)
        editor.imgstyle.setImageResource(R.drawable.btn_style)
        editor.imgAlign.setImageResource(R.drawable.btn_alignment)

        editor.relconAlign.setVisibility(View.GONE)
        editor.relTextSize.setVisibility(View.GONE)
        editor.relFontStyle.setVisibility(View.GONE)
        editor.relTextColor.setVisibility(View.GONE)

        // A new adapter and layout manager are built on every click, even when the click hides the
        // panel.
        val adapter = TextCardPatternAdapter()
        adapter.setPatterns(FileUtils.loadThumbPattern())
        editor.rvPattern.setLayoutManager(AutoFitGridLayoutManager(editor, 250))
        editor.rvPattern.setAdapter(adapter)

        adapter.listener(PatternItemClickListener(this))
    }
}
