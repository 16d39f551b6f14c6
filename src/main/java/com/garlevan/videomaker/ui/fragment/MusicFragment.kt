package com.garlevan.videomaker.ui.fragment

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import com.garlevan.videomaker.R
import com.garlevan.videomaker.ui.activity.ActivityVideoEditor

/** The editor's Music tab: choose a track of the device instead of the theme's. */
class MusicFragment : Fragment(R.layout.fragment_music) {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.findViewById<View>(R.id.bn_add_music).setOnClickListener { (activity as ActivityVideoEditor).loadSongSelection() }
    }
}
