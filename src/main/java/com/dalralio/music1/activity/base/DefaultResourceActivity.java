/*
 * Activity base whose getResources applies one shared Configuration to the resources on every
 * call, so every subclass reads resources under the same settings.
 */
package com.dalralio.music1.activity.base;

import android.content.res.Configuration;
import android.content.res.Resources;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Resets the resources to a default configuration on every access.
 */
public abstract class DefaultResourceActivity extends AppCompatActivity {
    /**
     * Static, so all instances share this one Configuration built with default values; nothing in
     * this class modifies it.
     */
    private static Configuration config = new Configuration();

    @Override
    public Resources getResources() {
        Resources resources = super.getResources();
        resources.updateConfiguration(config, resources.getDisplayMetrics());
        return resources;
    }
}
