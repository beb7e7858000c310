/*
 * An exception thrown by one execute ends the loop, and the later commands never run.
 */
package command

/**
 * Executes the commands in list order without waiting for any of them to finish.
 */
class CommandRunner(private val commands: List<Command>) {

    fun run() {
        commands.forEach { it.execute() }
    }
}
