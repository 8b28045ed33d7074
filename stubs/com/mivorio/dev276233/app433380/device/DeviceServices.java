/*
 * Stand-in for the system's service manager (stubs/): under Robolectric startService only records
 * the intent and bindService hands the connection an empty binding. Installed, the audio service
 * is created as the system would on the first bind, and every binding gets the binder its onBind
 * returns (the pages bind no other service). run() hands each started intent to its service's
 * onStartCommand, creating the service on its first intent, as the system does between two
 * frames; the device calls it whenever it lets the main looper run.
 */
package com.mivorio.dev276233.app433380.device;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

import org.robolectric.Robolectric;

public final class DeviceServices {

    private final Application app;
    private final Map<String, Service> running = new HashMap<>();
    private int startId;

    private DeviceServices(Application app) {
        this.app = app;
    }

    /** Creates the bound service and answers every bindService with its binder. */
    public static DeviceServices install(Application app, Class<? extends Service> boundService) {
        DeviceServices services = new DeviceServices(app);
        Service service = services.service(boundService.getName());
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, boundService), service.onBind(new Intent(app, boundService)));
        return services;
    }

    /** The running instance of the service class, created when it is not running yet. */
    public Service service(String className) {
        Service service = running.get(className);
        if (service == null) {
            try {
                service = Robolectric.buildService(Class.forName(className).asSubclass(Service.class))
                        .create().get();
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            running.put(className, service);
        }
        return service;
    }

    /** Hands every intent started since the last run to its service; true when there was one. */
    public boolean run() {
        boolean any = false;
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            ComponentName component = intent.getComponent();
            if (component != null && component.getPackageName().equals(app.getPackageName())) {
                // One start id counts across all services here, while the system numbers each
                // service's start ids on its own; flags are always 0.
                service(component.getClassName()).onStartCommand(intent, 0, ++startId);
                any = true;
            }
        }
        return any;
    }
}
