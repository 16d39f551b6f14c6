package unnamed

/** Gets the outcome of LinkFetcher.fetchLinks: the parsed apps, or the error's message. */
interface ResponseListener {
    fun onResponseError(message: String?)

    fun onResponseSuccess(pojo: ArrayList<AdItem>)
}
