/*
 * Shows DurationAdapter in a horizontal list and passes each number of seconds it reports on to
 * the hosting ActivityVideoEditor's setSeconds. The fragment is the adapter's listener and casts
 * its activity on each report, so it works only when hosted by ActivityVideoEditor.
 */
package com.garlevan.videomaker.ui.fragment

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.garlevan.videomaker.R
import com.garlevan.videomaker.listener.DurationAdapterListener
import com.garlevan.videomaker.ui.activity.ActivityVideoEditor
import com.garlevan.videomaker.ui.adapters.DurationAdapter

/** The editor's Time tab: the seconds each picture lasts. */
class DurationFragment : Fragment(R.layout.fragment_editor_list), DurationAdapterListener {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val recyclerView = view.findViewById<RecyclerView>(R.id.recycler_view)
        recyclerView.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        recyclerView.adapter = DurationAdapter(this)
    }

    override fun setDuration(seconds: Float) {
        (activity as ActivityVideoEditor).setSeconds(seconds)
    }
}
