/*
 * Lazily creates and caches one implementation per manager interface, found by reflection, so the
 * same object answers every later call for that interface.
 */
package com.weltaria.common.managers;

import java.util.HashMap;
import java.util.Map;

/**
 * Hands out one instance per manager interface X, made on first use from its implementation
 * com.weltaria.third.manager.XImp.
 */
public class DBTClient {

    private static final String IMP_PACKAGE = "com.weltaria.third.manager.";
    private static final Map<Class<?>, Object> managers = new HashMap<>();

    /**
     * Synchronized, so two threads can't create two instances of one manager.
     */
    public static synchronized <T> T getManager(Class<T> managerClass) {
        Object manager = managers.get(managerClass);
        if (manager == null) {
            try {
                // For PrivacyManager this loads com.weltaria.third.manager.PrivacyManagerImp. The
                // class must keep that name and have a no-argument constructor, which is why the
                // implementations carry the Keep annotation.
                manager = Class.forName(IMP_PACKAGE + managerClass.getSimpleName() + "Imp").getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                // A missing or unconstructible implementation surfaces as an unchecked exception
                // at first use.
                throw new IllegalStateException("no implementation of " + managerClass.getName(), e);
            }
            managers.put(managerClass, manager);
        }
        return managerClass.cast(manager);
    }
}
