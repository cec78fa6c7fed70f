package textwatermark

/** The style panel whose font colour the all-colours dialog sets. */
class FontEditor(val host: TextWaterMarkColorFragment)
