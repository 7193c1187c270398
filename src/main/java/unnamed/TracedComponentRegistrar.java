/*
 * Rewraps each component taken from a Firebase ComponentRegistrar so that creating a named
 * component runs its factory inside a trace section labelled with that name. Components without a
 * name are passed through unchanged, and the registrar's order is kept. runWithTrace closes the
 * section in finally, so the section ends even when the factory throws.
 */
package unnamed;

import com.google.firebase.components.ComponentRegistrar;

import java.util.ArrayList;
import java.util.List;

public class TracedComponentRegistrar implements ComponentProcessor {
    public static Object runWithTrace(String name, Component component, ObjectContainer container) {
        try {
            TraceSection.begin(name);
            return component.getFactory().create(container);
        } finally {
            TraceSection.end();
        }
    }

    @Override
    public List process(ComponentRegistrar registrar) {
        List components = new ArrayList();

        for(Component component : (List<Component>) registrar.getComponents()) {
            String name = component.getName();
            Component resolvedComponent = component;
            if (name != null) {
                resolvedComponent = component.withFactory(container -> {
                    return runWithTrace(name, component, container);
                });
            }

            components.add(resolvedComponent);
        }

        return components;
    }
}
