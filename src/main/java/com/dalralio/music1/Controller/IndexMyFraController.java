/*
 * Holds one static method with an empty body, so every call to it does nothing.
 */
package com.dalralio.music1.Controller;

public class IndexMyFraController {
    public static void getMessageimData(String user_id, String to_chat, int position) {
    }
}
