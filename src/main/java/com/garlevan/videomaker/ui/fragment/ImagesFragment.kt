/*
 * Wires the Images tab's two buttons to the hosting ActivityVideoEditor: one to addImage, the
 * other to editImages. Each click casts the activity, so only that activity can host the tab.
 */
package com.garlevan.videomaker.ui.fragment

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import com.garlevan.videomaker.R
import com.garlevan.videomaker.ui.activity.ActivityVideoEditor

/** The editor's Images tab: add pictures, or edit and reorder them. */
class ImagesFragment : Fragment(R.layout.fragment_images) {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.findViewById<View>(R.id.bn_add_images).setOnClickListener { (activity as ActivityVideoEditor).addImage() }
        view.findViewById<View>(R.id.bn_edit_images).setOnClickListener { (activity as ActivityVideoEditor).editImages() }
    }
}
