package net.bridario.core.v2.tablet;

import net.bridario.core.v2.ui.MapInfoMarkDialog;

/**
 * Tablet twin of the place-detail dialog; it takes the same extras.
 */
public class MapInfoMarkTabletDialogActivity extends MapInfoMarkDialog {
}
