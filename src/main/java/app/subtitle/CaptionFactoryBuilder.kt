/*
 * One mutable setting, start, which stays 0 unless set.
 */
package app.subtitle

/**
 * Settings for a [CaptionFactory]: start is where its captions begin (multiplied by 1000 for the
 * timeline, so 10 puts a title past the cover).
 */
class CaptionFactoryBuilder {
    var start: Long = 0L
}
