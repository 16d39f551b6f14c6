/*
 * Turns a picked pattern thumbnail path into a repeating bitmap shader on the editor's main text
 * paint. It then rebuilds the text view with the editor's text, radious, dx and dy.
 */
package com.garlevan.videomaker.ui.activity

import android.graphics.BitmapFactory
import android.graphics.BitmapShader
import android.graphics.Shader
import android.view.View
import com.garlevan.videomaker.listener.OnItemClickListener
import com.garlevan.videomaker.util.FileUtils
import com.google.android.ads.consent.util.LogDebug

class PatternItemClickListener(val parent: PatternButtonClickListener) : OnItemClickListener<String> {

    override fun onItemClick(view: View, item: String?) {
        LogDebug.d("PATTERN_THUMB", item)
            // A path containing p1.png is swapped for the file that FileUtils.loadPatternByName
            // gives for plain.jpg, and any other path is decoded as it is. A null item turns into
            // the string "null" here and takes the else branch.
            if (item.toString().contains("p1.png")) {
                // REPEAT on both axes tiles the bitmap across the whole text.
                parent.editor.txt_main.paint.shader = BitmapShader(
                        BitmapFactory.decodeFile(FileUtils.loadPatternByName("plain" + ".jpg")),
                        Shader.TileMode.REPEAT, Shader.TileMode.REPEAT)
            } else {
                parent.editor.txt_main.paint.shader = BitmapShader(
                        BitmapFactory.decodeFile(item),
                        Shader.TileMode.REPEAT, Shader.TileMode.REPEAT)
            }


            // The rebuild runs after the shader is set so the text view shows the new pattern.
            parent.editor.addTextView(parent.editor.text, parent.editor.radious, parent.editor.dx, parent.editor.dy)
    }
}
