/*
 * Builds a component that supplies a body-less anonymous HeartBeatRegistrar, registered under the
 * HeartBeatRegistrar type.
 */
package heartbeat;

import components.Component;

public class HeartBeatComponent {

    public static Component<?> createComponent() {
        return Component.of(
                new HeartBeatRegistrar() {
                },
                HeartBeatRegistrar.class);
    }
}
