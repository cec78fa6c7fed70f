/*
 * A ConfirmAction whose constructor takes a CaptionEditor but keeps nothing and adds no behaviour.
 */
package app.caption;

import app.editor2.ConfirmAction;

public final class CaptionConfirmListener implements ConfirmAction {
    public CaptionConfirmListener(CaptionEditor editor) {
    }
}
