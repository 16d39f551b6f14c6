package unnamed

/** How AppRecommendDialog shows: a plain dialog or a bottom sheet. */
enum class DialogMode { NORMAL, SHEET_BOTTOM }
