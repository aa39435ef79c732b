/*
 * Describes a four-element astrology catalog with UI copy, a three-entry chapter directory and one
 * article per element, and checks its shape with validated(). validated() walks every field and
 * throws IllegalArgumentException from require at the first null, blank or mis-sized value;
 * otherwise it returns the same instance, so it can be chained after construction. The private
 * helpers treat even non-null declared fields as possibly null.
 */
package com.drasavel.lib_http.bean

data class FourElementsCatalog(
    val schemaVersion: Int,
    val contentVersion: String,
    val locale: String,
    val editorialType: String,
    val disclaimer: String,
    val sources: List<String>,
    val ui: Copy,
    val directory: List<DirectoryEntry>,
    val elements: List<Article>
) {

    data class DirectoryEntry(val id: String, val title: String, val sectionId: String)

    data class Article(
        val id: AstrologyElement,
        val name: String,
        val en: String,
        val signs: List<String>,
        val keywords: List<String>,
        val hook: List<String>,
        val signIds: List<Int>,
        val quote: String,
        val sections: List<Chapter>,
        val emotion: Emotion? = null
    )

    data class Chapter(
        val id: String,
        val title: String,
        val lead: String,
        val body: String,
        val scene: String,
        val order: Int
    )

    data class Emotion(val phase: String, val lines: List<String>)

    data class Copy(
        val title: String,
        val subtitle: String,
        val explore: String,
        val contents: String,
        val chapterCount: String,
        val read: String,
        val keep: String,
        val share: String,
        val shareTitle: String,
        val save: String
    )

    /**
     * Throws NoSuchElementException when no article has this id; validated() ensures each of the
     * four elements appears once.
     */
    fun article(element: AstrologyElement): Article = elements.first { it.id == element }

    fun validated(): FourElementsCatalog {
        require(schemaVersion == 1) { "Unsupported four-elements schema" }
        requireTexts(contentVersion, locale, editorialType, disclaimer)
        checked(sources).forEach { requireTexts(it) }
        requireNotNull(ui) { "Missing four-elements UI copy" }.also { copy ->
            requireTexts(
                copy.title,
                copy.subtitle,
                copy.explore,
                copy.contents,
                copy.chapterCount,
                copy.read,
                copy.keep,
                copy.share,
                copy.shareTitle,
                copy.save
            )
        }

        val directoryValues = checked(directory)
        // Needs exactly three entries with distinct ids: two entries with id "love" give a set of
        // size 2 and fail.
        require(directoryValues.size == 3 && directoryValues.map { it.id }.toSet().size == 3)
        directoryValues.forEach {
            requireTexts(it.id, it.title)
            require(it.sectionId in CHAPTER_IDS)
        }

        val values = checked(elements)
        // The ids must form the whole AstrologyElement set, so four articles cannot hide a
        // duplicate element.
        require(values.size == 4 && values.map { it.id }.toSet() == AstrologyElement.values().toSet())
        // Every sign id 0..11 must appear exactly once across all elements.
        require(values.flatMap { checked(it.signIds) }.sorted() == (0..11).toList())
        values.forEach { article ->
            requireTexts(article.name, article.en, article.quote)
            val signs = checked(article.signs)
            val signIds = checked(article.signIds)
            // forSign must map every id back to this article's element, so an id listed under the
            // wrong element fails even after the global 0..11 check passed.
            require(signs.size == 3 && signIds.size == 3 && signIds.all { AstrologyElement.forSign(it) == article.id })
            signs.forEach { requireTexts(it) }
            checked(article.keywords).forEach { requireTexts(it) }
            checked(article.hook).also {
                require(it.isNotEmpty())
                it.forEach(::requireTexts)
            }
            val chapters = checked(article.sections)
            // Sections must follow CHAPTER_IDS exactly, with order equal to position plus one:
            // "love" is third with order 3.
            require(chapters.map { it.id } == CHAPTER_IDS && chapters.map { it.order } == (1..8).toList())
            chapters.forEach { requireTexts(it.title, it.lead, it.body, it.scene) }
            // Emotion is optional and checked only when present.
            article.emotion?.let { emotion ->
                requireTexts(emotion.phase)
                checked(emotion.lines).forEach { requireTexts(it) }
            }
        }
        return this
    }

    companion object {
        /**
         * Fixed chapter sequence; directory sectionIds must come from it and every article lists
         * all eight in this order.
         */
        val CHAPTER_IDS = listOf(
            "nature", "differences", "love", "communication",
            "pressure", "friendship", "work", "growth"
        )

        /**
         * Fails on any null or blank value; an empty argument list passes.
         */
        private fun requireTexts(vararg values: String?) {
            require(values.all { !it.isNullOrBlank() }) { "Missing four-elements text" }
        }

        /**
         * Rejects a null list or null entry but accepts an empty list, so callers add their own
         * size checks.
         */
        private fun <T : Any> checked(values: List<T?>?): List<T> =
            requireNotNull(values) { "Missing four-elements list" }
                .map { requireNotNull(it) { "Null four-elements entry" } }
    }
}
