package net.bridario.core.v2.tablet;

import net.bridario.core.v2.ui.UpdateDialog;

/**
 * The update screen started on tablets; it does what the phone's UpdateDialog does (its layout
 * follows the screen through the resources).
 */
public class UpdateDialogTablet extends UpdateDialog {
}
