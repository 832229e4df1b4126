/*
 * Package-private callback through which the media viewer asks the current page to show its
 * overflow menu.
 */
package nl.alvinor.socie.module.media.mediaviewer;

interface OnMenuClickListener {

    void onMenuClick();

}
