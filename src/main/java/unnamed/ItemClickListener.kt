package unnamed

/** Gets the store page of the row tapped in an AppListAdapter. */
interface ItemClickListener {
    fun onItemClick(url: String?)
}
