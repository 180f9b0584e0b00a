package com.dalralio.music1;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;

import com.dalralio.music1.service.MusicService;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

/**
 * The app's Application as the tests run it: Robolectric hands bindService no binder by itself, so this one
 * gives it the MusicService's binder, as the system would, before MyApplication binds the player.
 */
public class BoundMusicServiceApplication extends MyApplication {
    @Override
    public void onCreate() {
        ServiceController<MusicService> controller = Robolectric.buildService(MusicService.class);
        Intent intent = new Intent(this, MusicService.class);
        // Registered before super.onCreate(), because MyApplication binds the player there;
        // registered any later, that bind would get no binder.
        shadowOf(this).setComponentNameAndServiceForBindService(new ComponentName(this, MusicService.class),
                controller.get().onBind(intent));
        super.onCreate();
        // onBind above runs on the built service before its onCreate; the service is created only
        // after the application has bound it.
        controller.create();
    }
}
