/*
 * Checked exception for network failures that carries only a message.
 */
package com.dalralio.music1.business;

public class NetWorkException extends Exception{

    public NetWorkException(String message) {
        super(message);
    }
}
