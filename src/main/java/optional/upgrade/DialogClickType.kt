/*
 * Which upgrade dialog button was clicked, matched in showDefaultDialog.
 */
package optional.upgrade

 enum class DialogClickType {
     CONFIRM, CANCEL
}
