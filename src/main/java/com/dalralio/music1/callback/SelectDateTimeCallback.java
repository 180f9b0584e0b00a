/*
 * Hands back the date and time the user picked, as one Date.
 */
package com.dalralio.music1.callback;

import java.util.Date;

public interface SelectDateTimeCallback {
    public void selectedOk(Date newSelectedTime);
}
