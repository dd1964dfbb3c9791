/*
 * On click, reads the option-two URL that LoadBookingTask stored in the clicked view's tag and
 * opens it with an ACTION_VIEW intent started from the fragment.
 */
package unnamed;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

final class OpenOptionTwoListener implements View.OnClickListener {
    final LoadBookingTask task;

    OpenOptionTwoListener(LoadBookingTask task) {
        this.task = task;
    }

    @Override
    public final void onClick(View v) {
        String urlOpcion = (String) v.getTag();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlOpcion));
        task.fragment.startActivity(intent);
    }
}
