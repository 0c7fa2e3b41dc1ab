package colors

/**
 * Progress-indicator colours of the plan rows, per theme, as hex strings; rows take them in turn
 * by position. All palettes have the same length.
 */
object IndicatorColors {
    val defaultColors = arrayOf("#FF5151", "#FF8A80", "#C62828", "#FF6B6B", "#D63B3B")
    val darkerColors = arrayOf("#3A6EA5", "#6A5ACD", "#5C8FD6", "#8E7CC3", "#2B4C7E")
    val goldenColors = arrayOf("#E0A800", "#F2C94C", "#C99700", "#FFD95A", "#B8860B")
}
