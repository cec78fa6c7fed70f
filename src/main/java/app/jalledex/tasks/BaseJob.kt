/*
 * Base for suspending work steps, each free to choose its answer's type.
 */
package app.jalledex.tasks

/** One step of the second-creation screen's work, run by its view model; onWork does it and answers its result. */
abstract class BaseJob {
    abstract suspend fun onWork(): Any?
}
