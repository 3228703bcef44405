/*
 * Builds the static services list once at class load from a single ProviderFactory; a failure
 * while creating the provider iterator is rethrown as ServiceConfigurationError keeping the
 * original cause.
 */
package unnamed;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.ServiceConfigurationError;

public abstract class ServiceRegistry {
    public static final List services;

    static {
        Iterator it;
        try {
            it = Arrays.asList(new ProviderFactory[]{new ProviderFactory()}).iterator();
        } catch (Throwable cause) {
            throw new ServiceConfigurationError(cause.getMessage(), cause);
        }
        services = CollectionUtils.toList(CollectionUtils.fromIterator(it));
    }
}
