/*
 * Implementations carry their own inputs and callbacks, and execute takes no arguments.
 */
package command

/**
 * One step of a start-up chain. A step reports its outcome through the callbacks it was built
 * with, so execute returns without waiting for it.
 */
interface Command {
    fun execute()
}
