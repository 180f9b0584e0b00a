/*
 * Abstract extension of DefaultResourceActivity that adds no members of its own.
 */
package com.dalralio.music1.activity.base;

public abstract class StackActivity extends DefaultResourceActivity {
}
