/*
 * Robolectric set-up for the app's host: android-all carries a few org.apache.http classes of its own (SSLSocketFactory
 * among them) that don't fit Apache HttpClient 4.5, which the app's DefaultHttpClient calls come from. Loading that
 * package from the class path, as an app with the legacy HTTP library has it, lets https:// calls work.
 */
package stub;

import org.robolectric.config.AndroidConfigurer;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.internal.bytecode.Interceptors;
import org.robolectric.internal.bytecode.ShadowProviders;

public class LegacyHttpConfigurer extends AndroidConfigurer {

    public LegacyHttpConfigurer(ShadowProviders shadowProviders) {
        super(shadowProviders);
    }

    @Override
    public void configure(InstrumentationConfiguration.Builder builder, Interceptors interceptors) {
        super.configure(builder, interceptors);
        builder.doNotAcquirePackage("org.apache.http.");
    }
}
