package ui

/**
 * The screen's size in dp; the card scales against a 390 dp wide design.
 */
class DesignSize(val width: Float, val height: Float) {
    val scale get() = width / 390f
}
