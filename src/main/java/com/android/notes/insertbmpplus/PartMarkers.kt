package com.android.notes.insertbmpplus

public class PartMarkers {

    companion object {
        // Inserts a marker between adjacent part marks so that stripParts can restore them
        @JvmStatic
        fun encodeParts(pureContent: String?): String? {
            return pureContent
                ?.replace("__END_OF_PART__\n__END_OF_PART__","__END_OF_PART__\n\u2453\t__END_OF_PART__")
                ?.replace("__END_OF_PART____END_OF_PART__","__END_OF_PART__\n\u2456\t__END_OF_PART__")
        }

        @JvmStatic
        fun stripParts(pureContent: String?): String? {
            return pureContent
                ?.replace(Regex("\n\u2456\t|\u2453\t"),"")
        }

        // The content as the note holds it, from text whose part marks were kept apart
        @JvmStatic
        fun restoreContent(pureContent: String?): String? {
            return stripParts(pureContent)
        }
    }
}
