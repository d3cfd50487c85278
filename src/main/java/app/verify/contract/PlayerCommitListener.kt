/*
 * Single callback fired when a role still needs to submit its details.
 */
package app.verify.contract

interface PlayerCommitListener {
    fun onCommitRequired()
}
