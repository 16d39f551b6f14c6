/*
 * Lists every Themes value in a horizontal list and checks the one MyApplication holds as
 * selectedTheme. ThemeAdapter reads and writes that shared state directly and calls back only
 * through reset, which the fragment forwards to ActivityVideoEditor. Tapping the theme already
 * selected changes nothing.
 */
package com.garlevan.videomaker.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.garlevan.videomaker.MyApplication
import com.garlevan.videomaker.R
import com.garlevan.videomaker.listener.ThemeAdapterListener
import com.garlevan.videomaker.mask.Themes
import com.garlevan.videomaker.ui.activity.ActivityVideoEditor
import com.garlevan.videomaker.util.Constants
import com.garlevan.videomaker.util.FileUtils
import java.io.File

/**
 * The editor's Themes tab: each theme with its picture from the components pack
 * (themes/<name in lower case>.png). Choosing another one makes the frames anew with its effects
 * and music.
 */
class ThemeFragment : Fragment(R.layout.fragment_editor_list), ThemeAdapterListener {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val recyclerView = view.findViewById<RecyclerView>(R.id.recycler_view)
        recyclerView.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        recyclerView.adapter = ThemeAdapter(this)
    }

    override fun reset() {
        (activity as ActivityVideoEditor).reset()
    }

    class ThemeAdapter(private val listener: ThemeAdapterListener) : RecyclerView.Adapter<ThemeAdapter.Holder>() {
        private val myApplication = MyApplication.instance
        /**
         * Rows follow the declaration order of Themes, so a position is an index into this array.
         */
        private val themes = Themes.values()

        override fun getItemCount(): Int = themes.size

        override fun onBindViewHolder(holder: Holder, position: Int) {
            val theme = themes[position]
            // The enum name is shown as it stands, and its lower-case form names the picture: a
            // value named Abc loads themes/abc.png.
            holder.tvName.text = theme.name
            // filesDir is given the application context, not the row's, and creates the folder if
            // needed.
            val thumb = File(FileUtils.filesDir(myApplication, Constants.DIRECTORY),
                    Constants.COMPONENTS.THEMES + "/" + theme.name.lowercase() + ".png")
            Glide.with(holder.itemView.context).load(thumb).into(holder.ivThumb)
            // Set on every bind because holders are reused; without it a recycled row could keep
            // another theme's check.
            holder.checkBoxSelect.isChecked = theme == myApplication.selectedTheme
            holder.clickableView.setOnClickListener {
                if (theme != myApplication.selectedTheme) {
                    // The frame service makes its folders and effects from selectedTheme and
                    // stops a run made for another currentTheme, so both change together.
                    myApplication.selectedTheme = theme
                    // currentTheme holds the toString form of the theme, not the enum value.
                    myApplication.currentTheme = theme.toString()
                    // The activity resets for the new theme before the rows are redrawn.
                    listener.reset()
                    // A whole refresh, because two rows change: the old check clears and the new
                    // one appears.
                    notifyDataSetChanged()
                }
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder =
                Holder(LayoutInflater.from(parent.context).inflate(R.layout.theme_item, parent, false))

        class Holder(mainView: View) : RecyclerView.ViewHolder(mainView) {
            val ivThumb: ImageView = mainView.findViewById(R.id.iv_thumb)
            // The theme_item layout uses the platform id text1 for the name.
            val tvName: TextView = mainView.findViewById(android.R.id.text1)
            val checkBoxSelect: CheckBox = mainView.findViewById(R.id.cb_select)
            val clickableView: View = mainView.findViewById(R.id.clicker_view)
        }
    }
}
