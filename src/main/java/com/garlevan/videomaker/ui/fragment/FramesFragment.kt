/*
 * Lists the files of the components pack's frames folder in a horizontal list; when the adapter
 * reports a chosen path, the fragment stores it as the hosting ActivityVideoEditor's frame.
 */
package com.garlevan.videomaker.ui.fragment

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.garlevan.videomaker.R
import com.garlevan.videomaker.listener.FrameAdapterListener
import com.garlevan.videomaker.ui.activity.ActivityVideoEditor
import com.garlevan.videomaker.ui.adapters.FramesAdapter
import com.garlevan.videomaker.util.Constants
import com.garlevan.videomaker.util.FileUtils

/** The editor's Frames tab: the frame pictures of the components pack, "no frame" first. */
class FramesFragment : Fragment(R.layout.fragment_editor_list), FrameAdapterListener {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val folder = FileUtils.filesDir(requireContext(), Constants.DIRECTORY + "/" + Constants.COMPONENTS.FRAMES)
        // filesDir creates the folder if it is missing, so a pack not yet unpacked gives an empty
        // list. All paths share one folder, so sorting the full paths orders them by file name.
        val frames = folder.listFiles()!!.map { it.absolutePath }.sorted()
        val recyclerView = view.findViewById<RecyclerView>(R.id.recycler_view)
        recyclerView.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        recyclerView.adapter = FramesAdapter(frames, this)
    }

    override fun setFrame(framePath: String) {
        (activity as ActivityVideoEditor).frame = framePath
    }
}
