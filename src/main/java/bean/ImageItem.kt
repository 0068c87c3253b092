package bean

/**
 * A picture of a note to be read: its file, and the text read from it with the page it was on.
 */
class ImageItem(val path: String) {
    var text: String = ""
    var index: Int = -1
}
