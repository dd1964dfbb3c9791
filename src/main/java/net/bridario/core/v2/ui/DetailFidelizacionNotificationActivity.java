package net.bridario.core.v2.ui;

import net.bridario.core.v2.tablet.fragments.DetailFidelizacionNotificationTabletFragment;
import net.bridario.core.v2.tablet.fragments.DetailNotificationActivityTabletFragment;

/**
 * The phone's detail of a loyalty notification (opened from its status-bar notification).
 */
public class DetailFidelizacionNotificationActivity extends DetailNotificationActivity {

	@Override
	DetailNotificationActivityTabletFragment newDetail() {
		return new DetailFidelizacionNotificationTabletFragment();
	}
}
